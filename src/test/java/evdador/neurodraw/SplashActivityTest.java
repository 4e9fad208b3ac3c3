/*
 * Tests the splash screen on a clock kept in step with real time. The splash image fades in and
 * then out, and the menu is created at least four seconds after the splash. The menu then shows
 * the avatar offer priced at 30. After the offer is closed and the remote settings are fetched
 * again, the popup's tag reads "0". Pressing back during the splash keeps any menu from opening.
 */
package evdador.neurodraw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import app.neurodraw.ProfileManager;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashFadesThenMenuOpensTheAvatarOfferOnce() {
        // Animations follow the clock, frame by frame, as on a device.
        ShadowChoreographer.setPaused(true);
        FirebaseFirestore.reset();
        AppHost.startServices();
        ProfileManager.setContext(RuntimeEnvironment.getApplication());
        // Saves the profile with today's day number, so the menu opens for an existing player.
        MenuActivityTest.saveProfile(System.currentTimeMillis() / 86400000L);

        // Real time at which each screen is created.
        Map<Class<?>, Long> created = new HashMap<>();
        // Records, in milliseconds of real time, when each screen class is created. A class
        // created twice keeps only its later time.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.put(a.getClass(), System.nanoTime() / 1000000); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });

        AppHost host = new AppHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("data_ib30", "1");
        Activity splash = host.start(intent, false);
        View image = splash.findViewById(R.id.img_splash);
        // The splash's timer runs on real time: before each look at the fade, the clock catches up
        // with real time, as a device's keeps up with it, however slow the machine is.
        long realStart = System.nanoTime() / 1000000, clockStart = SystemClock.uptimeMillis();
        // `shown` holds the highest alpha seen so far and `last` the most recent one, so together
        // they prove a fade in followed by a fade out.
        float shown = 0, last = 0;
        while (host.current() == splash) {
            long real = System.nanoTime() / 1000000 - realStart;
            // Stops the test if the menu hasn't appeared after 20 seconds of real time.
            assertTrue("no menu after 20 s", real < 20000);
            // For example, 1200 ms of real time against 1050 ms of clock plays 150 ms of frames.
            AppHost.frames(real - (SystemClock.uptimeMillis() - clockStart));
            last = image.getAlpha();
            shown = Math.max(shown, last);
            host.run(50);
        }
        // The image reached above 0.9 and had dropped again when the splash gave way.
        assertTrue(shown > 0.9f && last < shown);
        // The splash runs on a timer of real time: the menu comes after four seconds of it.
        assertTrue(created.get(MenuActivity.class) - created.get(SplashActivity.class) >= 4000);

        MenuActivity menu = (MenuActivity) host.run(600);
        String offer = menu.getString(R.string.ava_new_price).replace("XXX", "30");
        assertEquals(offer, ((TextView) menu.findViewById(R.id.popup_text)).getText().toString());
        // Closes the offer; the refetch of settings that follows must leave the popup's tag at
        // "0".
        menu.k_back(null);
        ProfileManager.fetchRemoteSettings();
        host.run(100);
        assertEquals("0", menu.popupPanel.getTag());
    }

    @Test
    public void backDuringTheSplashOpensNoMenu() {
        AppHost.startServices();
        AppHost host = new AppHost();
        Activity splash = host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), false);
        host.run(1000);
        splash.onBackPressed();
        // A null current screen after five seconds means the splash ended and no menu was opened.
        assertNull(host.run(5000));
    }
}
