package evdador.neurodraw;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import app.neurodraw.CardData;
import app.neurodraw.ProfileManager;
import app.neurodraw.PromptConfig;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen played through its own listeners: cards dealt from the seeded database with
 * their pictures from the web-service stand-in, taps and throws as MotionEvents on the card views,
 * hints through their buttons. Where the code draws at random, the test reads the drawn card.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final long today = System.currentTimeMillis() / 86400000L;
    GameActivity game;
    final List<String> progressTexts = new ArrayList<>();

    @Before
    public void setUp() {
        // Frames every 100 ms: the many effect animations finish on time in fewer steps.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        FirebaseFirestore.reset();
        AppHost.startServices();
        ProfileManager.setContext(app);
        ProfileManager.initDefaults();
        ProfileManager.putValue("user_id", "3");
        ProfileManager.putValue("user_lang", "ru");
        ProfileManager.putValue("life", "1");
        ProfileManager.putValue("money", "100");
        ProfileManager.putValue("date_now", "" + today);
        ProfileManager.saveToFile();
    }

    /** Opens the game as the menu does; a preset level makes it open on the level after it. */
    void open(int presetLevel) {
        Intent intent = new Intent();
        intent.setClass(app, GameActivity.class);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).create();
        game = controller.get();
        game.level = presetLevel;
        game.progressView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                progressTexts.add(s.toString());
            }
        });
        controller.start().postCreate(null).resume().visible();
        awaitRound(presetLevel + 1);
    }

    /** Lets the clock and real threads (downloads, timers) run until the level's first round is dealt. */
    void awaitRound(int level) {
        for (int i = 0; i < 200 && !(game.level == level && game.shownCount == 1); i++) awaitMillis(50);
        assertEquals(level, game.level);
        assertEquals(1, game.shownCount);
        idle(800);
    }

    /** Lets the time pass on the clock and in real threads. */
    void awaitMillis(long millis) {
        idle(millis);
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Frames are drawn only as the clock reaches them, so the clock moves in steps under a frame. */
    void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    void touch(View card, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        card.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(int slot) {
        touch(game.getCardView(slot), MotionEvent.ACTION_DOWN, 10);
        touch(game.getCardView(slot), MotionEvent.ACTION_UP, 10);
        idle(500);
    }

    /** Drags the revealed card past the throw threshold and lets go. */
    void throwCard(boolean right) {
        idle(400);
        View card = game.getCardView(game.selectedSlot);
        float rest = ((int[]) game.slotPositions.get(0))[0] + game.cardBaseX;
        touch(card, MotionEvent.ACTION_DOWN, 100);
        touch(card, MotionEvent.ACTION_MOVE, 100 + (right ? 0.7f : -0.7f) * rest);
        touch(card, MotionEvent.ACTION_UP, 100);
        idle(1300);
    }

    CardData card(int slot) {
        return (CardData) game.cards.get(slot - 1);
    }

    CardData answer() {
        return card(game.correctSlot);
    }

    static DocumentReference doc(String collection, String id) {
        return FirebaseFirestore.getInstance("YOUR_FIRESTORE_DATABASE_ID").collection("NeuroDraw").document("RU").collection(collection).document(id);
    }

    /** CardView, CardCorrect and CardLike of a card on the server. */
    static List<Long> counters(String id) {
        DocumentSnapshot card = AppHost.await(doc("CARDS", id).get());
        return Arrays.asList(card.getLong("CardView"), card.getLong("CardCorrect"), card.getLong("CardLike"));
    }

    static List<Long> plus(List<Long> before, long view, long correct, long like) {
        return Arrays.asList(before.get(0) + view, before.get(1) + correct, before.get(2) + like);
    }

    /** Marks every card id but the given ones as viewed in an earlier run. */
    void viewedAllBut(int... unseen) {
        List<String> viewed = new ArrayList<>();
        for (int id = 1; id <= 120; id++) viewed.add("" + id);
        for (int id : unseen) viewed.remove("" + id);
        app.getSharedPreferences("VIEWCARDS", 0).edit().putString("viewCardsArray", String.join("ˆ", viewed)).commit();
    }

    Set<String> deck() {
        Set<String> ids = new HashSet<>();
        for (Object card : game.cards) ids.add(((CardData) card).title);
        return ids;
    }

    void pressBack() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void levelOnePlayedCardByCardDealsLevelTwoAndBackTwiceLeaves() {
        List<String> earlier = new ArrayList<>();
        for (int id = 1; id <= 60; id++) earlier.add("" + id);
        app.getSharedPreferences("VIEWCARDS", 0).edit().putString("viewCardsArray", String.join("ˆ", earlier)).commit();
        open(0);

        // Four unseen cards, each with its downloaded picture (square, unlike the fallback image).
        Set<String> levelOne = deck();
        assertEquals(4, levelOne.size());
        for (int slot = 1; slot <= 4; slot++) {
            assertFalse(earlier.contains(card(slot).title));
            assertEquals(card(slot).preview.getWidth(), card(slot).preview.getHeight());
        }
        String viewed = app.getSharedPreferences("VIEWCARDS", 0).getString("viewCardsArray", "");
        assertTrue(Arrays.asList(viewed.split("ˆ")).containsAll(levelOne));
        assertTrue(Arrays.asList(viewed.split("ˆ")).containsAll(earlier));
        assertEquals(card(1).preview, ((BitmapDrawable) game.cardSlot1.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, game.cardSlot2.getVisibility());
        assertEquals(View.INVISIBLE, game.cardSlot3.getVisibility());

        // The percentage counted up to 100 before the round began.
        int percent = -1;
        for (String text : progressTexts.subList(0, progressTexts.size() - 1)) {
            assertTrue(text, Integer.parseInt(text.replaceAll("\\D", "")) >= percent);
            percent = Integer.parseInt(text.replaceAll("\\D", ""));
        }
        assertEquals(100, percent);
        assertTrue(progressTexts.size() > 10);
        assertEquals("Ready!", progressTexts.get(progressTexts.size() - 1));

        // The prompt names the answer; a tap on the other card shakes it and costs the last life.
        assertEquals(answer().prompt.toUpperCase(), game.cardNameView.getText().toString());
        int wrong = 3 - game.correctSlot;
        tap(wrong);
        assertTrue(shadowOf(game.getCardView(wrong)).getAnimations().get(0) instanceof TranslateAnimation);
        assertEquals(0, ProfileManager.getInt("life"));
        assertEquals("0", game.lifeCountView.getText().toString());
        assertEquals(0, game.gameState);
        // The hold timer stops with the release.
        awaitMillis(300);
        int holdTicks = game.holdTicks;
        awaitMillis(300);
        assertEquals(holdTicks, game.holdTicks);

        // The right card is revealed with its views counted; thrown right it is a like.
        CardData first = answer();
        List<Long> before = counters(first.title);
        tap(game.correctSlot);
        assertTrue(game.cardRevealed);
        assertEquals(255, game.getCardView(game.correctSlot).getImageAlpha());
        assertEquals("" + (first.height + 1), game.viewCountView.getText().toString());
        throwCard(true);
        assertEquals(1, game.likeCount);
        assertEquals(plus(before, 1, 0, 1), counters(first.title));

        // Found at once and thrown left: a dislike, counted correct.
        assertEquals(2, game.shownCount);
        CardData second = answer();
        before = counters(second.title);
        tap(game.correctSlot);
        throwCard(false);
        assertEquals(1, game.dislikeCount);
        assertEquals(before.get(1) + 1, (long) counters(second.title).get(1));
        assertEquals(before.get(2) - 1, (long) counters(second.title).get(2));

        tap(game.correctSlot);
        throwCard(true);
        tap(game.correctSlot);
        throwCard(true);

        // Level two deals ten more unseen cards and counts its loading to the end again.
        awaitRound(2);
        assertEquals(10, deck().size());
        for (String id : deck()) {
            assertFalse(earlier.contains(id));
            assertFalse(levelOne.contains(id));
        }
        assertEquals("Ready!", game.progressView.getText().toString());

        pressBack();
        assertFalse(game.isFinishing());
        assertEquals("Еще раз для выхода", ShadowToast.getTextOfLatestToast());
        pressBack();
        assertTrue(game.isFinishing());
        SharedPreferences statistics = app.getSharedPreferences("STATISTICS", 0);
        assertEquals(3, statistics.getInt("like", 0));
        assertEquals(1, statistics.getInt("dislike", 0));
    }

    @Test
    public void hintsOnLevelTwoAndAMissWithNoLivesEndsTheRun() {
        ProfileManager.putValue("life", "0");
        viewedAllBut(1, 2, 4, 7, 9, 14, 18, 23, 27, 29);
        open(1);
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "4", "7", "9", "14", "18", "23", "27", "29")), deck());

        // Hint three moves the answer to the other card and back; after its two uses it is gone.
        int first = game.correctSlot;
        game.hintButtonThree.performClick();
        assertEquals(3 - first, game.correctSlot);
        assertEquals(answer().prompt.toUpperCase(), game.cardNameView.getText().toString());
        game.hintButtonThree.performClick();
        idle(1100);
        assertEquals(first, game.correctSlot);
        assertEquals(View.INVISIBLE, game.hintButtonThree.getVisibility());

        // Hint two opens its panel; the found card closes it and retires the hint. A hinted find
        // is not counted correct.
        game.hintButtonTwo.performClick();
        idle(600);
        assertEquals(View.VISIBLE, game.buttonPanel.getVisibility());
        assertEquals("No data", game.noDataView.getText().toString());
        CardData hinted = answer();
        List<Long> before = counters(hinted.title);
        tap(game.correctSlot);
        idle(600);
        assertEquals(View.INVISIBLE, game.buttonPanel.getVisibility());
        assertEquals(View.INVISIBLE, game.hintButtonTwo.getVisibility());
        throwCard(true);
        assertEquals(plus(before, 1, 0, 1), counters(hinted.title));

        // Hint one leaves the answer and one other card bright among the three dealt.
        game.hintButtonOne.performClick();
        idle(600);
        int bright = 0;
        for (int slot = 1; slot <= 3; slot++) if (game.getCardView(slot).getAlpha() == 1f) bright++;
        assertEquals(2, bright);
        assertEquals(1f, game.getCardView(game.correctSlot).getAlpha(), 0);
        tap(game.correctSlot);
        assertEquals(View.INVISIBLE, game.hintButtonOne.getVisibility());
        throwCard(false);

        // With no lives a miss ends the run: the level's reward is paid, the prompted card gets a
        // view only, touches are ignored and a tap on the result leaves.
        CardData last = answer();
        before = counters(last.title);
        tap(game.correctSlot % 4 + 1);
        idle(1600);
        assertEquals(-1, game.gameState);
        assertEquals(100 + PromptConfig.rewardLevel1, ProfileManager.getInt("money"));
        assertEquals(plus(before, 1, 0, 0), counters(last.title));
        tap(game.correctSlot);
        assertFalse(game.cardRevealed);
        game.infoPanel.performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void finishingLevelFourPaysTheWinAndSavesIt() {
        open(3);
        assertEquals(22, deck().size());
        // The run is put on the level's last card.
        game.shownCount = game.totalCards;
        tap(game.correctSlot);
        throwCard(true);

        assertEquals(5, game.level);
        assertEquals(1, game.gameState);
        assertEquals(100 + PromptConfig.rewardGame, ProfileManager.getInt("money"));
        DocumentSnapshot user = AppHost.await(doc("USERS", "3").get());
        assertEquals(1L, (long) user.getLong("win"));
        assertEquals(100L + PromptConfig.rewardGame, (long) user.getLong("money"));
        assertEquals(today, (long) user.getLong("date_win"));
        ProfileManager.loadFromFile();
        assertEquals(1, ProfileManager.getInt("win"));

        // The result screen is shown; back twice then leaves with the one like counted once.
        for (int i = 0; i < 100 && !game.levelTitleView.getText().toString().equals("Victory!"); i++) awaitMillis(50);
        assertEquals("Victory!", game.levelTitleView.getText().toString());
        pressBack();
        pressBack();
        assertTrue(game.isFinishing());
        assertEquals(1, app.getSharedPreferences("STATISTICS", 0).getInt("like", 0));
    }

    @Test
    public void throwsLeftRetireCardsByTheRulesAndRetiredCardsAreNotDealt() {
        viewedAllBut(1, 2, 3, 4, 5);
        doc("CARDS", "1").update("CardView", -5L);
        doc("CARDS", "5").update("CardView", 9L, "CardLike", -1L);
        open(0);
        assertEquals(new HashSet<>(Arrays.asList("2", "3", "4", "5")), deck());

        for (int round = 1; round <= 4; round++) {
            boolean right = answer().title.equals("3");
            tap(game.correctSlot);
            throwCard(right);
        }
        // Card 5 (9 views, score -1) is retired; card 3 (33 views, score 0) was liked, which
        // never retires; cards 2 and 4 have good scores.
        assertEquals(Arrays.asList(13L, 11L, 1L), counters("2"));
        assertEquals(Arrays.asList(34L, 6L, 1L), counters("3"));
        assertEquals(Arrays.asList(23L, 18L, 5L), counters("4"));
        assertEquals(Arrays.asList(-10L, 1L, -2L), counters("5"));
    }

    @Test
    public void blockedDislikesAndRussianCardsInTheEnglishGameStayLocal() {
        ProfileManager.putValue("user_lang", "en");
        app.getSharedPreferences("STATISTICS", 0).edit().putInt("blocklike", 1).commit();
        viewedAllBut(1, 2, 3, 5);
        open(0);
        assertEquals(answer().prompt, AppHost.await(doc("CARDS", answer().title).get()).getString("CardName_EN"));

        for (int round = 1; round <= 4; round++) {
            boolean right = Integer.parseInt(answer().title) <= 2;
            tap(game.correctSlot);
            throwCard(right);
        }
        assertEquals(2, game.likeCount);
        assertEquals(2, game.dislikeCount);
        // Only the English card thrown right reached the server.
        assertEquals(Arrays.asList(46L, 27L, 20L), counters("1"));
        assertEquals(Arrays.asList(13L, 11L, 3L), counters("2"));
        assertEquals(Arrays.asList(33L, 5L, 0L), counters("3"));
        assertEquals(Arrays.asList(0L, 0L, -1L), counters("5"));
    }
}
