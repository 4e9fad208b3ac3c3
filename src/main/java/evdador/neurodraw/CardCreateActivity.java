/*
 * Runs the screen where a user names a new card or avatar and then watches it being made by a
 * chain of remote calls. For a card, a text description is requested, then name and description
 * are translated between Russian and English, then an image generation job is started and polled,
 * and the finished image is tagged, downloaded and shown; an avatar skips the description and
 * tagging. Each network callback returns to the main thread with runOnUiThread and starts the next
 * request, while shared fields carry the name, description, translation, job id, image URL, tags
 * and error flags between steps. Every failure leads to one retry/refund panel, and the main
 * button's text doubles as the state that the click handler branches on. Saving a card first
 * reserves a number through a Firestore transaction on a shared counter, then writes the card
 * document and returns the image URL and number to the caller.
 */
package evdador.neurodraw;

import evdador.neurodraw.classes.Sound;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.neurodraw.ImageBitmaps;
import app.neurodraw.PromptConfig;
import app.neurodraw.ProfileManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Создание карты пользователя
 */
public class CardCreateActivity extends Activity{

    /**
     * Named Firestore database used both for the card counter transaction and for the card
     * documents, which live under the NeuroDraw/RU document.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance("evdador-neurodraw");

    /**
     * Root layout size in pixels, read in layoutViews after the first layout pass and zero before
     * it; every off-screen parking and slide-in position is computed from these two values.
     */
    int screenWidth, screenHeight;

    Context context;
    ImageView sendImage;
    FrameLayout bottomPanel;
    FrameLayout actionPanel;
    FrameLayout cardFrame;
    ImageView cardImage;
    EditText nameInput;
    /**
     * Its text is the state of the flow: animatePress compares it with the repeat, back and save
     * strings to pick an action, and its tag marks a save already in progress.
     */
    Button mainButton;
    /**
     * Secondary action; what it does is decided from the text currently shown in actionText, not
     * from a flag.
     */
    LinearLayout cancelLayout;

    /**
     * Four stacked rows that slide into place one below another; each row's target Y is the status
     * bar height plus the heights and bottom paddings of all rows above it.
     */
    LinearLayout rowIntro;
    LinearLayout rowName;
    LinearLayout rowDescription;
    LinearLayout rowStatus;

    ImageView iconLeft;
    ImageView avatarView;
    ImageView iconMiddle;
    ImageView iconRight;

    TextView hintText;
    TextView nameText;
    TextView descriptionText;
    TextView statusText;
    /**
     * Kept so that a new status animation can cancel the previous timer before starting; two live
     * timers would step the same text.
     */
    CountDownTimer statusTimer;

    TextView titleText;
    TextView actionText;
    ProgressBar progressBar;


    /**
     * Starts as the Russian prompt and is switched to the English one in onCreate when the profile
     * language is "en"; it is sent as the system message of the description request.
     */
    String systemPrompt = PromptConfig.promptRu;
    String negativePrompt = PromptConfig.negativePrompt;
    /**
     * Read once when the activity is constructed; the code only compares it with "en" and "ru", so
     * any other value takes the Russian input pattern and prompt but the non-Russian branches of
     * translation, prompt building and naming.
     */
    String userLang = ProfileManager.getString("user_lang");

    /**
     * Results carried between steps: the typed name, the generated description (the typed text
     * itself for avatars), the translation, the image job id and the finished image URL;
     * layoutViews sets all of them back to null.
     */
    String artName, artDescription, translatedName, generationId, imageUrl;
    /* Номер сохранённой карты, возвращается вместе с результатом */
    String savedCardNumber;
    /**
     * Uncropped downloaded or fallback bitmap stored by showBitmap; the ImageView gets the
     * circular or square copy.
     */
    Bitmap cardBitmap = null;
    /**
     * Number of status polls for the current job; callers reset it to 0 before each regeneration
     * so the 20-poll limit applies per job.
     */
    int pollCount = 0;
    /**
     * One handler for every poll callback, so requestImageGeneration can drop a pending poll of an
     * earlier job with removeCallbacksAndMessages(null).
     */
    Handler pollHandler = new Handler();
    /**
     * Recomputed by the TextWatcher on every edit and false at start, so pressing send before
     * typing only shakes the input.
     */
    boolean inputValid = false;
    /**
     * Counts failed attempts across all services for this screen and is only ever incremented;
     * below 3 the panel offers a repeat, from 3 on it offers a refund.
     */
    int failCount = 0;
    /**
     * Avatar mode only: number of results shown so far, which picks the title and cancel text and
     * hides cancel after the third result.
     */
    int stepCount = 0;
    /**
     * Set when the description or translation step failed; later UI callbacks of those requests
     * return early while it is true, and typeText stops on it.
     */
    boolean hasError = false;
    /**
     * Set when starting or polling the image job failed; the repeat button then restarts only the
     * image job.
     */
    boolean generationFailed = false;
    /**
     * Set when tagging failed or gave no usable tags; the repeat button then retries only the tag
     * request with the existing image URL.
     */
    boolean tagsFailed = false;
    /**
     * True for a card, false for an avatar; decided once in onCreate from the launching intent.
     */
    boolean cardMode = true;
    /**
     * Debounce flag taken by animatePress and released 1 s later; taps inside that second are
     * dropped.
     */
    boolean clickLocked = false;
    /**
     * Tag names that passed the confidence filter; created empty in layoutViews and stored as-is
     * in the card document.
     */
    ArrayList tagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createcard);
        context = this;

        /* Режим аватара или карты */
        if (getIntent().getStringExtra("key")!=null){
            // Only the exact extra value "ava" selects avatar mode; a missing or different value
            // keeps card mode.
            if (getIntent().getStringExtra("key").equals("ava")) cardMode = false;
        }


        /* Ссылки */

        sendImage = findViewById(R.id.send_image);
        bottomPanel = findViewById(R.id.create_bottom);
        actionPanel = findViewById(R.id.card_actions);
        cardFrame = findViewById(R.id.c_card_frame);
        cardImage = findViewById(R.id.card_image);
        nameInput = findViewById(R.id.create_input);
        mainButton = findViewById(R.id.action_main);

        cancelLayout = findViewById(R.id.action_cancel);
        actionText = findViewById(R.id.action_text);

        rowIntro = findViewById(R.id.create_intro);
        rowName = findViewById(R.id.create_artname);
        rowDescription = findViewById(R.id.create_artdescription);
        rowStatus = findViewById(R.id.create_artstatus);

        iconLeft = findViewById(R.id.intro_icon_left);
        avatarView = findViewById(R.id.intro_icon_mid);
        iconMiddle = findViewById(R.id.intro_icon_mid2);
        iconRight = findViewById(R.id.intro_icon_right);

        hintText = findViewById(R.id.intro_hint);
        nameText = findViewById(R.id.name_text);
        descriptionText = findViewById(R.id.description_text);
        statusText = findViewById(R.id.status_text);
        titleText = findViewById(R.id.card_title);
        progressBar = findViewById(R.id.card_progress);

        Typeface font = ResourcesCompat.getFont(context, R.font.font_raleway_bold);
        titleText.setTypeface(font);
        // Shows the user's current avatar in the intro row; loadAvatarBitmap always returns some
        // picture, falling back to a bundled one.
        avatarView.setImageBitmap(loadAvatarBitmap());

        /* Дизайн строки названия (в зависимости от цветовой темы) */
        if (ProfileManager.colorMode == 1){
            // colorMode 1 selects the tr0 background with dark text; every other value gets the
            // other background with light text.
            rowName.setBackgroundResource(R.drawable.back_input_final_tr0);
            nameText.setTextColor(getResources().getColor(R.color.textColorDark));
        }
        else{
            rowName.setBackgroundResource(R.drawable.back_input_final_tr);
            nameText.setTextColor(getResources().getColor(R.color.textColorLight));
        }

        if (userLang.equals("en")) systemPrompt = PromptConfig.promptEn;

        //  ============   РАЗМЕРЫ И ПОЗИЦИИ ОБЪЕКТОВ    =============
        rowIntro.post(new Runnable() {
            @Override
            public void run() {
                // Sizes come from getWidth/getHeight, which are zero before the first layout pass,
                // so layoutViews runs from a posted runnable; the intro row then appears after
                // another second.
                layoutViews();
                /* 1 секунда задержки перед началом анимации */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showIntroStep();
                    }
                }, 1000);
            }
        });



        /* При открытии клавиатуры поднимаем нижнюю панель */
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            // The bottom panel is placed at screen height minus its own height minus either the
            // keyboard inset (open) or the navigation bar height (closed), so it sits just above
            // whichever is showing.
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                /* ОТКРЫТИЕ КЛАВИАТУРЫ */
                if (isOpen) slideBottomPanel(screenHeight - bottomPanel.getHeight() - getBottomInset());
                /* ЗАКРЫТИЕ КЛАВИАТУРЫ */
                else slideBottomPanel(screenHeight - bottomPanel.getHeight() - getNavigationBarHeight());
            }
        });


        /* Слушатель ввода названий (карт или аватаров) */
        nameInput.addTextChangedListener(new TextWatcher() {

            // Validation only recolors the text and never blocks typing; the send action later
            // reads inputValid. Example for a Russian profile: "Кот 2!" passes, "Cat" fails the
            // pattern, and a 31-character card name fails the length limit even with allowed
            // characters.
            public void afterTextChanged(Editable s) {
                inputValid = true;
                /* Правила ввода в зависимости от языка */
                String patternEN = "[a-zA-Z0-9' !?,-]*";
                String patternRU = "[а-яА-Я0-9ё !?,-]*";

                /* Если английский язык */
                if (userLang.equals("en")) {
                    /* ТОЛЬКО англ. символы */
                    patternRU = patternEN;
                }
                /* Ограничение символов в названии карты */
                if (cardMode) {
                    // Limits are 30 characters for a card name and 60 for an avatar prompt.
                    if (nameInput.getText().length() > 30) {
                        inputValid = false;
                    }
                }
                /* Или аватара */
                else {
                    if (nameInput.getText().length() > 60) {
                        inputValid = false;
                    }
                }
                /* Не вводить запрещённые символы */
                if (!nameInput.getText().toString().matches(patternRU)) {
                    // matches() tests the whole string, so a single disallowed character anywhere
                    // makes the input invalid.
                    inputValid = false;
                }
                /* Пустые не вводить */
                if (nameInput.getText().toString().equals("")) {
                    inputValid = false;
                }
                /* Визуализация ошибки */
                if (inputValid) {
                    nameInput.setTextColor(getResources().getColor(R.color.textColor));
                } else {
                    nameInput.setTextColor(getResources().getColor(R.color.textAttention));
                }
            }
            public void beforeTextChanged(CharSequence s, int start,    int count, int after) {    }
            public void onTextChanged(CharSequence s, int start, int before,    int count) {    }

        });
    }   //ON CREATE




    //  ************************    МЕТОДЫ     ****************************************************************************************************

    /** Кнопка отмены */
    public void k_cancel(View view){
        // The layout's click handlers only run the press animation; animatePress decides the
        // action from which view was passed in.
        animatePress(cancelLayout);
    }

    /** Кнопки внизу */
    public void k_save(View view){
        animatePress(mainButton);
    }
    /* Отправка названия */
    public void k_send(View view){
        animatePress(sendImage);
    }

    /* Анимация нажатия на конопку */
    void animatePress(final View target) {

        /* Анти-дребезг */
        if (clickLocked==true) return;
        // The lock is taken before any action, so a second tap during the next second returns
        // early with no sound and no action.
        clickLocked = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);

        /* КЛИК УСПЕХ */
        Sound.playSound(Sound.sfxTap);

        /* Выполнить главное действие (кнопка внизу) */
        if (target == mainButton){
            /* Повтор неудачной попытки */
            if (mainButton.getText().equals(getString(R.string.card_repeat))){

                /* Повтор генерации изображения */
                if (generationFailed) {
                    /* Скрываем описание */
                    hideStepViews();
                    /* Снова генерируем ID запроса */
                    statusText.setText("");
                    // Earlier rows have just been hidden, so the status row starts right under the
                    // status bar; the emptied text makes showStatusStep restart its connecting
                    // animation.
                    showStatusStep(true);
                    // Resetting pollCount and imageUrl gives the new job a fresh 20-poll budget
                    // and keeps the poll loop from stopping on the previous URL.
                    pollCount = 0;
                    imageUrl = null;

                    try {
                        requestImageGeneration();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if (tagsFailed) {
                    /* Скрываем описание */
                    hideStepViews();
                    /* Снова запрашиваем тэги */
                    statusText.setText("");
                    showStatusStep(true);
                    try {
                        // Reuses the imageUrl of the finished generation; only the tag request is
                        // sent again.
                        requestTags();
                    } catch (IOException e) {
                    e.printStackTrace();
                    }
                }
                else {
                    // Description or translation failed: after 1 s the flow returns to the intro
                    // so a name can be typed again, and showIntroStep's call to layoutViews clears
                    // every earlier result.
                    hasError = false;

                    /* Переключаем на шаг назад */
                    hideStepViews();

                    Handler handlerStepBack = new Handler();
                    Runnable rStepBack = new Runnable() {
                        @Override
                        public void run() {
                            showIntroStep();
                        }
                    };
                    handlerStepBack.postDelayed(rStepBack, 1000);

                }
            }
            /* КЛИК ВОЗВРАТ */
            else if (mainButton.getText().equals(getString(R.string.card_back))){
            /* Возврат средств на баланс пользователя */
                hideStepViews();
                // Back after three failures refunds the full price of the current mode, saves the
                // profile locally and remotely, reports "error" to the caller, and finishes 1 s
                // later once the rows have slid away.
                int price = cardMode ? PromptConfig.cardPrice : PromptConfig.avatarPrice;
                ProfileManager.addMoney(price);
                ProfileManager.saveToFile(); ProfileManager.saveToServer();

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "error");
                setResult(RESULT_OK, returnIntent);

                /* Завершение активити */
                Handler handlerStepBack = new Handler();
                Runnable rStepBack = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                handlerStepBack.postDelayed(rStepBack, 1000);

            }
            /* Если нажали на кнопку сохранения (только после завершения генерации)*/
            else if (mainButton.getTag() == null) {
                // A null tag means no save is running; the tag is set before the asynchronous save
                // and cleared only by the save failure handlers, so taps after the 1 s debounce
                // still cannot start a second save.
                progressBar.setVisibility(View.VISIBLE);
                mainButton.setTag(1);  //Установка тега, что кнопка нажата

                if (cardMode) reserveCardNumber();  // Если создание КАРТЫ - метод создаёт новый счётчик и сохраняет новую карту
                else {
                    saveAvatarAndFinish();  // Если создание АВАТАРА - сохраняем и заканчиваем
                }
            }
        }

        /* Отмена */
        if (target==cancelLayout){
            // In avatar mode showResultCard puts one of these two texts into actionText after the
            // first and second result, so this branch redraws the avatar from the same translation
            // instead of refunding.
            if (actionText.getText().toString().contains(getString(R.string.card_task_cancel1))||
                    actionText.getText().toString().contains(getString(R.string.card_task_cancel2))){
            /* Повторная генерация изображения */
                hideStepViews();

                // Same reset as the repeat path, plus the title is cleared and the current picture
                // is shrunk and dimmed while waiting; showResultCard restores its opacity and
                // scale.
                titleText.setText("");
                statusText.setText("");
                showStatusStep(true);
                pollCount = 0;
                imageUrl = null;

                try {
                    requestImageGeneration();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                /* Анимация ожидания */
                cardImage.animate().scaleX(0.7f).scaleY(0.7f).alpha(0.5f).setDuration(1000);

            }
            else if (actionText.getText().toString().contains(getString(R.string.card_cancel_half).substring(0,10))){
                /* Возврат средств на баланс пользователя */
                int price = PromptConfig.cardPrice;
                // Matched on the first ten characters of the card_cancel_half template, because
                // the shown text has its XXX replaced by the price. Half the card price is
                // refunded; the double division is cast back to int, so an odd price rounds down,
                // e.g. 25 gives 12, the same amount showResultCard displays.
                double doublePrice = Double.valueOf(price);
                int halfPrice = (int)(doublePrice/2);
                ProfileManager.addMoney(halfPrice);
                ProfileManager.saveToFile(); ProfileManager.saveToServer();

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "cancel");
                setResult(RESULT_OK, returnIntent);

               /* Завершение активити */
                hideStepViews();
                Handler handlerStepBack = new Handler();
                Runnable rStepBack = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                handlerStepBack.postDelayed(rStepBack, 1000);
            }
            else {  //ОТМЕНА В ПРОЧИХ СЛУЧАЯХ
            /* Возврат средств на баланс пользователя */
                int price = cardMode ? PromptConfig.cardPrice : PromptConfig.avatarPrice;
                // Any other cancel text, for example the failure texts set in showAttemptState,
                // refunds the full price and reports "error", just like the back button.
                ProfileManager.addMoney(price);
                ProfileManager.saveToFile(); ProfileManager.saveToServer();

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "error");
                setResult(RESULT_OK, returnIntent);

                /* Завершение активити */
                hideStepViews();
                Handler handlerStepBack = new Handler();
                Runnable rStepBack = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                handlerStepBack.postDelayed(rStepBack, 1000);
            }
        }

        /* Панель действий уезжает сразу: ответ сервиса, пришедший во время анимации касания, снова её покажет */
        if (target==mainButton || target==cancelLayout){
            Sound.playSound(Sound.sfxSwipe);
            actionPanel.animate().
                    translationY(screenHeight).
                    alpha(0.0f).
                    setInterpolator(new OvershootInterpolator()).
                    setStartDelay(0).
                    setDuration(500);
        }

        /* Анимация касания */
        ObjectAnimator animX = ObjectAnimator.ofFloat(target, "ScaleX", .9f);
        // The target shrinks to 90% and back (one reversed repeat of 200 ms); only the X animator
        // has the listener, so the send action runs once, after the press bounce ends.
        animX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                /* Переход на следующий шаг */
                if (target==sendImage){

                    /* Ввод имени для карты разрешён */
                    if (inputValid){
                        // Only a valid name moves the flow on; showNameStep reads the input text
                        // itself 1 s later, so that is the text that gets used.
                        UIUtil.hideKeyboard(CardCreateActivity.this);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                slideBottomPanel(screenHeight);
                            }
                        }, 100);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNameStep();
                            }
                        }, 1000);
                    }
                    else{
                        Sound.playSound(Sound.sfxError);
                        /* Анимация "запрет" */
                        TranslateAnimation shake = new TranslateAnimation(-10, 10, 0, 0);
                        // Invalid input: a horizontal ±10 px shake of 20 ms, repeated 5 times in
                        // alternating direction.
                        shake.setDuration(20);
                        shake.setRepeatMode(TranslateAnimation.REVERSE);
                        shake.setRepeatCount(5);
                        nameInput.startAnimation(shake);

                    }
                }

            }
        });
        animX.setRepeatCount(1);
        animX.setRepeatMode(ObjectAnimator.REVERSE);
        animX.setDuration(200).start();
        ObjectAnimator animY = ObjectAnimator.ofFloat(target, "ScaleY", .9f);
        animY.setRepeatCount(1);
        animY.setRepeatMode(ObjectAnimator.REVERSE);
        animY.setDuration(200).start();
    }



    /* СОЗДАНИЕ КАРТЫ ИЛИ АВАТАРА */

    /* Выезд нижней панели внизу */
    void slideBottomPanel (int toY){
        // Animates to an absolute Y translation: screenHeight pushes the panel fully below the
        // root, smaller values lift it into view.
        Sound.playSound(Sound.sfxSwipe);
        bottomPanel.animate().
                translationY(toY).
                alpha(1.0f).
                setInterpolator(new OvershootInterpolator()).
                setDuration(500);
    }

    /* Показать окно ввода типа искусства */
    void showIntroStep (){
        /* Дребезжит телевизор */
        Sound.playSound(Sound.soundBlip);
        /* показать интро-меню */
        layoutViews();

        // layoutViews above left the row transparent and 200 px below its spot; this fades it in
        // while moving it up under the status bar. Because layoutViews also clears names, job id,
        // URL and tags, this method is the restart point after a description or translation
        // failure.
        rowIntro.setVisibility(View.VISIBLE);
        rowIntro.animate().translationY(getStatusBarHeight()).alpha(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(1000);

        /* Обновление подсказки */
        if (cardMode) {
            hintText.setText(getString(R.string.hint_card_intro));
            // The hint depends on failures so far: for cards, counts 1 and 2 have their own texts
            // and from 3 on the base hint is shown; for avatars any failure gives the single fail
            // hint.
            if (failCount == 1) hintText.setText(getString(R.string.hint_card_intro_fail1));
            if (failCount == 2) hintText.setText(getString(R.string.hint_card_intro_fail2));
        }
        else {
            if (ProfileManager.colorMode == 1) hintText.setText(getString(R.string.hint_avatar_intro_light));
            else hintText.setText(getString(R.string.hint_avatar_intro_dark));
            if (failCount > 0) hintText.setText(getString(R.string.hint_avatar_intro_fail));
        }


        /* 1 секунда задержки перед открытием нижней панели */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideBottomPanel(screenHeight - bottomPanel.getHeight() - getNavigationBarHeight());
            }
        }, 1000);

    }

    /**
     * Stores the typed name in artName and shows it in the second row; a card goes on to the
     * description step after 1 s, while an avatar uses the typed text itself as its description
     * and goes straight to translation after 1 s.
     */
    void showNameStep(){
        /* Дребезжит телевизор */
        Sound.playSound(Sound.soundBlip);
        artName = nameInput.getText().toString();

        rowName.setVisibility(View.VISIBLE);
        Log.d("t24", "strArtName = " + artName);
        rowName.animate().translationY(getStatusBarHeight()+rowIntro.getHeight()+rowIntro.getPaddingBottom()).alpha(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(1000);
        nameText.setText(artName);

        if (cardMode) {
            /*ВЫПОЛНЕНИЕ ОПИСАНИЯ (только режим карты) */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDescriptionStep();
                }
            }, 1000);
        }
        else{
            /** Режим аватара - запускаем генерацию */
            artDescription = nameInput.getText().toString();
                /* Запрос перевода */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestTranslation();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

        }
    } //ВВОД ПРОМПТа

    /**
     * Slides in the third row. In card mode it also shows a waiting text and requests the
     * description; in avatar mode it only reveals the row, whose text the caller has already set
     * (a transform phrase or an error).
     */
    void showDescriptionStep(){
        /* Дребезжит телевизор */
        Sound.playSound(Sound.soundBlip);
        rowDescription.setVisibility(View.VISIBLE);
        rowDescription.animate().translationY(getStatusBarHeight()+rowIntro.getHeight()+rowIntro.getPaddingBottom()+rowName.getHeight()+rowName.getPaddingBottom()).alpha(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(1000);

        if (cardMode) {
            /* Текст ожидания описания */
            descriptionText.setText(getString(R.string.card_text_description));
            /* Запрос описания */
            try {
                requestDescription();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /* startUpHigher = показать начиная с самого верха, так как следует за Интро-Меню */
    void showStatusStep(boolean startUpHigher) {
        /* Дребезжит телевизор */
        Sound.playSound(Sound.soundBlip);
        rowStatus.setVisibility(View.VISIBLE);

        // moveHeight places the status row under the three rows above it; startUpHigher uses the
        // status bar height alone instead, for retries where those rows have been slid away.
        int moveHeight = getStatusBarHeight()+rowIntro.getHeight()+rowIntro.getPaddingBottom()+rowName.getHeight()+rowName.getPaddingBottom()+rowDescription.getHeight()+rowDescription.getPaddingBottom();

        int startHeight = moveHeight;
        if (startUpHigher) startHeight = getStatusBarHeight();

        // Starts 200 px lower and transparent on every call, so the slide-in replays even if the
        // row was already showing.
        rowStatus.setTranslationY(startHeight+200);
        rowStatus.setAlpha(0.0f);

        rowStatus.animate().translationY(startHeight).alpha(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(1000);
        // Only an empty status starts a new dot animation; callers clear statusText first when
        // they want it restarted, and a non-empty text such as an error is left as it is.
        if (statusText.getText().equals("")) {
            statusText.setText(getString(R.string.status_connecting));

            /* Анимация текста статуса */
            if (statusTimer !=null){
                statusTimer.cancel();
                statusTimer = null;
            }
            // Every 500 ms, for at most 60 s, steps through the three connecting texts or the
            // three generating texts; any other text, such as an error from showError, makes the
            // timer cancel itself on the next tick. Setting status_generate once the download
            // starts switches the cycle without a new timer.
            statusTimer = new CountDownTimer(60000, 500){
                public void onTick(long millisUntilFinished) {
                    if (statusText.getText().equals(getString(R.string.status_connecting))) statusText.setText(getString(R.string.status_connecting2));
                    else if (statusText.getText().equals(getString(R.string.status_connecting2))) statusText.setText(getString(R.string.status_connecting3));
                    else if (statusText.getText().equals(getString(R.string.status_connecting3))) statusText.setText(getString(R.string.status_connecting));
                    else if (statusText.getText().equals(getString(R.string.status_generate))) statusText.setText(getString(R.string.status_generate2));
                    else if (statusText.getText().equals(getString(R.string.status_generate2))) statusText.setText(getString(R.string.status_generate3));
                    else if (statusText.getText().equals(getString(R.string.status_generate3))) statusText.setText(getString(R.string.status_generate));
                    else cancel();

                }
                public void onFinish() {
                }
            }.start();
        }
    }

    /* Определение размеров экрана и начальных позиций */
    void layoutViews(){

        // The root's size becomes the screen size used by every later translation; the send button
        // and the loading image get one shared set of params, full width and as tall as the send
        // button is wide, anchored to the bottom.
        FrameLayout sMain = findViewById(R.id.create_root);
        screenWidth = sMain.getWidth();
        screenHeight = sMain.getHeight();
        ImageView loadScreen = findViewById(R.id.load_screen);
        /* Полноэкранная загрузка адаптирована под экран */
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sendImage.getWidth());
        bottomParams.gravity=Gravity.BOTTOM;
        sendImage.setLayoutParams(bottomParams);
        loadScreen.setLayoutParams(bottomParams);

        /* Нижняя панель (ввод имени)  */
        bottomPanel.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight/5));
        // The bottom panel is one fifth of the screen tall and parked one full screen height down,
        // out of view until slideBottomPanel lifts it; the action panel is parked the same way.
        bottomPanel.setTranslationY(screenHeight);

        actionPanel.setTranslationY(screenHeight);

       /* Размер и позиция рамки карты */
        cardFrame.setTranslationY(screenHeight/3);
        // The card frame starts a third of the screen down and is as tall as the space left by the
        // status bar, navigation bar and action panel; showResultCard later slides it up under the
        // status bar.
        cardFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (screenHeight-getStatusBarHeight()-getNavigationBarHeight()-actionPanel.getHeight())));

        /* Ограничим размер текста в заголовке (40sp) */
        titleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleText.getHeight()));
        // Uniform auto-sizing between 12 and 40 sp in 2 sp steps needs API 26; older versions get
        // a fixed 20 sp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            titleText.setAutoSizeTextTypeUniformWithConfiguration(12, 40, 2, TypedValue.COMPLEX_UNIT_SP);
        } else {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        /* Интро-Иконки */
        iconLeft.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/6, screenWidth/6));
        // Each intro icon is a square one sixth of the screen width, e.g. 180 px on a root 1080 px
        // wide.
        avatarView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/6, screenWidth/6));
        iconMiddle.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/6, screenWidth/6));
        iconRight.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/6, screenWidth/6));

        /* Возможность сдвигать меню через translationY */
        rowIntro.setAlpha(0.0f); rowName.setAlpha(0.0f); rowDescription.setAlpha(0.0f); rowStatus.setAlpha(0.0f);
        // Each row is made transparent and placed 200 px below its final spot, and the show
        // methods animate it back by those 200 px. Example: with a 60 px status bar and a 150 px
        // intro row with 10 px bottom padding, the name row starts at 420 and lands at 220.
        rowIntro.setTranslationY(getStatusBarHeight()+200);
        rowName.setTranslationY(getStatusBarHeight()+rowIntro.getHeight()+rowIntro.getPaddingBottom()+200);
        rowDescription.setTranslationY(getStatusBarHeight()+rowIntro.getHeight()+rowIntro.getPaddingBottom()+rowName.getHeight()+rowName.getPaddingBottom()+200);
        rowStatus.setTranslationY(getStatusBarHeight()+rowIntro.getHeight()+rowIntro.getPaddingBottom()+rowName.getHeight()+rowName.getPaddingBottom()+rowDescription.getHeight()+rowDescription.getPaddingBottom()+200);


        /* Обнуляем строковые данные и состояние генерации */
        artName = null;
        artDescription = null;
        translatedName = null;
        generationId = null;
        imageUrl = null;
        // A new tag list is created only here, so tags from repeated tag requests are added to the
        // same list until the next restart.
        tagList = new ArrayList();
        pollCount = 0;

        cardImage.setImageResource(R.drawable.default_card);
    }

    /* РАБОТА С СЕРВЕРАМИ YANDEX, LEONARDO и ASTICA */

    /* Универсальный поиск текущего заголовка */
    String getLocalizedName (String lang){
        // Russian profile: the Russian name is the typed one, and the English name is the
        // translated card text up to its first period, since the translation was sent as "name.
        // description" and a typed name has no period; e.g. "Red fox. A fox sleeps in snow" gives
        // "Red fox". Other profiles: the typed name is English and the translation is the Russian
        // name.
        if (userLang.equals("ru")) {
            if (lang.equals("ru")) return artName;   //РУССКИЙ ОБЫЧНЫЙ
            else return translatedName.substring(0, translatedName.indexOf("."));         //Английское название - часть перевода до точки
        }
        else{
            if (lang.equals("ru")) return translatedName;     //АНГЛИЙСКИЙ равен переведенному
            else return artName;    //АНГЛИЙСКИЙ
        }
    }

    /* Отправка запроса на создание картины */
    void requestImageGeneration() throws IOException {

        /* Сброс состояния ошибок и прежней генерации перед запросом */
        generationFailed = false;
        // Clearing generationId and every pending poll first means a poll loop from an earlier job
        // cannot keep running or read a stale id.
        generationId = null;
        /* Ожидающий опрос прежней генерации (при перерисовке) больше не нужен */
        pollHandler.removeCallbacksAndMessages(null);

        /* Генерируем промпт */
        String tempPromt = "";
        if (userLang.equals("ru")){
            // A Russian profile sends the English translation; other profiles send their own name
            // and description joined by ". ". \p{Punct} removes ASCII punctuation before that,
            // e.g. "A fox, in snow!" becomes "A fox in snow".
            tempPromt =  translatedName.replaceAll("\\p{Punct}","");
        }
        else{
            tempPromt = artDescription.replaceAll("\\p{Punct}","");
            tempPromt = artName +". "+ tempPromt ;
        }

        /* Выбираем размеры карты или аватара */
        int width, height;
        // Avatars are requested at 512×512, cards at 640×832.
        if (!cardMode){ width = 512; height = 512; }
        else{ width = 640; height = 832; }

        OkHttpClient http = new OkHttpClient();
        String json = "{\"width\":"+width+",\"height\":"+height+",\"modelId\":\"b7aa9939-abed-4d4e-96c4-140b8c65dd92\",\"prompt\":\"" + tempPromt+  "\",\"negative_prompt\":\"" + negativePrompt + "\",\"num_images\":1}";

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(PromptConfig.imageService + "/api/rest/v1/generations")
                .post(body)
                .addHeader("accept", "application/json")
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer "+PromptConfig.imageServiceKey)
                .build();
        Call call = http.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                /* Перерисовываем кнопку через состояние ошибки и активируем переход назад*/
                generationFailed = true;
                // A transport failure sets generationFailed, so the repeat button restarts only
                // this request, and showError writes code 301 to the status row.
                showError(4, 301);
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String stringGenerationJob="";
                try {
                    // generationId is read from sdGenerationJob in two parses; a parse failure is
                    // swallowed and leaves generationId null, which the UI step below counts as a
                    // failed attempt.
                    stringGenerationJob = new JSONObject(response.body().string()).getString("sdGenerationJob");
                    JSONObject newJSONObject = new JSONObject(stringGenerationJob);
                    generationId = newJSONObject.getString("generationId");
                }
                catch (Exception e) {
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        /* Состояние ошибки */
                        if (generationFailed) return;

                        // A job id starts polling; without one, failCount grows, the third failure
                        // shows a special message, and the retry panel appears.
                        if (generationId!=null){
                            pollGeneration();
                        }
                        else{
                            failCount++;
                            statusText.setText(getString(R.string.error_code_3));
                            if (failCount==3) statusText.setText(getString(R.string.error_code_3_special));
                            hasError = true;
                            showAttemptState();
                        }
                    }
                });
            }

        });
    }

    /**
     * Each call sends one asynchronous status request and schedules a check 3 s later; that check
     * stops once fetchGeneratedImage has set imageUrl, polls again while fewer than 20 polls were
     * made, and after 20 polls (about 60 s) treats the job as failed.
     */
    void pollGeneration (){
        pollCount++;

        try {
            fetchGeneratedImage();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Runnable r = new Runnable() {
            public void run() {
                // The check runs 3 s after the request went out, so any response arriving in that
                // window ends the loop.
                if (imageUrl!=null) return;
                if(pollCount<20){
                    pollGeneration();
                }
                else{
                    // Timeout: the failure is counted, the retry panel shown, and generationFailed
                    // set so the repeat button restarts the job.
                    failCount++;
                    statusText.setText(getString(R.string.error_code_6));
                    showAttemptState();
                    generationFailed = true;
                }
            }
        };
        pollHandler.postDelayed(r, 3000);  //Каждые 3 секунды
    }

    /**
     * Fetches the job by generationId; a transport failure is ignored here because the poll loop
     * will ask again.
     */
    void fetchGeneratedImage() throws IOException {
        OkHttpClient http = new OkHttpClient();
        Request request = new Request.Builder()
                .url(PromptConfig.imageService + "/api/rest/v1/generations/" + generationId)
                .get()
                .addHeader("accept", "application/json")
                .addHeader("authorization", "Bearer "+PromptConfig.imageServiceKey)
                .build();

        Call call = http.newCall(request);
        call.enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String stringData = new JSONObject(response.body().string()).getString("generations_by_pk");
                    String stringImages = new JSONObject(stringData).getString("generated_images");
                    // Dropping the first and last character turns the one-element generated_images
                    // array into a single object; an empty array "[]" becomes "", parsing throws,
                    // the exception is swallowed and imageUrl stays null, so polling continues.
                    stringImages = stringImages.substring(1);
                    stringImages = stringImages.substring(0, stringImages.length() - 1);

                    JSONObject newJSONObject = new JSONObject(stringImages);
                    imageUrl = newJSONObject.getString("url");
                    Log.d("t24", "stringUrlImg = "+imageUrl);
                }
                catch (Exception e) {
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once a URL exists, a card goes on to tagging before the download, while
                        // an avatar is downloaded at once and the status switches to the
                        // generating text.
                        if (imageUrl!=null){

                            /* Далее - запрос ассистента Вижн и скачивание изображения */
                            if (cardMode) {
                                /* Запрос тэгов */
                                try {
                                    requestTags();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            /* РЕЖИМ АВАТАРА */
                            else{
                                /* Скачиваем фото для аватара */
                                new ImageLoadTask(cardImage).execute(imageUrl);
                                statusText.setText(getString(R.string.status_generate));
                            }
                        }
                    }
                });
            }
        });
    }

    /* Отправка запроса на определение тэгов */
    void requestTags() throws IOException {


        /* Сброс состояния ошибок */
        tagsFailed = false;

        // Sends the image URL with the client token to the tagging service and asks only for tags.
        OkHttpClient http = new OkHttpClient();
        String json = "{\n" +
                "  \"tkn\": \""+PromptConfig.clientToken +"\",\n" +
                "  \"modelVersion\": \"2.1_full\",\n" +
                "  \"input\": \"" + imageUrl +"\",\n" +
                "  \"visionParams\": \"tags\"\n" +
                "}";

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(PromptConfig.tagsService + "/describe")
                .post(body)
                .addHeader("accept", "application/json")
                .addHeader("content-type", "application/json")
                .build();
        Call call = http.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                /* Перерисовываем кнопку через состояние ошибки и активируем переход назад */
                Log.d("t24", "call = " + call);
                Log.d("t24", "e = " + e);
                // Transport failure: code 401 goes to the status row, and tagsFailed makes the
                // repeat button retry only this request.
                tagsFailed = true;
                showError(4, 401);
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            /* Получилось взаимодействие с сервисом Astica */
                try {
                    String stringTags ="", strTagName;
                    stringTags = new JSONObject(response.body().string()).getString("tags");

                    JSONArray arrayTags = new JSONArray(stringTags);
                    // Tags below PromptConfig.minTagConfidence are skipped; e.g. with a threshold
                    // of 0.5 a tag at 0.42 is dropped and one at 0.87 kept. A malformed entry ends
                    // the loop, and tags already added are kept.
                    for (int i = 0; i < arrayTags.length(); i++) {
                        strTagName = arrayTags.getJSONObject(i).getString("name");
                        String strTagPercent = arrayTags.getJSONObject(i).getString("confidence");
                        float tagConfidence = Float.parseFloat(strTagPercent);
                        if (tagConfidence<PromptConfig.minTagConfidence){
                            continue;
                        }
                        tagList.add(strTagName);
                    }
                } catch (Exception e) {
                    Log.d("t24", "Ошибка в ответе Asrics!");
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {  /* Состояние ошибки */
                        if (tagsFailed) return;

                        // At least one kept tag lets the download go ahead; an empty list is
                        // reported as code 402 and treated as a tag failure.
                        if (tagList!=null && tagList.size()>0){
                            String stringTags = String.join(", ", tagList);
                            Log.d("t24", "stringTags = " + stringTags);

                            /* Скачиваем фото и загружаем его в картинку */
                            new ImageLoadTask(cardImage).execute(imageUrl);
                            statusText.setText(getString(R.string.status_generate));
                        }
                        /* Тегов нет */
                        else{
                            showError(4, 402);
                            tagsFailed = true;
                        }
                    }
                });
            }

        });
    }

    /* Отправка запроса на генерацию описания */
    void requestDescription() throws IOException {


        /* Сброс состояния ошибок */
        hasError = false;

        // The input text is read again here; showNameStep stored the same text in artName.
        String artNameDescription = nameInput.getText().toString();

        OkHttpClient http = new OkHttpClient();
        // systemPrompt goes in as the system message and the typed name as the user message, with
        // temperature 0.9 and at most 100 tokens.
        String json = "{\n" +
                "  \"modelUri\": \"gpt://FOLDER_ID/yandexgpt-lite\",\n" +
                "  \"completionOptions\": {\n" +
                "    \"stream\": false,\n" +
                "    \"temperature\": 0.9,\n" +
                "    \"maxTokens\": \"100\"\n" +
                "  },\n" +
                "  \"messages\": [\n" +
                "    {\n" +
                "      \"role\": \"system\",\n" +
                "      \"text\": \""+systemPrompt+"\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"role\": \"user\",\n" +
                "      \"text\": \""+artNameDescription+"\"\n" +
                "    }\n" +
                "  ]\n" +
                "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(PromptConfig.descriptionService + "/foundationModels/v1/completion")
                .post(body)
                .addHeader("accept", "application/json")
                .addHeader("content-type", "application/json")
                .addHeader("Authorization", "Api-Key "+ PromptConfig.apiKey)
                .build();
        Call call = http.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                /* Перерисовываем кнопку через состояние ошибки и активируем переход назад*/
                showError(3, 101);
                // Code 101 goes to the description row; hasError makes the response path and
                // typeText stop.
                hasError = true;
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /* Получилось взаимодействие с сервером Яндекс */
                try {
                    String strResult ="", strAlternatives="", strMessage="";
                    JSONObject newJSONObject;
                    // Reads result.alternatives, strips the brackets of the one-element array,
                    // then reads message.text and removes asterisks. Any parse error is only
                    // logged and leaves artDescription unchanged, which is null on a first attempt
                    // because layoutViews cleared it.
                    strResult = new JSONObject(response.body().string()).getString("result");
                    strAlternatives = new JSONObject(strResult).getString("alternatives");
                    strAlternatives = strAlternatives.substring(1);
                    strAlternatives = strAlternatives.substring(0, strAlternatives.length() - 1);

                    strMessage = new JSONObject(strAlternatives).getString("message");
                    newJSONObject = new JSONObject(strMessage);
                    artDescription = newJSONObject.getString("text");
                    Log.d("t24", "strArtDescript = " + artDescription);

                    artDescription = artDescription.replace("*", "");
                } catch (Exception e) {
                    Log.d("t24", "IOException");
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /* Состояние ошибки */
                        if (hasError) return;
                        // A missing text, or one containing any of the listed phrases, counts as a
                        // refused description: failCount grows, the third such failure shows the
                        // second warning, and the retry panel appears.
                        if (artDescription == null
                                || artDescription.contains("смениим тему".replace("ии", "и"))
                                || artDescription.contains("К сожалению")
                                || artDescription.contains("к сожалению")
                        ){
                            failCount++;
                            descriptionText.setText(getString(R.string.error_card_description));
                            /* ВТОРАЯ СТАДИЯ ПРЕДУПРЕЖДЕНИЯ */
                            if (failCount==3){
                                descriptionText.setText(getString(R.string.error_card_description_2));
                            }
                            showAttemptState();
                        }
                        else{
                            /* Печатаем ответ в строку */
                            Random rand = new Random();
                            // One of five transform phrases is picked at random and typed out
                            // before the description, while the translation request starts at the
                            // same time.
                            String[] stringArray = {
                                    getString(R.string.card_text_transform1),
                                    getString(R.string.card_text_transform2),
                                    getString(R.string.card_text_transform3),
                                    getString(R.string.card_text_transform4),
                                    getString(R.string.card_text_transform5)};
                            String strTransformText = stringArray[rand.nextInt(5)];
                            typeText(strTransformText + "\n" + artDescription, descriptionText);
                            /* Запрос перевода */
                            try {
                                requestTranslation();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }

        });
    }

    /* Отправка запроса на перевод */
    void requestTranslation() throws IOException {

        /* Сброс состояния ошибок */
        hasError = false;

        // Russian profile: the cleaned description, prefixed with the name and a period in card
        // mode, is translated to English. Other profiles: only the name is translated to Russian.
        // The answer is read from a one-element translations array.
        OkHttpClient http = new OkHttpClient();
        String json = "";
        if (userLang.equals("ru")){
            /* Переводим описание (и название для карты) */
            String tempPromt = PromptConfig.cleanPrompt(artDescription);
            // Example for a card: with the name "Лис" the text sent is "Лис. " followed by the
            // cleaned description.
            if (cardMode) tempPromt = artName +". "+ tempPromt;
            Log.d("t24", "textForTranslate = " + tempPromt);
            json = "{\"sourceLanguageCode\":\"ru\",\"targetLanguageCode\":\"en\",\"texts\":\"" + tempPromt +"\",\"speller\":\"true\"}";
        }
        else{
            json = "{\"sourceLanguageCode\":\"en\",\"targetLanguageCode\":\"ru\",\"texts\":\"" + artName +"\",\"speller\":\"true\"}";
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

        Request request = new Request.Builder()
                .url(PromptConfig.translateService + "/translate/v2/translate")
                .post(body)
                .addHeader("accept", "application/json")
                .addHeader("content-type", "application/json")
                .addHeader("Authorization", "Api-Key " + PromptConfig.apiKey)
                .build();
        Call call = http.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                /* Перерисовываем кнопку через состояние ошибки и активируем переход назад */
                if (cardMode) showError(4, 201);
                else{
                    // On a transport failure a card reports 201 in the status row; an avatar
                    // reports it in the description row and reveals that row, which has to go
                    // through the main thread because this callback runs on a network thread.
                    showError(3, 201);
                    /* Показываем строку описания (из потока запроса - через главный поток) */
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDescriptionStep();
                        }
                    });
                }
                hasError = true;
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            /* Получилось взаимодействие с сервером Яндекс (перевод) */
                try {
                    String strTranslations ="";
                    JSONObject newJSONObject;

                    strTranslations = new JSONObject(response.body().string()).getString("translations");
                    strTranslations = strTranslations.substring(1);
                    strTranslations = strTranslations.substring(0, strTranslations.length() - 1);

                    newJSONObject = new JSONObject(strTranslations);
                    translatedName = newJSONObject.getString("text");
                } catch (Exception e) {

                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /* Состояние ошибки */
                        if (hasError) return;
                        // A translation lets the flow go on: a card starts image generation at
                        // once, while an avatar first shows a random transform phrase in the
                        // description row and, 1 s later, the status row and the generation
                        // request.
                        if (translatedName!=null){
                            Log.d("t24", "strTranslateResult = " + translatedName);

                            /* Дополнительный текст для тестировщиков */
                            if (cardMode){
                                Log.d("t24", "RU NAME = "+getLocalizedName("ru"));
                                Log.d("t24", "EN NAME = "+getLocalizedName("en"));
                            }
                            // Clearing the status lets the next showStatusStep start its animation
                            // anew.
                            statusText.setText("");
                          /* Генерируем ID для картины */
                            if (cardMode) {
                                try {
                                    requestImageGeneration();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            /** РЕЖИМ АВАТАРА */
                            else {
                                /** АНИМИРУЕМ МЕНЮ И ПОКАЗЫВАЕМ ТЕКСТ СПЕЦИАЛЬНЫЙ!!!!!!*/
                                Random rand = new Random();
                                String[] stringArrayAva = {
                                        getString(R.string.card_text_transform6),
                                        getString(R.string.card_text_transform7),
                                        getString(R.string.card_text_transform8)};
                                descriptionText.setText(stringArrayAva[rand.nextInt(3)]);

                                showDescriptionStep();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusText.setText("");
                                        showStatusStep(false);
                                    /* Заново генерируем ID запроса */
                                        try {
                                            requestImageGeneration();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);
                            }
                        }

                        else{
                            /* Если что-то не так, то отправить ошибку */
                            showError(cardMode ? 4 : 3, 202);

                            /* Для аватара показываем строку описания */
                            if (!cardMode) {
                                // No translation text came back: code 202 went to the status row
                                // for a card or to the description row for an avatar, which is
                                // revealed here; hasError then blocks the remaining steps.
                                showDescriptionStep();
                            }
                            hasError = true;
                        }
                    }
                });
            }
        });
    }

    /* Универсальный метод для показа ошибок сервисов */
    void showError(int taskCode, int errorCode){
        // May be called from network threads, so only the sound plays here and the text, failCount
        // increment and retry panel are posted to the main thread. taskCode 3 writes to the
        // description row and any other value to the status row, e.g. showError(4, 301) shows the
        // error label followed by ": 301" in the status row.
        Sound.playSound(Sound.sfxError);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (taskCode==3){  //ошибка - в строку описания
                    descriptionText.setText(getString(R.string.card_errors)+": "+errorCode);
                }
                else{           //ошибка - в строку статуса
                    statusText.setText(getString(R.string.card_errors)+": "+errorCode);
                }

                failCount++;
                showAttemptState();
            }
        });
    }

    /* Показать попытку при возникновении ошибок */
    void showAttemptState(){

        /* Звук возвращения кнопки */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Sound.playSound(Sound.sfxSwipe);
            }
        }, 1000);

        // failCount 1 or 2 gives the repeat button with the card_task_fail text; 3 or more gives
        // the back button with the card_cancel text. In both texts, XXX is replaced by the current
        // mode's price.
        if (failCount <3){
            /* Первые 2 ошибки - предлагаем повторить */
            mainButton.setText(getString(R.string.card_repeat));
            actionText.setText(getString(R.string.card_task_fail).replace("XXX", ""+(cardMode ? PromptConfig.cardPrice : PromptConfig.avatarPrice)));
        }
        else{
            /* 3 ошибка - предлагаем возврат средств */
            mainButton.setText(getString(R.string.card_back));
            actionText.setText(getString(R.string.card_cancel).replace("XXX", ("" + (cardMode ? PromptConfig.cardPrice : PromptConfig.avatarPrice))));
        }
        mainButton.setBackgroundResource(R.drawable.default_backmain_error);
        // The panel slides up to sit just above the navigation bar after a 1 s delay, the same
        // moment the delayed swipe sound plays.
        actionPanel.setVisibility(View.VISIBLE);

        /* Выезд панели действий */

        actionPanel.animate().
                translationY(screenHeight-actionPanel.getHeight()-getNavigationBarHeight()).
                alpha(1.0f).
                setInterpolator(new OvershootInterpolator()).setStartDelay(1000).
                setDuration(1000);

    }   //SHOW ATTEMPT STATE

    /* Показ готового изображения и панели сохранения */
    void showResultCard(){
        // Used both after a download and after a failed save: hides the step rows, turns the main
        // button into save, slides the card frame up under the status bar and brings the action
        // panel back.
        Sound.playSound(Sound.sfxBonus);
        hideStepViews();
        mainButton.setText(getString(R.string.card_save));

        if (cardMode) {
            titleText.setText(artName.toUpperCase());
            // The shown half price uses integer division, e.g. 25 / 2 = 12, the same amount the
            // half-price cancel refunds.
            actionText.setText(getString(R.string.card_cancel_half).replace("XXX", "" + PromptConfig.cardPrice / 2));
        }
        /* Режим аватара - можно перегенерировать до 2 раз */
        else {
            titleText.setText(getString(R.string.ava_title));
            // Avatar titles follow stepCount before it is incremented: first result ava_title,
            // second ava_title_2, third ava_title_3. After the increment, the cancel text offers a
            // redraw after the first two results and cancel is hidden after the third, so at most
            // two redraws are possible.
            if (stepCount == 1) titleText.setText(getString(R.string.ava_title_2));
            if (stepCount == 2) titleText.setText(getString(R.string.ava_title_3));
            cardImage.animate().scaleX(0.8f).scaleY(0.8f).alpha(1.0f).setDuration(200);
            stepCount++;
            if (stepCount == 1) actionText.setText(getString(R.string.card_task_cancel2));
            if (stepCount == 2) actionText.setText(getString(R.string.card_task_cancel1));
            if (stepCount == 3) cancelLayout.setVisibility(View.INVISIBLE);
        }

        cardFrame.animate().translationY(getStatusBarHeight()).alpha(1.0f).setInterpolator(new OvershootInterpolator()).setStartDelay(500).setDuration(1000);

        if (ProfileManager.colorMode == 1) mainButton.setBackgroundResource(R.drawable.default_backmain_light);
        else mainButton.setBackgroundResource(R.drawable.default_backmain_dark);
        actionPanel.setVisibility(View.VISIBLE);

        actionPanel.animate().
                translationY(screenHeight-actionPanel.getHeight()-getNavigationBarHeight()).
                alpha(1.0f).
                setInterpolator(new OvershootInterpolator()).setStartDelay(1000).
                setDuration(1000);
    }

    /* Сохраняем ссылку на аватар и завершаем (режим аватара)*/
    void saveAvatarAndFinish(){

        // Stores the generated image URL as the profile avatar, then finishes after 1 s;
        // finishWithResult also returns that URL.
        ProfileManager.putValue("user_avaurl", imageUrl);
        ProfileManager.saveToFile(); ProfileManager.saveToServer();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithResult();
            }
        }, 1000);
    }

    /** СОХРАНИТЬ КАРТУ (ПОДГРУЖАЕМ КОЛИЧЕСТВО УЖЕ СОЗДАННЫХ, НАЧИСЛЯЕМ +1, ПОЛУЧАЕМ НОВЫЙ "Номер карты"*/
    private void reserveCardNumber() {
        // Counter document shared by every client. The transaction reads CARDS_COUNTER and writes
        // back that value plus one, so concurrent saves get distinct numbers; Firestore may run
        // apply more than once on contention, and apply only works through the transaction.
        final DocumentReference counterRef = db.collection("NeuroDraw").document("RU");
        ///*** ОТПРАВЛЯЕМ ДАННЫЕ В БАЗУ ***
        db.runTransaction(new Transaction.Function<Double>() {
            @Override
            public Double apply(Transaction transaction) throws FirebaseFirestoreException {
                /* Подгружаем счетчик */
                double newCount = transaction.get(counterRef).getDouble("CARDS_COUNTER") + 1;
                transaction.update(counterRef, "CARDS_COUNTER", newCount);
                return newCount;
            }
        }).addOnSuccessListener(new OnSuccessListener<Double>() {
            @Override
            public void onSuccess(Double aDouble) {   /* ПОЛУЧИЛИ НОВЫЙ СЧЕТЧИК КАРТ!!! */
                    Log.d("t24", "Transaction success!");
                    // The counter is stored as a double; e.g. a stored 41 becomes 42, and the card
                    // is written under CARDS/42.
                    final int cardNumber = (int)((double)(aDouble));
                    saveCard(cardNumber);
                }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w("t24", "Transaction failure.", e);
                /* Карта не сохранена - снимаем ожидание и снова предлагаем сохранить */
                progressBar.setVisibility(View.INVISIBLE);
                // Clearing the tag re-enables the save branch in animatePress, and showResultCard
                // brings the save panel back.
                mainButton.setTag(null);
                showResultCard();
            }
        });

    } //RESERVE CARD NUMBER

    //Непосредственное сохранение новой карты с length = newCount
    void saveCard(int cardNumber) {
        /* Формирование данных новой карты */
        Map<String, Object> card = new HashMap<>();
        // Both names come from getLocalizedName and are upper-cased; the tags, description and URL
        // come from the finished generation steps.
        card.put("CardName", getLocalizedName("ru").toUpperCase());
        card.put("CardName_EN", getLocalizedName("en").toUpperCase());
        card.put("CardDescript", artDescription);
        card.put("CardUrl", imageUrl);
        card.put("CardTag", tagList);
        card.put("CardLang", userLang);
        card.put("CardLike", 0);
        card.put("CardView", 0);
        card.put("CardCorrect", 0);
        card.put("UserID", ProfileManager.getInt("user_id"));
        // The creation date is the profile's date_now string parsed as an integer.
        card.put("CardCreate", Integer.valueOf(ProfileManager.getString("date_now")));

        /* Сохранение карты под новым номером */
        db.collection("NeuroDraw").document("RU")
                .collection("CARDS").document(Integer.toString(cardNumber))
                .set(card)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("t24", "Карта сохранена!");
                        // Kept so finishWithResult can return the number together with the image
                        // URL.
                        savedCardNumber = Integer.toString(cardNumber);

                        // Этап создания новой карты завершён удачно
                        finishWithResult();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("t24", "Ошибка сохранения карты :(");
                        /* Снимаем ожидание и снова предлагаем сохранить */
                        progressBar.setVisibility(View.INVISIBLE);
                        mainButton.setTag(null);
                        showResultCard();
                    }
                });
    } //SAVE CARD

    /* Возвращает изображение аватара пользователя */
    Bitmap loadAvatarBitmap(){
        // Values "1" to "4" pick the built-in pictures; anything else reads the cached file
        // ava_temp from app-private storage and squares it, and if that throws or decodes to null
        // the generic picture is used.
        Bitmap ava = null;
        String stringAvaUrl = ProfileManager.getString("user_avaurl");
        /* Стандартные аватары 1-4, иначе - из кэша */
        switch (stringAvaUrl){
            case "1" : ava = BitmapFactory.decodeResource(getResources(), R.drawable.person_artist0); break;
            case "2" : ava = BitmapFactory.decodeResource(getResources(), R.drawable.person_artist1); break;
            case "3" : ava = BitmapFactory.decodeResource(getResources(), R.drawable.person_artist2); break;
            case "4" : ava = BitmapFactory.decodeResource(getResources(), R.drawable.person_artist3); break;
            default:
                try
                {
                    final String CACHE_AVATAR = "ava_temp";
                    File cache = getFileStreamPath(CACHE_AVATAR);
                    InputStream streamAvatar = new FileInputStream(cache);
                    ava = BitmapFactory.decodeStream(streamAvatar);
                    streamAvatar.close();
                    ava = ImageBitmaps.toSquare(ava);
                }
                catch (Exception e){ }
                if (ava==null) ava = BitmapFactory.decodeResource(getResources(), R.drawable.person_artist);
                break;
        }
        return ava;
    }

    /* Вернуть результат на активити и убрать активити */
    void finishWithResult(){
        // Returns the image URL and the saved card number (null for avatars) with RESULT_OK;
        // finish() is called right after the shrink animation starts, not from its end listener.
        progressBar.setVisibility(View.INVISIBLE);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", imageUrl);
        returnIntent.putExtra("cardNumber", savedCardNumber);
        setResult(RESULT_OK, returnIntent);

        cardFrame.animate().translationX(-cardFrame.getWidth()*0.2f).translationY(-cardFrame.getHeight()*0.25f)
                .scaleX(0.4f).scaleY(0.4f).alpha(0f).setStartDelay(0).setInterpolator(new OvershootInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }).setDuration(1500);
        finish();


    }

    /* Анимация скрытия строк */
    void hideStepViews(){
        // Rows move up by their own height and fade out, 100 ms apart; they stay VISIBLE, and
        // showIntroStep (through layoutViews) and showStatusStep reset start positions before
        // showing rows again.
        rowIntro.    animate().translationY(-rowIntro.       getHeight()). alpha(0f).setInterpolator(new OvershootInterpolator()).setStartDelay(0).setDuration(500);
        rowName.        animate().translationY(-rowName.        getHeight()). alpha(0f).setInterpolator(new OvershootInterpolator()).setStartDelay(100).setDuration(500);
        rowDescription.animate().translationY(-rowDescription.  getHeight()). alpha(0f).setInterpolator(new OvershootInterpolator()).setStartDelay(200).setDuration(500);
        rowStatus.        animate().translationY(-rowStatus.        getHeight()). alpha(0f).setInterpolator(new OvershootInterpolator()).setStartDelay(300).setDuration(500);

    }

    /* Размеры системных панелей */
    int getStatusBarHeight() {
        // Looks up the platform dimen status_bar_height and returns 0 when the resource is not
        // found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    int getNavigationBarHeight() {
        // Reads the platform dimen navigation_bar_height; a size that is not positive is returned
        // as 0.
        Resources resources = context.getResources();
        int id = resources.getIdentifier(
                "navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(id);
        if (height > 0) {
            return height;
        }
        return 0;
    }

    /* Нижний отступ клавиатуры */
    int getBottomInset() {
        // Bottom inset of the input-method window, taken from the decor view's root insets, which
        // is the keyboard height while it is open.
        return ViewCompat.getRootWindowInsets(getWindow().getDecorView())
                .getInsets(WindowInsetsCompat.Type.ime()).bottom;
    }

    /**
     * Downloads the image at the given URL on a background thread and passes the bitmap to
     * showBitmap on the main thread, which crops it, shows it and then shows the result card.
     */
    private class ImageLoadTask extends AsyncTask <String, String, Bitmap> {
        ImageView iv;

        public ImageLoadTask (ImageView image){     //КОНСТРУКТОР
            iv = image;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            return downloadBitmap(args);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        //ЗАГРУЗКА В KAPTУ
        protected Bitmap downloadBitmap(String... args) {
            // Only the first URL is used; any failure is logged and yields null.
            String imageURL = args[0];
            Bitmap bitmap = null;
            try (InputStream stream = new URL(imageURL).openStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        void showBitmap(Bitmap bitmap){
            /* Если картинка не загрузилась - ставим картинку по умолчанию */
            if (bitmap==null)  {
                // A failed download falls back to a bundled picture, so the flow still reaches the
                // result card.
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.robot_24);
            }


            Bitmap scaledBitmap = bitmap;
            cardBitmap = bitmap;

            /* Изображение карты */
            if (cardMode) {
                // Cards show a circular crop and avatars a square one; cardBitmap keeps the
                // uncropped image.
                scaledBitmap = ImageBitmaps.toCircle(bitmap);
                iv.setImageBitmap(scaledBitmap);
            }

            /* Аватар */
            else{
                scaledBitmap = ImageBitmaps.toSquare(bitmap);
                iv.setImageBitmap(scaledBitmap);
            }

            /* Показ результата */
            showResultCard();
        }
    } //IMAGE LOAD TASK

    /**=================== ПЕЧАТНАЯ МАШИНКА ====================================*/

    static int typeIndex, pauseTicks;
    /**
     * Types text into view one character per 10 ms tick, followed by a dot cursor; at a space
     * there is a one-in-three chance of a 10-tick (100 ms) pause. typeIndex and pauseTicks are
     * static, so they are shared by every call. Example: a 40-character text takes at least 40
     * ticks, about 0.4 s plus pauses, well inside the 10 s timer.
     */
    void typeText(final String text, final TextView view){
        typeIndex = 0;
        pauseTicks = 0;
        new CountDownTimer(10000, 10){
            public void onTick(long millisUntilFinished) {
                if (pauseTicks>0){
                    pauseTicks--;
                }
                else{
                    Random random = new Random();
                    int randomDelay = random.nextInt(3);        //Ожидание после каждого слова
                    if (typeIndex<text.length()){
                        // On a space with randomDelay 0 the index is not advanced, so after the
                        // pause the same space is tested again and may cause another pause.
                        if (text.substring(typeIndex,typeIndex+1).equals(" ")&&randomDelay==0){
                            /* Пауза на пробеле */
                            pauseTicks = 10;    // 10 - это 100 мс
                        }
                        else{ typeIndex++; }
                    }
                    else{ typeIndex++; }

                    if (typeIndex<text.length()){
                        view.setText(text.substring(0, typeIndex)+" \u25CF");
                        // Tick sound on every second character.
                        if ((typeIndex%2)==0){
                            Sound.playSound(Sound.sfxTick);
                        }
                    }
                    /* Текст напечатан полностью - показываем статус */
                    else{
                        // After the last character the full text is set once (later ticks find it
                        // already equal), and the status row follows 1 s later.
                        if (!view.getText().equals(text)) {
                            view.setText(text);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showStatusStep(false); }
                            }, 1000);
                        }
                    }
                }

                /* Если уже стоит ошибка */
                if (hasError || generationFailed||tagsFailed){
                    // If any step has failed in the meantime, typing stops with an ellipsis, the
                    // status row is shown at once and the timer cancels itself.
                    if (typeIndex<text.length()) view.setText(text.substring(0, typeIndex) + "...");
                    /* Показываем строку статуса */
                    showStatusStep(false);
                    cancel();
                }

            }
            public void onFinish() {
                // If the 10 s run ends before typing is done, the whole text is shown anyway.
                view.setText(text);
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A fade transition is applied each time the activity starts.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start sound and start music play on every resume; onPause fades the music out.
        Sound.playSound(Sound.sfxStart);
        Sound.playMusic(Sound.startTrack);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Sound.fadeOutMusic();
    }

} //ACTIVITY
