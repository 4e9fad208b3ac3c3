/*
 * Runs ProfileManager under Robolectric against a Firestore instance and checks how it reads
 * profile values, merges a device profile file with the server document, saves back and reports
 * events. Each test first wires the manager to the application context and a recording listener,
 * then lets queued work run by idling the main looper for one second before asserting.
 */
package app.neurodraw;

import android.content.Context;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import evdador.neurodraw.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    /**
     * Holds each listener call as category=data in arrival order; JUnit makes a new instance per
     * test, so the list starts empty each time.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Runs before each test: Firestore is reset, then the manager gets its context and then its
     * listener, so every event of the test body reaches the list.
     */
    @Before
    public void setUp() {
        FirebaseFirestore.reset();
        ProfileManager.setContext(RuntimeEnvironment.getApplication());
        ProfileManager.setListener((category, data) -> events.add(category + "=" + data));
    }

    @Test
    public void missingOrNonNumberValuesReadAsZeroOrNull() {
        ProfileManager.initDefaults();
        // After initDefaults, a stored value that is not a whole number, such as 12x, reads as 0
        // through getInt, as does an absent key; getString gives null for the absent key.
        ProfileManager.putValue("money", "12x");
        assertEquals(0, ProfileManager.getInt("money"));
        assertEquals(0, ProfileManager.getInt("no_such_key"));
        assertNull(ProfileManager.getString("no_such_key"));
    }

    @Test
    public void serverProfileMergesIntoDeviceAndGoesBack() throws Exception {
        DocumentReference server = FirebaseFirestore.getInstance("").collection("NeuroDraw").document("RU")
                .collection("USERS").document("2");
        server.update("ban", 1L);
        // A device file of an older version: no date_win, no vip, no ban.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("profile", Context.MODE_PRIVATE)) {
            // The device file is newline-separated key=value text in ISO-8859-1, and the server
            // copy of user 2 already has ban=1, which this file lacks.
            out.write("user_id=2\nuser_name=Bob\nmoney=999\nlife=1\n".getBytes("ISO-8859-1"));
        }
        ProfileManager.loadFromFile();

        ProfileManager.loadProfileFromServer(true);
        // Idling lets the work the load queued on the main thread finish before anything is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Reloading the file shows what the merge wrote: money and name kept from the device, ban
        // taken from the server, day_ingame as 96, while the uploaded document shows the device
        // values also reached the server.
        ProfileManager.loadFromFile();
        DocumentSnapshot uploaded = AppHost.await(server.get());
        assertEquals(999, ProfileManager.getInt("money"));
        assertEquals("Bob", ProfileManager.getString("user_name"));
        assertEquals(1, ProfileManager.getInt("ban"));
        assertEquals(96, ProfileManager.getInt("day_ingame"));
        assertEquals(999L, (long) uploaded.getLong("money"));
        assertEquals("Bob", uploaded.getString("user_name"));
        assertTrue(events.contains("loadFromServer="));
    }

    @Test
    public void saveLeavesTheServersBanInPlace() {
        DocumentReference server = FirebaseFirestore.getInstance("").collection("NeuroDraw").document("RU")
                .collection("USERS").document("2");
        ProfileManager.initDefaults();
        ProfileManager.putValue("user_id", "2");
        ProfileManager.putValue("user_name", "Bobby");
        // Banned on the server while the device's copy still says 0.
        AppHost.await(server.update("ban", 1L));
        ProfileManager.saveToServer();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DocumentSnapshot saved = AppHost.await(server.get());
        assertEquals("Bobby", saved.getString("user_name"));
        assertEquals(1L, (long) saved.getLong("ban"));
        assertTrue(events.contains("saveToServer="));
    }

    @Test
    public void stopFlagsPrecedeMinVersionAndServerDayComesAsBothEvents() {
        ProfileManager.fetchRemoteSettings();
        ProfileManager.syncServerTime();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Today as whole days since the epoch by integer division by 86400000 ms per day; for
        // example 172800000 ms gives 2, and both server-day events must carry it.
        String today = System.currentTimeMillis() / 86400000L + "";
        assertEquals(Arrays.asList("isStopAll=false", "isStopCreate=false", "minVersion=161",
                "serverDate=" + today, "serverDateInt=" + today), events);
    }
}
