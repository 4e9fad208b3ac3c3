/*
 * Opens the top lists screen through AppHost and checks both of its lists: cards ranked by likes,
 * and players ranked by wins within the last 30 days. Each list comes in pages of 10, then 20
 * more, then 19 more rows. A marker row at the end of a page loads the next page when tapped. The
 * helpers scroll a row into view, tap markers and drag a finger across the grids. Days are counted
 * since the epoch, as the profile and the stored win dates use them.
 */
package evdador.neurodraw;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.neurodraw.CardData;
import app.neurodraw.ProfileManager;
import app.neurodraw.StatusEntry;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The top lists: cards by likes, players by wins of the last 30 days, and their two tabs. */
@RunWith(RobolectricTestRunner.class)
public class CardTopActivityTest {
    final AppHost host = new AppHost();
    final long today = System.currentTimeMillis() / 86400000L;
    CardTopActivity screen;
    String base;

    @Before
    public void setUp() {
        // The base URL of the local services, kept to give one added player a picture that has to
        // be downloaded.
        base = AppHost.startServices();
        FirebaseFirestore.reset();
        ProfileManager.setContext(RuntimeEnvironment.getApplication());
        ProfileManager.initDefaults();
        ProfileManager.putValue("user_id", "1");
        ProfileManager.putValue("date_now", "" + today);
        ProfileManager.saveToFile();
        ProfileManager.colorMode = 1;
    }

    void open() {
        screen = (CardTopActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), CardTopActivity.class), false);
        host.run(300);
    }

    /** The grid's row at the position, scrolled into view. */
    View row(GridView grid, int position) {
        // setSelection scrolls the row into view, and 100 ms of run lets the grid lay it out.
        // Children are indexed from the first visible position, so position 30 with row 25 at the
        // top is child 5.
        grid.setSelection(position);
        host.run(100);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Taps the marker row at the position and checks the list then holds the count given. */
    void more(GridView grid, int position, int count) {
        TextView marker = row(grid, position).findViewById(R.id.plusCards);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(screen.getString(R.string.cardtop_tap), marker.getText().toString());
        grid.performItemClick(row(grid, position), position, position);
        // 700 ms of frames pass before the new count is read.
        AppHost.frames(700);
        assertEquals(count, grid.getCount());
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsByLikesElevenThenTwentyThenNineteen() {
        open();
        GridView grid = screen.cardGrid;
        // The first page holds 10 cards and the marker. Each tap adds a page: 11 + 20 = 31 rows,
        // then 31 + 19 = 50 rows, with the last row a card.
        assertEquals(11, grid.getCount());
        more(grid, 10, 31);
        more(grid, 30, 50);
        // No marker after the third page: the rows at 10 and 30 are cards again.
        assertEquals("#31", text(row(grid, 30), R.id.cardRank));
        assertEquals(View.INVISIBLE, row(grid, 49).findViewById(R.id.plusCards).getVisibility());
        // The most liked card is read from the store itself, to match against the first row's
        // heart count.
        long top = (Long) AppHost.await(FirebaseFirestore.getInstance("x").collection("NeuroDraw").document("RU").collection("CARDS")
                .orderBy("CardLike", Query.Direction.DESCENDING).limit(1).get())
                .getDocuments().get(0).getLong("CardLike");
        View first = row(grid, 0);
        assertEquals("#1", text(first, R.id.cardRank));
        assertEquals("\u2665 " + top, text(first, R.id.cardLike));
        // Each card's width is no greater than the one before, and neighbouring titles differ, so
        // no card is listed twice in a row.
        for (int i = 1; i < 50; i++) {
            assertTrue(((CardData) screen.cards.get(i)).width <= ((CardData) screen.cards.get(i - 1)).width);
            assertNotEquals(((CardData) screen.cards.get(i)).title, ((CardData) screen.cards.get(i - 1)).title);
        }
        host.run(1000);
        // After one more second, the first row's image is a drawable set through Picasso.
        assertEquals("PicassoDrawable", ((ImageView) row(grid, 0).findViewById(R.id.cardImage)).getDrawable().getClass().getSimpleName());
    }

    @Test
    public void playersByWinsWithinThirtyDaysOnTap() {
        // 50 more players who won once in the last 25 days; player 6 wears a downloaded picture.
        CollectionReference users = FirebaseFirestore.getInstance("x").collection("NeuroDraw").document("RU").collection("USERS");
        // Player 6 won today, player 9 three days ago and player 12 six days ago. Id 31 is back at
        // today, since 25 % 25 = 0, and the oldest, id 30, won 24 days ago, so all of them fall
        // within 30 days.
        for (int id = 6; id < 56; id++) {
            Map<String, Object> user = new HashMap<>();
            user.put("user_name", "P" + id);
            user.put("user_avaurl", id == 6 ? base + "/cards/2.png" : "2");
            user.put("win", 1);
            user.put("date_win", today - (id - 6) % 25);
            user.put("creative", 5);
            user.put("day_ingame", 9);
            users.document("" + id).set(user);
        }
        open();
        screen.usersTabLabel.performClick();
        host.run(500);
        assertEquals(2, screen.currentTab);
        GridView grid = screen.userGrid;
        // The same paging as the card list: 11 rows, then 31, then 50.
        assertEquals(11, grid.getCount());
        more(grid, 10, 31);
        more(grid, 30, 50);
        assertEquals(View.INVISIBLE, row(grid, 30).findViewById(R.id.plusCards).getVisibility());
        // Players 4 (won 153 days ago) and 5 (never won) are left out; the rest come by wins.
        for (int i = 0; i < 50; i++) {
            // The id is passed as assertFalse's message, so a failure names the player.
            String id = ((StatusEntry) screen.users.get(i)).userId;
            assertFalse(id, id.equals("4") || id.equals("5"));
            if (i > 0) assertTrue(((StatusEntry) screen.users.get(i)).wins <= ((StatusEntry) screen.users.get(i - 1)).wins);
        }
        // Row 0 is the signed-in user 1, with 12 wins, the own-row background and a built-in
        // avatar drawable.
        View me = row(grid, 0);
        assertEquals("Алиса", text(me, R.id.topsName));
        assertEquals(screen.getString(R.string.win).replace("1", "12"), text(me, R.id.topsTarget));
        assertEquals(screen.getString(R.string.top_yes), text(me, R.id.topsDate));
        assertEquals(R.drawable.toprow_me_w, shadowOf(me.findViewById(R.id.topsUserLay).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ava_1, shadowOf(((ImageView) me.findViewById(R.id.cardImage)).getDrawable()).getCreatedFromResId());
        // After one second, player 6's downloaded picture has arrived through Picasso.
        host.run(1000);
        View six = row(grid, 3);
        assertEquals("P6", text(six, R.id.topsName));
        assertEquals(screen.getString(R.string.top_today), text(six, R.id.topsDate));
        assertEquals("PicassoDrawable", ((ImageView) six.findViewById(R.id.cardImage)).getDrawable().getClass().getSimpleName());
        // Players 9 and 12 last won 3 and 6 days ago.
        assertEquals("3 days ago", text(row(grid, indexOf("9")), R.id.topsDate));
        assertEquals("6 days ago", text(row(grid, indexOf("12")), R.id.topsDate));

        screen.cardsTabLabel.performClick();
        host.run(500);
        assertEquals(1, screen.currentTab);
        // Back on the cards tab, the card grid sits at 0 and the player grid is moved one grid
        // width to the right.
        assertEquals(0f, screen.cardGrid.getTranslationX(), 0);
        assertEquals(screen.gridWidth, screen.userGrid.getTranslationX(), 0);
    }

    int indexOf(String id) {
        for (int i = 0; i < screen.users.size(); i++) if (id.equals(((StatusEntry) screen.users.get(i)).userId)) return i;
        throw new AssertionError("player " + id + " not listed");
    }

    /** A drag on the grid from x0 to x1 (and y0 to y1), as a finger makes it. */
    void drag(GridView grid, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and come 50 ms apart, so the grid sees them as
        // one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        host.run(500);
    }

    @Test
    public void tabsSwitchBySwipe() {
        open();
        int w = screen.gridWidth;
        // A vertical drag, from y 100 to y 20, leaves the first tab in place.
        drag(screen.cardGrid, w * 0.5f, 100, w * 0.5f, 20);
        assertEquals(1, screen.currentTab);
        // A leftward drag across 60% of the width brings the player tab in and shifts the card
        // grid left by one full width.
        drag(screen.cardGrid, w * 0.8f, 100, w * 0.2f, 100);
        assertEquals(2, screen.currentTab);
        assertEquals(-w, screen.cardGrid.getTranslationX(), 0);
        assertEquals(0f, screen.userGrid.getTranslationX(), 0);
        // Without the added players, the store gives 3 rows here.
        assertEquals(3, screen.userGrid.getCount());
        drag(screen.userGrid, w * 0.2f, 100, w * 0.8f, 100);
        assertEquals(1, screen.currentTab);
        assertEquals(0f, screen.cardGrid.getTranslationX(), 0);
        assertEquals(w, screen.userGrid.getTranslationX(), 0);
    }
}
