package app.neurodraw;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The player's profile: text values under fixed keys, kept in the app's private file "profile"
 * (java.util.Properties) and on the server at NeuroDraw/RU/USERS/{user_id}.
 *
 * Keys: user_id (0 = no profile yet, the menu then opens sign-up), user_name, user_avaurl ("1".."4"
 * a built-in avatar, otherwise an image address), user_lang ("ru" or "en"), date_create, date_now,
 * date_win (server day numbers: days since 1970-01-01 UTC), day_ingame, money, life, creative, win,
 * vip, ban. The device file also keeps color_mode and fon_mode (1 or 2), which stay off the server.
 *
 * Server replies reach the listener set last by setListener, on the main thread, as
 * onStatus(category, data) with data as text.
 */
public class ProfileManager {

    public interface StatusListener {
        void onStatus(String category, String data);
    }

    /** Colour theme and background, 1 or 2; applySettings keeps them in the profile. */
    public static int colorMode = 1, fonMode = 1;

    static final String[] TEXT_KEYS = {"user_name", "user_avaurl", "user_lang"};
    static final String[] NUMBER_KEYS = {"user_id", "date_create", "date_now", "date_win",
            "day_ingame", "money", "life", "creative", "win", "vip", "ban"};

    /** Set on the server only (by its keeper): the server's value wins when profiles merge. */
    static final String[] SERVER_KEYS = {"vip", "ban"};

    static final String FILE_NAME = "profile";

    static Properties profile = new Properties();
    static Context context;
    static StatusListener listener;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static void setListener(StatusListener l) {
        listener = l;
    }

    static void send(String category, String data) {
        if (listener != null) listener.onStatus(category, data);
    }

    // ------------------------------------------------------------------------------------------
    // Values
    // ------------------------------------------------------------------------------------------

    /**
     * A new player: no id (so the menu opens sign-up), day 1, 50 money and 5 lives, the device
     * language. The reset is written to the file at once, so a deleted profile stays deleted.
     */
    public static void initDefaults() {
        profile.clear();
        for (String key : NUMBER_KEYS) putValue(key, "0");
        putValue("user_name", "");
        putValue("user_avaurl", "0");
        putValue("user_lang", detectLanguage());
        putValue("day_ingame", "1");
        putValue("money", "50");
        putValue("life", "5");
        saveToFile();
    }

    public static void putValue(String key, String value) {
        profile.setProperty(key, value);
    }

    /** null for a missing key. */
    public static String getString(String key) {
        return profile.getProperty(key);
    }

    /** 0 for a missing key or a value that is not a number. */
    public static int getInt(String key) {
        try {
            return Integer.parseInt(profile.getProperty(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void addInt(String key, int amount) {
        putValue(key, getInt(key) + amount + "");
    }

    public static void addMoney(int amount) {
        addInt("money", amount);
    }

    public static void spendMoney(int amount) {
        addInt("money", -amount);
    }

    public static void addLife() {
        addInt("life", 1);
    }

    public static void loseLife() {
        addInt("life", -1);
    }

    public static void addWin() {
        addInt("win", 1);
    }

    public static void addDayInGame(int days) {
        addInt("day_ingame", days);
    }

    /** "ru" when the device speaks Russian, otherwise "en". */
    public static String detectLanguage() {
        if (Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage().equals("ru"))
            return "ru";
        return "en";
    }

    /**
     * "load" reads colorMode and fonMode from the profile (1 when not set); "changeColor" and
     * "changeFon" switch one between 1 and 2; "saveColor1" and "saveColor2" set the theme. All but
     * "load" save the file.
     */
    public static void applySettings(String action) {

        if (action.equals("load")) {
            colorMode = getInt("color_mode") == 2 ? 2 : 1;
            fonMode = getInt("fon_mode") == 2 ? 2 : 1;
            return;
        }

        if (action.equals("changeColor")) colorMode = 3 - colorMode;
        if (action.equals("changeFon")) fonMode = 3 - fonMode;
        if (action.equals("saveColor1")) colorMode = 1;
        if (action.equals("saveColor2")) colorMode = 2;

        putValue("color_mode", colorMode + "");
        putValue("fon_mode", fonMode + "");
        saveToFile();
    }

    // ------------------------------------------------------------------------------------------
    // Device file
    // ------------------------------------------------------------------------------------------

    /** Without a file the profile is empty, so user_id reads 0. */
    public static void loadFromFile() {
        profile.clear();
        try (FileInputStream in = context.openFileInput(FILE_NAME)) {
            profile.load(in);
        } catch (IOException ignored) {
        }
    }

    public static void saveToFile() {
        try (FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
            profile.store(out, null);
        } catch (IOException ignored) {
        }
    }

    // ------------------------------------------------------------------------------------------
    // Server
    // ------------------------------------------------------------------------------------------

    static DocumentReference settings() {
        return FirebaseFirestore.getInstance("YOUR_FIRESTORE_DATABASE_ID").collection("NeuroDraw").document("RU");
    }

    /**
     * Writes the profile into the player's server document, all but the server's own keys, which
     * stay as the server has them; "saveToServer" on success.
     */
    public static void saveToServer() {

        Map<String, Object> data = new HashMap<>();
        for (String key : TEXT_KEYS) data.put(key, getString(key));
        for (String key : NUMBER_KEYS) data.put(key, (long) getInt(key));
        for (String key : SERVER_KEYS) data.remove(key);

        settings().collection("USERS").document(getString("user_id")).set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        send("saveToServer", "");
                    }
                });
    }

    /**
     * Writes a server timestamp to NeuroDraw/RU/TIME/{user_id} and reads it back. Sends
     * "serverDate" and then "serverDateInt", both with the server's day number.
     */
    public static void syncServerTime() {

        final DocumentReference ref = settings().collection("TIME").document(getInt("user_id") + "");

        Map<String, Object> data = new HashMap<>();
        data.put("time", FieldValue.serverTimestamp());

        ref.set(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                ref.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot document) {
                        Date date = document.getDate("time");
                        String day = date.getTime() / 86400000L + "";
                        send("serverDate", day);
                        send("serverDateInt", day);
                    }
                });
            }
        });
    }

    /** Takes the next number of USERS_COUNTER as the new player's id: "userID", or "-1" on failure. */
    public static void regUser() {

        FirebaseFirestore.getInstance("YOUR_FIRESTORE_DATABASE_ID").runTransaction(new Transaction.Function<Long>() {
            @Override
            public Long apply(Transaction transaction) throws FirebaseFirestoreException {
                long id = transaction.get(settings()).getLong("USERS_COUNTER") + 1;
                transaction.update(settings(), "USERS_COUNTER", id);
                return id;
            }
        }).addOnSuccessListener(new OnSuccessListener<Long>() {
            @Override
            public void onSuccess(Long id) {
                send("userID", id + "");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                send("userID", "-1");
            }
        });
    }

    /**
     * Sends "isStopAll", "isStopCreate" ("true"/"false") and "minVersion" from NeuroDraw/RU, or
     * "permissionDenied" when the server refuses the read.
     */
    public static void fetchRemoteSettings() {

        settings().get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot document) {
                send("isStopAll", document.get("STOP_ALL") + "");
                send("isStopCreate", document.get("STOP_CREATE") + "");
                send("minVersion", document.getLong("MIN_VERSION") + "");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof FirebaseFirestoreException
                        && ((FirebaseFirestoreException) e).getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED)
                    send("permissionDenied", "");
            }
        });
    }

    /**
     * Merges the server's copy of the player into the profile and saves the file, then sends
     * "loadFromServer". The device is ahead for what the player does (lives, money and level
     * rewards are often saved to the file only), so its values stay; the server gives vip and ban,
     * and any key the device lacks. With upload, the merged profile then goes back to the server,
     * which so catches up with the device. Without a profile (user_id 0) there is nothing to load.
     */
    public static void loadProfileFromServer(final boolean upload) {

        if (getInt("user_id") == 0) return;

        settings().collection("USERS").document(getString("user_id")).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot document) {

                        if (document.exists()) {
                            for (Map.Entry<String, Object> field : document.getData().entrySet()) {
                                if (getString(field.getKey()) == null && field.getValue() != null)
                                    putValue(field.getKey(), field.getValue() + "");
                            }
                            for (String key : SERVER_KEYS) {
                                if (document.get(key) != null) putValue(key, document.get(key) + "");
                            }
                        }

                        saveToFile();
                        if (upload) saveToServer();
                        send("loadFromServer", "");
                    }
                });
    }
}
