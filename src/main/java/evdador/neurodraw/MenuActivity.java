/*
 * Runs the game's main menu screen. Once the root view is measured, it sizes and places the avatar
 * frame, counters and action icons from the screen width and animates them into place, then keeps
 * them in step with the profile held by ProfileManager. Server answers arrive through onStatus,
 * which sets the gate flags, detects a new day and starts the entry animations. Button presses go
 * through animateButtonPress, whose end-of-animation listener dispatches on the pressed view and,
 * for the shared popup, on its button label. The daily panel pulls card totals from Firestore in a
 * chain (loadCardsCounter, loadUserCards, computeCardAchievements) that calls showNewDayScreen
 * back to compare against a baseline kept in the NEW_DAY preferences and to grant the day's
 * reward. ProfileManager needs the context and this listener before its server calls, and the
 * locale must be set before the layout is inflated.
 */
package evdador.neurodraw;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import evdador.neurodraw.classes.CircleProgressBar;
import evdador.neurodraw.classes.Sound;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.neurodraw.CardData;
import app.neurodraw.ImageBitmaps;
import app.neurodraw.ProfileManager;
import app.neurodraw.PromptConfig;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

public class MenuActivity extends Activity implements ProfileManager.StatusListener {

    ImageView splashImage, avatarImage, gameIcon, ratingIcon, cardIcon, colorIcon, settingsIcon, infoIcon;
    TextView creativeText, moneyText, lifeText, winText, idText, dayText, newDayOkText;

    /**
     * Shared Firestore handle for the card queries in loadUserCards and loadCardsCounter;
     * deleteProfile opens its own handle with the same database id.
     */
    FirebaseFirestore firestore = FirebaseFirestore.getInstance("YOUR_FIRESTORE_DATABASE_ID");

    // Фреймы
    FrameLayout centerFrame, bottomFrame, leftFrame, rightFrame, winFrame, dayFrame;

    // Панельки
    LinearLayout settingsPanel, dayPanel, creativePanel, moneyPanel, lifePanel;
    /**
     * overlayPanel is made visible under each sliding panel and hidden again when a panel's hide
     * animation ends; backgroundPanel carries the day or night background chosen by fonMode.
     */
    LinearLayout overlayPanel, backgroundPanel;

    /**
     * Filled in reverse id order in onCreate (dotImage1 holds the view with id dotImage4, and so
     * on); initLayout gives the first three a square of screenWidth / 10.
     */
    ImageView dotImage1, dotImage2, dotImage3, dotImage4;
    ImageView glowImage; // свечение ежедневки

    Button startButton;

    CircleProgressBar progressBar; // Круговой прогресс
    EditText nameInput; // текстовое поле ввода имени

    TextView menuItemOne, menuItemTwo, menuItemThree, menuItemFour;

    Context context;

    // ----------------- Динамика ------------------------

    boolean overlayShown = false; // Флаг, что меню раскрылось
    /**
     * Set by expandMenu and collapseMenu and cleared when the rightFrame animation ends, which is
     * the last to finish in collapseMenu and finishes together with the others in expandMenu.
     * While it is true, further expand or collapse calls return at once, so two sets of frame
     * animations never run over each other.
     */
    boolean isAnimating = false; // Флаг анимации
    int screenWidth, screenHeight; // размеры экрана
    /**
     * Set once in initLayout from screenWidth: the bottom frame is a third of the width and the
     * side frames a quarter; all position maths in collapseMenu and expandMenu is built on these.
     */
    int bottomFrameSize, rightFrameSize, leftFrameSize; // размеры рамок
    int dotSize, centerSize; // размеры точек и центральной рамки

    /**
     * Copied from the profile in initLayout. creativeValue is also the target of the circular
     * progress in collapseMenu and in the creative popup, a percentage in 0 to 100 as
     * computeCardAchievements writes it.
     */
    int creativeValue = 0, moneyValue = 0, lifeValue = 0, winValue = 0;
    /**
     * refreshData writes the newest stored profile values here on each refresh; the counters on
     * screen are not changed by refreshData itself.
     */
    int savedCreative, savedMoney, savedLife, savedWin;

    /**
     * avatarUrl holds the avatar value currently shown; refreshData compares it with
     * avatarUrlTemp, the value just reloaded, to decide whether the cached avatar file must be
     * dropped.
     */
    String userName = "", avatarUrl = "", avatarUrlTemp;

    /**
     * Zero until the minVersion status arrives; animateButtonPress treats zero as "no server
     * answer yet" and shows the whiteServer popup instead of opening a screen.
     */
    int minVersion = 0; // минимальная версия, приходит с сервера

    /**
     * Set from server status callbacks in onStatus; animateButtonPress checks both before opening
     * the game, cards or rating screens and before the avatar purchase.
     */
    boolean isVersionDeprecated = false, isPermissionDenied = false;
    /**
     * isStopAll and isStopCreate mirror server flags parsed with Boolean.parseBoolean. isNameValid
     * is recomputed on each edit of nameInput. isFinishing marks a finish that leads to
     * NewProfileActivity, which keeps onDestroy from stopping the music.
     */
    boolean isStopAll = false, isStopCreate = false, isNameValid = false, isFinishing = false;
    /**
     * Set in onStatus when the server date moves on or an earlier marked day is still unopened.
     * showNewDayScreen resets it after granting the reward, and showDayButton reads it when its
     * slide ends.
     */
    boolean isNewDay = false; // новый день наступил
    /**
     * Read from the launching intent's isIB30 extra. When true, the first minVersion status that
     * does not mark the version deprecated opens the new_ava popup and clears the flag.
     */
    Boolean fromIb30Intent = false;
    /**
     * pendingPermissionPopup is set a second after the repair button refetches settings, so that
     * the next permissionDenied status shows its popup. lifeNonePopupShown limits the life_none
     * popup to once per resume.
     */
    boolean pendingPermissionPopup = false, lifeNonePopupShown = false;

    /**
     * Created at most once per activity by refreshData and cancelled in onDestroy.
     */
    Timer refreshTimer;

    /**
     * Kept as fields so the day button press can cancel the endless glow animators started in
     * startGlowAnimation.
     */
    ObjectAnimator rotateAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator;


    /**
     * Fetches the avatar picture from a URL off the main thread, then on the main thread writes it
     * to the ava_temp file and shows it. loadAvatarBitmap starts it when that file cannot be read.
     */
    private class AvatarDownloadTask extends AsyncTask<String, Void, Bitmap> {

        // Скачивает картинку по адресу из параметров в фоновом потоке
        protected Bitmap downloadAvatar(String... urls) {

            Bitmap bitmap = null;
            String url = urls[0];

            // The stream is closed by try-with-resources. Any failure (bad URL, no network, I/O
            // error) is logged and leaves bitmap null, as does a response BitmapFactory cannot
            // decode; applyDownloadedAvatar then does nothing.
            try (InputStream stream = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            }

            catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return bitmap;

        }

        // Сохраняет скачанный аватар на диск и показывает его
        protected void applyDownloadedAvatar(Bitmap bitmap) {
            // The file is written before reloading, so the shown picture goes through the same
            // circle crop. A failed download writes nothing, so the next load tries again.
            if (bitmap == null) return;
            saveAvatarBitmap(bitmap);
            avatarImage.setImageBitmap(loadAvatarBitmap());
        }


        /**
         * AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
         * which is why the file write and view update live in the second.
         */
        @Override protected Bitmap doInBackground(String... urls) { return downloadAvatar(urls); }

        @Override protected void onPostExecute(Bitmap bitmap) { applyDownloadedAvatar(bitmap); }
    }


    /**
     * Both stay null until requestReviewInfo runs; reviewInfo is filled only when the review-flow
     * request succeeds.
     */
    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;

    /**
     * Launches the in-app review flow only after requestReviewInfo has created the manager and its
     * task has delivered a ReviewInfo; before that it returns without doing anything. The result
     * listeners below only log.
     */
    void requestReview() {

        if (reviewManager == null) {
            return;
        }

        if (reviewInfo == null) {
            return;
        }

        Task flow = reviewManager.launchReviewFlow(this, reviewInfo);
        flow.addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                  Log.d("t24", "Ошибка 1 в запросе на отзыв");
              }
          })

          .addOnCompleteListener(task -> {
              Log.d("t24", "Отзыв поставлен!");
          });
    }

    private void requestReviewInfo() {

        // A new manager replaces the previous one on each call, and k_game makes that call on
        // every game-icon press.
        reviewManager = ReviewManagerFactory.create(this);
        Task request = reviewManager.requestReviewFlow();
        // The complete listener fires on failure as well, so onReviewInfoLoaded checks
        // isSuccessful itself; the failure listener only logs.
        request.addOnCompleteListener(task -> {
            onReviewInfoLoaded(task);
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("t24", "Ошибка 2 в запросе на отзыв");
            }
        });
    }

    /**
     * Stores the result only on success; a failed request leaves the earlier value in place.
     */
    private void onReviewInfoLoaded(Task task) {
        if (task.isSuccessful()) {
            reviewInfo = (ReviewInfo) task.getResult();
        }
    }


    /**
     * Returns a bitmap for the current avatar setting. The values "1" to "4" give a bundled
     * picture as it is, without the circle crop. Otherwise the cached ava_temp file is read and
     * cropped to a circle, falling back to the default picture. When the file cannot be read, it
     * starts AvatarDownloadTask, whose result replaces the image later.
     */
    Bitmap loadAvatarBitmap() {

        Bitmap bitmap = null;

        // "1".."4" - стандартные аватары из ресурсов, иначе это адрес загруженного аватара
        String pathToFile = ProfileManager.getString("user_avaurl");

        if (pathToFile.equals("1")) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_1);
            return bitmap;
        }

        else if (pathToFile.equals("2")) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_2);
            return bitmap;
        }

        else if (pathToFile.equals("3")) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_3);
            return bitmap;
        }

        else if (pathToFile.equals("4")) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_4);
            return bitmap;
        }

        // Аватар хранится во внутренней памяти под ключом ava_temp
        try {
            // getFileStreamPath resolves the name inside the app's private files directory, the
            // same place saveAvatarBitmap writes to with openFileOutput. A missing file throws
            // FileNotFoundException and lands in the catch.
            File filePath = getFileStreamPath("ava_temp");
            FileInputStream fi = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(fi);
            fi.close();

            bitmap = ImageBitmaps.cropCircle(bitmap);

        } catch (Exception e) {

            // Файла нет - скачиваем аватар по адресу
            new AvatarDownloadTask().execute(ProfileManager.getString("user_avaurl"));
        }

        // Reached with null when the file was missing and a download is pending, or when decoding
        // gave nothing; the default picture is shown until the download finishes.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_default);
        }

        return bitmap;
    }


    /**
     * Overwrites ava_temp in private storage as a JPEG at quality 100. Any error is swallowed, so
     * a failed write just leaves the next loadAvatarBitmap to download again. It uses the context
     * field, so it needs onCreate to have run.
     */
    void saveAvatarBitmap(Bitmap bitmap){
        // Сохраняем аватар во внутреннюю память
        try (FileOutputStream fileOutputStream = context.openFileOutput("ava_temp", Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (Exception ignored) {
        }
    }


    void showToast (String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Inserts one row with a single "name" column into MyProvider at CONTENT_URI. refreshData
     * calls it with the new avatar value whenever that value changes.
     */
    void saveUserNameToProvider(String data){
        Log.d("t24", "Отправили провайдер в ИБ3.0 data = " + data);
        ContentValues values = new ContentValues();
        values.put("name", data);
        getContentResolver().insert(MyProvider.CONTENT_URI, values);
    }


    /**
     * Applies the colour scheme from ProfileManager.colorMode: 1 selects the primary colour and
     * default border, and any other value selects the black-blue pair. The colour goes to the
     * static CircleProgressBar colour, the colour icon, the start button background and the name
     * text.
     */
    void applyColorTheme() {

        int color;
        int icon;

        if (ProfileManager.colorMode == 1) {
            color = R.color.colorPrimary;
            icon = R.drawable.bg_border_default;
        }

        else {
            color = R.color.colorBlackBlue;
            icon = R.drawable.bg_border_blackblue;
        }

        CircleProgressBar.setColor(getResources().getColor(color));

        colorIcon.setImageResource(icon);

        startButton.setBackgroundResource(icon);

        nameInput.setTextColor(getResources().getColor(color));

        // Posting with zero delay runs redraw after the current main-thread work, so the bar
        // repaints with the colour just set rather than in the middle of this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.redraw();
            }
        }, 0);
    }


    /**
     * Chooses the app language and pushes it into the default Locale and the base context's
     * resources. A user_id of 0 means there is no profile yet, so the language is detected;
     * otherwise user_lang is used, defaulting to "ru" when absent. Only strings fetched after this
     * call change. Views already inflated keep their text, which is why onCreate calls it before
     * setContentView.
     */
    void applyLocale() {

        String lang = "";

        if (ProfileManager.getInt("user_id") == 0) {
            // Стартовое определение локали
            lang = ProfileManager.detectLanguage();
        }

        else {

            // Профиль есть - берём язык из профиля
            if (ProfileManager.getString("user_lang") == null) {
                // The default is saved and then reloaded, so the getString below reads it back
                // from the stored profile.
                ProfileManager.putValue("user_lang", "ru");
                ProfileManager.saveToFile();
                ProfileManager.loadFromFile();
            }

            lang = ProfileManager.getString("user_lang");
        }

        // Changing the base context's configuration is what makes later getString calls in this
        // activity, such as the language toast, return the new language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        this.getBaseContext().getResources().updateConfiguration(config, null);
    }



    // Всплывающее окно
    LinearLayout popupPanel;
    /**
     * Filled by showPopup on each call. These stay unset until the first popup, which is why
     * k_back and animateButtonPress check them for null.
     */
    TextView popupText;
    Button popupButton;
    ImageView popupIcon;

    /**
     * Fills the single shared popup for a category key and slides it in. Each listed key sets the
     * text; a key not listed leaves the previous text. The action button is given a height only
     * for some keys. Its label is what animateButtonPress later uses to decide what the button
     * does, so labels and actions must stay in step.
     */
    void showPopup(String category) {

        // Views are looked up again on each call, which is harmless because they are the same
        // layout views each time.
        popupPanel = findViewById(R.id.popup);
        popupText = findViewById(R.id.popup_text);
        popupButton = findViewById(R.id.popup_button);
        popupIcon = findViewById(R.id.popup_icon);

        // Tag "1" marks the popup as open for k_back; hidePopup sets it back to "0".
        popupPanel.setTag("1");

        popupIcon
            .setLayoutParams(
                new LinearLayout.LayoutParams(
                    screenWidth / 6,
                    screenWidth / 6
                )
            );

        Sound.playSound(Sound.sfxRelease);

        if (category.equals("creative")) {
            popupText.setText(getString(R.string.creative));

            // The bar first swings to the far end from the value, then back to it after one
            // second, so the player sees it fill. creativeValue 30 animates to 100 and then down
            // to 30; 70 animates to 0 and then up to 70.
            if (creativeValue < 50) progressBar.setProgressWithAnimation(100);
            else progressBar.setProgressWithAnimation(0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgressWithAnimation(creativeValue);
                }
            }, 1000);

        }

        if (category.equals("money")) {
            popupText.setText(getString(R.string.money));
        }

        if (category.equals("life")) {
            // XXX in the resource text is replaced by the life price. life_none below uses the
            // same price, and the button condition further down compares money with it.
            popupText.setText(getString(R.string.life).replace("XXX", PromptConfig.lifePrice.toString()));
        }

        if (category.equals("life_none")) {
            popupText.setText(getString(R.string.life_none).replace("XXX", PromptConfig.lifePrice.toString()));
        }

        if (category.equals("win")) {
            popupText.setText(getString(R.string.win));
        }

        if (category.equals("new_ava")) {

            // Two texts, depending on whether money covers the avatar price. Only the affordable
            // case gets the button below, labelled for the shop.
            if (ProfileManager.getInt("money") >= PromptConfig.avatarPrice)
                popupText.setText(getString(R.string.ava_new_price).replace("XXX", PromptConfig.avatarPrice.toString()));
            else
                popupText.setText(getString(R.string.ava_new_ne_price).replace("XXX", PromptConfig.avatarPrice.toString()));
        }

        if (category.equals("isVersionDeprecated")) {
            popupText.setText(getString(R.string.isVersionDeprecated));
        }

        if (category.equals("permissionDenied")) {
            popupText.setText(getString(R.string.permissionDenied));
        }

        if (category.equals("isStopAll")) {
            popupText.setText(getString(R.string.isStopAll));
        }

        if (category.equals("whiteServer")) {
            popupText.setText(getString(R.string.whiteServer));
        }

        if (category.equals("isStopCreate")) {
            popupText.setText(getString(R.string.isStopCreate));
        }

        if (category.equals("ban")) {
            // The player's id is inserted into the ban text in place of XXX.
            popupText.setText(getString(R.string.ban).replace("XXX", ProfileManager.getString("user_id")));
        }

        if (category.equals("advice1")) {
            popupText.setText(getString(R.string.advice1));
        }

        if (category.equals("advice2")) {
            popupText.setText(getString(R.string.advice2));
        }

        if (category.equals("about")) {

            // Fixed version label put into the about text, which is then parsed as HTML, so the
            // resource can carry markup.
            String versionName = "1.6.1";

            String contentText = getString(R.string.about).replace("XXX", versionName);

            popupText.setText(Html.fromHtml(contentText));

        }

        if (category.equals("delete_profile")) {
            popupText.setText(getString(R.string.delete_profile));
        }

        // Кнопка действия показывается только для части окон

        if ((category.equals("life") && ProfileManager.getInt("money") >= PromptConfig.lifePrice)
                || (category.equals("life_none") && ProfileManager.getInt("money") >= PromptConfig.lifePrice)
                || (category.equals("new_ava") && ProfileManager.getInt("money") >= PromptConfig.avatarPrice)
                || category.equals("isVersionDeprecated")
                || category.equals("permissionDenied")
                || category.contains("advice")
                || category.contains("delete_profile"))
        {

            // Reached when the category offers an action: buying a life or an avatar when money
            // covers the price, or the version, permission, advice and delete cases.
            // contains("advice") matches both advice1 and advice2. The button gets full width, its
            // content height and a top margin of one hundredth of the screen height, and is
            // labelled "get" unless a case below relabels it.
            LinearLayout.LayoutParams lparams;

            lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            lparams.setMargins(0, screenHeight / 100, 0, 0);
            popupButton.setLayoutParams(lparams);
            popupButton.setText(getString(R.string.get));

            if (category.equals("new_ava")) {
                popupButton.setText(getString(R.string.to_shop));
            }

            if (category.equals("isVersionDeprecated")) {
                popupButton.setText(getString(R.string.load_new_version));
            }

            if (category.equals("permissionDenied")) {
                popupButton.setText(getString(R.string.repair_permission));
            }

            if (category.contains("advice")) {
                popupButton.setText(getString(R.string.advice_do));
            }

            if (category.contains("delete_profile")) {
                popupButton.setText(getString(R.string.delete_profile_btn));
            }
        }


        else {

            // Other categories collapse the button to zero height instead of hiding it, so the
            // same view is ready with its layout for the next popup.
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0
            );

            lparams.setMargins(0, 0, 0, 0);
            popupButton.setLayoutParams(lparams);
        }

        // Posting to popupText waits for the layout pass after the new text and button size, so
        // getHeight below is the real popup height. Example: screenHeight 2000, popup height 600,
        // bottom padding 20 and navigation bar 100 slide the panel to 2000 − 600 − 40 − 100 =
        // 1260.
        popupText.post(new Runnable() {
            @Override
            public void run() {

                // Размеры окна уже известны, можно его выдвигать

                popupPanel.setTranslationY(screenHeight);
                popupPanel.setVisibility(View.VISIBLE);
                overlayPanel.setVisibility(View.VISIBLE);

                popupPanel.animate()
                        .translationY
                                (screenHeight
                                        - popupPanel.getHeight()
                                        - popupPanel.getPaddingBottom() * 2
                                        - getNavigationBarHeight()
                                )
                        .setInterpolator(new OvershootInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        })
                        .setDuration(500);
            }
        });


    }


    /**
     * Selects the page showSettingsMenu builds: 1 is the info page (about, community page,
     * privacy), 2 the settings page (colour, background, language, delete profile), 3 the language
     * page (English, Russian). The menu item branches in animateButtonPress also switch on it, so
     * it must be set before showSettingsMenu runs.
     */
    int settingsPage = 1;

    /**
     * Rebuilds the settings panel for settingsPage and slides it up from below the screen. The
     * panel is placeSize (15% of the width) tall per row. The third and fourth items are switched
     * off with zero height and zero weight when the page has fewer rows; the first two items keep
     * their layout on every page.
     */
    void showSettingsMenu() {

        settingsPanel.setTag("1");
        Sound.playSound(Sound.sfxSwipe);

        // The horizontal position uses the panel's current width, before the new layout params
        // apply. With the 0.9 × width set by initLayout, this puts its left edge at 5% of the
        // screen width.
        settingsPanel.setTranslationX(screenWidth*0.95f - settingsPanel.getWidth());
        settingsPanel.setTranslationY(screenHeight);
        settingsPanel.setVisibility(View.VISIBLE);
        overlayPanel.setVisibility(View.VISIBLE);

        int placeSize = (int) (screenWidth * 0.15f);

        // Five density-independent pixels converted to real pixels, used as the margin around rows
        // that stay visible.
        int textFillPixel = (int)(context.getResources()
                .getDisplayMetrics().density * 5f);

        // Число строк меню на текущей странице
        int rows = 4;

        // Страница 1: об игре, соцсети, политика - 3 пункта
        if (settingsPage == 1) {

            settingsPanel
                    .setLayoutParams(new FrameLayout.LayoutParams(
                            (int) (screenWidth * 0.9f),
                            placeSize * 3
                    ));

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)
                    menuItemThree.getLayoutParams();

            lp3.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp3.weight = 1f;

            lp3.setMargins(textFillPixel, textFillPixel, textFillPixel, textFillPixel);
            menuItemThree.setLayoutParams(lp3);

            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams)
                    menuItemFour.getLayoutParams();

            lp4.height = 0;
            lp4.weight = 0f;
            lp4.setMargins(0,0,0,0);

            menuItemFour.setLayoutParams(lp4);

            menuItemOne.setText(getString(R.string.menuItemAbout));
            menuItemTwo.setText(getString(R.string.menuItemSocial));
            menuItemThree.setText(getString(R.string.menuItemPrivacy));

            rows = 3;
        }

        // Страница 2: цвет, фон, язык, удалить профиль - 4 пункта
        if (settingsPage == 2) {

            settingsPanel
                    .setLayoutParams(
                            new FrameLayout.LayoutParams(
                                    (int) (screenWidth * 0.9f),
                                    placeSize * 4
                            )
                    );

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)
                    menuItemThree.getLayoutParams();
            lp3.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp3.weight = 1f;

            lp3.setMargins(textFillPixel, textFillPixel, textFillPixel, textFillPixel);
            menuItemThree.setLayoutParams(lp3);

            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams)
                    menuItemFour.getLayoutParams();
            lp4.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp4.weight = 1f;

            lp4.setMargins(textFillPixel, textFillPixel, textFillPixel, textFillPixel);
            menuItemFour.setLayoutParams(lp4);

            menuItemOne.setText(getString(R.string.menuItemColor));
            menuItemTwo.setText(getString(R.string.menuItemBackground));
            menuItemThree.setText(getString(R.string.menuItemLanguage));
            menuItemFour.setText(getString(R.string.menuItemDeleteProfile));

            rows = 4;
        }

        // Страница 3: выбор языка - 2 пункта
        if (settingsPage == 3) {

            settingsPanel
                    .setLayoutParams(
                            new FrameLayout.LayoutParams(
                                    (int) (screenWidth * 0.9f),
                                    placeSize * 2
                            )
                    );

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)
                    menuItemThree.getLayoutParams();
            lp3.height = 0;
            lp3.weight = 0f;
            lp3.setMargins(0,0,0,0);

            menuItemThree.setLayoutParams(lp3);

            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams)
                    menuItemFour.getLayoutParams();

            lp4.height = 0;
            lp4.weight = 0f;
            lp4.setMargins(0,0,0,0);

            menuItemFour.setLayoutParams(lp4);

            menuItemOne.setText("English");
            menuItemTwo.setText("Русский");

            rows = 2;
        }

        // Slides the panel so its bottom sits just above the navigation bar. With screenHeight
        // 2000, a navigation bar of 100 and width 1080, placeSize is 162, and page 2 (4 rows) ends
        // at translationY = 1960 − 100 − 648 = 1212.
        settingsPanel
                .animate()
                .translationY
                        (screenHeight * 0.98f
                                - getNavigationBarHeight()
                                - placeSize * rows)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .setDuration(500);

    }


    /**
     * Fills the daily panel and shows it. Its statistics may not be loaded yet: on a new day with
     * allCardsCount still −1, or on the very first run, the panel shows a loading text, starts
     * loadCardsCounter and returns. That chain ends in computeCardAchievements, which calls this
     * method again with the counts set. On a new day, the second pass also stores the baseline,
     * advances the day and grants the reward.
     */
    void showNewDayScreen() {

        overlayPanel.setVisibility(View.VISIBLE);

        // NEW_DAY holds the previous session's card counts (allCards, userCards, userCreative),
        // the ferstStart flag and the isNewDay mark used by markNewDay.
        SharedPreferences sharedPreferencesDay = context.getSharedPreferences("NEW_DAY", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesDay.edit();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) (screenWidth * 0.8f),
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        dayPanel.setLayoutParams(lp);

        dayPanel.setTranslationX((int)(screenWidth * 0.1f));
        dayPanel.setTranslationY((int)(screenWidth * 0.6f));


        TextView dayTitle = findViewById(R.id.daystat1);
        TextView daySubtitle = findViewById(R.id.daystat2);

        TextView dayStatistics1 = findViewById(R.id.new_day_statistics1);
        TextView dayStatistics2 = findViewById(R.id.new_day_statistics2);
        TextView dayStatistics3 = findViewById(R.id.new_day_statistics3);
        TextView dayStatistics4 = findViewById(R.id.new_day_statistics4);


        Typeface typeface = ResourcesCompat.getFont(context, R.font.rm);
        dayTitle.setTypeface(typeface);
        daySubtitle.setTypeface(typeface);


        // The panel only slides and fades in when it is not already marked open, so the second
        // pass after loading does not replay the entrance.
        if (dayPanel.getTag() != "1") {

            Sound.playSound(Sound.sfxSwipe);

            dayPanel.setVisibility(View.VISIBLE);
            dayPanel.setAlpha(0f);

            dayPanel.animate()
                    .translationY( (int) (screenWidth * 0.5f))
                    .alpha(1.0f)
                    .setInterpolator(new OvershootInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .setDuration(1000);
        }

        dayPanel.setTag("1");


        // The day number used by the title and the reward lookup: the stored day, or the day after
        // it on a new day.
        int dayInGameSave = ProfileManager.getInt("day_ingame");

        // Новый день: показываем следующий день и грузим статистику с сервера
        if (isNewDay) {

            dayInGameSave = ProfileManager.getInt("day_ingame") + 1;

            dayTitle.setText("" + dayInGameSave);
            daySubtitle.setText(getString(R.string.day));

            dayStatistics1.setText("");
            dayStatistics2.setText(getString(R.string.newDay_load));
            dayStatistics3.setText("");
            dayStatistics4.setText("");

            // Counts not loaded yet: fetch them. computeCardAchievements re-enters this method
            // with isNewDay still true.
            if (allCardsCount == -1) {
                loadCardsCounter();
                return;
            }
        }

        // Статистика прошлой сессии
        else if (allCardsCount == -1) {

            // Not a new day and nothing loaded this session, so the stored baseline is used as the
            // current counts and every difference below comes out zero.
            allCardsCount = sharedPreferencesDay.getInt("allCards", 0);
            userCardsCount = sharedPreferencesDay.getInt("userCards", 0);
            userCreativeCount = sharedPreferencesDay.getInt("userCreative", 0);
        }

        if(!isNewDay){

            String dayInGame = ProfileManager.getString("day_ingame");
            Objects.requireNonNull(dayInGame);
            String s = getString(R.string.newDayTitle).replace("1", dayInGame);

            SpannableString ss = new SpannableString(s);

            // Every "1" in the title template is replaced by the day number. The span then halves
            // the size of the last character for Russian and of the last two characters for other
            // languages.
            int pos1 = ss.length()-1;
            int pos2 = ss.length();

            if (!ProfileManager.getString("user_lang").equals("ru")){
                pos1 = ss.length()-2;
                pos2 = ss.length();
            }

            ss.setSpan(new RelativeSizeSpan(0.5f), pos1, pos2, 0);

            dayTitle.setText(ss);
            daySubtitle.setText(getString(R.string.newDayTitle2));
        }

        // ferstStart stays false until computeCardAchievements stores the first baseline. Until
        // then this pass loads the statistics and ends, and the later pass reads the new baseline,
        // so its differences are zero.
        if (!sharedPreferencesDay.getBoolean("ferstStart", false)) {
            // Первый запуск: статистики ещё нет, грузим её
            dayStatistics1.setText("");
            dayStatistics2.setText(getString(R.string.newDay_load));
            dayStatistics3.setText("");
            dayStatistics4.setText("");

            loadCardsCounter();
            return;
        }

        // Всего карточек
        String s = getString(R.string.newDayCardsCreate).
                replace("XXX", allCardsCount + "")
        ;

        SpannableString ss = new SpannableString(s);

        // The difference against the stored baseline is shown only when positive and after day 1,
        // in green. Example: baseline 1200, now 1250, day 3 gives " (+50)".
        int allCardsDifference = allCardsCount - sharedPreferencesDay.getInt("allCards", 0);
        SpannableString span = new SpannableString("");

            if (allCardsDifference > 0 && dayInGameSave > 1) {

                span = new SpannableString(
                        " (+" + allCardsDifference + ")"
                );
            }

            span.setSpan(new ForegroundColorSpan(Color.GREEN), 0, span.length(), 0);
            dayStatistics1.setText(TextUtils.concat(ss, span));

            // Карточки игрока
            String userCardsString = getString(R.string.newDayCardsUser).replace("XXX", (userCardsCount + ""));
            SpannableString userCardsLabel = new SpannableString(userCardsString);

            // The player's card change is shown with its sign: more cards in green as (+n), fewer
            // in red with the minus from the number, and no change adds nothing. Example: baseline
            // 8, now 6 gives " (-2)".
            int userCardsDifference = userCardsCount - sharedPreferencesDay.getInt("userCards", 0);
            SpannableString userCardsChange = new SpannableString("");

            if (userCardsDifference > 0) {
                userCardsChange = new SpannableString(
                        " (+" + userCardsDifference + ")"
                );

                userCardsChange.setSpan(new ForegroundColorSpan(Color.GREEN), 0, userCardsChange.length(), 0);
            }

            else if (userCardsDifference < 0) {
                userCardsChange = new SpannableString(
                        " (" + userCardsDifference + ")"
                );

                userCardsChange.setSpan(new ForegroundColorSpan(Color.RED), 0, userCardsChange.length(), 0);
            }

            dayStatistics2.setText(TextUtils.concat(userCardsLabel, userCardsChange));


            // Креативность
            String creativeString = getString(R.string.newDayCreative).replace("XXX", (userCreativeCount + ""));
            SpannableString creativeLabel = new SpannableString(creativeString);
            // Same scheme for creativity, with a percent sign: 40 now against 35 stored gives "
            // (+5%)".
            int creativeDiff = userCreativeCount -  sharedPreferencesDay.getInt("userCreative", 0);

            SpannableString creativeChange = new SpannableString("");

            if (creativeDiff > 0) {
                creativeChange = new SpannableString
                        (" (+" + creativeDiff +"%)"
                );

                creativeChange.setSpan(new ForegroundColorSpan(Color.GREEN), 0, creativeChange.length(), 0);
            }
            else if (creativeDiff < 0) {
                creativeChange = new SpannableString
                        (" (" + creativeDiff +"%)"
                );

                creativeChange.setSpan(new ForegroundColorSpan(Color.RED), 0, creativeChange.length(), 0);
            }

            dayStatistics3.setText(TextUtils.concat(creativeLabel, creativeChange));


            // Награда дня
            String rewardLabelString = getString(R.string.newDayReward) + " ";
            SpannableString rewardLabel = new SpannableString(rewardLabelString);

            String rewardInfoString = getString(R.string.newDayIsRevard);
            SpannableString rewardInfo = new SpannableString(rewardInfoString);

            // Rows of PromptConfig.dayRewards are {day, kind, amount}: kind 1 adds lives, kind 2 adds
            // money. The loop stops at the first row that is today's reward (only on a new day) or
            // that lies after the current day. The rows must therefore be sorted by day for the
            // nearest reward to be found.
            int revardMoney = 0, reardLife = 0;

            // Ищем награду для текущего дня или ближайшую следующую
            for (int i = 0; i < PromptConfig.dayRewards.length; i++) {

                if (isNewDay && dayInGameSave == PromptConfig.dayRewards[i][0]) {

                    if (PromptConfig.dayRewards[i][1] == 1) {

                        // Life rewards top the player up to the reward amount, or give 5 when the
                        // player is already at or above it. Example: amount 10 with 3 lives gives
                        // 7; with 12 lives it gives 5.
                        int diff = PromptConfig.dayRewards[i][2] - ProfileManager.getInt("life");
                        if (ProfileManager.getInt("life") >= PromptConfig.dayRewards[i][2]) diff = 5;
                        reardLife = diff;

                        rewardInfoString = getString(R.string.newDayReward_life).replace("XXX", "" + reardLife);
                        rewardInfo = new SpannableString(rewardInfoString);

                        newDayOkText.setText(getString(R.string.newDayReward_life2).replace("XXX", reardLife + ""));
                    }

                    if (PromptConfig.dayRewards[i][1] == 2) {

                        // Money rewards add the amount as it stands.
                        revardMoney = PromptConfig.dayRewards[i][2];

                        rewardInfoString = getString(R.string.newDayReward_money).replace("XXX", "" + revardMoney);
                        rewardInfo = new SpannableString(rewardInfoString);

                        newDayOkText.setText(getString(R.string.newDayReward_money2).replace("XXX", revardMoney + ""));
                    }

                    rewardInfo.setSpan(new ForegroundColorSpan(Color.GREEN), 0, rewardInfo.length(), 0);
                    break;
                }

                // До награды ещё не дошли - считаем оставшиеся дни
                else if (dayInGameSave < PromptConfig.dayRewards[i][0]) {

                    // Nearest future reward: more than one day away shows the number of days, and
                    // exactly one day away shows a separate text. Example: rewards on days 3 and 7
                    // with day 5 skip the first row and show 2 days; day 6 takes the one-day text.
                    // If no row matches, the default reward text set above stays and the OK label
                    // is left unchanged.
                    int difference = PromptConfig.dayRewards[i][0] - dayInGameSave;

                    if (difference > 1) {
                        rewardInfoString = getString(R.string.newDayDay).replace("XXX", difference + "");
                        rewardInfo = new SpannableString(rewardInfoString);
                    }

                    else {
                        rewardInfoString = getString(R.string.newDayIsRevard_notInk);
                        rewardInfo = new SpannableString(rewardInfoString);
                    }

                    newDayOkText.setText(getString(R.string.advice_do));
                    break;
                }
            }

        dayStatistics4.setText(TextUtils.concat(rewardLabel, rewardInfo));

            // Runs only on the full new-day pass. The flag is cleared in memory and in NEW_DAY, so
            // markNewDay(false) no longer reports the day. The current counts become the baseline
            // for the next comparison, the day counter advances, the reward is added and the
            // creativity score replaces the stored one. The profile is then saved locally and to
            // the server.
            if (isNewDay) {

                // Сохраняем новый день вместе со статистикой сессии и начисляем награду
                isNewDay = false;
                editor.putBoolean("isNewDay", false);
                editor.putInt("allCards", allCardsCount);
                editor.putInt("userCards", userCardsCount);
                editor.putInt("userCreative", userCreativeCount);
                editor.commit();

                ProfileManager.addDayInGame(1);

                // Values are stored as strings; life and money are the stored values plus this
                // day's reward, which is 0 for the kind not granted.
                ProfileManager.putValue("life", ProfileManager.getInt("life") + reardLife + "");
                ProfileManager.putValue("money", ProfileManager.getInt("money") + revardMoney + "");
                ProfileManager.putValue("creative", userCreativeCount + "");

                ProfileManager.saveToFile();
                ProfileManager.saveToServer();
            }
    }


    /**
     * Flashes the rating, game and card icons from white to the theme colour and back, 100 ms
     * apart, and fades them from the dim 0.3 set in initLayout to full alpha. onStatus runs it
     * when the server settings arrive, so the icons stay dim until then.
     */
    void pulseColorFilters() {

        int color = R.color.colorPrimary;
        if (ProfileManager.colorMode == 2) color = R.color.colorBlackBlue;

        ValueAnimator colorAnim = new ValueAnimator();
        // MULTIPLY with white leaves the picture as drawn. REVERSE with one repeat brings the
        // filter back to white, so each icon ends as it started after 600 ms.
        colorAnim.setIntValues(getResources().getColor(R.color.colorWhite), getResources().getColor(color));
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ratingIcon.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
            }
        });
        colorAnim.setDuration(300);
        colorAnim.setStartDelay(0);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.setRepeatCount(1);
        colorAnim.start();

        ValueAnimator colorAnim2 = new ValueAnimator();
        colorAnim2.setIntValues(getResources().getColor(R.color.colorWhite), getResources().getColor(color));
        colorAnim2.setEvaluator(new ArgbEvaluator());
        colorAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                gameIcon.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
            }
        });
        colorAnim2.setDuration(300);
        colorAnim2.setStartDelay(100);
        colorAnim2.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim2.setRepeatCount(1);
        colorAnim2.start();

        ValueAnimator colorAnim3 = new ValueAnimator();
        colorAnim3.setIntValues(getResources().getColor(R.color.colorWhite), getResources().getColor(color));
        colorAnim3.setEvaluator(new ArgbEvaluator());
        colorAnim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                cardIcon.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
            }
        });
        colorAnim3.setDuration(300);
        colorAnim3.setStartDelay(200);
        colorAnim3.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim3.setRepeatCount(1);
        colorAnim3.start();

        ratingIcon.animate()
                .alpha(1f)
                .setDuration(500);

        gameIcon.animate()
                .alpha(1f)
                .setDuration(500)
                .setStartDelay(100);

        cardIcon.animate()
                .alpha(1f)
                .setDuration(500)
                .setStartDelay(200);
    }


    /**
     * The glow loops forever (repeat count INFINITE): a full turn every 50 s, and a scale pulse
     * from 0.4 to 1 and back every 2 s. These animators keep running until cancelled, as the day
     * button press does.
     */
    void startGlowAnimation() {

        // The single-value animators below start from the current value, so these starting values
        // set where each pulse begins: the scale grows from 0.4 to 1 and back.
        glowImage.setAlpha(0.2f);
        glowImage.setScaleX(0.4f);
        glowImage.setScaleY(0.4f);

        rotateAnimator = ObjectAnimator.ofFloat(glowImage, "Rotation", 360f);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setDuration(50000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();

        scaleXAnimator = ObjectAnimator.ofFloat(glowImage, "scaleX", 1f);
        scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scaleXAnimator.setDuration(2000);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.start();


        scaleYAnimator = ObjectAnimator.ofFloat(glowImage, "scaleY", 1f);
        scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scaleYAnimator.setDuration(2000);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.start();

        // Прозрачность запускается после появления кнопки дня
        alphaAnimator = ObjectAnimator.ofFloat(glowImage, "Alpha", 0.4f);
        // Built here but started only by showDayButton on a new day, once the glow has faded in to
        // 0.2, so the pulse then runs between 0.2 and 0.4.
        alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        alphaAnimator.setDuration(2400);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }


    /**
     * Non-null while a press animation runs, and a second press in that time is ignored. It ends
     * up holding the ScaleY animator, but the listener on the ScaleX animator clears it when the
     * press ends.
     */
    ObjectAnimator pressAnimator;


    // Анимация нажатия; действие кнопки выполняется по окончании анимации
    void animateButtonPress(final View view) {

        // Runs the press and, when it ends 400 ms later (200 ms shrinking to 90%, 200 ms back),
        // dispatches on which view it was and, for the popup button, on its label. Handlers that
        // also call showPopup directly show the popup at once; only the code in the listener waits
        // for the animation.
        if (pressAnimator != null) return;

        Sound.playSound(Sound.sfxTap);
        pressAnimator = ObjectAnimator.ofFloat(view, "ScaleX", 0.9f);
        pressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the action, so later presses are accepted even when the action
                // returns early.
                pressAnimator = null;

                // A shown advice popup takes the place of starting the game.
                if (view == gameIcon && processLikeStatistics()) return;

                // With no lives left but enough money, the first game press after a resume offers
                // to buy a life instead; the next press goes on to the checks below.
                if (view == gameIcon &&
                        ProfileManager.getInt("life") == 0 &&
                        ProfileManager.getInt("money") >= PromptConfig.lifePrice &&
                        !lifeNonePopupShown) {
                    showPopup("life_none");
                    lifeNonePopupShown = true;
                    return;
                }

                // Проверки доступа перед переходом в другие экраны

                if ((view == gameIcon || view == cardIcon || view == ratingIcon)
                        || (view == popupButton && popupText != null && popupButton.getText().toString().equals(getString(R.string.to_shop)))) {

                    // Gates run in a fixed order and only the first failing one shows its popup:
                    // ban, missing permission, no server settings yet (minVersion 0), everything
                    // stopped, outdated version. The popup's shop button passes the same gates
                    // before any money is spent.
                    if (ProfileManager.getInt("ban") != 0) {
                        showPopup("ban");
                        return;
                    }

                    if (isPermissionDenied) {
                        showPopup("permissionDenied");
                        return;
                    }

                    if (minVersion == 0) {
                        showPopup("whiteServer");
                        return;
                    }

                    if (isStopAll) {
                        showPopup("isStopAll");
                        return;
                    }

                    if (isVersionDeprecated) {
                        showPopup("isVersionDeprecated");
                        return;
                    }
                }

                // The branches below are chosen by the label showPopup gave the popup button, so
                // each compares against the same string resource that showPopup set.
                if (view == popupButton && popupText != null && popupButton.getText().toString().equals(getString(R.string.load_new_version))) {

                    // Открываем страницу игры в Play Market
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=evdador.neurodraw");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                }

                if (view == popupButton && popupText != null && popupButton.getText().toString().equals(getString(R.string.repair_permission))) {

                    // After the popup has slid away, settings are fetched again and the next
                    // permissionDenied status is allowed to show its popup. A successful fetch
                    // arrives as minVersion and clears isPermissionDenied.
                    hidePopup();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProfileManager.fetchRemoteSettings();
                            pendingPermissionPopup = true;
                        }
                    }, 1000);
                }

                if (view == popupButton && popupText != null && popupButton.getText().toString().equals(getString(R.string.advice_do))) {
                    hidePopup();
                }

                // The text is reset to the question while the deletion runs; deleteProfile leaves
                // this screen only when the server delete succeeds.
                if (view == popupButton && popupText != null && popupButton.getText().toString().equals(getString(R.string.delete_profile_btn))) {
                    popupText.setText(getString(R.string.delete_profile));
                    deleteProfile();
                }

                if (view == gameIcon) {
                    Intent intent = new Intent();
                    intent.setClass(context, GameActivity.class);
                    startActivity(intent);
                }

                if (view == cardIcon) {
                    Intent intent = new Intent();
                    intent.setClass(context, MyCardsActivity.class);
                    // Passes the server's creation-stop flag on to the card screen.
                    intent.putExtra("isStopCreate", isStopCreate);
                    startActivity(intent);
                }

                if (view == ratingIcon) {
                    Intent intent = new Intent();
                    intent.setClass(context, CardTopActivity.class); // Рейтинг карточек
                    startActivity(intent);
                }

                if (view == popupButton && popupText != null && popupButton.getText().toString().equals(getString(R.string.to_shop))) {
                    // avatarPrice is taken and saved both locally and on the server before
                    // CardCreateActivity opens with key "ava". The popup is hidden a second later,
                    // while the new screen is coming up.
                    if (ProfileManager.getInt("money") >= PromptConfig.avatarPrice) {

                        ProfileManager.spendMoney(PromptConfig.avatarPrice);
                        ProfileManager.saveToFile();
                        ProfileManager.saveToServer();
                        Intent intent = new Intent();
                        intent.setClass(context, CardCreateActivity.class); // Создание аватарки
                        intent.putExtra("key", "ava");
                        startActivity(intent);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hidePopup();
                            }
                        }, 1000);
                    }

                }

                // Day button: the endless glow animators are cancelled, the day button dims to
                // 0.15 and the glow shrinks away over 100 ms, then the daily panel opens.
                if (view == dayFrame) {

                    if (rotateAnimator!=null) rotateAnimator.cancel();
                    if (scaleXAnimator!=null) scaleXAnimator.cancel();
                    if (scaleYAnimator!=null) scaleYAnimator.cancel();
                    if (alphaAnimator!=null) alphaAnimator.cancel();

                    dayFrame.animate()
                            .alpha(0.15f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            })
                            .setStartDelay(0)
                            .setDuration(100);

                    glowImage.animate()
                            .scaleX(0f)
                            .scaleY(0f)
                            .setStartDelay(0)
                            .setDuration(100);
                }

                if (view == dayFrame) {
                    showNewDayScreen();
                }

                if (view == newDayOkText) {
                    hideNewDayScreen();
                }

                if (view == settingsIcon) {
                    // Settings and info open the same panel on different pages.
                    settingsPage = 2;
                    showSettingsMenu();
                }

                if (view == infoIcon) {
                    settingsPage = 1;
                    showSettingsMenu();
                }

                // A menu item's meaning depends on settingsPage. Actions that leave the menu first
                // hide it and run 500 ms later, the length of hideSettingsMenu's slide.
                if (view == menuItemOne) {

                    if (settingsPage == 1) {
                        hideSettingsMenu();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPopup("about");
                            }
                        }, 500);
                    }

                    if (settingsPage == 2) {

                        // ProfileManager changes the colour; applyColorTheme then reads the new
                        // colorMode. The menu stays open.
                        ProfileManager.applySettings("changeColor");
                        applyColorTheme();
                    }

                    if (settingsPage == 3) {
                        hideSettingsMenu();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // A language pick saves user_lang, reloads the profile so
                                // applyLocale reads it, and shows a toast in the new language;
                                // texts already on screen keep the old language.
                                ProfileManager.putValue("user_lang", "en");
                                ProfileManager.saveToFile();
                                ProfileManager.loadFromFile();

                                applyLocale();
                                showToast(getString(R.string.setup0));
                            }
                        }, 500);
                    }
                }

                if (view == menuItemTwo) {

                    if (settingsPage == 1) {
                        hideSettingsMenu();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.parse("https://community.example/page");
                                Intent openPage = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(openPage);
                            }
                        }, 500);
                    }

                    if (settingsPage == 2) {

                        // Меняем фон
                        ProfileManager.applySettings("changeFon");

                        // fonMode 1 and 2 select the day and night backgrounds; any other value
                        // leaves the background as it is.
                        if (ProfileManager.fonMode == 1) backgroundPanel.setBackgroundResource(R.drawable.bg_menu_day);
                        if (ProfileManager.fonMode == 2) backgroundPanel.setBackgroundResource(R.drawable.bg_menu_night);
                    }

                    if (settingsPage == 3) {
                        hideSettingsMenu();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ProfileManager.putValue("user_lang", "ru");
                                ProfileManager.saveToFile();
                                ProfileManager.loadFromFile();

                                applyLocale();
                                showToast(getString(R.string.setup0));
                            }
                        }, 500);
                    }
                }

                if (view == menuItemThree) {

                    if (settingsPage == 1) {
                        hideSettingsMenu();

                        // Сначала закрываем меню, потом открываем ссылку
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.parse("https://studio.example/privacy_policy.html");
                                Intent openPage = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(openPage);
                            }
                        }, 500);
                    }

                    if (settingsPage == 2) {
                        hideSettingsMenu();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 600 ms is slightly longer than the 500 ms hide, so the language
                                // page is built after the panel has left the screen.
                                settingsPage = 3;
                                showSettingsMenu();
                            }
                        }, 600);
                    }
                }

                if (view == menuItemFour) {

                    if (settingsPage == 2) {
                        hideSettingsMenu();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delete action first asks in a popup; that popup's button
                                // carries the delete label that the branch above acts on.
                                showPopup("delete_profile");
                            }
                        }, 500);
                    }
                }

                if (view == menuItemFour) {
                    hideSettingsMenu();
                }
            }
        });

        // One reverse repeat: out to 90% and back.
        pressAnimator.setRepeatCount(1);
        pressAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pressAnimator.setDuration(200).start();

        // From here the field holds the ScaleY animator, while the ScaleX one carries the
        // listener; both last 400 ms.
        pressAnimator = ObjectAnimator.ofFloat(view, "ScaleY", 0.9f);
        pressAnimator.setRepeatCount(1);
        pressAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pressAnimator.setDuration(200).start();
    }


    /**
     * Life counter press: the press animation and the life popup start together. With enough
     * money, the popup's "get" button buys a life in k_d1.
     */
    public void k_life(View v) {

        animateButtonPress(lifePanel);
        showPopup("life");
    }

    public void k_money(View v) {

        animateButtonPress(moneyPanel);

        showPopup("money");
    }

    public void k_creative(View v) {

        animateButtonPress(creativePanel);
        showPopup("creative");
    }

    public void k_id(View v) {}

    /**
     * OK on the daily panel; the panel closes when the press animation ends.
     */
    public void k_new_day_ok(View v) {
        animateButtonPress(newDayOkText);
    }

    /**
     * Back handler that closes whatever is open: the expanded avatar menu, and any of the popup,
     * settings and daily panels whose tag is "1".
     */
    public void k_back(View v) {

        if (overlayShown) {
            collapseMenu();
            overlayPanel.setVisibility(View.INVISIBLE);
        }

        if (popupPanel != null && popupPanel.getTag() == "1") {
            hidePopup();
        }

        if (settingsPanel != null && settingsPanel.getTag() == "1") {
            hideSettingsMenu();
        }

        if (dayPanel != null && dayPanel.getTag() == "1") {
            hideNewDayScreen();
        }
    }


    /**
     * Deletes the player's document under NeuroDraw/RU/USERS, keyed by user_id. Only on success is
     * the local profile reset and the player sent to NewProfileActivity, with isFinishing keeping
     * the music playing across that switch. A failure is only logged and the popup stays open.
     */
    void deleteProfile() {

        FirebaseFirestore.getInstance("YOUR_FIRESTORE_DATABASE_ID")
                .collection("NeuroDraw")
                .document("RU")
                .collection("USERS")
                .document(ProfileManager.getString("user_id"))
                .delete()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {

                        ProfileManager.initDefaults(); // Сбрасываем профиль

                        Intent intent = new Intent();
                        intent.setClass(context, NewProfileActivity.class);
                        startActivity(intent);
                        isFinishing = true;
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                         Log.w("t24", "Ошибка удаления игрока");
                    }
                });
    }


    // ------------------------------------------------------------------------------------------
    // СИСТЕМНЫЕ МЕТОДЫ
    // ------------------------------------------------------------------------------------------

    // Размеры вью известны только после отрисовки, поэтому раскладка и анимация запускаются через post
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the context field and ProfileManager are prepared and this listener
        // is registered before syncServerTime and fetchRemoteSettings, whose answers come back
        // through onStatus.
        super.onCreate(savedInstanceState);

        context = this;

        Intent myIntent = getIntent();

        // Launchers can set the isIB30 extra; it is acted on once the server settings arrive.
        fromIb30Intent = myIntent.getBooleanExtra("isIB30", false);


        ProfileManager.setContext(context);
        ProfileManager.loadFromFile();

        ProfileManager.setListener(this);
        ProfileManager.syncServerTime();
        ProfileManager.fetchRemoteSettings();

        applyLocale();

        // Inflated in the player's language, which picks the icons' pictures.
        setContentView(R.layout.menu_activity);

        backgroundPanel = findViewById(R.id.background_disclaimer);
        centerFrame = findViewById(R.id.centerFrame);
        bottomFrame = findViewById(R.id.bottomFrame);
        rightFrame = findViewById(R.id.rightFrame);
        leftFrame = findViewById(R.id.leftFrame);
        settingsIcon = findViewById(R.id.settingsIcon);
        infoIcon = findViewById(R.id.infoIcon);
        dayFrame = findViewById(R.id.dayFrame);
        newDayOkText = findViewById(R.id.newDayOkText);
        glowImage = findViewById(R.id.glowImage);
        colorIcon = findViewById(R.id.colorIcon);
        avatarImage =  findViewById(R.id.avatarImage);
        winFrame = findViewById(R.id.winFrame);
        overlayPanel = findViewById(R.id.overlayPanel);
        settingsPanel = findViewById(R.id.menuPanel);
        dayPanel = findViewById(R.id.day_panel);
        dotImage1 = findViewById(R.id.dotImage4);
        dotImage2 = findViewById(R.id.dotImage3);
        dotImage3 = findViewById(R.id.dotImage2);
        dotImage4 = findViewById(R.id.dotImage1);
        gameIcon = findViewById(R.id.gameIcon);
        ratingIcon = findViewById(R.id.ratingIcon);
        cardIcon = findViewById(R.id.cardIcon);
        moneyPanel = findViewById(R.id.moneyPanel);
        creativePanel = findViewById(R.id.creativePanel);
        lifePanel = findViewById(R.id.lifePanel);
        nameInput = findViewById(R.id.nameInput);
        idText = findViewById(R.id.idText);
        startButton = findViewById(R.id.startButton);
        creativeText = findViewById(R.id.creativeTextValue);
        moneyText = findViewById(R.id.moneyTextValue);
        lifeText = findViewById(R.id.lifeTextValue);
        winText = findViewById(R.id.winTextValue);
        dayText = findViewById(R.id.newDayText);
        splashImage = findViewById(R.id.splashImage);
        menuItemOne  =  findViewById(R.id.menuItemOne);
        menuItemTwo  = findViewById(R.id.menuItemTwo);
        menuItemThree = findViewById(R.id.menuItemThree);
        menuItemFour = findViewById(R.id.menuItemFour);

        progressBar = findViewById(R.id.progress_bar);
        // Starts empty; collapseMenu animates it to creativeValue 1.1 s after the frames start
        // moving.
        progressBar.setProgress(0);

        // Заранее прячем элементы до анимации появления
        centerFrame.setAlpha(0f);
        bottomFrame.setAlpha(0f);
        rightFrame.setAlpha(0f);
        leftFrame.setAlpha(0f);
        moneyPanel.setAlpha(0f);
        creativePanel.setAlpha(0f);
        lifePanel.setAlpha(0f);
        dayFrame.setAlpha(0f);
        glowImage.setAlpha(0f);
        settingsIcon.setAlpha(0f);
        infoIcon.setAlpha(0f);
        splashImage.setAlpha(1f);

        nameInput.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        idText.setVisibility(View.INVISIBLE);

        // применяем выбранную тему
        ProfileManager.applySettings("load");

        if (ProfileManager.fonMode == 1) backgroundPanel.setBackgroundResource(R.drawable.bg_menu_day);
        if (ProfileManager.fonMode == 2) backgroundPanel.setBackgroundResource(R.drawable.bg_menu_night);

        // Ждём отрисовки активити, иначе у вью нулевые размеры и позиция
        centerFrame.post(new Runnable() {
            @Override
            public void run() {

                // With no user id yet, the sound track is reset and registration opens, and
                // isFinishing keeps onDestroy from stopping the music. Otherwise the layout is
                // measured and collapseMenu plays the opening animation into the normal menu.
                if (ProfileManager.getInt("user_id") == 0) {

                    Sound.currentTrack = -1;

                    // Регистрация нового пользователя
                    Intent intent = new Intent();
                    intent.setClass(context, NewProfileActivity.class);
                    startActivity(intent);
                    isFinishing = true;
                    finish();
                }

                else {

                    initLayout();
                    collapseMenu();
                }
            }
        });

        // Открытие и закрытие клавиатуры
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {

                if (isOpen) {
                    nameInput.setCursorVisible(true);
                }

                else {

                    nameInput.setCursorVisible(false);

                    // When the keyboard closes, a valid name is saved locally and to the server.
                    // An invalid one is replaced by the last loaded or saved name.
                    if (!nameInput.getText().equals(userName)) {
                        // Сохраняем имя, только если оно допустимо
                        if (isNameValid) {
                            userName = nameInput.getText().toString();
                            ProfileManager.putValue("user_name", userName);
                            ProfileManager.saveToFile();
                            ProfileManager.saveToServer();
                        }

                        else {
                            nameInput.setText(userName);
                        }
                    }
                }
            }
        });
        // Проверка имени при вводе
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A name is valid when it has 1 to 15 characters, each a Latin or Cyrillic letter,
                // a digit, lowercase ё, an underscore or a space. "Игрок_1" passes; "Player!" and
                // a 16-character name fail. The check also runs when code calls setText, so it
                // follows names loaded from the profile.
                isNameValid = true;

                if (nameInput.getText().length() > 15) isNameValid = false;

                if (!nameInput.getText().toString().matches("[a-zA-Zа-яА-Я0-9ё_ ]*")) isNameValid = false;

                if (nameInput.getText().toString().equals("")) isNameValid = false;

                // Valid names take the theme colour and invalid ones red, until the keyboard
                // closes and the name is saved or reverted.
                if (isNameValid) {
                    if (ProfileManager.colorMode == 1)
                        nameInput.setTextColor(getResources().getColor(R.color.colorPrimary));

                    else
                        nameInput.setTextColor(getResources().getColor(R.color.colorBlackBlue));
                }

                else {
                    nameInput.setTextColor(getResources().getColor(R.color.colorRed));
                }

            }
        });
    }


    /**
     * Computes all sizes and start positions from the measured root size, so it must run after the
     * first layout pass, which is why onCreate posts it. With a 1080 × 1920 root: bottom frame
     * 360, side frames 270, dots 108, centre frame 648, avatar margin 54, progress margin 21. It
     * then loads the profile values into the views and applies the theme.
     */
    void initLayout() {

        FrameLayout main_activity = findViewById(R.id.main_activity);
        screenWidth = main_activity.getWidth();
        screenHeight = main_activity.getHeight();

        bottomFrameSize = screenWidth / 3;
        leftFrameSize = screenWidth / 4;
        rightFrameSize = screenWidth / 4;

        dotSize = screenWidth / 10;

        bottomFrame.setLayoutParams(new FrameLayout.LayoutParams(bottomFrameSize, bottomFrameSize));
        leftFrame.setLayoutParams(new FrameLayout.LayoutParams(leftFrameSize, leftFrameSize));
        rightFrame.setLayoutParams(new FrameLayout.LayoutParams(rightFrameSize, rightFrameSize));

        dotImage1.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
        dotImage2.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
        dotImage3.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));

        centerSize = screenWidth*12/20;
        centerFrame.setLayoutParams(new FrameLayout.LayoutParams(centerSize, centerSize));

        // Отступы вокруг аватара
        int avatarMargin = screenWidth / 20;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) avatarImage.getLayoutParams();

        mlp.leftMargin = avatarMargin;
        mlp.rightMargin = avatarMargin;
        mlp.topMargin = avatarMargin;
        mlp.bottomMargin = avatarMargin;

        // Отступы вокруг кругового прогресса
        int progressMargin = screenWidth/50;
        View progressView = findViewById(R.id.progress_bar);
        ViewGroup.MarginLayoutParams smlp = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();

        smlp.leftMargin = progressMargin;
        smlp.rightMargin = progressMargin;
        smlp.topMargin = progressMargin;
        smlp.bottomMargin = progressMargin;

        FrameLayout.LayoutParams flpwinFrame = new FrameLayout.LayoutParams(screenWidth / 4, screenWidth / 8);
        flpwinFrame.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        winFrame.setLayoutParams(flpwinFrame);

        FrameLayout.LayoutParams flpstart = new FrameLayout.LayoutParams(screenWidth*10/11, screenWidth/7);
        flpstart.gravity = Gravity.CENTER_HORIZONTAL;
        startButton.setLayoutParams(flpstart);


        // Начальные позиции рамок
        centerFrame.setTranslationX(screenWidth / 2 - centerSize / 2);
        // The centre frame starts centerSize / 4 lower than where collapseMenu puts it, so it
        // rises while fading in; the three small frames start stacked behind it near the middle.
        centerFrame.setTranslationY(screenHeight / 3 - centerSize / 4);

        bottomFrame.setTranslationX(screenWidth / 2 - bottomFrameSize / 2);
        bottomFrame.setTranslationY(screenHeight / 3 - bottomFrameSize / 2);

        leftFrame.setTranslationX(screenWidth / 2 - leftFrameSize / 2);
        leftFrame.setTranslationY(screenHeight / 3 - leftFrameSize);

        rightFrame.setTranslationX(screenWidth / 2 - rightFrameSize / 2);
        rightFrame.setTranslationY(screenHeight / 3 - rightFrameSize);

        // The padding equals the side frames' collapsed X (screenWidth / 2 − leftFrameSize × 7 /
        // 4), so the creative and life panels line up with the left and right frames. With width
        // 1080 it is 540 − 472 = 68.
        creativePanel.setPadding ((screenWidth / 2 - leftFrameSize * 7 / 4), 0, 0, 0);
        lifePanel.setPadding (0, 0, (screenWidth / 2 - leftFrameSize * 7/4), 0);

        // These chain off the positions just set, because getY includes the translation. The name
        // sits 90% of the centre frame's size below its top, and the start button and id text each
        // sit 1.5 button heights below the view before.
        nameInput.setTranslationY(centerFrame.getY() + centerSize * 0.9f);
        startButton.setTranslationY(nameInput.getY() + startButton.getHeight() * 1.5f);
        idText.setTranslationY(startButton.getY() + startButton.getHeight() * 1.5f);

        dayFrame.setLayoutParams(
                new FrameLayout.LayoutParams(screenWidth /8, screenWidth /8)
        );

        dayFrame.setTranslationX(screenWidth /20);
        dayFrame.setTranslationY(screenHeight + screenWidth/8); // за нижней границей экрана
        dayFrame.setAlpha(0f);

        glowImage.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth));
        glowImage.setTranslationX(-screenWidth * 0.39f);
        // The glow is a full-width square shifted left by 39% of the width and up from the bottom,
        // so its centre lands on the day button's final position. With width 1080, both centres
        // are about 120 px from the left edge.
        glowImage.setTranslationY(screenHeight - screenWidth  * 0.55f - getNavigationBarHeight());
        glowImage.setAlpha(0f);

        settingsIcon.setLayoutParams(
                new FrameLayout.LayoutParams(screenWidth /8, screenWidth /8)
        );

        settingsIcon.setTranslationX(screenWidth - screenWidth /6);
        settingsIcon.setTranslationY(screenHeight + screenWidth/8); // за нижней границей экрана
        settingsIcon.setAlpha(0f);

        infoIcon.setLayoutParams(
                new FrameLayout.LayoutParams(screenWidth /8, screenWidth /8)
        );

        infoIcon.setTranslationX(screenWidth /2 - screenWidth /16);
        infoIcon.setTranslationY(screenHeight + screenWidth/8); // за нижней границей экрана
        infoIcon.setAlpha(0f);

        settingsPanel.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (screenWidth * 0.9f),
                (int) (screenWidth * 0.6f)));

        centerFrame.setAlpha(0f);
        bottomFrame.setAlpha(0f);
        leftFrame.setAlpha(0f);
        rightFrame.setAlpha(0f);
        moneyPanel.setAlpha(0f);
        creativePanel.setAlpha(0f);
        lifePanel.setAlpha(0f);

        // The action icons start dim; pulseColorFilters brings them to full alpha when the server
        // settings arrive.
        gameIcon.setAlpha(0.3f);
        ratingIcon.setAlpha(0.3f);
        cardIcon.setAlpha(0.3f);

        nameInput.setAlpha(0f);
        idText.setAlpha(0f);
        startButton.setAlpha(0f);

        nameInput.setCursorVisible(false);

        // Значения из профиля
        creativeValue = ProfileManager.getInt("creative");
        moneyValue = ProfileManager.getInt("money");
        lifeValue = ProfileManager.getInt("life");
        winValue = ProfileManager.getInt("win");
        userName = ProfileManager.getString("user_name");
        avatarUrl = ProfileManager.getString("user_avaurl");

        creativeText.setText(creativeValue + "%");
        moneyText.setText("" + moneyValue);
        lifeText.setText("" + lifeValue);
        winText.setText("" + winValue);

        nameInput.setText("" + userName);
        idText.setText("ID: " + ProfileManager.getString("user_id"));

        startButton.setText(getString(R.string.start_game));

        dayText.setText(ProfileManager.getString("day_ingame"));
        // This may start a download whose result replaces the picture later.
        avatarImage.setImageBitmap(loadAvatarBitmap()); // Устанавливаем аватар

        applyColorTheme();
    }


    /**
     * Music stops unless the activity is finishing to open NewProfileActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!isFinishing) {
            Sound.stopMusic();
        }
        // A count still running stops with the screen.
        if (refreshTimer != null) refreshTimer.cancel();
    }


    /**
     * Back key: with the avatar menu expanded, it collapses the menu and hides the overlay;
     * otherwise it finishes the activity. The key is consumed either way and does not close the
     * popup, settings or daily panels; k_back does that.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (overlayShown) {

                overlayPanel.setVisibility(View.INVISIBLE);
                collapseMenu();
            }

            else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Music fades whenever the screen leaves the foreground; onResume starts the start track
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Sound.fadeOutMusic();
    }


    /**
     * Each resume plays the swipe sound and the start track, allows the life_none popup again, and
     * after 500 ms refreshes from the stored profile when one exists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ProfileManager.getInt("user_id") != 0) {
                    refreshData();
                }
            }
        }, 500);

        Sound.playSound(Sound.sfxSwipe);
        Sound.playMusic(Sound.startTrack);
        lifeNonePopupShown = false;
    }


    // =================================================
    // Обработчики кнопок меню
    // =================================================

    public void k_ava(View v) {

        // Avatar press toggles the avatar menu; the toggle is ignored while the frames are still
        // moving.
        animateButtonPress(avatarImage);

        if (!overlayShown) expandMenu();

        else {
            collapseMenu();
            Sound.playSound(Sound.sfxCountdown);
        }
    }


    public void k_rat(View v) {
        animateButtonPress(ratingIcon);
    }

    public void k_card(View v) {
        animateButtonPress(cardIcon);
    }

    /**
     * A game press also requests review info, so requestReview has a ReviewInfo to launch with
     * later.
     */
    public void k_game(View v) {
        animateButtonPress(gameIcon);
        requestReviewInfo();
    }


    // Кнопка создания аватара
    public void k_button(View v) {

        // When the server has stopped avatar creation and the player could afford it, the stop
        // notice replaces the purchase offer. Without enough money, the new_ava popup explains the
        // price instead.
        animateButtonPress(startButton);

        String event = "new_ava";

        if (isStopCreate && ProfileManager.getInt("money") >= PromptConfig.avatarPrice) {
            event = "isStopCreate";
        }

        showPopup(event);
    }

    public void k_menu1(View v) {
        animateButtonPress(menuItemOne);
    }

    public void k_menu2(View v) {
        animateButtonPress(menuItemTwo);
    }

    public void k_menu3(View v) {
        animateButtonPress(menuItemThree);
    }

    public void k_menu4(View v) {
        animateButtonPress(menuItemFour);
    }

    public void k_day(View v) {

        animateButtonPress(dayFrame);
    }

    /**
     * Wins counter press: the win popup opens at once while the press animation plays.
     */
    public void k_win(View v) {

        String event = "win";

        animateButtonPress(winFrame);

        showPopup(event);
    }

    public void k_settings(View v) {
        animateButtonPress(settingsIcon);
    }

    public void k_info(View v) {
        animateButtonPress(infoIcon);
    }

    // Кнопка действия всплывающего окна
    public void k_d1(View v) {

        // The press starts first, but its dispatch reads the label only when it ends. So the
        // purchase below happens at once, while the label-driven actions wait 400 ms.
        animateButtonPress(popupButton);

        // Buying a life with the "get" label spends lifePrice and adds one life. It is saved to
        // the file only, then the screen is refreshed.
        if (popupButton.getText().toString().equals(getString(R.string.get))
                && ProfileManager.getInt("money") >= PromptConfig.lifePrice) {

            Sound.playSound(Sound.sfxStart);

            ProfileManager.spendMoney(PromptConfig.lifePrice);
            ProfileManager.addLife();
            ProfileManager.saveToFile();
            refreshData();
        }

        if (popupButton.getText().toString().equals(getString(R.string.to_shop))
                && ProfileManager.getInt("money") >= PromptConfig.lifePrice) {
        }
    }



    /**
     * Reloads the stored profile and brings the screen up to date: the saved* fields, the avatar
     * when its value has changed, and the day, name and id texts. On the first call it starts a
     * Timer that runs CounterTimer with this activity every 10 ms from now; later calls reuse it.
     */
    void refreshData() {

        ProfileManager.loadFromFile();
        savedCreative = ProfileManager.getInt("creative");
        savedMoney = ProfileManager.getInt("money");
        savedLife = ProfileManager.getInt("life");
        savedWin = ProfileManager.getInt("win");


        avatarUrlTemp = ProfileManager.getString("user_avaurl");

        // Аватар сменился - удаляем старый файл и загружаем новый
        if (!avatarUrl.equals(avatarUrlTemp)) {
            // Deleting the cached file before loadAvatarBitmap makes it fetch the new avatar
            // instead of showing the old cache.
            File dir = this.getFilesDir();
            File file = new File(dir, "ava_temp");
            file.delete();

            avatarUrl = avatarUrlTemp;
            avatarImage.setImageBitmap(loadAvatarBitmap());

            saveUserNameToProvider(avatarUrlTemp);

        }

        dayText.setText(ProfileManager.getString("day_ingame"));
        // Setting the name text also reruns the name check in the TextWatcher.
        nameInput.setText(ProfileManager.getString("user_name"));
        idText.setText("ID: " + ProfileManager.getString("user_id"));

        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new CounterTimer(this), 0, 10);
        }
    }


    /**
     * Starts the Sound service on each start; startService on a service already running only
     * delivers another start request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startService(new Intent(this, Sound.class));
    }

    // Статистика карточек для экрана нового дня
    int userCardsCount = 0, userCreativeCount = 0, allCardsCount = -1;

    /**
     * Scores the player's cards. In each CardData from loadUserCards, width holds likes, height
     * views and likes correct guesses. The like ratio earns a point above likeMid and another
     * above likeHigh. The correct-guess ratio earns a point in each of the ranges (guessTooHard,
     * guessTooEasy] and (guessFair, guessEasy]. The total, clamped to 0–100, becomes
     * userCreativeCount.
     */
    void computeCardAchievements(ArrayList cards) {

        // Считаем баллы за карточки

        int achieveCounter = 0;

        for (int i = 0; i < cards.size(); i++){

            // При малом числе просмотров процент не считаем
            int percentLike;
            // Views from 0 to 9 give a like ratio of 0, and integer division drops remainders.
            // Example: 30 likes on 120 views give 30 × 100 / 120 = 25; below, 60 correct on 120
            // views give 50.
            if (((CardData) cards.get(i)).height >= 0 && ((CardData) cards.get(i)).height < 10) percentLike = 0;
            else percentLike = ((CardData) cards.get(i)).width * 100 / Math.abs(((CardData) cards.get(i)).height);
            if (percentLike < 0) percentLike = 0;

            // A ratio above likeMid earns one point, and above likeHigh another.
            if (percentLike > PromptConfig.likeMid) achieveCounter++;
            if (percentLike > PromptConfig.likeHigh) achieveCounter++;

            int createLike;
            if (((CardData) cards.get(i)).height < 10) createLike = 0;
            else createLike = ((CardData) cards.get(i)).likes * 100 / Math.abs(((CardData) cards.get(i)).height);
            if (createLike > PromptConfig.guessTooHard && createLike <= PromptConfig.guessTooEasy) achieveCounter++;
            if (createLike > PromptConfig.guessFair && createLike <= PromptConfig.guessEasy) achieveCounter++;
        }


        // Clamped so the stored creativity stays a percentage from 0 to 100.
        userCreativeCount = achieveCounter;
        if (userCreativeCount<0) userCreativeCount=0;
        if (userCreativeCount>100) userCreativeCount=100;

        // Сохраняем сессию
        SharedPreferences sharedPreferencesDay = context.getSharedPreferences("NEW_DAY", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesDay.edit();

        if (!sharedPreferencesDay.getBoolean("ferstStart", false)) {
            // Первый запуск: запоминаем исходную статистику

            editor.putBoolean("ferstStart", true);

            // The first baseline equals the counts just loaded, so the first daily panel shows no
            // change. The profile's creative value is corrected to the new score if it differs,
            // and the screen is refreshed.
            editor.putInt("allCards", allCardsCount);
            editor.putInt("userCards", userCardsCount);
            editor.putInt("userCreative", userCreativeCount);
            editor.commit();

            if (ProfileManager.getInt("creative") != userCreativeCount) {

                ProfileManager.putValue("creative", userCreativeCount + "");
                ProfileManager.saveToFile();
                ProfileManager.saveToServer();
                refreshData();
            }
        }

        // Рисуем окно нового дня
        showNewDayScreen();
    }

    /**
     * Loads the cards whose UserID equals the player's id, builds a CardData from the like, view
     * and correct fields of each, and hands the list to computeCardAchievements. On failure
     * nothing more happens and the daily panel keeps its loading text; a permission error is
     * logged.
     */
    private void loadUserCards() { // Загрузка карточек игрока

        firestore
                .collection("NeuroDraw")
                .document("RU")
                .collection("CARDS")
                .whereEqualTo("UserID", ProfileManager.getInt("user_id"))
                .get()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {

                            ArrayList <CardData> arrayList = new ArrayList<CardData>();

                            Iterator iterator = ((com.google.firebase.firestore.QuerySnapshot) task.getResult()).iterator();
                            while (iterator.hasNext()) {

                                com.google.firebase.firestore.DocumentSnapshot saveDoc = (QueryDocumentSnapshot) iterator.next();

                                CardData card = new CardData();
                                card.title = saveDoc.getId();
                                card.width = saveDoc.getLong("CardLike").intValue();
                                card.height = saveDoc.getLong("CardView").intValue();
                                card.likes = saveDoc.getLong("CardCorrect").intValue();

                                // Only cards that have been viewed count towards the player's card
                                // total.
                                if (card.height>0)
                                    userCardsCount++;

                                arrayList.add(card);
                            }

                            computeCardAchievements(arrayList);
                        }

                        else {
                            if (task.getException().toString().contains("PERMISSION_DENIED"))
                                Log.d("t24", "Нет разрешения FireBase!");
                        }
                    }
                });

    }

    /**
     * First step of the statistics chain: reads CARDS_COUNTER from the NeuroDraw/RU document into
     * allCardsCount, then loads the player's cards. If the read fails or the document is missing,
     * the chain stops here and the daily panel stays on its loading text.
     */
    private void loadCardsCounter() {

        // Общее число карточек в базе
        firestore
                .collection("NeuroDraw").document("RU").get()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {

                        if (task.isSuccessful()) {

                            com.google.firebase.firestore.DocumentSnapshot document = (com.google.firebase.firestore.DocumentSnapshot) task.getResult();
                            if (document.exists()) {
                                allCardsCount = document.getLong("CARDS_COUNTER").intValue();
                                loadUserCards();
                            }
                        }

                        else {
                            Log.d("t24", "Error getting documents: ", task.getException());
                        }
                    }
                });

    }


    /**
     * ProfileManager callback. loadFromServer refreshes the screen; serverDateInt decides whether
     * a new day has begun; minVersion arrives with the server settings and starts the menu's entry
     * animations; isStopAll, isStopCreate and permissionDenied update the gate flags read in
     * animateButtonPress.
     */
    @Override
    public void onStatus(String category, String data) {

        if (category.equals("loadFromServer")) refreshData();

        if (category.equals("serverDateInt")) {

            ProfileManager.loadFromFile();

            // No stored date yet (0), or a server value not past the stored one, means the same
            // day. The day still counts as new when markNewDay(false) reports an earlier mark the
            // player has not opened. Example: stored 20 and server 21 start a new day and store
            // the mark; stored 21 and server 21 only check the mark.
            if (ProfileManager.getInt("date_now") == 0 || ProfileManager.getInt("date_now") >= Integer.parseInt(data)) {
                if (markNewDay(false)) {
                    Log.d("t24", "Это не новый день, но игрок его не отметил!");
                    isNewDay = true;
                } else Log.d("t24", "Это не новый день");
            }

            else {
                Log.d("t24", "Это новый день!");

                isNewDay = true;
                markNewDay(true);
            }

            // Сохраняем текущую дату сервера в профиль
            ProfileManager.putValue("date_now", data);
            ProfileManager.saveToFile();
        }

        if (category.equals("minVersion")) {

            minVersion = Integer.parseInt(data);
            // The settings arrived, so the server no longer refuses (a retry has succeeded).
            isPermissionDenied = false;

            // A minVersion above 161 sets isVersionDeprecated and shows the update popup.
            // Otherwise, a launch with the isIB30 extra opens the avatar offer once.
            if (161 < minVersion) {
                isVersionDeprecated = true;
                showPopup("isVersionDeprecated");
            }

            else {
                if (fromIb30Intent) {
                    showPopup("new_ava");
                    fromIb30Intent = false;
                }
            }

            // Сервер ответил - окно "нет связи с сервером" больше не нужно
            if (popupText!=null && popupText.getText().toString().equals(getString(R.string.whiteServer))) {
                hidePopup();
            }

            // The entry sequence runs from here, so the icons, the day, info and settings buttons
            // and the glow appear only once the server has answered. The profile load requested
            // last comes back as loadFromServer.
            pulseColorFilters();

            showSettingsButton();
            showInfoButton();
            // showDayButton reads isNewDay when its slide ends about 3 s later, so a serverDateInt
            // answer that arrives before then still lights the day button.
            showDayButton();
            startGlowAnimation();

            ProfileManager.loadProfileFromServer(true);
        }

        if (category.equals("isStopAll")) {
            isStopAll = Boolean.parseBoolean(data);
        }

        if (category.equals("isStopCreate")) {
            isStopCreate = Boolean.parseBoolean(data);
        }

        // The flag is set either way. The popup is shown only for the retry started by the repair
        // button, and the pending mark is then cleared.
        if (category.equals("permissionDenied")) {
            isPermissionDenied = true;
            if (pendingPermissionPopup) showPopup("permissionDenied");
            pendingPermissionPopup = false;
        }
    }


    /**
     * Slides the day button up from below the screen, starting after 1 s and lasting 2 s, so it
     * sits just above the navigation bar. On a new day it then shows the next day number,
     * brightens to full alpha, and fades the glow to 0.2 before starting its endless alpha pulse.
     */
    void showDayButton() {

        dayFrame.setAlpha(0.3f);

        dayFrame.animate()
                .translationY(screenHeight - getNavigationBarHeight() - screenWidth/8)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (isNewDay) {

                            dayText.setText((ProfileManager.getInt("day_ingame") + 1) + "");

                            dayFrame.animate()
                                    .alpha(1f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                        }
                                    })
                                    .setStartDelay(0)
                                    .setDuration(1000);

                            glowImage.setVisibility(View.VISIBLE);

                            glowImage.animate()
                                    .alpha(0.2f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            alphaAnimator.start();
                                        }
                                    })
                                    .setStartDelay(0)
                                    .setDuration(1000);
                        }

                    }})
                .setDuration(2000);
    }


    /**
     * Same slide as the day button for the info icon, starting 200 ms later.
     */
    void showInfoButton() {

        infoIcon.setAlpha(0.3f);
        infoIcon.animate()
                .translationY(screenHeight - getNavigationBarHeight() - screenWidth/8)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(1200)
                .setDuration(2000);
    }


    /**
     * Last of the staggered bottom buttons, starting 1400 ms after the call.
     */
    void showSettingsButton() {

        settingsIcon.setAlpha(0.3f);
        settingsIcon.animate()
                .translationY(screenHeight - getNavigationBarHeight() - screenWidth/8)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(1400)
                .setDuration(2000);
    }


    /**
     * Plays the opening layout: the splash fades, the centre frame settles, the three small frames
     * spread around its lower half one after another, and the counters drop in. With 1080 × 1920
     * (centre 648, sides 270, bottom 360): centre at (216, 316), left at (68, 910), bottom at
     * (360, 1036), right at (742, 910). After 1.1 s the progress bar animates to creativeValue,
     * and the faded name field, start button and id become invisible.
     */
    void collapseMenu() {

        if (isAnimating) return;

        isAnimating = true;
        // overlayShown is cleared at once; the overlay view itself is hidden by the callers k_back
        // and onKeyDown.
        overlayShown = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Sound.playSound(Sound.sfxTick);
            }
        }, 200);

        splashImage.animate()
                .alpha(0f)
                .setDuration(2000);

        centerFrame.animate()
                .translationX(screenWidth / 2 - centerSize / 2)
                .translationY(screenHeight / 3 - centerSize / 2)
                .alpha(1f)
                .setInterpolator(new DecelerateInterpolator())
                .setStartDelay(100)
                .setDuration(1000);

        leftFrame.animate()
                .translationX(screenWidth / 2 - leftFrameSize * 7/ 4)
                .translationY(screenHeight / 3 + leftFrameSize)
                .alpha(1f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(500)
                .setDuration(1000);

        bottomFrame.animate()
                .translationX(screenWidth / 2 - bottomFrameSize / 2)
                .translationY(screenHeight / 3 + bottomFrameSize * 11 / 10)
                .alpha(1f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(700)
                .setDuration(1000);

        rightFrame.animate()
                .translationX(screenWidth / 2 + rightFrameSize* 3 / 4)
                .translationY(screenHeight / 3 + rightFrameSize)
                .alpha(1f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(900)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }
                })
                .setDuration(1000);


        // The counters use screenHeight × 0.33 rather than the integer third used for the frames,
        // and the money panel sits a quarter of centerSize higher than the other two.
        creativePanel.animate().translationY(screenHeight * 0.33f - centerSize * 0.5f).alpha(1f).setInterpolator(new OvershootInterpolator()).setStartDelay(1100).setDuration(1000);
        moneyPanel.animate().translationY(screenHeight * 0.33f - centerSize * 0.75f).alpha(1f).setInterpolator(new OvershootInterpolator()).setStartDelay(1300).setDuration(1000);
        lifePanel.animate().translationY(screenHeight * 0.33f - centerSize * 0.5f).alpha(1f).setInterpolator(new OvershootInterpolator()).setStartDelay(1500).setDuration(1000);

        nameInput.animate().alpha(0f).setStartDelay(200).setDuration(200);
        startButton.animate().alpha(0f).setStartDelay(100).setDuration(200);
        idText.animate().alpha(0f).setStartDelay(0).setDuration(200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                progressBar.setProgressWithAnimation(creativeValue);

                nameInput.setVisibility(View.INVISIBLE);
                idText.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
            }
        }, 1100);
    }

    /**
     * Pulls the three small frames together under the centre frame, centred horizontally, and
     * fades in the name field, start button and id text, with the overlay shown behind them. The
     * positions come from centerFrame.getY(), so they follow wherever the centre frame currently
     * is.
     */
    void expandMenu() {

        if (isAnimating) return;
        isAnimating = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Sound.playSound(Sound.sfxSwipe);
            }
        }, 200);

        overlayShown = true;
        overlayPanel.setVisibility(View.VISIBLE);

        nameInput.setVisibility(View.VISIBLE);
        idText.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);

        leftFrame.animate()
                .translationX(screenWidth / 2 - leftFrameSize / 2)
                .translationY(centerFrame.getY() + leftFrameSize)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(0)
                .setDuration(500);

        bottomFrame.animate()
                .translationX(screenWidth / 2 - bottomFrameSize / 2)
                .translationY(centerFrame.getY() + bottomFrameSize * 0.5f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(0)
                .setDuration(500);

        rightFrame.animate()
                .translationX(screenWidth / 2 - rightFrameSize / 2)
                .translationY(centerFrame.getY() + rightFrameSize)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }
                })
                .setDuration(500);

        nameInput.animate().alpha(1f).setStartDelay(200).setDuration(200);
        startButton.animate().alpha(1f).setStartDelay(300).setDuration(200);
        idText.animate().alpha(1f).setStartDelay(400).setDuration(200);
    }

    /**
     * Reads the platform's navigation_bar_height dimension, a configured size rather than a
     * measurement of the window; a result that is not positive becomes 0.
     */
    int getNavigationBarHeight() {

        // Высота нижнего системного бара
        Resources resources = context.getResources();
        int navigationBarHeight = resources.getDimensionPixelSize(
                resources.getIdentifier("navigation_bar_height", "dimen", "android"));

        if (navigationBarHeight > 0) {
            return navigationBarHeight;
        }

        return 0;
    }


    /**
     * Checks the like and dislike counts in the STATISTICS preferences. Once their sum passes 100,
     * the counters are reset, and blocklike is set to 1 for more than 40 dislikes and to 0
     * otherwise; fewer than 5 dislikes show advice1, more than 40 show advice2. It returns true
     * only when an advice popup was shown, which stops the game press. Example: 98 likes and 3
     * dislikes give advice1; 90 and 11 reset quietly.
     */
    boolean processLikeStatistics(){

        SharedPreferences sharedPreferences = context.getSharedPreferences("STATISTICS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int like = sharedPreferences.getInt("like", 0);
        int dislike = sharedPreferences.getInt("dislike", 0);

        boolean adviceShown = false;

        // После 100 оценок показываем совет и сбрасываем счётчики
        if (like + dislike > 100) {

            if (dislike < 5) {
                showPopup("advice1");
                adviceShown = true;
            }

            if(dislike > 40) {
                showPopup("advice2");
                // Блокируем оценки
                editor.putInt("blocklike", 1);
                adviceShown = true;
            }

            else {
                editor.putInt("blocklike", 0);
            }

            editor.putInt("like", 0);
            editor.putInt("dislike", 0);
            editor.commit();
        }

        return adviceShown;
    }


    /**
     * Slides the popup below the screen over 500 ms, and only then hides it and the overlay;
     * callers that chain another action wait at least that long.
     */
    void hidePopup() {

        popupPanel.setTag("0");
        if (popupPanel == null) return;

        Sound.playSound(Sound.sfxCountdown);
        popupPanel.animate()
                .translationY(screenHeight)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        popupPanel.setVisibility(View.INVISIBLE);
                        overlayPanel.setVisibility(View.INVISIBLE);
                    }
                })
                .setDuration(500);
    }

    /**
     * Same slide-out for the settings panel; its 500 ms duration is what the menu handlers' 500 ms
     * delays wait for.
     */
    void hideSettingsMenu() {

        settingsPanel.setTag("0");
        Sound.playSound(Sound.sfxCountdown);
        settingsPanel.animate()
                .translationY(screenHeight)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        settingsPanel.setVisibility(View.INVISIBLE);
                        overlayPanel.setVisibility(View.INVISIBLE);
                    }
                })
                .setDuration(500);
    }

    /**
     * Slides the daily panel back down to its start height while fading it out, then reloads the
     * profile so the day counter advanced by showNewDayScreen is shown.
     */
    void hideNewDayScreen() {

        dayPanel.setTag("0");

        Sound.playSound(Sound.sfxCountdown);

        dayPanel.animate()
                .translationY( (int) (screenWidth * 0.6f))
                .alpha(0f)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dayPanel.setVisibility(View.INVISIBLE);
                        overlayPanel.setVisibility(View.INVISIBLE);
                    }
                })
                .setDuration(500);

        // Обновить данные после новой сессии
        refreshData();
    }



    /**
     * With true, it stores the isNewDay mark and returns true; with false, it only reports the
     * stored mark, which showNewDayScreen clears after granting the day's reward. onStatus uses
     * the false form to keep an unopened day pending across launches.
     */
    boolean markNewDay(boolean isNewDay) {

        // Отмечает новый день или возвращает, отмечен ли он и ещё не обработан
        SharedPreferences sharedPreferencesDay = context.getSharedPreferences("NEW_DAY", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesDay.edit();

        if (isNewDay) {
            editor.putBoolean("isNewDay", true);
            editor.commit();
            return true;
        }

        else {
            return sharedPreferencesDay.getBoolean("isNewDay", false);
        }
    }
}
