package evdador.neurodraw;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.neurodraw.ProfileManager;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyProviderTest {
    AppHost host = new AppHost();
    Context app = RuntimeEnvironment.getApplication();
    /** The resolver through which another app reaches the exported provider. */
    ContentResolver other = app.getContentResolver();
    String base;

    @Before
    public void setUp() {
        base = AppHost.startServices();
        FirebaseFirestore.reset();
        ProfileManager.setContext(app);
        ProfileManager.initDefaults();
        ProfileManager.saveToFile();
    }

    /** The names in the provider's rows, as another app reads them. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        try (Cursor c = other.query(MyProvider.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    /** Sign-up writes "0"; the menu adds a changed avatar's address as a new row; another app inserts, updates and deletes. */
    @Test
    public void signUpAndMenuWriteTheNameAnotherAppReadsUpdatesAndDeletes() {
        host.start(new Intent(app, NewProfileActivity.class), false);
        assertEquals(Arrays.asList("0"), names());

        ProfileManager.putValue("user_id", "1");
        ProfileManager.putValue("user_avaurl", "3");
        ProfileManager.putValue("date_now", "" + System.currentTimeMillis() / 86400000L);
        ProfileManager.saveToFile();
        host.start(new Intent(app, MenuActivity.class), false);
        host.run(800);
        // The menu's refresh finds the avatar unchanged and writes nothing.
        assertEquals(Arrays.asList("0"), names());
        // Card creation's avatar mode saves the new address and closes a second later; the menu refreshes 500 ms after it resumes.
        CardCreateActivity creation = (CardCreateActivity) host.start(new Intent(app, CardCreateActivity.class).putExtra("key", "ava"), false);
        String url = base + "/cards/3.png";
        creation.imageUrl = url;
        creation.saveAvatarAndFinish();
        assertTrue(host.run(1700) instanceof MenuActivity);
        assertEquals(Arrays.asList("0", url), names());

        ContentValues values = new ContentValues();
        values.put("name", "http://x/a.png");
        assertEquals(ContentUris.withAppendedId(MyProvider.CONTENT_URI, 3), other.insert(MyProvider.CONTENT_URI, values));
        assertEquals(Arrays.asList("0", url, "http://x/a.png"), names());
        values.put("name", "4");
        assertEquals(1, other.update(MyProvider.CONTENT_URI, values, "name = ?", new String[]{"http://x/a.png"}));
        assertEquals(0, other.update(MyProvider.CONTENT_URI, values, "name = ?", new String[]{"5"}));
        assertEquals(Arrays.asList("0", "4", url), names());
        assertEquals(1, other.delete(MyProvider.CONTENT_URI, "name = ?", new String[]{"4"}));
        assertEquals(Arrays.asList("0", url), names());
    }
}
