/*
 * Plays card and avatar creation end to end under Robolectric through AppHost, against the local
 * web services and the store, and checks the player's coins, the saved documents and the texts
 * each screen shows. Each test starts from a saved profile of user 1 with 100 coins and drives the
 * screens through the helpers below, which run the clock until a condition holds. A service is
 * broken by pointing its PromptConfig URL at CLOSED or at a path with no usable answer, and the
 * store is made to refuse access. Calling startServices afterwards points every URL back at the
 * local services.
 */
package evdador.neurodraw;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.neurodraw.ProfileManager;
import app.neurodraw.PromptConfig;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import evdador.neurodraw.classes.Sound;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card creation from My cards and avatar creation from the menu, played with the web-service
 * stand-ins, and what a player meets when a service is stopped or answers nothing usable.
 */
@RunWith(RobolectricTestRunner.class)
public class CardCreateActivityTest {
    /**
     * The tests point a service at this URL so that its requests fail and the error code for that
     * service comes up.
     */
    static final String CLOSED = "http://127.0.0.1:1";

    AppHost host = new AppHost();
    MyCardsActivity myCards;
    CardCreateActivity create;

    @Before
    public void setUp() {
        AppHost.startServices();
        // ShadowMediaPlayer doubles a looping track's pending events each time the track ends, so
        // the tracks here outlast every test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Sound.stopMusic();
        // Clears what earlier tests left in the store. The tests below take the card counter to be
        // 120 before any save and 121 after one.
        FirebaseFirestore.reset();
        ProfileManager.setContext(RuntimeEnvironment.getApplication());
        ProfileManager.initDefaults();
        // Key and value pairs, read two at a time below. date_now is the day count since the
        // epoch, the same unit the saved card's CardCreate is checked in.
        String[] values = {"user_id", "1", "user_avaurl", "2", "user_lang", "en", "money", "100",
                "date_now", "" + System.currentTimeMillis() / 86400000L};
        for (int i = 0; i < values.length; i += 2) ProfileManager.putValue(values[i], values[i + 1]);
        ProfileManager.saveToFile();
    }

    @After
    public void restoreServices() {
        // PromptConfig's URLs are static and the tests point them at CLOSED, so they are set back
        // here for whatever runs next.
        AppHost.startServices();
    }

    /** Lets the app run, its clock five times as fast as real time, until done holds. */
    void until(BooleanSupplier done) {
        // Each round moves the app's clock 250 ms: 200 ms idled here plus 50 ms in host.run. Only
        // host.run's 50 ms sleep passes in real time, hence the clock runs five times as fast. The
        // limit of 40000 ms is 160 rounds, about 8 s of real waiting.
        for (int clock = 0; !done.getAsBoolean(); clock += 250) {
            assertTrue("timed out", clock < 40000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            host.run(50);
        }
    }

    /** Opens My cards and taps the create tile and its button. */
    void createFromMyCards() {
        myCards = (MyCardsActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), MyCardsActivity.class), false);
        // Each step waits for the field it uses to be set, since the screen fills these fields
        // only as its clock runs.
        until(() -> myCards.adapter != null);
        myCards.grid.performItemClick(myCards.grid.getChildAt(0), 0, 0);
        until(() -> myCards.bottomBtn != null);
        myCards.k_d1(myCards.bottomBtn);
        until(() -> host.current() instanceof CardCreateActivity);
        create = (CardCreateActivity) host.current();
    }

    /** Types the name once the input has slid up, and sends it. */
    void send(String name) {
        // The panel counts as slid up once its translation is under 90% of the screen height, for
        // example under 1800 px on a 2000 px screen. The screen must also not be locking clicks.
        until(() -> !create.clickLocked && create.bottomPanel.getTranslationY() < create.screenHeight * 0.9f);
        create.nameInput.setText(name);
        create.k_send(create.sendImage);
    }

    /** Waits for the panel of actions to come up and gives its text. */
    String offered() {
        // An alpha of exactly 1 means the panel has finished fading in, not just moved into place.
        until(() -> !create.clickLocked && create.actionPanel.getTranslationY() < create.screenHeight * 0.9f
                && create.actionPanel.getAlpha() == 1f);
        return create.actionText.getText().toString();
    }

    static DocumentReference ru() {
        return FirebaseFirestore.getInstance("").collection("NeuroDraw").document("RU");
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void cardIsDrawnSavedUnderTheNextNumberAndShownAsNew() {
        createFromMyCards();
        // Opening the create screen takes 50 of the 100 coins.
        assertEquals(50, ProfileManager.getInt("money"));
        send("Red cat");
        // 25 is half of the 50-coin price, the part offered back once a result is shown.
        assertEquals("Not happy? Cancel and get 25 Ⓜ back", offered());
        assertEquals("Red cat", text(create.nameText));
        assertTrue(text(create.descriptionText).contains("\nThe painting shows Red cat in "));
        assertEquals("RED CAT", text(create.titleText));
        assertTrue(create.tagList.containsAll(List.of("red", "cat")));
        // A card picture is checked as 640 px wide, and an avatar later as 512 px high.
        assertEquals(640, ((BitmapDrawable) create.cardImage.getDrawable()).getBitmap().getWidth());
        String url = create.imageUrl;

        create.k_save(create.mainButton);
        until(() -> host.current() == myCards);
        // The counter moves from 120 to 121, and the card is stored under that number.
        assertEquals(121L, (long) AppHost.await(ru().get()).getLong("CARDS_COUNTER"));
        DocumentSnapshot card = AppHost.await(ru().collection("CARDS").document("121").get());
        assertEquals("RED CAT", card.getString("CardName_EN"));
        assertEquals("КРАСНЫЙ КОТ", card.getString("CardName"));
        assertEquals(url, card.getString("CardUrl"));
        assertEquals(create.tagList, card.get("CardTag"));
        assertEquals(1L, (long) card.getLong("UserID"));
        assertEquals(System.currentTimeMillis() / 86400000L, (long) card.getLong("CardCreate"));
        // The list may still be loading after My cards is back in front, so the wait goes on until
        // its first tile reads NEW.
        until(() -> myCards.grid.getChildAt(0) != null && text(myCards.grid.getChildAt(0).findViewById(R.id.mInfo)).equals("NEW"));
        assertEquals(url, myCards.cards.get(0).imageUrl);
        assertEquals("121", myCards.cards.get(0).title);
    }

    @Test
    public void refusedSaveOffersSaveAgain() {
        createFromMyCards();
        send("Red cat");
        String cancel = offered();
        String url = create.imageUrl;
        // The counter is refused, then the card itself: each time the card is offered again.
        FirebaseFirestore.setAccessDenied(true);
        create.k_save(create.mainButton);
        // The refused save leaves the result in place: the same cancel offer, a button that reads
        // Save again, and no progress shown.
        assertEquals(cancel, offered());
        assertEquals("Save", text(create.mainButton));
        assertEquals(View.INVISIBLE, create.progressBar.getVisibility());
        FirebaseFirestore.setAccessDenied(false);
        create.k_save(create.mainButton);
        // Access is denied again after this save has begun but before any clock runs. By the
        // comment above, this second refusal falls on the card itself.
        FirebaseFirestore.setAccessDenied(true);
        assertEquals(cancel, offered());
        FirebaseFirestore.setAccessDenied(false);
        create.k_save(create.mainButton);
        // The wait also needs the new tile to carry this picture, not only My cards to be back in
        // front.
        until(() -> host.current() == myCards && url.equals(myCards.cards.get(0).imageUrl));
        // The document is looked up by the number the new tile shows, and it must hold the same
        // picture URL.
        assertEquals(url, AppHost.await(ru().collection("CARDS").document(myCards.cards.get(0).title).get()).getString("CardUrl"));
    }

    List<Boolean> accepted(String key, String... names) {
        // Builds the screen straight through Robolectric, outside the host, with the key extra
        // naming the mode. inputValid is read right after each setText, with no clock run in
        // between.
        CardCreateActivity screen = Robolectric.buildActivity(CardCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardCreateActivity.class).putExtra("key", key)).setup().get();
        List<Boolean> accepted = new ArrayList<>();
        for (String name : names) {
            screen.nameInput.setText(name);
            accepted.add(screen.inputValid);
        }
        return accepted;
    }

    @Test
    public void namesFollowTheRulesOfTheLanguageAndTheMode() {
        // In card mode with English, the name with digits and punctuation passes, 30 characters
        // pass and 31 fail, and both the empty name and the Cyrillic one fail.
        assertEquals(List.of(true, true, false, false, false),
                accepted("card", "Don't stop, 2 cats!?", "x".repeat(30), "x".repeat(31), "", "Кот"));
        // With Russian set, avatar mode accepts Cyrillic with ё, digits and punctuation. It
        // refuses the Latin name, and it accepts 60 characters but not 61.
        ProfileManager.putValue("user_lang", "ru");
        assertEquals(List.of(true, false, true, false),
                accepted("ava", "Кот и ёжик, 2!", "Cat", "я".repeat(60), "я".repeat(61)));
    }

    @Test
    public void avatarIsDrawnUpToThreeTimesSavedAndShownInTheMenu() throws IOException {
        MenuActivity menu = (MenuActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class), false);
        // A non-zero minVersion shows that the menu has loaded. The popup button is tapped only
        // once pressAnimator has been cleared.
        until(() -> menu.minVersion != 0);
        menu.k_button(null);
        assertEquals("Draw an avatar", text(menu.popupButton));
        until(() -> menu.pressAnimator == null);
        menu.k_d1(menu.popupButton);
        until(() -> host.current() instanceof CardCreateActivity);
        create = (CardCreateActivity) host.current();
        // Entering avatar creation takes 30 of the 100 coins.
        assertEquals(70, ProfileManager.getInt("money"));

        send("Red cat with a hat");
        String[] titles = {"Your new avatar", "Option 2", "Option 3"};
        String[] redraws = {"Redraw (2 more times)", "Redraw (last time)"};
        Set<String> urls = new HashSet<>();
        // Three drawings at most. The first two offer a redraw, taken through k_cancel, and the
        // third round stops before that step because no redraw is left.
        for (int i = 0; i < 3; i++) {
            String action = offered();
            assertEquals(titles[i], text(create.titleText));
            assertEquals(512, ((BitmapDrawable) create.cardImage.getDrawable()).getBitmap().getHeight());
            urls.add(create.imageUrl);
            if (i == 2) break;
            assertEquals(redraws[i], action);
            create.k_cancel(create.cancelLayout);
        }
        // There are three distinct URLs here and, below, three distinct hashes of the downloaded
        // bytes, so the picture itself changes each time.
        assertEquals(3, urls.size());
        // Each drawing is a new picture.
        Set<Integer> pictures = new HashSet<>();
        for (String each : urls) {
            try (InputStream in = new URL(each).openStream()) {
                pictures.add(Arrays.hashCode(in.readAllBytes()));
            }
        }
        assertEquals(3, pictures.size());
        assertEquals(View.INVISIBLE, create.cancelLayout.getVisibility());

        String url = create.imageUrl;
        create.k_save(create.mainButton);
        until(() -> host.current() == menu);
        assertEquals(url, ProfileManager.getString("user_avaurl"));
        assertEquals(url, AppHost.await(ru().collection("USERS").document("1").get()).getString("user_avaurl"));
        // The menu downloads the new avatar, caches it and shows it in place of the built-in one (128 px)
        until(() -> menu.getFileStreamPath("ava_temp").exists()
                && ((BitmapDrawable) menu.avatarImage.getDrawable()).getBitmap().getWidth() == 512);
        // and counts the price off the money shown.
        until(() -> menu.refreshTimer == null);
        // The menu shows 70, which is the 100 coins less the avatar's 30.
        assertEquals("70", text(menu.moneyText));
    }

    @Test
    public void stoppedServiceShowsItsCodeOffersTwoRetriesThenTheRefund() {
        createFromMyCards();
        PromptConfig.imageService = CLOSED;
        send("Red cat");
        // The first two failures offer a retry and a full refund on leaving. The third turns the
        // main button into the refund itself, and each round taps that button.
        for (int fail = 1; fail <= 3; fail++) {
            String action = offered();
            assertEquals("Error: 301", text(create.statusText));
            assertEquals(fail < 3 ? "Try again" : "Get coins back", text(create.mainButton));
            assertEquals(fail < 3 ? "Leave and get all 50 Ⓜ back" : "Leave, get 50 Ⓜ back", action);
            create.k_save(create.mainButton);
        }
        until(() -> host.current() == myCards);
        assertEquals(100, ProfileManager.getInt("money"));
        until(() -> text(myCards.mInfoText).equals("The card could not be created, your coins were returned."));
    }

    @Test
    public void retryGoesBackToTheFailedStepAndCancelAfterAResultRefundsHalf() {
        createFromMyCards();
        PromptConfig.descriptionService = CLOSED;
        send("Red cat");
        offered();
        assertEquals("Error: 101", text(create.descriptionText));
        // startServices points all four service URLs back at the local services, so from here only
        // the tags service is closed.
        AppHost.startServices();
        PromptConfig.tagsService = CLOSED;
        create.k_save(create.mainButton);
        // A failed description asks for the name again
        send("Red cat");
        offered();
        assertEquals("Error: 401", text(create.statusText));
        String picture = create.imageUrl;
        AppHost.startServices();
        // Failed tags are asked again for the same picture
        create.k_save(create.mainButton);
        // With every service answering again, the retry gives a full result, so the half-price
        // cancel is offered.
        assertEquals("Not happy? Cancel and get 25 Ⓜ back", offered());
        assertEquals(picture, create.imageUrl);
        assertTrue(create.tagList.contains("cat"));

        create.k_cancel(create.cancelLayout);
        until(() -> host.current() == myCards);
        // Cancelling after a result returns half the price: 50 left plus 25 back gives 75.
        assertEquals(75, ProfileManager.getInt("money"));
        until(() -> text(myCards.mInfoText).equals("Creation cancelled, 25 Ⓜ returned."));
        // No card was saved, so the counter stays at 120.
        assertEquals(120L, (long) AppHost.await(ru().get()).getLong("CARDS_COUNTER"));
    }

    @Test
    public void avatarErrorsShowInItsTextRowAndRefundTheAvatarPrice() {
        // Opened straight with the key ava, not from the menu. The 130 expected below is the
        // starting 100 plus the 30 refunded.
        create = (CardCreateActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), CardCreateActivity.class)
                .putExtra("key", "ava"), false);
        PromptConfig.translateService = CLOSED;
        send("Red cat with a hat");
        assertEquals("Leave and get all 30 Ⓜ back", offered());
        assertEquals("Error: 201", text(create.descriptionText));
        assertEquals(1f, create.rowDescription.getAlpha(), 0f);
        AppHost.startServices();
        // An answer with no translation in it
        PromptConfig.translateService += "/nothing";
        create.k_save(create.mainButton);
        send("Red cat with a hat");
        offered();
        assertEquals("Error: 202", text(create.descriptionText));
        create.k_cancel(create.cancelLayout);
        // Nothing lies below this screen on the host's stack, so the wait is for the screen to
        // finish rather than for another one to come in front.
        until(create::isFinishing);
        assertEquals(130, ProfileManager.getInt("money"));
    }
}
