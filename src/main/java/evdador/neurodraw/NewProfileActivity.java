/*
 * Runs a staged new-profile sign-up. After layout a cover image fades out, five rows slide in one
 * by one and bottom frames rise to take input: a greeting with a name frame, name confirmation, an
 * avatar choice that also fixes one of two color themes, and registration through ProfileManager,
 * whose answers arrive in onStatus. Taps go through jumpButton, which plays a press animation,
 * dispatches by button only when it ends, and blocks other taps meanwhile. Each step starts the
 * next with Handler delays of about 1000 ms, so the order greeting, name, avatar, registration,
 * menu comes from the call chain alone.
 */
package evdador.neurodraw;

import evdador.neurodraw.classes.Sound;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.neurodraw.ProfileManager;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

public class NewProfileActivity extends Activity implements ProfileManager.StatusListener {

    // Screen size
    int w;
    /**
     * Height of the root container, set once in initAll; each frame is parked at translationY h,
     * just below the visible area, and hidden again by moving it back to h.
     */
    int h;

    // Context
    Context context;

    // Main rows
    LinearLayout j1;
    /**
     * Each row's resting translationY is the status bar height plus the heights and bottom
     * paddings of the rows above it, recomputed from live sizes whenever a row is shown.
     */
    LinearLayout j2;
    LinearLayout j3;
    LinearLayout j4;
    LinearLayout j5;

    // Frames
    FrameLayout f1;
    /**
     * f1 follows the keyboard, f2 is raised in showRow2 and dropped in avaButton, and f3 rises in
     * uploadStats on success; each is shown by translating up and hidden by translating to h.
     */
    FrameLayout f2;
    FrameLayout f3;

    // Text field
    EditText nameInput;

    // Default theme
    int selectedTheme = 0;

    // Avatar variable
    int selectedAva = 0;

    // Small icons
    ImageView imgS1;
    /**
     * Sized to w/6 squares in initAll; imgS2 and imgS4 receive the chosen avatar picture in
     * avaButton.
     */
    ImageView imgS2;
    ImageView imgS3;
    ImageView imgS4;
    ImageView imgS5;

    // Cover image
    ImageView imgA1;

    // Avatar buttons
    ImageView avaButton1;
    /**
     * In jumpButton, avatars 1 and 3 select theme 1, and avatars 2 and 4 select theme 2.
     */
    ImageView avaButton2;
    ImageView avaButton3;
    ImageView avaButton4;

    // Butons
    ImageView gameButton;
    /**
     * Compared by identity in jumpButton to choose each tap's action.
     */
    ImageView cardsButton;
    ImageView topButton;
    ImageView sendButton;
    Button menuButton;


    // Text views
    TextView t1;
    TextView t2;
    TextView t3;
    TextView t4;
    TextView t5;

    // Taps are accepted while no button animation runs
    boolean tapsEnabled = true;

    // Name is valid?
    boolean goodName = false;

    // Server answer callback
    @Override
    public void onStatus(String type, String message) {

        // Reports come as type and message pairs; the server date and user id can arrive in either
        // order, so both wait in fields until the check below sees both.
        if (type.equals("serverDate")) time = message;

        if (type.equals("userID")) uid = message;

        // A saveToServer report hands over to uploadStats, which shows success or the online error
        // depending on uid.
        if (type.equals("saveToServer")) {
            uploadStats();
        }

        // Server time and a valid user id are both known
        if ((time != null) && (uid != null) && (!uid.equals("-1"))) {

            // The profile is rebuilt from defaults, then id, creation date, name and avatar number
            // are written before it is saved to file and to the server.
            ProfileManager.initDefaults();

            ProfileManager.putValue("user_id", uid);
            ProfileManager.putValue("date_create", time);
            ProfileManager.putValue("user_name", name);
            ProfileManager.putValue("user_avaurl", Integer.toString(selectedAva));

            ProfileManager.saveToFile();

            ProfileManager.saveToServer();

            // Clearing time means a repeated userID report cannot save the profile again until a
            // new serverDate report arrives.
            time = null;

            // A theme of 0 applies neither color setting.
            if (selectedTheme == 1) ProfileManager.applySettings("saveColor1");
            if (selectedTheme == 2) ProfileManager.applySettings("saveColor2");
        }

        // An id of -1 never saves the profile; uploadStats then plays the fail sound and shows the
        // online error text.
        if ((uid != null) && (uid.equals("-1"))) uploadStats();
    }

    /**
     * Shared tap handler. The button shrinks to 90% and springs back, 200 ms each way and 400 ms
     * in all. The tap's action runs only when that ends. v must be one of the button fields, because
     * the action is chosen by reference comparison.
     */
    void jumpButton(View v) {

        // Taps that arrive during the 400 ms animation are dropped, so two actions cannot overlap
        // and no screen is started twice.
        if (!tapsEnabled) return;

        // Disable total animation
        tapsEnabled = false;

        Sound.playSound(Sound.sfxTap);

        // Starting animation
        ObjectAnimator animX = ObjectAnimator.ofFloat(v, "ScaleX", 0.9f);
        // Only the X animator has the listener; Y runs the same 400 ms alongside it, so the action
        // starts once both scales are back to 1.
        animX.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // Enable total animation
                tapsEnabled = true;

                // Actions compare v against the fields by identity; a view that matches none gets
                // the animation and nothing else.
                if (v == gameButton) {

                    Intent intent = new Intent();
                    intent.setClass(context, GameActivity.class);
                    startActivity(intent);
                }
                if (v == cardsButton) {

                    Intent intent = new Intent();
                    intent.setClass(context, MyCardsActivity.class);
                    startActivity(intent);
                }
                if (v == topButton) {

                    Intent intent = new Intent();
                    intent.setClass(context, CardTopActivity.class);
                    startActivity(intent);
                }
                if (v == sendButton) {

                    // Check valid name

                    if (goodName) {

                        confirmName();
                        UIUtil.hideKeyboard(NewProfileActivity.this);

                    }else{

                        Sound.playSound(Sound.sfxError);

                        // Moves the field from 10 px left to 10 px right in 20 ms passes; a repeat
                        // count of 5 with REVERSE gives 6 passes, about 120 ms of shaking.
                        Animation shake = new TranslateAnimation(-10, 10, 0, 0);
                        shake.setDuration(20);
                        shake.setRepeatMode(Animation.REVERSE);
                        shake.setRepeatCount(5);
                        nameInput.startAnimation(shake);

                    }

                }
                if (v == menuButton) {

                    nextButton();

                }
                if (v == avaButton1) {

                    // The avatar number becomes the profile's user_avaurl value in onStatus.
                    selectedAva = 1;
                    selectedTheme = 1;
                    avaButton();

                }
                if (v == avaButton2) {

                    selectedAva = 2;
                    selectedTheme = 2;
                    avaButton();

                }
                if (v == avaButton3) {

                    selectedAva = 3;
                    selectedTheme = 1;
                    avaButton();

                }
                if (v == avaButton4) {

                    selectedAva = 4;
                    selectedTheme = 2;
                    avaButton();

                }
            }
        });

        // One REVERSE repeat runs to 0.9 and back to 1, 200 ms each way, and onAnimationEnd fires
        // after both halves.
        animX.setRepeatCount(1);
        animX.setRepeatMode(ValueAnimator.REVERSE);
        animX.setDuration(200).start();

        ObjectAnimator animY = ObjectAnimator.ofFloat(v, "ScaleY", 0.9f);

        // Starting animation
        animY.setRepeatCount(1);
        animY.setRepeatMode(ValueAnimator.REVERSE);
        animY.setDuration(200).start();

    }

    // Button A
    public void k_ava1(View v) {
        // Each handler passes its own field rather than v, so jumpButton's identity checks match
        // whichever view fired it.
        jumpButton(avaButton1);
    }

    // Button B
    public void k_ava2(View v) {
        jumpButton(avaButton2);
    }

    // Button C
    public void k_ava3(View v) {
        jumpButton(avaButton3);
    }

    // Button D
    public void k_ava4(View v) {
        jumpButton(avaButton4);
    }

    // Button card
    public void k_card(View v) {
        jumpButton(cardsButton);
    }

    // Button game
    public void k_game(View v) {
        jumpButton(gameButton);
    }

    // Button next
    public void k_next(View v) {
        jumpButton(menuButton);
    }

    // Button top
    public void k_rat(View v) {
        jumpButton(topButton);
    }

    // Button send
    public void k_send(View v) {
        jumpButton(sendButton);
    }

    /**
     * Moves f1 to translationY y over 1000 ms with an overshoot; y equal to h parks it below the
     * screen, while h minus its height and the navbar height rests it on the bottom edge.
     */
    void showFrame1(int y) {

        Sound.playSound(Sound.sfxHold);

        // ViewPropertyAnimator starts itself on the next frame, so no start call is needed, and a
        // later call takes over the same properties and retargets the frame.
        f1.animate()
                .translationY(y)
                .alpha(1.0f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);

    }

    /**
     * Same as showFrame1, for f2.
     */
    void showFrame2(int y) {

        Sound.playSound(Sound.sfxHold);

        f2.animate()
                .translationY(y)
                .alpha(1.0f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);

    }

    /**
     * Same as showFrame1, for f3.
     */
    void showFrame3(int y) {

        Sound.playSound(Sound.sfxHold);

        f3.animate()
                .translationY(y)
                .alpha(1.0f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);

    }


    /**
     * First visible step: slides j1 up 200 px to sit just under the status bar while fading it in,
     * then a second later raises f1 above the navigation bar.
     */
    void showRow1() {

        Sound.playSound(Sound.sfxRelease);

        j1.animate()
                .translationY(getStatusBarHeight())
                .alpha(1.0f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);

        t1.setText(getString(R.string.msg_new1));

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // f1's height is read here, after initAll set it to h/12; with h 2000 and a navbar
                // of 48 that gives 2000 - 166 - 48 = 1786.
                showFrame1(h-f1.getHeight()-getNavbarHeight());
            }
        }, 1000);
    }

    /**
     * Runs after a valid name is sent: keeps the name for later steps and the profile, places j2
     * under j1, hides f1 at 100 ms and moves on to showRow2 at 1000 ms.
     */
    void confirmName() {

        Sound.playSound(Sound.sfxSelect);

        name = nameInput.getText().toString();

        j2.animate()
                .translationY(getStatusBarHeight() + j1.getHeight() + j1.getPaddingBottom())
                .alpha(1.0f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);

        t2.setText(""+name);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                showFrame1(h);
            }
        }, 100);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                showRow2();
            }
        }, 1000);


    }

    /**
     * Shows j3 below j1 and j2 with the name put in place of XXX, hides f1 once more, then raises
     * f2 a second later.
     */
    void showRow2() {

        Sound.playSound(Sound.sfxRelease);

        j3.animate()
                .translationY(getStatusBarHeight() + j1.getHeight() + j1.getPaddingBottom() + j2.getHeight() + j2.getPaddingBottom())
                .alpha(1.0f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);


        t3.setText(getString(R.string.msg_new2).replace("XXX", name));

        // The keyboard listener can move f1 back up when hideKeyboard closes the keyboard, so
        // hiding it again here keeps it off screen.
        showFrame1(h);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                showFrame2(h-f2.getHeight()-getNavbarHeight());
            }
        }, 1000);
    }

    /**
     * Applies the avatar picked in jumpButton: shows j4, sets the picture and theme colors, hides
     * f2 and a second later starts registration in showRow3.
     */
    void avaButton() {

        Sound.playSound(Sound.sfxSelect);

        j4.animate()
                .translationY(getStatusBarHeight() + j1.getHeight() + j1.getPaddingBottom() + j2.getHeight() + j2.getPaddingBottom() + j3.getHeight() + j3.getPaddingBottom())
                .alpha(1.0f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);


        // Every character 1 in msg_new3 becomes the avatar number; for example, avatar 3 turns
        // each 1 into 3.
        t4.setText(getString(R.string.msg_new3).replace("1", ""+selectedAva));

        // a0_hp remains for any value outside 1 to 4.
        int pic = R.drawable.a0_hp;
        if (selectedAva == 1) pic = R.drawable.a1_hp;
        if (selectedAva == 2) pic = R.drawable.a2_hp;
        if (selectedAva == 3) pic = R.drawable.a3_hp;
        if (selectedAva == 4) pic = R.drawable.a4_hp;
        imgS2.setImageResource(pic);
        imgS4.setImageResource(pic);

        // Themes 1 and 2 restyle rows j2 and j4, their texts and the menu button; theme 0 keeps
        // the layout's own look.
        if (selectedTheme == 1) {
            j2.setBackgroundResource(R.drawable.new_row2p1);
            j4.setBackgroundResource(R.drawable.new_row2p1);
            t2.setTextColor(getResources().getColor(R.color.glow2));
            t4.setTextColor(getResources().getColor(R.color.glow2));
            menuButton.setBackgroundResource(R.drawable.new_b1p1);
        }

        if (selectedTheme == 2) {
            j2.setBackgroundResource(R.drawable.new_row2p2);
            j4.setBackgroundResource(R.drawable.new_row2p2);
            t2.setTextColor(getResources().getColor(R.color.glow3));
            t4.setTextColor(getResources().getColor(R.color.glow3));
            menuButton.setBackgroundResource(R.drawable.new_b1p2);
        }


        showFrame2(h);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                showRow3();
            }
        }, 1000);
    }

    /**
     * Asks ProfileManager for the server time and a new user id; their answers come back through
     * onStatus, which saves the profile once both are known, and uploadStats later replaces j5's
     * msg_new5 text.
     */
    void showRow3() {

        Sound.playSound(Sound.sfxRelease);
        ProfileManager.syncServerTime();

        ProfileManager.regUser();


        t5.setText(getString(R.string.msg_new5));

        j5.animate()
                .translationY(getStatusBarHeight() + j1.getHeight() + j1.getPaddingBottom() + j2.getHeight() + j2.getPaddingBottom() + j3.getHeight() + j3.getPaddingBottom() + j4.getHeight() + j4.getPaddingBottom())
                .alpha(1.0f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(1000);

    }

    /**
     * Leaves for the menu: rows slide up and fade out 100 ms apart (j1 at 0 ms, j5 at 400 ms), f3
     * drops below the screen, the cover fades back in, and after 1000 ms MenuActivity starts.
     */
    void nextButton() {

        Sound.playSound(Sound.sfxSwipe);

        j1.animate()
                .translationY(-j1.getHeight()-getStatusBarHeight())
                .alpha(0.0f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(0)
                .setDuration(100);

        j2.animate()
                .translationY(-j1.getHeight()-getStatusBarHeight())
                .alpha(0.0f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(100)
                .setDuration(100);

        j3.animate()
                .translationY(-j1.getHeight()-getStatusBarHeight())
                .alpha(0.0f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(200)
                .setDuration(100);

        j4.animate()
                .translationY(-j1.getHeight()-getStatusBarHeight())
                .alpha(0.0f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(300)
                .setDuration(100);

        j5.animate()
                .translationY(-j1.getHeight()-getStatusBarHeight())
                .alpha(0.0f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(400)
                .setDuration(100);


        showFrame3(h);

        imgA1.animate()
                .alpha(1.0f)
                .setDuration(1000);


        new Handler().postDelayed(new Runnable() {
            public void run() {

                // Go to menu
                Intent intent = new Intent();
                intent.setClass(context, MenuActivity.class);
                startActivity(intent);
                // finish removes this screen, so Back from the menu does not return to profile
                // creation.
                finish();
            }
        }, 1000);

    }

    /**
     * Must run after the first layout pass because it reads the container size and row heights;
     * onCreate calls it from j1.post.
     */
    void initAll() {

        FrameLayout container = findViewById(R.id.context);

        w = container.getWidth();
        h = container.getHeight();

        // f1 is h/12 high and f2 h/8, at full width; with h 2000 that is 166 and 250 px. All three
        // frames start at h, just below the screen.
        f1.setLayoutParams(new FrameLayout.LayoutParams(w, h/12));
        f1.setTranslationY(h);
        f2.setLayoutParams(new FrameLayout.LayoutParams(w, h/8));
        f2.setTranslationY(h);
        f3.setTranslationY(h);


        // Icons are squares of w/6, for example 180 px when w is 1080.
        imgS1.setLayoutParams(new LinearLayout.LayoutParams(w / 6,w/6));

        imgS2.setLayoutParams(new LinearLayout.LayoutParams(w / 6,w/6));

        imgS3.setLayoutParams(new LinearLayout.LayoutParams(w / 6,w/6));

        imgS4.setLayoutParams(new LinearLayout.LayoutParams(w / 6,w/6));

        imgS5.setLayoutParams(new LinearLayout.LayoutParams(w / 6,w/6));


        // Rows and frames were INVISIBLE, which keeps their measured heights, so the sums below
        // use real sizes; rows become visible only at alpha 0, so nothing flashes.
        j1.setVisibility(View.VISIBLE);
        j2.setVisibility(View.VISIBLE);
        j3.setVisibility(View.VISIBLE);
        j4.setVisibility(View.VISIBLE);
        j5.setVisibility(View.VISIBLE);
        f1.setVisibility(View.VISIBLE);
        f2.setVisibility(View.VISIBLE);
        f3.setVisibility(View.VISIBLE);
        j1.setAlpha(0.0f);
        j2.setAlpha(0.0f);
        j3.setAlpha(0.0f);
        j4.setAlpha(0.0f);
        j5.setAlpha(0.0f);

        // Each row starts 200 px below its resting place, and showing it animates it up those 200
        // px; with a status bar of 63 and j1 120 high with padding 12, j2 rests at 195 and starts
        // at 395.
        j1.setTranslationY(getStatusBarHeight()+200);
        j2.setTranslationY(getStatusBarHeight() + j1.getHeight() + j1.getPaddingBottom()+200);
        j3.setTranslationY(getStatusBarHeight() + j1.getHeight() + j1.getPaddingBottom() + j2.getHeight() + j2.getPaddingBottom()+200);
        j4.setTranslationY(getStatusBarHeight() + j1.getHeight() + j1.getPaddingBottom() + j2.getHeight() + j2.getPaddingBottom() + j3.getHeight() + j3.getPaddingBottom()+200);
        j5.setTranslationY(getStatusBarHeight() + j1.getHeight() + j1.getPaddingBottom() + j2.getHeight() + j2.getPaddingBottom() + j3.getHeight() + j3.getPaddingBottom() + j4.getHeight() + j4.getPaddingBottom()+200);

    }

    /**
     * Bottom inset of the on-screen keyboard in pixels, from the decor view's root insets; it is 0
     * while no keyboard is shown.
     */
    int getImeHeight() {

        return ViewCompat.getRootWindowInsets(getWindow().getDecorView()).getInsets(WindowInsetsCompat.Type.ime()).bottom;
    }

    /**
     * Reads the system navigation_bar_height dimension and returns 0 for any non-positive value.
     */
    int getNavbarHeight() {

        Resources resources = this.context.getResources();
        int height = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        if (height > 0) {
            return height;
        }
        return 0;
    }

    /**
     * Reads the system status_bar_height dimension; a lookup id of 0 means it is absent, so 0 is
     * returned.
     */
    int getStatusBarHeight() {
        int result = 0;

        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (id > 0) {

            result = getResources().getDimensionPixelSize(id);
        }

        return result;
    }

    /**
     * Final registration feedback: an id containing -1 plays the fail sound and shows the online
     * error; any other id shows msg_new6 and raises f3 above the navigation bar.
     */
    void uploadStats() {

        if (!uid.contains("-1")) {

            Sound.playSound(Sound.sfxSuccess);

            t5.setText(getString(R.string.msg_new6));

            showFrame3(h-f3.getHeight()-getNavbarHeight());

        }else {

            Sound.playSound(Sound.sfxFail);

            t5.setText(getString(R.string.msg_onlineEr));
        }

    }

    /**
     * uid and time are set by onStatus and name by confirmName; time is cleared after each save.
     */
    String uid;
    String name;
    String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);

        context = this;

        // Registered here, well before showRow3 calls regUser, so its answers reach onStatus.
        ProfileManager.setListener(this);

        gameButton = findViewById(R.id.b1);
        cardsButton = findViewById(R.id.b2);
        topButton = findViewById(R.id.b3);
        sendButton = findViewById(R.id.b4);

        f1 = findViewById(R.id.f1);
        f2 = findViewById(R.id.f2);
        f3 = findViewById(R.id.f3);
        nameInput = findViewById(R.id.et);

        menuButton = findViewById(R.id.b5);
        imgA1 = findViewById(R.id.imgA1);
        imgA1.setAlpha(1.0f);

        j1 = findViewById(R.id.j1);
        j2 = findViewById(R.id.j2);
        j3 = findViewById(R.id.j3);
        j4 = findViewById(R.id.j4);
        j5 = findViewById(R.id.j5);

        imgS1 = findViewById(R.id.imgS1);
        imgS2 = findViewById(R.id.imgS2);
        imgS3 = findViewById(R.id.imgS3);
        imgS4 = findViewById(R.id.imgS4);
        imgS5 = findViewById(R.id.imgS5);

        avaButton1 = findViewById(R.id.b6);
        avaButton2 = findViewById(R.id.b7);
        avaButton3 = findViewById(R.id.b8);
        avaButton4 = findViewById(R.id.b9);


        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        t3 = findViewById(R.id.t3);
        t4 = findViewById(R.id.t4);
        t5 = findViewById(R.id.t5);


        // INVISIBLE rather than GONE keeps rows and frames in the layout, so initAll can read
        // their heights.
        j1.setVisibility(View.INVISIBLE);
        j2.setVisibility(View.INVISIBLE);
        j3.setVisibility(View.INVISIBLE);
        j4.setVisibility(View.INVISIBLE);
        j5.setVisibility(View.INVISIBLE);
        f1.setVisibility(View.INVISIBLE);
        f2.setVisibility(View.INVISIBLE);
        f3.setVisibility(View.INVISIBLE);


        // Wait for the layout pass to get the screen size
        j1.post(new Runnable() {
            public void run() {

                // Posted to j1, this runs after the first layout, when the container has its size;
                // the cover fades out over 2000 ms while row 1 starts at 1000 ms.
                initAll();

                imgA1.animate()
                        .alpha(0.0f)
                        .setDuration(2000);

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        showRow1();

                    }
                }, 1000);

            }
        });


        // Inserts a row with name "0" into MyProvider each time this activity is created.
        ContentValues cv = new ContentValues();
        cv.put("name", "0");
        getContentResolver().insert(MyProvider.CONTENT_URI, cv);


        // When the keyboard shows, f1 sits just above it; when it hides, f1 sits above the
        // navigation bar. With h 2000, f1 166 and a keyboard of 800, the target is 1034.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {

                showFrame1(visible ? h-f1.getHeight()- getImeHeight() : h-f1.getHeight()-getNavbarHeight());

            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // fired before the text has changed



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // fired when the text is changing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // fired after the text has changed

                // Good name
                goodName = true;

                // Name > 15
                if (nameInput.getText().length() > 15) goodName = false;

                // Name contains disallowed characters
                if (!nameInput.getText().toString().matches("[a-zA-Zа-яА-Я0-9ё_ ]*")) goodName = false;

                // Empty field
                if (nameInput.getText().toString().equals("")) goodName = false;

                // A valid name has 1 to 15 characters, all Latin or Cyrillic letters (ё only
                // lowercase), digits, underscore or space; "Max_7" passes, while "Max!" or a
                // 16-letter name fails, and the color shows the result as the user types.
                if (goodName) {
                    nameInput.setTextColor(getResources().getColor(R.color.glow7));
                }else{
                    nameInput.setTextColor(getResources().getColor(R.color.glow4));
                }

            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        // Zero animation ids turn off the system transition for the screen change now under way.
        overridePendingTransition(0, 0);

        // Music fades out while paused and the start track plays again in onResume.
        Sound.fadeOutMusic();

    }

    @Override
    protected void onResume() {

        super.onResume();

        Sound.playMusic(Sound.startTrack);
    }

}
