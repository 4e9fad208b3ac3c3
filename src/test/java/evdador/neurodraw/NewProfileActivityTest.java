/*
 * Tests the sign-up screen. `typeAndSend` types a name, presses send and reports whether the name
 * field shook. Rejected names leave the field shaking and nothing saved. An accepted name creates
 * user document 6 and continues into the menu with that name and avatar 2. The top button opens
 * the top list on its own. When the server denies access, the screen shows the online error and no
 * user id is kept.
 */
package evdador.neurodraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.neurodraw.ProfileManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewProfileActivityTest {

    AppHost host = new AppHost();
    Activity screen;

    /** The sign-up screen as the menu opens it for a player without a profile. */
    @Before
    public void setUp() {
        // Animations follow the clock, frame by frame, as on a device.
        FirebaseFirestore.reset();
        AppHost.startServices();
        ProfileManager.setContext(RuntimeEnvironment.getApplication());
        ProfileManager.loadFromFile();
        screen = host.start(new Intent(RuntimeEnvironment.getApplication(), NewProfileActivity.class), false);
        host.run(1500);
    }

    /** Types the name and presses send; true if the field started a shake when the press played out. */
    boolean typeAndSend(String name) {
        // The animation present before sending is kept, so an earlier shake isn't taken for a new
        // one.
        View field = screen.findViewById(R.id.et);
        Animation before = field.getAnimation();
        ((EditText) field).setText(name);
        screen.findViewById(R.id.b4).performClick();
        // Polls up to 12 × 50 = 600 ms for a new animation; on finding one it runs 200 ms more so
        // the shake plays out, and returns true.
        for (int step = 0; step < 12; step++) {
            host.run(50);
            if (field.getAnimation() != null && field.getAnimation() != before) {
                host.run(200);
                return true;
            }
        }
        return false;
    }

    @Test
    public void newPlayerSignsUpAndLandsInMenu() {
        // Each of the empty name, the 16-letter name and the name with "!" must start a shake.
        for (String bad : new String[] {"", "Abcdefghijklmnop", "Bob!"}) assertTrue(bad, typeAndSend(bad));
        // No rejected name may fill `t2`.
        assertEquals("", ((TextView) screen.findViewById(R.id.t2)).getText().toString());

        // Cyrillic letters, a digit, an underscore and a space are all accepted, so no shake
        // starts.
        assertFalse(typeAndSend("Вася_1 ёж"));
        host.run(1600);
        screen.findViewById(R.id.b7).performClick();
        host.run(2000);
        assertEquals(screen.getString(R.string.msg_new6), ((TextView) screen.findViewById(R.id.t5)).getText().toString());

        DocumentSnapshot user = AppHost.await(FirebaseFirestore.getInstance("").collection("NeuroDraw").document("RU")
                .collection("USERS").document("6").get());
        assertEquals("Вася_1 ёж", user.getString("user_name"));
        assertEquals("2", user.getString("user_avaurl"));
        // The creation date is stored as whole days since the epoch, the same count the test works
        // out from the clock.
        assertEquals(System.currentTimeMillis() / 86400000L, (long) user.getLong("date_create"));

        screen.findViewById(R.id.b5).performClick();
        Activity menu = host.run(2000);
        assertEquals(MenuActivity.class, menu.getClass());
        assertEquals("Вася_1 ёж", ((TextView) menu.findViewById(R.id.nameInput)).getText().toString());
        assertEquals("ID: 6", ((TextView) menu.findViewById(R.id.idText)).getText().toString());
        BitmapDrawable avatar = (BitmapDrawable) ((ImageView) menu.findViewById(R.id.avatarImage)).getDrawable();
        // The menu's avatar bitmap comes from `profile_2`, matching the `user_avaurl` value "2"
        // saved on the server.
        assertEquals(R.drawable.profile_2, shadowOf(avatar.getBitmap()).getCreatedFromResId());
        assertEquals(2, ProfileManager.colorMode);
    }

    @Test
    public void topButtonOpensTheTopListAlone() {
        screen.findViewById(R.id.b3).performClick();
        assertEquals(CardTopActivity.class, host.run(600).getClass());
        // Two screens on the stack, sign-up and the top list, show the button opened nothing else.
        assertEquals(2, host.stack.size());
    }

    @Test
    public void failedRegistrationShowsOnlineError() {
        // Every server call is denied from here on, so registration fails.
        FirebaseFirestore.setAccessDenied(true);
        typeAndSend("Bob");
        screen.findViewById(R.id.b6).performClick();
        host.run(1600);
        assertEquals(screen.getString(R.string.msg_onlineEr), ((TextView) screen.findViewById(R.id.t5)).getText().toString());
        // The failed registration must leave no user id in the profile.
        assertNull(ProfileManager.getString("user_id"));
    }
}
