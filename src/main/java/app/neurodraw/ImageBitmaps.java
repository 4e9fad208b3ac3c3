package app.neurodraw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap shapes for the screens: a card preview for a game slot, a circle and a square.
 */
public class ImageBitmaps {

    /** Width of a card preview in the game; a full card picture is 640 px wide. */
    static final int PREVIEW_WIDTH = 320;

    /**
     * Card preview for a game slot: the picture scaled to PREVIEW_WIDTH, keeping its shape, with
     * the corners rounded as the card lists round them (60 px on a 640 px card).
     */
    public static Bitmap prepareBitmap(Bitmap source) {
        int height = source.getHeight() * PREVIEW_WIDTH / source.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(source, PREVIEW_WIDTH, height, true);
        float radius = PREVIEW_WIDTH * 60f / 640f;

        Bitmap output = Bitmap.createBitmap(PREVIEW_WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, PREVIEW_WIDTH, height), radius, radius, paint);
        return output;
    }

    /**
     * The middle square of the picture cut to a circle; outside the circle is transparent.
     */
    public static Bitmap cropCircle(Bitmap source) {
        Bitmap square = toSquare(source);
        int size = square.getWidth();

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /** Same as cropCircle. */
    public static Bitmap toCircle(Bitmap source) {
        return cropCircle(source);
    }

    /**
     * The middle square of the picture, as wide as its shorter side.
     */
    public static Bitmap toSquare(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        return Bitmap.createBitmap(source, x, y, size, size);
    }
}
