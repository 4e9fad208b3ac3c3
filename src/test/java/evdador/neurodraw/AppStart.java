/*
 * Launches the app through AppHost as a tap on its icon would and runs its clock and threads for
 * the time in the start.millis system property, or 8000 ms when it is unset. It then prints the
 * class of the screen in front and every shown text. Last, it renders that screen's window into an
 * ARGB bitmap and saves it as a PNG under target/, named after the activity's class.
 */
package evdador.neurodraw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): launches the app as a tap on its icon would, lets it run through
 * the splash, then prints the screen in front, its texts, and writes its picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws IOException {
        System.out.println("Web services on " + AppHost.startServices());
        AppHost host = new AppHost();
        host.launch();
        Activity screen = host.run(Long.getLong("start.millis", 8000));
        System.out.println("On screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String file = "target/" + screen.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }

    /**
     * Walks the view tree depth first. A view that is not shown is skipped together with all its
     * children, and a text view with empty text is printed by its hint instead, when the hint is
     * non-empty.
     */
    static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println("  text: " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
