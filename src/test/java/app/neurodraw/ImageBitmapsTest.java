package app.neurodraw;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBitmapsTest {

    /** A w x h picture: red on its left third, green in the middle, blue on its right third (by columns). */
    static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                b.setPixel(x, y, x < w / 3 ? Color.RED : x < 2 * w / 3 ? Color.GREEN : Color.BLUE);
        return b;
    }

    static void assertCornersClearAndMiddle(Bitmap b, int middle) {
        int w = b.getWidth(), h = b.getHeight();
        for (int[] c : new int[][]{{0, 0}, {w - 1, 0}, {0, h - 1}, {w - 1, h - 1}})
            assertEquals("corner " + c[0] + "," + c[1], 0, Color.alpha(b.getPixel(c[0], c[1])));
        assertEquals(middle, b.getPixel(w / 2, h / 2));
        // Next to the middle of each edge is inside the shape.
        assertEquals(255, Color.alpha(b.getPixel(w / 2, 3)));
        assertEquals(255, Color.alpha(b.getPixel(3, h / 2)));
    }

    /** Square avatar (card creation): the middle square of a wide picture, as wide as its height. */
    @Test
    public void toSquareCutsTheMiddleSquare() {
        Bitmap square = ImageBitmaps.toSquare(picture(300, 100));
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        // Columns 100..199 of the source: all green.
        assertEquals(Color.GREEN, square.getPixel(0, 0));
        assertEquals(Color.GREEN, square.getPixel(99, 99));
        Bitmap tall = ImageBitmaps.toSquare(picture(90, 200));
        assertEquals(90, tall.getWidth());
        assertEquals(90, tall.getHeight());
    }

    /** Circle avatar (menu) and circle card (card creation): the middle square cut round, corners clear. */
    @Test
    public void cropCircleAndToCircleCutTheMiddleRound() {
        for (Bitmap circle : new Bitmap[]{ImageBitmaps.cropCircle(picture(300, 100)), ImageBitmaps.toCircle(picture(300, 100))}) {
            assertEquals(100, circle.getWidth());
            assertEquals(100, circle.getHeight());
            assertCornersClearAndMiddle(circle, Color.GREEN);
            // On the diagonal, 10 px in: outside a circle, inside a rounded square.
            assertEquals(0, Color.alpha(circle.getPixel(10, 10)));
        }
    }

    /** Card preview for a game slot: half a 640 px card, same shape, corners rounded. */
    @Test
    public void prepareBitmapScalesAndRoundsTheCard() {
        Bitmap preview = ImageBitmaps.prepareBitmap(picture(642, 963));
        assertEquals(320, preview.getWidth());
        assertEquals(480, preview.getHeight());
        assertCornersClearAndMiddle(preview, Color.GREEN);
        // Beyond the 30 px radius the picture is whole.
        assertEquals(Color.RED, preview.getPixel(0, 40));
        assertEquals(Color.BLUE, preview.getPixel(319, 40));
    }
}
