/*
 * Tests the player's card grid against seeded server data for user 1, who starts each test with
 * 100 money. The grid pages cards in, a card's statistics panel can delete it, and the create tile
 * charges the player and opens card creation. Each test opens the screen through `open`, then
 * drives it with `tap` and `press`. It checks both the screen's fields and the server documents,
 * which it reads through `doc`.
 */
package evdador.neurodraw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.neurodraw.PromptConfig;
import app.neurodraw.ProfileManager;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The player's own cards: paging, a card's statistics, deleting, and the create tile. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsActivityTest {
    /**
     * Prefix that `startServices` returns, put in front of card picture addresses such as
     * "/cards/none.png".
     */
    final AppHost host = new AppHost();
    MyCardsActivity screen;
    String base;

    /**
     * Saves the profile to its file only after every value is put, and reads `date_now` as whole
     * days since the epoch (milliseconds divided by 86400000).
     */
    @Before
    public void setUp() {
        base = AppHost.startServices();
        FirebaseFirestore.reset();
        ProfileManager.setContext(RuntimeEnvironment.getApplication());
        ProfileManager.initDefaults();
        ProfileManager.putValue("user_id", "1");
        ProfileManager.putValue("date_now", "" + System.currentTimeMillis() / 86400000L);
        ProfileManager.putValue("money", "100");
        ProfileManager.saveToFile();
    }

    /**
     * Splits "COLL/ID" on the slash: "CARDS/108" gives collection CARDS, document 108, under
     * NeuroDraw/RU. A path with no slash throws ArrayIndexOutOfBoundsException.
     */
    static DocumentReference doc(String path) {
        return FirebaseFirestore.getInstance("example-project").collection("NeuroDraw").document("RU").collection(path.split("/")[0]).document(path.split("/")[1]);
    }

    void open(boolean stopCreate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCardsActivity.class);
        // Each call builds a new screen and replaces `screen`, so one test can open the grid
        // several times with different `isStopCreate` values.
        screen = (MyCardsActivity) host.start(intent.putExtra("isStopCreate", stopCreate), false);
        host.run(300);
    }

    /** The grid's row at the position, scrolled into view. */
    View row(int position) {
        screen.grid.setSelection(position);
        host.run(100);
        // `getChildAt` counts only the rows on screen, so the first visible position is subtracted
        // to turn an adapter position into a child index.
        return screen.grid.getChildAt(position - screen.grid.getFirstVisiblePosition());
    }

    /** Taps the row as a finger would and lets its 400 ms press animation end. */
    void tap(int position) {
        screen.grid.performItemClick(row(position), position, position);
        // The 700 ms of frames cover the 400 ms press animation with room to spare.
        AppHost.frames(700);
    }

    /** The bottom button, pressed; its action runs when its 400 ms press animation ends. */
    void press() {
        screen.bottomBtn.performClick();
        host.run(1300);
    }

    String panel() {
        // Every caller also checks by this that the panel is shown, not just that its text is set.
        assertEquals(View.VISIBLE, screen.cardInfoPanel.getVisibility());
        return screen.mInfoText.getText().toString();
    }

    @Test
    public void cardsComeTenAtATimeWithLoadMoreRow() {
        // Points card 108's picture at a file that is not there, so its download fails.
        doc("CARDS/108").update("CardUrl", base + "/cards/none.png");
        open(false);
        // The cells are sized from the grid's width, read before the server's first answer.
        assertTrue(row(0).getWidth() > 0);
        // Lets the downloads of the pictures in view finish before their drawables are checked.
        host.run(1000);
        // The pictures in view are downloaded; one that fails shows the error picture.
        assertEquals(R.drawable.error, shadowOf(((ImageView) row(indexOf("108")).findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
        assertEquals("PicassoDrawable", ((ImageView) row(1).findViewById(R.id.thumbnail)).getDrawable().getClass().getSimpleName());
        // Counts are 1 + 10 × pages while full pages come (the create tile plus the cards), then 1
        // + 30 + 7 = 38 after the last, short page. The load-more text sits on the row at position
        // 10 × page, that is, on the last card loaded.
        int[] counts = {11, 21, 31, 38};
        for (int page = 1; page <= 3; page++) {
            assertEquals(counts[page - 1], screen.grid.getCount());
            TextView more = row(page * 10).findViewById(R.id.cards);
            assertEquals(View.VISIBLE, more.getVisibility());
            assertEquals(screen.getString(R.string.load_more), more.getText().toString());
            tap(page * 10);
        }
        // The last page holds 7: no load-more row follows, and the old one is a card again.
        assertEquals(38, screen.grid.getCount());
        assertEquals(View.INVISIBLE, row(30).findViewById(R.id.cards).getVisibility());
        Set<String> ids = new HashSet<>();
        // Starts at 1 to skip the create tile. Each card must belong to user 1 on the server, and
        // widths must not rise from one card to the next.
        for (int i = 1; i < screen.cards.size(); i++) {
            ids.add(screen.cards.get(i).title);
            assertEquals(1L, (long) AppHost.await(doc("CARDS/" + screen.cards.get(i).title).get()).getLong("UserID"));
            if (i > 1) assertTrue(screen.cards.get(i).width <= screen.cards.get(i - 1).width);
        }
        // 37 distinct titles for the 37 card rows prove no card was listed twice across pages.
        assertEquals(37, ids.size());
    }

    /**
     * Searches by title and fails the test when the card is missing.
     */
    int indexOf(String id) {
        for (int i = 0; i < screen.cards.size(); i++) if (id.equals(screen.cards.get(i).title)) return i;
        throw new AssertionError("card " + id + " not listed");
    }

    @Test
    public void panelShowsStatisticsAndDeleteRemovesCardOnServer() {
        open(false);
        // Card 108: 22 likes, 10 correct guesses, 54 views.
        int position = indexOf("108");
        tap(position);
        String text = panel();
        assertTrue(text, text.contains("\"Облако\""));
        assertTrue(text, text.contains(screen.getString(R.string.info_print) + " 54"));
        assertTrue(text, text.contains("40% \uD83D\uDE42"));
        assertTrue(text, text.contains(screen.getString(R.string.info_expr_4)));
        // The panel for a card shows the cancel label on the bottom button.
        assertTrue(text, text.endsWith("+2%"));
        assertEquals(screen.getString(R.string.btn_cancel), screen.bottomBtn.getText().toString());

        // The first press only asks for confirmation; the server document still exists until the
        // second press.
        press();
        assertEquals(screen.getString(R.string.info_confirm), panel());
        assertTrue(AppHost.await(doc("CARDS/108").get()).exists());
        press();
        assertFalse(AppHost.await(doc("CARDS/108").get()).exists());
        // Card 1 still existing shows the delete removed only card 108.
        assertTrue(AppHost.await(doc("CARDS/1").get()).exists());
        assertEquals(View.INVISIBLE, screen.cardInfoPanel.getVisibility());
        // The deleted card stays in the list at its place, with title "0" and an empty width
        // label, instead of being removed.
        assertEquals("0", screen.cards.get(position).title);
        assertEquals("", ((TextView) row(position).findViewById(R.id.width)).getText().toString());
        // A deleted card ignores taps.
        tap(position);
        assertEquals(View.INVISIBLE, screen.cardInfoPanel.getVisibility());
    }

    /** Taps the create tile and its button, and hands back card creation's answer to the request made. */
    void answer(String result) {
        tap(0);
        screen.bottomBtn.performClick();
        AppHost.frames(1000);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", result));
        AppHost.frames(1200);
    }

    @Test
    public void createTileChargesOpensCreationAndShowsNewCard() {
        open(false);
        tap(0);
        // The offer text has "XXX" replaced by the card price.
        assertEquals(screen.getString(R.string.start_create).replace("XXX", "" + PromptConfig.cardPrice), panel());
        press();
        Activity creation = host.current();
        assertTrue(creation instanceof CardCreateActivity);
        assertEquals("card", creation.getIntent().getStringExtra("key"));
        // The price comes off the money both in the profile and in the server's USERS/1 document
        // as the creation screen opens.
        assertEquals(100 - PromptConfig.cardPrice, ProfileManager.getInt("money"));
        assertEquals(100L - PromptConfig.cardPrice, (long) AppHost.await(doc("USERS/1").get()).getLong("money"));
        // Card creation saves the card under the next number, hands back its picture address and
        // number, and closes.
        String url = base + "/cards/5.png";
        // Writes card 121 on the server as creation would, so the later delete has a document to
        // remove.
        doc("CARDS/121").set(Map.of("CardUrl", url, "UserID", 1L));
        creation.setResult(Activity.RESULT_OK, new Intent().putExtra("result", url).putExtra("cardNumber", "121"));
        creation.finish();
        // `host.run` hands back the current screen; it must be the grid again once creation
        // finishes.
        assertSame(screen, host.run(500));
        // The new card takes index 0, where the create tile was.
        assertEquals(url, screen.cards.get(0).imageUrl);
        assertEquals("NEW", ((TextView) row(0).findViewById(R.id.mInfo)).getText().toString());
        // The tile is now a card: a tap shows its panel, not the creation offer, and delete
        // removes that card on the server.
        tap(0);
        assertTrue(panel().contains("\"NEW\""));
        press();
        press();
        assertFalse(AppHost.await(doc("CARDS/121").get()).exists());
        assertEquals("0", screen.cards.get(0).title);
    }

    @Test
    public void createPanelsFollowMoneyStopAndCreationOutcome() {
        // One less than the price, so the player can't afford a card.
        ProfileManager.putValue("money", "" + (PromptConfig.cardPrice - 1));
        open(false);
        tap(0);
        assertEquals(screen.getString(R.string.i_can_create).replace("XXX", "" + PromptConfig.cardPrice), panel());
        // A height of 0 hides the bottom button, so no creation can start from this panel.
        assertEquals(0, screen.bottomBtn.getLayoutParams().height);

        ProfileManager.putValue("money", "" + 2 * PromptConfig.cardPrice);
        open(true);
        tap(0);
        assertEquals(screen.getString(R.string.i_can_stop), panel());
        assertEquals(0, screen.bottomBtn.getLayoutParams().height);

        open(false);
        answer("cancel");
        // After a cancel, the text names half the card price.
        assertEquals(screen.getString(R.string.ok_no_create).replace("XXX", "" + PromptConfig.cardPrice / 2), panel());
        answer("error");
        assertEquals(screen.getString(R.string.error_create), panel());
        // After an error, the tile keeps its "+" address, so it stays the create tile.
        assertEquals("+", screen.cards.get(0).imageUrl);
    }
}
