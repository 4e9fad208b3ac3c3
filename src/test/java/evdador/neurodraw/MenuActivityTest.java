/*
 * Robolectric tests that drive the menu screen through clicks, layout passes and pause/resume,
 * then check its text views, the profile saved by ProfileManager and the player's Firestore
 * document. Each test first writes player 3's profile with saveProfile and only then starts the
 * menu, so the menu reads that saved state. ProfileManager's static state and the Firestore
 * instance are shared by every screen, so setUp resets Firestore and starts services before any
 * screen runs. The host object advances the paused frame clock in steps, so time passes only where
 * a test calls host.run.
 */
package evdador.neurodraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.neurodraw.ProfileManager;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Whole days since the epoch, e.g. 172,800,000 ms / 86,400,000 = day 2; saving TODAY - 1 is
     * what makes the menu see a new server day.
     */
    static final long TODAY = System.currentTimeMillis() / 86400000L;

    AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Animations follow the clock, frame by frame, as on a device.
        ShadowChoreographer.setPaused(true);
        // Reset first, so documents changed by one test (ban, STOP_ALL, a deleted user) do not
        // reach the next.
        FirebaseFirestore.reset();
        AppHost.startServices();
        ProfileManager.setContext(RuntimeEnvironment.getApplication());
    }

    /** Delete leaves the sign-up screen listening; screens started alone by later tests set none. */
    @After
    public void tearDown() {
        ProfileManager.setListener(null);
    }

    /** A saved profile of player 3 whose last server day is the given one. */
    static void saveProfile(long dateNow) {
        // Defaults first, so keys not listed keep their default values; the array holds key/value
        // pairs read two at a time, 20 entries giving 10 keys, and an odd length would overrun at
        // values[i + 1].
        ProfileManager.initDefaults();
        String[] values = {"user_id", "3", "user_name", "Emma", "user_avaurl", "3", "user_lang", "en",
                "date_now", dateNow + "", "day_ingame", "2", "money", "80", "life", "4", "creative", "20", "win", "3"};
        for (int i = 0; i < values.length; i += 2) ProfileManager.putValue(values[i], values[i + 1]);
        // Written to storage because the menu under test loads the profile when it starts, not
        // from these calls.
        ProfileManager.saveToFile();
    }

    static DocumentReference user(String id) {
        return FirebaseFirestore.getInstance("").collection("NeuroDraw").document("RU").collection("USERS").document(id);
    }

    MenuActivity startMenu() {
        return (MenuActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class), false);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Plays the soft keyboard: it covers half the display, or none, and the window lays out again. */
    static void keyboard(Activity a, boolean open) {
        View root = a.getWindow().getDecorView();
        // A root of 1920 px gives a 960 px display while the keyboard is open; the global layout
        // dispatch lets listeners on the view tree see the change, as a real keyboard's re-layout
        // would.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(open ? root.getHeight() / 2 : root.getHeight());
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** Presses a view as a player does and lets the press animation end. */
    void press(Activity a, int id) {
        a.findViewById(id).performClick();
        // 450 ms lets the press animation finish before the test reads the result.
        host.run(450);
    }

    @Test
    public void restartShowsSavedProfileAndLifeIsBought() {
        saveProfile(TODAY);
        MenuActivity menu = startMenu();
        host.run(800);
        // The seven fields joined with spaces come from saveProfile: money 80, life 4, win 3,
        // creative shown as 20%, the name, the id and day 2.
        assertEquals("80 4 3 20% Emma ID: 3 2", text(menu, R.id.moneyTextValue) + " " + text(menu, R.id.lifeTextValue) + " "
                + text(menu, R.id.winTextValue) + " " + text(menu, R.id.creativeTextValue) + " " + text(menu, R.id.nameInput) + " "
                + text(menu, R.id.idText) + " " + text(menu, R.id.newDayText));
        press(menu, R.id.lifePanel);
        press(menu, R.id.popup_button);
        host.run(600);
        // One life bought moves money from 80 to 70 and lives from 4 to 5.
        assertEquals("70 5", text(menu, R.id.moneyTextValue) + " " + text(menu, R.id.lifeTextValue));
        // Back from a game that paid an odd sum, the money counts up by twos and lands on it.
        ProfileManager.putValue("money", "273");
        ProfileManager.saveToFile();
        // Pausing and resuming the top screen makes the menu pick up the new saved money and count
        // toward it.
        host.top().pause().resume();
        host.run(2500);
        assertEquals("273", text(menu, R.id.moneyTextValue));
        // The avatar offer is drawn above the button that opened it.
        press(menu, R.id.startButton);
        assertEquals(View.VISIBLE, menu.popupPanel.getVisibility());
        // Z order, not position, is what keeps the popup above the start button.
        assertTrue(menu.popupPanel.getZ() > menu.startButton.getZ());
        // A count still running when the screen closes stops with it.
        ProfileManager.putValue("money", "1273");
        ProfileManager.saveToFile();
        host.top().pause().resume();
        host.run(600);
        // Kept before finish so the test can still reach the timer; java.util.Timer rejects
        // schedule with IllegalStateException once it is cancelled, which proves finishing the
        // screen stopped it.
        Timer counting = menu.refreshTimer;
        menu.finish();
        host.run(50);
        assertThrows(IllegalStateException.class, () -> counting.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void validNameIsSavedInvalidIsPutBack() {
        saveProfile(TODAY);
        MenuActivity menu = startMenu();
        host.run(800);
        press(menu, R.id.avatarImage);
        keyboard(menu, true);
        // Cyrillic letters, a digit, a space and an underscore are all accepted; the name is saved
        // when the keyboard closes, not while it is typed.
        menu.nameInput.setText("Эмма 2_ё");
        keyboard(menu, false);
        host.run(100);
        // Reloaded from storage, so the check proves the name was written out and not only held in
        // memory.
        ProfileManager.loadFromFile();
        assertEquals("Эмма 2_ё", ProfileManager.getString("user_name"));
        assertEquals("Эмма 2_ё", AppHost.await(user("3").get()).getString("user_name"));
        keyboard(menu, true);
        menu.nameInput.setText("Эмма!");
        keyboard(menu, false);
        // The "!" makes the name invalid, and the field returns to the last saved name.
        assertEquals("Эмма 2_ё", menu.nameInput.getText().toString());
    }

    @Test
    public void newServerDayShowsStatisticsAndPaysOnce() {
        saveProfile(TODAY - 1);
        MenuActivity menu = startMenu();
        // 3500 ms is the time the day button needs to rise into view.
        host.run(3500);
        // The day button has come up on screen, showing the new day.
        assertTrue(menu.dayFrame.getY() > 0 && menu.dayFrame.getY() + menu.dayFrame.getHeight() <= menu.screenHeight);
        // The saved day_ingame 2 is shown as the new day 3.
        assertEquals("3", text(menu, R.id.newDayText));
        press(menu, R.id.dayFrame);
        host.run(300);
        assertEquals("3", text(menu, R.id.daystat1));
        assertEquals(menu.getString(R.string.newDayCardsCreate).replace("XXX", "120"), text(menu, R.id.new_day_statistics1));
        assertEquals(menu.getString(R.string.newDayReward) + " " + menu.getString(R.string.newDayReward_money).replace("XXX", "30"),
                text(menu, R.id.new_day_statistics4));
        // The day's reward of 30 takes money from 80 to 110, both locally and on the server.
        assertEquals(110, ProfileManager.getInt("money"));
        assertEquals(110L, (long) AppHost.await(user("3").get()).getLong("money"));
        press(menu, R.id.newDayOkText);
        // Pressing the day button again must not pay twice: money stays 110 and the day stays 3.
        press(menu, R.id.dayFrame);
        assertEquals(110, ProfileManager.getInt("money"));
        assertEquals(3, ProfileManager.getInt("day_ingame"));
        menu = startMenu();
        host.run(300);
        assertEquals(false, menu.isNewDay);
    }

    @Test
    public void settingsSwitchAndStayAndDeleteOpensSignUp() {
        saveProfile(TODAY);
        MenuActivity menu = startMenu();
        host.run(800);
        press(menu, R.id.settingsIcon);
        press(menu, R.id.menuItemOne);
        press(menu, R.id.menuItemTwo);
        // A restart starts from the class defaults.
        ProfileManager.colorMode = ProfileManager.fonMode = 1;
        menu = startMenu();
        host.run(300);
        assertEquals(2, ProfileManager.colorMode);
        assertEquals(R.drawable.bg_menu_night, shadowOf(menu.backgroundPanel.getBackground()).getCreatedFromResId());

        press(menu, R.id.settingsIcon);
        press(menu, R.id.menuItemThree);
        host.run(700);
        press(menu, R.id.menuItemTwo);
        host.run(600);
        Configuration russian = new Configuration();
        russian.setLocale(new Locale("ru"));
        Context inRussian = RuntimeEnvironment.getApplication().createConfigurationContext(russian);
        // The toast after the language switch must match the Russian string for the same resource.
        assertEquals(inRussian.getString(R.string.setup0), ShadowToast.getTextOfLatestToast());
        // Started again in a new process, on a device that speaks English, the menu shows the
        // icons' words in Russian too.
        RuntimeEnvironment.setQualifiers("en");
        menu = startMenu();
        host.run(300);
        // sameAs compares pixels, so the icon drawn must be the Russian resource even though the
        // device locale is English.
        assertTrue(bitmap(inRussian.getDrawable(R.drawable.icon_game)).sameAs(bitmap(menu.gameIcon.getDrawable())));
        press(menu, R.id.settingsIcon);
        assertEquals(inRussian.getString(R.string.menuItemColor), text(menu, R.id.menuItemOne));

        press(menu, R.id.menuItemFour);
        host.run(600);
        press(menu, R.id.popup_button);
        // After 200 ms the screen on top must be the sign-up screen, the deleted profile's server
        // document is gone and the local id is back to 0.
        assertEquals(NewProfileActivity.class, host.run(200).getClass());
        assertFalse(AppHost.await(user("3").get()).exists());
        assertEquals(0, ProfileManager.getInt("user_id"));
    }

    static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    void assertGate(MenuActivity menu, int text) {
        press(menu, R.id.gameIcon);
        // The popup must show the named string with its XXX placeholder filled by "3".
        assertEquals(menu.getString(text).replace("XXX", "3"), text(menu, R.id.popup_text));
    }

    void serverAnswers() {
        ProfileManager.fetchRemoteSettings();
        host.run(100);
    }

    @Test
    public void remoteSettingsReachMenuAndGatesBlockMainButtons() {
        DocumentReference settings = FirebaseFirestore.getInstance("").collection("NeuroDraw").document("RU");
        // Ban, STOP_ALL and an old-version floor are set together, so the order of gates shown
        // below fixes which one wins: ban, then stop-all, then the unanswered-server gate, then
        // the version gate, then refused access.
        settings.update("MIN_VERSION", 162L, "STOP_ALL", true);
        user("3").update("ban", 1L);
        saveProfile(TODAY);
        MenuActivity menu = (MenuActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("isIB30", true), false);
        host.run(600);
        // An old version gets the update notice instead of the avatar offer.
        assertEquals(menu.getString(R.string.isVersionDeprecated), text(menu, R.id.popup_text));
        assertGate(menu, R.string.ban);
        user("3").update("ban", 0L);
        serverAnswers();
        assertGate(menu, R.string.isStopAll);
        // As before the server's first answer.
        menu.minVersion = 0;
        assertGate(menu, R.string.whiteServer);
        settings.update("STOP_ALL", false);
        serverAnswers();
        assertGate(menu, R.string.isVersionDeprecated);
        FirebaseFirestore.setAccessDenied(true);
        serverAnswers();
        assertGate(menu, R.string.permissionDenied);
        // None of the gates opened another screen; the menu is still current.
        assertEquals(menu, host.current());
    }

    @Test
    public void retryAfterRefusalOpensTheGame() {
        saveProfile(TODAY);
        // Refused before start, so the menu's first server request fails and the game button shows
        // the permission gate.
        FirebaseFirestore.setAccessDenied(true);
        MenuActivity menu = startMenu();
        host.run(600);
        assertGate(menu, R.string.permissionDenied);
        assertEquals(menu.getString(R.string.repair_permission), text(menu, R.id.popup_button));
        FirebaseFirestore.setAccessDenied(false);
        // With access restored, the retry button asks the server again; 1200 ms lets it answer
        // before the game icon is pressed.
        press(menu, R.id.popup_button);
        host.run(1200);
        press(menu, R.id.gameIcon);
        assertEquals(GameActivity.class, host.run(300).getClass());
    }
}
