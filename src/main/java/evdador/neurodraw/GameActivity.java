package evdador.neurodraw;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import evdador.neurodraw.classes.Sound;

import app.neurodraw.CardData;
import app.neurodraw.ImageBitmaps;
import app.neurodraw.PromptConfig;
import app.neurodraw.ProfileManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity implements View.OnTouchListener {
    /**
     * Shows the interstitial held in interstitialAd, if initAds' load listener has stored one;
     * with none loaded it does nothing. The event listener is attached right before show so that
     * dismissal can release the ad.
     */
    final void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdDismissed() {
                    // Ad dismissed
                    interstitialAd = null;

                    // Clearing the reference lets k_back finish the activity, since it requires
                    // interstitialAd to be null. A replacement ad is requested only while
                    // gameState is still 0, so none is loaded after a run has ended or the game is
                    // complete.
                    if (gameState == 0) loadInterstitialAd();
                }

                @Override
                public void onAdFailedToShow(AdError adError) {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression(ImpressionData impressionData) {
                }
            });
            interstitialAd.show(this);
        }
    }

    /**
     * Starts the long-press clock for one touch: ACTION_DOWN calls it and ACTION_UP reads
     * longPressed to tell a tap from a hold. Any earlier timer is cancelled first so a leftover
     * timer cannot keep adding to holdTicks, and both counters restart from zero.
     */
    private void startHoldTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        longPressed = false;
        holdTicks = 0;
        progressTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts to the UI thread, so holdTicks and longPressed
                // change on the same thread that onTouch reads them from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holdTicks++;
                        // The first tick runs at once and the rest every 100 ms, so the fifth
                        // tick, and with it longPressed, comes about 400 ms after the press.
                        if (holdTicks >= 5) longPressed = true;
                    }
                });
            }
        };
        progressTimer.schedule(task, 0, 100);
    }

    /**
     * Firestore client shared by loadCardCount, fetchCard and sendAnswer; every path they use
     * starts at the NeuroDraw collection's RU document.
     */
    FirebaseFirestore database = FirebaseFirestore.getInstance("YOUR_FIRESTORE_DATABASE_ID");

    /**
     * paused follows onPause and onResume; pendingRoundStart records a round start that
     * updateProgress reached while paused or exiting, for onResume to carry out.
     */
    boolean paused, pendingRoundStart;
    /**
     * Set just before finish(); it silences the progress sounds and keeps updateProgress from
     * starting a round.
     */
    boolean exiting = false;
    /**
     * Text put into debugView when k_openDebug reaches its tenth tap.
     */
    String debugMessage = "Нет данных";
    ImageView hintButtonOne, hintButtonTwo, hintButtonThree, lifeIcon, swipeIndicator, cardSlot1, cardSlot2, cardSlot3, cardSlot4, cardSlot5, cardSlot6, cardSlot7, cardSlot8, cardSlot9, cardSlot10, cardSlot11, cardSlot12, levelImage;
    LinearLayout backgroundLayout, resultPanel, infoPanel, topBar, lifePanel, buttonPanel, fadeLayout;
    ImageView ratingIcon, ratingIconTwo, ratingIconThree, noDataIcon;
    Animation fadeAnimation;
    TextView levelTitleView, progressView, cardNameView, viewCountView, ratingValueView, cardAgeView, levelNumberView, cardCountView, lifeCountView, lifeLabelView, noDataView, debugView;
    /**
     * Horizontal scale and offset of levelImage, indexed by level - 1 in setupLevelViews; both are
     * rebuilt on each call because the offsets depend on levelImage's current width.
     */
    float[] levelScales;
    int[] levelOffsets;
    int screenWidth, screenHeight;
    int themeColor;
    /**
     * Current day number from ProfileManager's date_now; animateCard subtracts a card's creation
     * value from it for the age field, and 0 turns the age display off.
     */
    int todayDate;
    /**
     * True until the player uses a hint or taps a wrong card in the current round; sendAnswer
     * turns it into the CardCorrect increment and finishRound resets it.
     */
    Boolean foundUnaided;
    /**
     * Direction of the last throw, set in onTouch just before finishRound; true means a like.
     */
    Boolean swipeRight;
    /**
     * 0 while levels are being played, 1 once level 4 is finished, -1 after endRun. onTouch
     * ignores every touch at -1, and k_back only exits when it is non-zero.
     */
    int gameState = 0;
    /**
     * Reward paid through ProfileManager.addMoney. endRun uses index level - 1, and
     * completeGame uses index 4.
     */
    int[] levelRewards = {0, PromptConfig.rewardLevel1, PromptConfig.rewardLevel2, PromptConfig.rewardLevel3, PromptConfig.rewardGame};
    /**
     * CardData for the current level, filled to totalCards by addCardFromDocument and then
     * shuffled; card i appears in slot i + 1. showCards rebuilds the list during the first half of
     * a level, so its size can shrink.
     */
    ArrayList cards;
    Context appContext;
    /**
     * 1 to 4 while playing; startLevel raises it at the start of each level, and endRun or
     * completeGame raise it once more for the final progress view.
     */
    int level;
    /**
     * Round number within the level, from 1 up to totalCards; it also decides how many grid slots
     * are in play, slots 1 to shownCount + 1 capped at level * 3.
     */
    int shownCount;
    /**
     * Rounds in the level and cards fetched for it: 4, 10, 16 or 22, set in startLevel.
     */
    int totalCards;
    CountDownTimer progressCountDown;
    /**
     * Profile language, compared with "ru" and "en" to pick the prompt field and to hold back
     * ratings of cards styled "ru" in the English build.
     */
    String language;
    /**
     * int[2] pairs written by layoutViews: index 0 holds the peek-box width and height used as the
     * offset of an enlarged card, and indexes 1 to 12 hold the x and y translation of each grid
     * slot.
     */
    ArrayList slotPositions;
    /**
     * selectedSlot is the slot tapped correctly and waiting to be thrown, 0 when none; correctSlot
     * is the slot whose prompt is shown; loadedCount counts finished image downloads; cardBaseX
     * and cardBaseY are the grid origin; cardTotal is the server's card counter, so card IDs run
     * from 1 to cardTotal.
     */
    int selectedSlot, correctSlot, loadedCount, cardBaseX, cardBaseY, cardTotal;
    /**
     * String IDs of cards already fetched, loaded from and saved to the VIEWCARDS preferences so
     * later levels and sessions prefer unseen cards.
     */
    ArrayList viewedCardIds;
    FrameLayout cardContainer, effectsContainer;
    ImageView activeCardView;
    /**
     * cardRevealed is true from a correct tap until finishRound and enables throw dragging;
     * dragging and touchDown describe the current touch; backPressedOnce arms the second back
     * press and is cleared by a touch on a card.
     */
    boolean cardRevealed, dragging, touchDown, backPressedOnce;
    /**
     * touchStartX and touchStartY are the touch-down coordinates in the card's own frame;
     * dragStartTranslationX is the x a revealed card snaps back to; swipeProgress is how far it
     * has been thrown, where 0.5 or more either way counts as a throw.
     */
    float touchStartX, touchStartY, dragStartTranslationX, swipeProgress;
    private InterstitialAd interstitialAd = null;
    private InterstitialAdLoader adLoader = null;

    /**
     * Uses left for the third hint; onCreate sets 2 and useHintThree spends one per press.
     */
    int hintsLeft;
    /**
     * Slots whose prompts useHintThree has already skipped, kept so a new pick avoids them; 0
     * means unset, and startLevel clears both.
     */
    int excludedSlotA;
    int excludedSlotB;

    /**
     * Set by the hold timer once a press has lasted about 400 ms; ACTION_UP then does not treat
     * the touch as a tap.
     */
    boolean longPressed;
    private Timer progressTimer;
    /**
     * pressedSlot is the 1-based slot under the current touch; holdTicks counts 100 ms hold ticks.
     */
    int pressedSlot, holdTicks;
    /**
     * Taps on the debug trigger in the current window; at 10 or more a touch-down also shows the
     * pressed card's tags.
     */
    int debugTaps;
    boolean debugEnabled;
    /**
     * Likes and dislikes thrown since the last saveStatistics call.
     */
    int likeCount, dislikeCount;
    /**
     * Read once from the STATISTICS preferences in onCreate; when set, dislike throws are counted
     * locally but not sent.
     */
    boolean likeBlocked;
    /**
     * Progress percentages: targetProgress is the latest value passed to updateProgress and
     * displayedProgress is the number on screen that counts up toward it.
     */
    int displayedProgress;
    int targetProgress;
    /**
     * True from startRound until the level or run ends; onResume restarts the music only when it
     * is set.
     */
    boolean levelPlaying;
    /**
     * Sparkle views created by createSparkles at indexes 1 to 99 and reused by animateSparkles on
     * each correct tap; index 0 stays null.
     */
    ImageView[] sparkleViews = new ImageView[100];
    /**
     * Confetti views filled at indexes 1 to 199 by createConfetti; index 0 stays null.
     */
    ImageView[] confettiViews = new ImageView[200];
    int spareCounter;

    /**
     * Requests one interstitial only when initAds has created the loader and the profile's vip
     * value is 0; the result reaches interstitialAd through the load listener set in initAds.
     */
    private void loadInterstitialAd() {
        if (adLoader != null && ProfileManager.getInt("vip") == 0) {
            final AdRequestConfiguration adRequestConfiguration =
                    new AdRequestConfiguration.Builder("YOUR_AD_UNIT_ID").build();
            adLoader.loadAd(adRequestConfiguration);
        }
    }

    /**
     * Lays out one round: hides every slot, fills and shows slots 1 to shownCount + 1 (at most
     * level * 3), moves them into place and picks correctSlot, whose prompt is then shown. Because
     * totalCards / 2 + 1 equals level * 3 on every level, the first half of the rounds grows the
     * grid by one slot each time and the second half replays the full grid with guessed cards
     * hidden.
     */
    void showCards() {
        cardSlot1.setVisibility(View.INVISIBLE);
        cardSlot2.setVisibility(View.INVISIBLE);
        cardSlot3.setVisibility(View.INVISIBLE);
        cardSlot4.setVisibility(View.INVISIBLE);
        cardSlot5.setVisibility(View.INVISIBLE);
        cardSlot6.setVisibility(View.INVISIBLE);
        cardSlot7.setVisibility(View.INVISIBLE);
        cardSlot8.setVisibility(View.INVISIBLE);
        cardSlot9.setVisibility(View.INVISIBLE);
        cardSlot10.setVisibility(View.INVISIBLE);
        cardSlot11.setVisibility(View.INVISIBLE);
        cardSlot12.setVisibility(View.INVISIBLE);
        infoPanel.setAlpha(1);
        infoPanel.setVisibility(View.INVISIBLE);

        // Number of first-half rounds: 2, 5, 8 or 11.
        int halfcards = totalCards / 2;

        // From the second round up to halfcards, the card guessed in the previous round is swapped
        // out: each selected entry is replaced by the first card not yet on the grid, at index
        // shownCount + 1, and that index is then dropped. With cards [A, B, C, D], B selected and
        // shownCount 2, the copy is [A, D, C, D] and removing index 3 gives [A, D, C], so slot 2
        // shows a fresh card and slot 3 shows C.
        if (shownCount > 1 && shownCount <= halfcards) {
            ArrayList<CardData> fixedCards = new ArrayList<>();

            for (int i = 0; i < cards.size(); i++) {
                fixedCards.add(((CardData) cards.get(i)).selected ? (CardData) cards.get(shownCount + 1) : (CardData) cards.get(i));
            }

            fixedCards.remove(shownCount + 1);

            cards = fixedCards;
        }

        // Slot n receives card n - 1 once shownCount >= n - 1, and the level test keeps slots
        // beyond level * 3 empty; on level 2 with shownCount 4, slots 1 to 5 get cards 0 to 4.
        if (level >= 1 && shownCount >= 0)
            cardSlot1.setImageBitmap(((CardData) cards.get(0)).preview);
        if (level >= 1 && shownCount >= 1)
            cardSlot2.setImageBitmap(((CardData) cards.get(1)).preview);
        if (level >= 1 && shownCount >= 2)
            cardSlot3.setImageBitmap(((CardData) cards.get(2)).preview);
        if (level >= 2 && shownCount >= 3)
            cardSlot4.setImageBitmap(((CardData) cards.get(3)).preview);
        if (level >= 2 && shownCount >= 4)
            cardSlot5.setImageBitmap(((CardData) cards.get(4)).preview);
        if (level >= 2 && shownCount >= 5)
            cardSlot6.setImageBitmap(((CardData) cards.get(5)).preview);
        if (level >= 3 && shownCount >= 6)
            cardSlot7.setImageBitmap(((CardData) cards.get(6)).preview);
        if (level >= 3 && shownCount >= 7)
            cardSlot8.setImageBitmap(((CardData) cards.get(7)).preview);
        if (level >= 3 && shownCount >= 8)
            cardSlot9.setImageBitmap(((CardData) cards.get(8)).preview);
        if (level >= 4 && shownCount >= 9)
            cardSlot10.setImageBitmap(((CardData) cards.get(9)).preview);
        if (level >= 4 && shownCount >= 10)
            cardSlot11.setImageBitmap(((CardData) cards.get(10)).preview);
        if (level >= 4 && shownCount >= 11)
            cardSlot12.setImageBitmap(((CardData) cards.get(11)).preview);

        // Visibility uses the same tests as the images, so a slot is shown exactly when it was
        // given a card for this round.
        if (level >= 1 && shownCount >= 0) cardSlot1.setVisibility(View.VISIBLE);
        if (level >= 1 && shownCount >= 1) cardSlot2.setVisibility(View.VISIBLE);
        if (level >= 1 && shownCount >= 2) cardSlot3.setVisibility(View.VISIBLE);
        if (level >= 2 && shownCount >= 3) cardSlot4.setVisibility(View.VISIBLE);
        if (level >= 2 && shownCount >= 4) cardSlot5.setVisibility(View.VISIBLE);
        if (level >= 2 && shownCount >= 5) cardSlot6.setVisibility(View.VISIBLE);
        if (level >= 3 && shownCount >= 6) cardSlot7.setVisibility(View.VISIBLE);
        if (level >= 3 && shownCount >= 7) cardSlot8.setVisibility(View.VISIBLE);
        if (level >= 3 && shownCount >= 8) cardSlot9.setVisibility(View.VISIBLE);
        if (level >= 4 && shownCount >= 9) cardSlot10.setVisibility(View.VISIBLE);
        if (level >= 4 && shownCount >= 10) cardSlot11.setVisibility(View.VISIBLE);
        if (level >= 4 && shownCount >= 11) cardSlot12.setVisibility(View.VISIBLE);

        // In the second half the grid is full, and each card already guessed is hidden, leaving
        // only those still to be found.
        if (shownCount > halfcards) {
            if (level >= 1 && ((CardData) cards.get(0)).selected) cardSlot1.setVisibility(View.INVISIBLE);
            if (level >= 1 && ((CardData) cards.get(1)).selected) cardSlot2.setVisibility(View.INVISIBLE);
            if (level >= 1 && ((CardData) cards.get(2)).selected) cardSlot3.setVisibility(View.INVISIBLE);
            if (level >= 2 && ((CardData) cards.get(3)).selected) cardSlot4.setVisibility(View.INVISIBLE);
            if (level >= 2 && ((CardData) cards.get(4)).selected) cardSlot5.setVisibility(View.INVISIBLE);
            if (level >= 2 && ((CardData) cards.get(5)).selected) cardSlot6.setVisibility(View.INVISIBLE);
            if (level >= 3 && ((CardData) cards.get(6)).selected) cardSlot7.setVisibility(View.INVISIBLE);
            if (level >= 3 && ((CardData) cards.get(7)).selected) cardSlot8.setVisibility(View.INVISIBLE);
            if (level >= 3 && ((CardData) cards.get(8)).selected) cardSlot9.setVisibility(View.INVISIBLE);
            if (level >= 4 && ((CardData) cards.get(9)).selected) cardSlot10.setVisibility(View.INVISIBLE);
            if (level >= 4 && ((CardData) cards.get(10)).selected) cardSlot11.setVisibility(View.INVISIBLE);
            if (level >= 4 && ((CardData) cards.get(11)).selected) cardSlot12.setVisibility(View.INVISIBLE);
        } else {
            Sound.playSound(Sound.sfxSwipe);
        }

        // Each slot in play slides to its grid position at normal size; slots 1 and 2 both start
        // with the first round. smode 0 also resets every slot's alpha, undoing the dimming left
        // by hint one or by a reveal.
        if (shownCount >= 1) animateCard(1, 0, 0);
        if (shownCount >= 1) animateCard(2, 0, 0);
        if (shownCount >= 2) animateCard(3, 0, 0);
        if (shownCount >= 3) animateCard(4, 0, 0);
        if (shownCount >= 4) animateCard(5, 0, 0);
        if (shownCount >= 5) animateCard(6, 0, 0);
        if (shownCount >= 6) animateCard(7, 0, 0);
        if (shownCount >= 7) animateCard(8, 0, 0);
        if (shownCount >= 8) animateCard(9, 0, 0);
        if (shownCount >= 9) animateCard(10, 0, 0);
        if (shownCount >= 10) animateCard(11, 0, 0);
        if (shownCount >= 11) animateCard(12, 0, 0);

        // Dragging a revealed card rotates it, so rotations are cleared before the new round.
        cardSlot1.setRotation(0);
        cardSlot2.setRotation(0);
        cardSlot3.setRotation(0);
        cardSlot4.setRotation(0);
        cardSlot5.setRotation(0);
        cardSlot6.setRotation(0);
        cardSlot7.setRotation(0);
        cardSlot8.setRotation(0);
        cardSlot9.setRotation(0);
        cardSlot10.setRotation(0);
        cardSlot11.setRotation(0);
        cardSlot12.setRotation(0);

        // In the first half the prompt can belong to any slot in play, 1 to shownCount + 1.
        if (shownCount >= 1) correctSlot = randomInRange(1, shownCount + 1);

        // In the second half the pick is redrawn from the whole grid until it lands on a card not
        // yet guessed; with the 3 slots of level 1 and slot 2 guessed, only 1 or 3 can stand.
        if (shownCount > halfcards) {
            do {
                correctSlot = randomInRange(1, halfcards + 1);
            } while (((CardData) cards.get(correctSlot - 1)).selected);
        }

        // The prompt text is already in the profile language, chosen in addCardFromDocument.
        String resultText = ((CardData) cards.get(correctSlot - 1)).prompt;
        cardNameView.setText(resultText.toUpperCase());

        Sound.playSound(Sound.sfxHold);

        // The prompt pops from 80 % to full size with an overshoot over one second.
        cardNameView.setScaleX(0.8f);
        cardNameView.setScaleY(0.8f);
        cardNameView.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(new OvershootInterpolator()).setDuration(1000);
    }

    /**
     * Starts one background download per card, in list order, for up to 22 cards, which covers the
     * largest level. Each task carries its index so bitmaps land on the right card whatever order
     * they finish in; this runs after fetchCard has shuffled the list, so the indexes are the
     * final slot order.
     */
    void loadCardImages() {
        if (cards.size() > 0) new CardImageLoader(0).execute(new String[]{((CardData) cards.get(0)).imageUrl});
        if (cards.size() > 1) new CardImageLoader(1).execute(new String[]{((CardData) cards.get(1)).imageUrl});
        if (cards.size() > 2) new CardImageLoader(2).execute(new String[]{((CardData) cards.get(2)).imageUrl});
        if (cards.size() > 3) new CardImageLoader(3).execute(new String[]{((CardData) cards.get(3)).imageUrl});
        if (cards.size() > 4) new CardImageLoader(4).execute(new String[]{((CardData) cards.get(4)).imageUrl});
        if (cards.size() > 5) new CardImageLoader(5).execute(new String[]{((CardData) cards.get(5)).imageUrl});
        if (cards.size() > 6) new CardImageLoader(6).execute(new String[]{((CardData) cards.get(6)).imageUrl});
        if (cards.size() > 7) new CardImageLoader(7).execute(new String[]{((CardData) cards.get(7)).imageUrl});
        if (cards.size() > 8) new CardImageLoader(8).execute(new String[]{((CardData) cards.get(8)).imageUrl});
        if (cards.size() > 9) new CardImageLoader(9).execute(new String[]{((CardData) cards.get(9)).imageUrl});
        if (cards.size() > 10) new CardImageLoader(10).execute(new String[]{((CardData) cards.get(10)).imageUrl});
        if (cards.size() > 11) new CardImageLoader(11).execute(new String[]{((CardData) cards.get(11)).imageUrl});
        if (cards.size() > 12) new CardImageLoader(12).execute(new String[]{((CardData) cards.get(12)).imageUrl});
        if (cards.size() > 13) new CardImageLoader(13).execute(new String[]{((CardData) cards.get(13)).imageUrl});
        if (cards.size() > 14) new CardImageLoader(14).execute(new String[]{((CardData) cards.get(14)).imageUrl});
        if (cards.size() > 15) new CardImageLoader(15).execute(new String[]{((CardData) cards.get(15)).imageUrl});
        if (cards.size() > 16) new CardImageLoader(16).execute(new String[]{((CardData) cards.get(16)).imageUrl});
        if (cards.size() > 17) new CardImageLoader(17).execute(new String[]{((CardData) cards.get(17)).imageUrl});
        if (cards.size() > 18) new CardImageLoader(18).execute(new String[]{((CardData) cards.get(18)).imageUrl});
        if (cards.size() > 19) new CardImageLoader(19).execute(new String[]{((CardData) cards.get(19)).imageUrl});
        if (cards.size() > 20) new CardImageLoader(20).execute(new String[]{((CardData) cards.get(20)).imageUrl});
        if (cards.size() > 21) new CardImageLoader(21).execute(new String[]{((CardData) cards.get(21)).imageUrl});
    }

    /**
     * Closes a round after a throw. If rounds remain, the next showCards runs 500 ms later with
     * shownCount raised by one; otherwise the level ends with a fade, and one second later
     * startLevel begins the next level or, once gameState is 1, completeGame finishes the game.
     */
    void finishRound() {
        cardRevealed = false;

        // shownCount reaches totalCards only in the last round of the level.
        if (shownCount < totalCards) {
            cardContainer.setVisibility(View.VISIBLE);

            // The 500 ms delay outlasts the 300 ms throw animation started in onTouch before the
            // slots are rebuilt.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    shownCount++;
                    showCards();
                }
            }, 500);
        } else {
            //fin du niveau
            Sound.fadeOutMusic();
            levelPlaying = false;

            Sound.playSound(Sound.soundBlip);
            fadeLayout.setBackgroundResource(R.color.gfx_BASIC);
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }

            fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeAnimation.setDuration(4000);
            fadeAnimation.setFillAfter(true);
            fadeLayout.startAnimation(fadeAnimation);

            // Level 4 is the last, so gameState becomes 1 and the delayed step below calls
            // completeGame instead of startLevel; gameState 1 also lets k_back leave.
            if (level == 4) gameState = 1;
            cardContainer.animate().alpha(0).setDuration(1000);
            topBar.animate().translationY(-topBar.getHeight()).setStartDelay(0).alpha(0).setDuration(1000);
            // After 500 ms the emptied grid is hidden and the info panel slides up into view while
            // the next level loads.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    cardContainer.setVisibility(View.INVISIBLE);
                    cardContainer.setAlpha(0);

                    levelTitleView.setScaleX(0.9f);
                    levelTitleView.setScaleY(0.9f);
                    progressView.setAlpha(0);

                    infoPanel.setVisibility(View.VISIBLE);
                    infoPanel.setAlpha(0);
                    infoPanel.setTranslationY(screenHeight / 50);
                    infoPanel.animate().translationY(0).alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(1000);
                }
            }, 500);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (gameState == 0) {
                        startLevel();
                    } else {
                        completeGame();
                    }
                }
            }, 1000);
        }
        // The rating is sent now, while correctSlot still names the thrown card; the delayed
        // showCards picks a new correctSlot.
        sendAnswer(true);

        // Both flags reset for the next round; the next throw sets swipeRight again before
        // finishRound reads it.
        foundUnaided = true;
        swipeRight = false;
    }

    /**
     * Moves each of four fixed tags that the list contains to its end, in the order the array
     * lists them, changing the list in place and returning it. For [outdoor, cat, text] the result
     * is [cat, text, outdoor]. Only the first occurrence of each label moves, because indexOf
     * finds the first.
     */
    ArrayList moveKnownTagsLast(ArrayList tags) {
        String[] labels = {"cartoon", "text", "indoor", "outdoor"};

        for (int i = 0; i < 4; i++) {
            if (tags.contains(labels[i])) {
                int index = tags.indexOf(labels[i]);
                tags.remove(index);
                tags.add(labels[i]);
            }
        }

        return tags;
    }

    /**
     * This adds this session's likes and dislikes to the stored totals. It runs when a run ends
     * (AnimationStep) and on the second back press, so the session counts restart once added.
     */
    void saveStatistics() {
        // Totals live in the STATISTICS preferences, which also hold the blocklike flag read by
        // isLikeBlocked.
        SharedPreferences userPref = appContext.getSharedPreferences("STATISTICS", MODE_PRIVATE);
        SharedPreferences.Editor ed = userPref.edit();

        // Missing totals read as 0, and the session counts are added on top.
        int tempLike = userPref.getInt("like", 0);
        int tempDislike = userPref.getInt("dislike", 0);

        int totalLike = likeCount + tempLike;
        int totalDislike = dislikeCount + tempDislike;

        ed.putInt("like", totalLike);
        ed.putInt("dislike", totalDislike);
        // commit writes synchronously, so the totals are stored before onKeyDown calls finish().
        ed.commit();

        Log.d("t24", "tempLike + totalLike = " + (tempLike + likeCount));
        Log.d("t24", "tempDislike + totalDislike = " + (tempDislike + dislikeCount));
        // Clearing the session counts keeps a later call from adding the same likes twice.
        likeCount = 0;
        dislikeCount = 0;
    }

    /**
     * This counts the like or dislike of a throw locally. When likes are blocked, the server update
     * is sent only for right swipes and for a run's end. In the English build it is never sent for
     * cards styled "ru".
     */
    void sendAnswer(boolean thrown) {
        // A run that ends without a throw counts neither, and is no dislike to block.
        if (thrown && swipeRight) {
            likeCount++;
        } else if (thrown) {
            dislikeCount++;
        }

        // A right throw passes this test, a left throw only when likes are not blocked, and a call
        // with thrown false, from endRun, passes as well.
        if (swipeRight || !likeBlocked || !thrown) {
            if (language.equals("en") && ((CardData) cards.get(correctSlot - 1)).style.equals("ru")) {
                // Русские карты в английской версии не отправляются
            } else {
                // The card counts as correct only when no hint or wrong tap came before the right
                // tap; a like adds 1 to CardLike and a dislike takes 1 away.
                int correctIncrement = foundUnaided ? 1 : 0;
                int likeIncrement = swipeRight ? 1 : -1;

                // endRun passes false: no rating or correctness is recorded, only the view below.
                if (!thrown) {
                    correctIncrement = 0;
                    likeIncrement = 0;
                }

                int viewIncrement = 1;

                // A dislike on a card with at least 9 recorded views and a negative like total
                // pushes CardView below zero: with height 10 the increment is -21, taking a stored
                // 10 to -11, and addCardFromDocument skips cards whose view count is negative.
                // height and width hold the CardView and CardLike values read when the card was
                // loaded.
                if (thrown && !swipeRight && ((CardData) cards.get(correctSlot - 1)).height >= 9 && ((CardData) cards.get(correctSlot - 1)).width < 0)
                    viewIncrement = -1 - ((CardData) cards.get(correctSlot - 1)).height * 2;

                // The same drop applies to a card with at least 29 views whose likes are under 30
                // % of its views; with height 30 and width 8, 8 / 30 is about 0.27, so the
                // increment is -61. The float cast keeps the ratio from being truncated, and
                // height >= 29 rules out division by zero.
                if (thrown && !swipeRight && ((CardData) cards.get(correctSlot - 1)).height >= 29
                        && ((float) ((CardData) cards.get(correctSlot - 1)).width / ((CardData) cards.get(correctSlot - 1)).height) < 0.3f)
                    viewIncrement = -1 - ((CardData) cards.get(correctSlot - 1)).height * 2;

                // One update applies all three counters to the card document whose ID is the
                // card's title, using server-side increments so concurrent players do not
                // overwrite each other; a failure is only logged.
                database.collection("NeuroDraw").document("RU").collection("CARDS").document(((CardData) cards.get(correctSlot - 1)).title)
                        .update("CardView", FieldValue.increment(viewIncrement), "CardCorrect", FieldValue.increment(correctIncrement), "CardLike", FieldValue.increment(likeIncrement))
                        .addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object aVoid) {
                                Log.w("t24", "Данные карты удачно обнолвены");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.w("t24", "Ошибка в отправке данных карте", e);
                            }
                        });
            }
        }
    }

    void showToast(String messageText) {
        Toast.makeText(this, messageText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns a fetched card document into a CardData, appends it to cards and reports loading
     * progress. Server fields map as CardLike to width, CardView to height, CardCorrect to likes
     * and CardCreate to index. Nothing is added when the document is null, the list is already
     * full, the view count is negative or another card has the same prompt; fetchCard then sees
     * the size unchanged and fetches another.
     */
    void addCardFromDocument(DocumentSnapshot document) {
        if (document == null) return;

        if (cards.size() >= totalCards) return;

        CardData tempCard = new CardData();
        tempCard.title = document.getId();

        // The prompt comes from the field for the profile language; any other language, or a
        // missing field, leaves the *ERROR* placeholder.
        if (language.equals("ru") && document.get("CardName") != null)
            tempCard.prompt = document.getString("CardName");
        if (language.equals("en") && document.get("CardName_EN") != null)
            tempCard.prompt = document.getString("CardName_EN");

        if (tempCard.prompt == null) tempCard.prompt = "*ERROR*";

        if (document.get("CardLang") != null) {
            tempCard.style = document.getString("CardLang");
        } else {
            //ВНИМАНИЕ!
            //СТИЛЬ ПО УМОЛЧАНИЮ - РУС!
            tempCard.style = "ru";
        }

        if (document.get("CardUrl") != null)
            tempCard.imageUrl = document.getString("CardUrl");
        if (document.get("CardLike") != null)
            tempCard.width = document.getLong("CardLike").intValue();
        if (document.get("CardView") != null)
            tempCard.height = document.getLong("CardView").intValue();
        if (document.get("CardCorrect") != null)
            tempCard.likes = document.getLong("CardCorrect").intValue();
        // Tags are reordered so the four generic labels come last; debugView shows them on a
        // touch-down.
        if (document.get("CardTag") != null)
            tempCard.tags = moveKnownTagsLast((ArrayList) document.get("CardTag"));
        if (document.get("CardCreate") != null)
            tempCard.index = document.getLong("CardCreate").intValue();

        tempCard.selected = false;

        // Cards whose view count sendAnswer drove below zero are left out.
        if (tempCard.height < 0) return;

        // Проверка на дубли карт при добавлении
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i) != null && ((CardData) cards.get(i)).prompt != null) {
                if (((CardData) cards.get(i)).prompt.equals(tempCard.prompt)) {
                    return;
                }
            }
        }
        cards.add(tempCard);

        // Fetching covers the first 20 % of the progress: 5 of 10 cards gives 5 * 20 / 10 = 10.
        updateProgress(cards.size() * 20 / totalCards);
    }

    /**
     * Sets the percentage the on-screen counter should reach and, if no counter timer exists,
     * starts one that ticks every 50 ms for at most 180 s. A tick raises displayedProgress by 10
     * while it trails by more than 20 and by 1 otherwise, so 0 to 100 takes 8 big steps to 80 and
     * 20 small ones, 28 ticks or about 1.4 s once the text is visible. Ticks only raise the count;
     * a target of 0 resets it directly.
     */
    void updateProgress(int progressVal) {
        // startLevel passes 0 to restart the count for a new level.
        if (progressVal == 0) {
            displayedProgress = 0;
        }

        targetProgress = progressVal;

        if (progressCountDown == null) {
            progressCountDown = new CountDownTimer(180000, 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // While the progress text is still mostly transparent, the count waits.
                    if (progressView.getAlpha() < 0.8f) return;

                    if (displayedProgress + 20 < targetProgress) {
                        displayedProgress += 10;
                    } else if (displayedProgress < targetProgress) {
                        displayedProgress += 1;
                    }

                    // Each 0 character in the loading text is replaced by the number; once
                    // gameState leaves 0 the text is no longer updated here.
                    if (gameState == 0)
                        progressView.setText(getString(R.string.progress_loading).replace("0", "" + displayedProgress));

                    // A sound plays on each tick that leaves the count short of its target, unless
                    // the activity is exiting.
                    if (displayedProgress != targetProgress) {
                        if (!exiting) Sound.playSound(Sound.sfxFail);
                    }

                    // Reaching 100 means every image has loaded: the timer is stopped and cleared
                    // so the next level's updateProgress creates a fresh one, and the round
                    // starts.
                    if (displayedProgress >= 100) {
                        progressView.setText(getString(R.string.progress_completed));
                        if (!exiting) Sound.playSound(Sound.sfxPoint);
                        progressCountDown.cancel();
                        progressCountDown = null;
                        // If the activity is paused or exiting, the round start is deferred to
                        // onResume through pendingRoundStart.
                        if (!paused && !exiting) {
                            startRound();
                        } else {
                            pendingRoundStart = true;
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    /**
     * Saves viewedCardIds for later sessions, joined with a one-character separator that
     * loadViewedCards splits on. Once the list covers 90 % of the server's cards it is emptied
     * first so the IDs can be picked again: with 200 cards it is cleared at 180 entries, including
     * the IDs just fetched for this level.
     */
    void saveViewedCards() {
        SharedPreferences viewedPref = appContext.getSharedPreferences("VIEWCARDS", MODE_PRIVATE);
        SharedPreferences.Editor ed = viewedPref.edit();

        // Обнуление если карт много, то сбрасываем
        if (viewedCardIds.size() >= ((cardTotal * 9) / 10)) viewedCardIds.clear();

        String joinedIds = String.join("ˆ", viewedCardIds);
        ed.putString("viewCardsArray", joinedIds);
        ed.commit();
    }

    /**
     * First hint: dims every slot except the correct one and one randomly chosen visible decoy to
     * 10 % alpha, leaving two candidates. The decoy search starts at a random slot and walks
     * upward, wrapping from 12 to 1, for up to 12 tries: with correctSlot 2, slots 1 to 3 visible
     * and a start at 5, slots 5 to 12 are invisible and the wrap reaches slot 1 on the ninth try.
     */
    void useHintOne() {
        Sound.playSound(Sound.soundChime);

        foundUnaided = false;

        int tmpSlot, okSlot;

        okSlot = correctSlot;

        tmpSlot = randomInRange(1, 12);

        int attempt;
        for (attempt = 1; attempt <= 12; attempt++) {
            if (tmpSlot != okSlot && (tmpSlot == 1 && cardSlot1.getVisibility() == View.VISIBLE
                    || tmpSlot == 2 && cardSlot2.getVisibility() == View.VISIBLE
                    || tmpSlot == 3 && cardSlot3.getVisibility() == View.VISIBLE
                    || tmpSlot == 4 && cardSlot4.getVisibility() == View.VISIBLE
                    || tmpSlot == 5 && cardSlot5.getVisibility() == View.VISIBLE
                    || tmpSlot == 6 && cardSlot6.getVisibility() == View.VISIBLE
                    || tmpSlot == 7 && cardSlot7.getVisibility() == View.VISIBLE
                    || tmpSlot == 8 && cardSlot8.getVisibility() == View.VISIBLE
                    || tmpSlot == 9 && cardSlot9.getVisibility() == View.VISIBLE
                    || tmpSlot == 10 && cardSlot10.getVisibility() == View.VISIBLE
                    || tmpSlot == 11 && cardSlot11.getVisibility() == View.VISIBLE
                    || tmpSlot == 12 && cardSlot12.getVisibility() == View.VISIBLE)) {
                break;
            }
            tmpSlot++;
            if (tmpSlot > 12) tmpSlot = 1;
        }

        // Подходящей второй карты не нашлось
        if (attempt > 12) tmpSlot = 0;

        // Slot 0 matches no slot, so when no decoy was found only the correct card stays bright.
        // Hidden slots are faded too; the next round's showCards restores full alpha.
        for (int i = 1; i <= 12; i++) {
            View ngSlot = cardSlot1;
            if (i == 2) ngSlot = cardSlot2;
            if (i == 3) ngSlot = cardSlot3;
            if (i == 4) ngSlot = cardSlot4;
            if (i == 5) ngSlot = cardSlot5;
            if (i == 6) ngSlot = cardSlot6;
            if (i == 7) ngSlot = cardSlot7;
            if (i == 8) ngSlot = cardSlot8;
            if (i == 9) ngSlot = cardSlot9;
            if (i == 10) ngSlot = cardSlot10;
            if (i == 11) ngSlot = cardSlot11;
            if (i == 12) ngSlot = cardSlot12;

            if (okSlot != i && tmpSlot != i) ngSlot.animate().alpha(0.1f).setDuration(500);
        }

        // Tag 1 marks hint one as used; animateCard's reveal branch reads it to hide the hint-one
        // button after the next correct tap.
        hintButtonOne.setColorFilter(getResources().getColor(R.color.gfx_DECLINE));
        hintButtonOne.setAlpha(1f);

        buttonPanel.setTag("1");
    }

    /**
     * Second hint: slides buttonPanel up from below the screen with a no-data message, and marks
     * the panel with tag 2 so the next correct tap, through animateCard, closes it with k_d1 and
     * removes the hint-two button.
     */
    void openHintPanel() {
        Sound.playSound(Sound.soundChime);
        foundUnaided = false;
        // The icon is a square one sixth of the layout width.
        noDataIcon.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 6, screenWidth / 6));
        noDataView.setText("No data");

        // Posted so buttonPanel has been measured; its height feeds the target position.
        noDataView.post(new Runnable() {
            @Override
            public void run() {
                buttonPanel.setTranslationY(screenHeight);
                buttonPanel.setVisibility(View.VISIBLE);
                // The panel starts a full screen height down and rises until its bottom clears the
                // navigation bar plus twice its bottom padding.
                buttonPanel.animate().translationY(screenHeight - buttonPanel.getHeight() - buttonPanel.getPaddingBottom() * 2 - getNavigationBarHeight())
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

        hintButtonTwo.setColorFilter(getResources().getColor(R.color.gfx_DECLINE));
        hintButtonTwo.setAlpha(1f);

        buttonPanel.setTag("2");
    }

    /**
     * Third hint: draws a new prompt slot. hintsLeft is spent before the check, so with the
     * starting 2 it works twice, and after the second use the button is hidden one second later.
     */
    void useHintThree() {
        foundUnaided = false;
        hintsLeft--;
        if (hintsLeft >= 0) {
            Sound.playSound(Sound.soundChime);
            // The tint shows whether another use remains.
            if (hintsLeft > 0) {
                hintButtonThree.setColorFilter(getResources().getColor(R.color.gfx_HINT));
            } else {
                hintButtonThree.setColorFilter(getResources().getColor(R.color.gfx_DECLINE));
                hintButtonThree.setAlpha(1f);
            }

            // The slot being skipped goes to the first free exclusion, A and then B.
            if (excludedSlotA == 0) {
                excludedSlotA = correctSlot;
            } else {
                excludedSlotB = correctSlot;
            }

            int previousSlot = correctSlot;
            int totalHalf = totalCards / 2;

            // In the last round only one unguessed card remains, so the exclusions are dropped
            // and, since no redraw happens below, the same prompt is shown again.
            if (shownCount == totalCards) {
                excludedSlotA = 0;
                excludedSlotB = 0;
            }

            // With only two candidate slots, at shownCount 1 or one round before the last, both
            // exclusions plus the previous slot could rule out every slot. Moving B into A leaves
            // one exclusion equal to the previous slot: after hints on slot 1 and then slot 2 in
            // round 1, A becomes 2, B becomes 0, and slot 1 is drawn.
            if (shownCount == 1 || shownCount == totalCards - 1) {
                if (excludedSlotB != 0) {
                    excludedSlotA = excludedSlotB;
                    excludedSlotB = 0;
                }
            }

            // The draw repeats until the slot differs from the one just skipped and from both
            // exclusions.
            if (shownCount < totalCards) {
                if (shownCount >= 1) {
                    do {
                        correctSlot = randomInRange(1, shownCount + 1);
                    } while (correctSlot == previousSlot || correctSlot == excludedSlotA || correctSlot == excludedSlotB);
                }
                // In the second half the first draw is overridden by one over the full grid that
                // also skips cards already guessed.
                if (shownCount > totalHalf) {
                    do {
                        correctSlot = randomInRange(1, totalHalf + 1);
                    } while (((CardData) cards.get(correctSlot - 1)).selected || correctSlot == previousSlot || correctSlot == excludedSlotA || correctSlot == excludedSlotB);
                }
            }

            String resultText = ((CardData) cards.get(correctSlot - 1)).prompt;
            cardNameView.setText(resultText.toUpperCase());

            Sound.playSound(Sound.sfxHold);

            cardNameView.setScaleX(0.8f);
            cardNameView.setScaleY(0.8f);
            cardNameView.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(new OvershootInterpolator()).setDuration(1000);
        }

        // With no uses left the button disappears after a second, and hint buttons one and two
        // shift right by 1.5 widths into the space.
        if (hintsLeft == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hintButtonThree.setVisibility(View.INVISIBLE);
                    hintButtonOne.animate().translationX(hintButtonOne.getTranslationX() + hintButtonOne.getWidth() * 1.5f).setDuration(500);
                    hintButtonTwo.animate().translationX(hintButtonTwo.getTranslationX() + hintButtonTwo.getWidth() * 1.5f).setDuration(500);
                }
            }, 1000);
        }
    }

    /**
     * Prepares the next level: clears the list and the previous level's card views, raises level
     * and its totalCards, rebuilds the grid and the progress view, then starts the Firestore fetch
     * chain with loadCardCount. It needs laid-out views because layoutViews reads the container
     * size, which is why onCreate posts the first call.
     */
    void startLevel() {
        cards = new ArrayList();
        // Removing all children drops the old card views; the two overlays are added back first,
        // so the cards layoutViews adds later draw above them.
        cardContainer.removeAllViews();
        cardContainer.addView(resultPanel);
        cardContainer.addView(cardNameView);
        cardContainer.setVisibility(View.INVISIBLE);
        buttonPanel.setVisibility(View.INVISIBLE);
        resultPanel.setVisibility(View.VISIBLE);
        infoPanel.setVisibility(View.VISIBLE);
        cardNameView.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        cardNameView.setAlpha(0);
        topBar.setAlpha(0);
        resultPanel.setAlpha(0);

        // Called before level changes so the displayed count restarts at 0 for the new load.
        updateProgress(0);

        level++;
        excludedSlotA = 0;
        excludedSlotB = 0;
        // The round count is twice the grid size minus two: 3 slots give 4 rounds, 12 slots give
        // 22.
        if (level == 1) totalCards = 4;
        if (level == 2) totalCards = 10;
        if (level == 3) totalCards = 16;
        if (level == 4) totalCards = 22;

        setupLevelViews();
        layoutViews();

        loadedCount = 0;
        levelNumberView.setText("" + level);
        cardCountView.setText("0 " + getString(R.string.of) + " " + totalCards);
        lifeCountView.setText(ProfileManager.getString("life"));

        // With no lives left the life panel shows the warning colour from the start, and the next
        // wrong tap ends the run.
        if (ProfileManager.getInt("life") <= 0) {
            lifeIcon.setColorFilter(getResources().getColor(R.color.gfx_DECLINE));
            lifeLabelView.setTextColor(getResources().getColor(R.color.gfx_DECLINE));
            lifeCountView.setTextColor(getResources().getColor(R.color.gfx_DECLINE));
            lifePanel.setAlpha(1);
        }

        loadCardCount();
    }

    ImageView progressIconOne;
    ImageView progressIconTwo;
    ImageView progressIconThree;
    ImageView progressIconFour;
    ImageView progressIconFive;

    /**
     * Refreshes the level-progress panel for the current level: the title, the progress text
     * hidden and shifted down, levelImage scaled to the share of levels done, and the step icons
     * shrunk except the current one and tinted once passed. It also starts an AnimationTimer for
     * this activity on a new java.util.Timer every 10 ms, one Timer per call.
     */
    void setupLevelViews() {
        progressIconTwo = findViewById(R.id.progressIconTwo);
        progressIconThree = findViewById(R.id.progressIconThree);
        progressIconFour = findViewById(R.id.progressIconFour);
        progressIconFive = findViewById(R.id.progressIconFive);

        levelTitleView.setScaleX(0.9f);
        levelTitleView.setScaleY(0.9f);
        // Each 1 character in the level text is replaced by level - 1; on level 1 the plain text
        // is used and hidden.
        levelTitleView.setText(getString(R.string.level).replace("1", "" + (level - 1)));
        if (level == 1) {
            levelTitleView.setText(getString(R.string.level));
            levelTitleView.setAlpha(0);
        }
        progressView.setText(getString(R.string.progress_loading));
        progressView.setAlpha(0);
        progressView.setTranslationY(progressView.getTranslationY() + progressView.getHeight() / 5);
        // Scaling happens about the view's centre, so each offset moves the bar back to the left
        // edge: at level 3 the scale is 0.33, the bar spans 0.335w to 0.665w, and the -w/3 offset
        // brings its left edge to about 0. Index 4 serves the extra level step made by endRun and
        // completeGame.
        levelScales = new float[]{0.0f, 0.0f, 0.33f, 0.66f, 1.0f};
        levelOffsets = new int[]{-levelImage.getWidth() / 2, -levelImage.getWidth() / 2, -levelImage.getWidth() / 3, -levelImage.getWidth() / 6, 0};
        levelImage.setScaleX(levelScales[level - 1]);
        levelImage.setTranslationX(levelOffsets[level - 1]);
        // Only the icon for the current level keeps its size; icons for levels already reached
        // take the theme colour.
        if (level != 2) progressIconTwo.setScaleX(0.3f);
        if (level != 2) progressIconTwo.setScaleY(0.3f);
        if (level != 3) progressIconThree.setScaleX(0.3f);
        if (level != 3) progressIconThree.setScaleY(0.3f);
        if (level != 4) progressIconFour.setScaleX(0.3f);
        if (level != 4) progressIconFour.setScaleY(0.3f);
        if (level != 5) progressIconFive.setScaleX(0.3f);
        if (level != 5) progressIconFive.setScaleY(0.3f);
        if (level > 1) progressIconTwo.setColorFilter(getResources().getColor(themeColor));
        if (level > 2) progressIconThree.setColorFilter(getResources().getColor(themeColor));
        if (level > 3) progressIconFour.setColorFilter(getResources().getColor(themeColor));
        if (level > 4) progressIconFive.setColorFilter(getResources().getColor(themeColor));

        new Timer().schedule(new AnimationTimer(this), 0, 10);
    }

    /**
     * Moves a slot's card between states. smode 0 returns it to normal size and full alpha, 1
     * enlarges the correctly tapped card 3.2 times at the reveal position and fades the rest, -1
     * shrinks a pressed card slightly. way 0 sends it to its slot, 1 or -1 throws it off the right
     * or left edge, and -10 shakes it. activeCardView is left pointing at the card.
     */
    void animateCard(int idx, int smode, int way) {
        activeCardView = getCardView(idx);

        View targetCard = activeCardView;

        // Нормальный размер и эффекты
        if (smode == 0) {
            targetCard.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(300);
            cardSlot1.setAlpha(1f);
            cardSlot2.setAlpha(1f);
            cardSlot3.setAlpha(1f);
            cardSlot4.setAlpha(1f);
            cardSlot5.setAlpha(1f);
            cardSlot6.setAlpha(1f);
            cardSlot7.setAlpha(1f);
            cardSlot8.setAlpha(1f);
            cardSlot9.setAlpha(1f);
            cardSlot10.setAlpha(1f);
            cardSlot11.setAlpha(1f);
            cardSlot12.setAlpha(1f);
        }

        // Назначенная карта выделяется, остальные тухнут
        if (smode == 1) {
            targetCard.bringToFront();
            // The reveal position is the grid origin plus the peek-box size stored at
            // slotPositions index 0.
            targetCard.animate().scaleX(3.2f).scaleY(3.2f)
                    .translationX(cardBaseX + ((int[]) slotPositions.get(0))[0])
                    .translationY(cardBaseY + ((int[]) slotPositions.get(0))[1])
                    .alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(300);
            if (idx != 1) cardSlot1.setAlpha(0.2f);
            if (idx != 2) cardSlot2.setAlpha(0.2f);
            if (idx != 3) cardSlot3.setAlpha(0.2f);
            if (idx != 4) cardSlot4.setAlpha(0.2f);
            if (idx != 5) cardSlot5.setAlpha(0.2f);
            if (idx != 6) cardSlot6.setAlpha(0.2f);
            if (idx != 7) cardSlot7.setAlpha(0.2f);
            if (idx != 8) cardSlot8.setAlpha(0.2f);
            if (idx != 9) cardSlot9.setAlpha(0.2f);
            if (idx != 10) cardSlot10.setAlpha(0.2f);
            if (idx != 11) cardSlot11.setAlpha(0.2f);
            if (idx != 12) cardSlot12.setAlpha(0.2f);
            // Tag 1 (hint one used) hides the hint-one button once a correct card is revealed; tag
            // 2 closes the hint-two panel through k_d1.
            if (buttonPanel.getTag().toString() == "1") {
                buttonPanel.setTag("0");
                hintButtonOne.setVisibility(View.INVISIBLE);
            }
            if (buttonPanel.getTag().toString() == "2") {
                k_d1(buttonPanel);
            }
        }

        // Выбор карты
        if (smode == -1) {
            targetCard.bringToFront();
            targetCard.animate().scaleX(0.9f).scaleY(0.9f).setInterpolator(new DecelerateInterpolator()).setDuration(500);
        }

        // На место
        if (way == 0 && smode != 1) {
            // This slot-return move is skipped for smode 1 so it does not undo the reveal
            // position.
            targetCard.animate()
                    .translationX(((int[]) slotPositions.get(idx))[0])
                    .translationY(((int[]) slotPositions.get(idx))[1])
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(500);
        }

        // В сторону
        if ((way == 1 || way == -1) && smode != 1) {
            // The card goes to x = ±1.5 screen widths, well outside the layout, level with the
            // reveal row.
            targetCard.animate().translationX(screenWidth * 1.5f * way)
                    .translationY(((int[]) slotPositions.get(0))[1])
                    .setInterpolator(new DecelerateInterpolator()).setDuration(300);
        }

        // Покачать ошибся при выборе
        if (way == -10) {
            Sound.playSound(Sound.sfxError);
            // A 20 ms move from -10 to +10 px played six times back and forth gives a shake of
            // about 120 ms.
            Animation anim = new TranslateAnimation(-10f, +10f, 0, 0);
            anim.setDuration(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(5);
            targetCard.startAnimation(anim);
        }

        // Показать результат угадывания
        if (cardRevealed && smode == 1) {
            // Fills the result panel for the revealed card; this only happens once selectCard has
            // set cardRevealed before its smode 1 call.
            resultPanel.bringToFront();
            int cardCreated = ((CardData) cards.get(correctSlot - 1)).index;
            // Age is todayDate minus the card's CardCreate value: 500 - 497 shows 3, a difference
            // of 1 or less shows NEW, and a missing value on either side shows a dash.
            if (cardCreated != 0 && todayDate != 0) {
                if ((todayDate - cardCreated) <= 1) {
                    cardAgeView.setText("NEW");
                } else {
                    cardAgeView.setText("" + (todayDate - cardCreated));
                }
            } else {
                cardAgeView.setText("-");
            }
            // The view count is shown with this view included.
            viewCountView.setText("" + (((CardData) cards.get(correctSlot - 1)).height + 1));
            showRating(((CardData) cards.get(correctSlot - 1)).width);
            resultPanel.animate().alpha(1).setStartDelay(200).setDuration(200);
            // Alpha is forced to 1 after 500 ms so the panel ends opaque even if the delayed fade
            // above is replaced by another animation.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    resultPanel.setAlpha(1);
                }
            }, 500);
        }
    }

    /**
     * Handles a tap on a slot: the card shrinks at once and after 500 ms the slot is compared with
     * correctSlot. During that wait selectedSlot is non-zero, so ACTION_UP accepts no further
     * taps. A match reveals and marks the card; a miss shakes it, clears selectedSlot for another
     * try, costs a life if any remain and ends the run if none do.
     */
    void selectCard(int thisCard) {
        selectedSlot = thisCard;
        Sound.playSound(Sound.sfxTap);
        animateCard(selectedSlot, -1, 0);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (correctSlot == selectedSlot) {
                    Sound.playSound(Sound.sfxSelect);
                    cardRevealed = true;
                    animateCard(selectedSlot, 1, 0);
                    ((CardData) cards.get(selectedSlot - 1)).selected = true;
                    animateSparkles();
                    // shownCount also equals the rounds completed so far, this one included.
                    cardCountView.setText(shownCount + " " + getString(R.string.of) + " " + totalCards);
                    fadeLayout.setBackgroundResource(R.color.gfx_SUCCESS_DARK);
                    if (fadeAnimation != null) {
                        fadeAnimation.cancel();
                    }
                    fadeAnimation = new AlphaAnimation(0.9f, 0.0f);
                    fadeAnimation.setDuration(4000);
                    fadeAnimation.setFillAfter(true);
                    fadeLayout.startAnimation(fadeAnimation);
                } else {
                    animateCard(selectedSlot, 0, 0);
                    animateCard(selectedSlot, 0, -10);
                    // A wrong tap makes the round count as aided for sendAnswer.
                    foundUnaided = false;
                    selectedSlot = 0;
                    fadeLayout.setBackgroundResource(R.color.gfx_DECLINE_DARK);
                    if (fadeAnimation != null) {
                        fadeAnimation.cancel();
                    }
                    fadeAnimation = new AlphaAnimation(0.9f, 0.0f);
                    fadeAnimation.setDuration(4000);
                    fadeAnimation.setFillAfter(true);
                    fadeLayout.startAnimation(fadeAnimation);
                    // A life is lost only while the count is positive; the run ends on a wrong tap
                    // made with none left, so the tap that spends the last life does not end it.
                    if (ProfileManager.getInt("life") > 0) {
                        ProfileManager.loseLife();
                        lifeCountView.setText(ProfileManager.getString("life"));

                        lifeIcon.setColorFilter(getResources().getColor(R.color.gfx_DECLINE));
                        lifeLabelView.setTextColor(getResources().getColor(R.color.gfx_DECLINE));
                        lifeCountView.setTextColor(getResources().getColor(R.color.gfx_DECLINE));
                        lifePanel.setAlpha(1);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // The warning colours are cleared after a second only if lives
                                // remain; at 0 they stay.
                                if (ProfileManager.getInt("life") > 0) {
                                    lifeIcon.setColorFilter(0);
                                    lifeLabelView.setTextColor(getResources().getColor(R.color.gfx_LABEL));
                                    lifeCountView.setTextColor(getResources().getColor(R.color.gfx_LABEL));
                                    lifePanel.setAlpha(0.5F);
                                }
                            }
                        }, 1000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                endRun();
                            }
                        }, 500);
                    }
                }
            }
        }, 500);
    }

    /**
     * Shows a rating with a plus or minus icon and its absolute value: -3 shows the minus icon and
     * 3.
     */
    void showRating(int thisRating) {
        if (thisRating >= 0) {
            ratingIcon.setImageResource(R.drawable.rateplus);
            ratingValueView.setText("" + thisRating);
        } else {
            ratingIcon.setImageResource(R.drawable.rateminus);
            ratingValueView.setText("" + (0 - thisRating));
        }
    }

    /**
     * Sends the 99 sparkle views outward from a point at the middle of effectsContainer's width
     * and a third of its height. For centre (cx, cy) each gets random offsets, x in [-2cx, 4cx)
     * and y in [-3cy, 5cy), shifted by a further cy / 4 depending on where they fall against the
     * centre values; on a 1080 by 1800 container that is x in [-1080, 2160). Then comes a 4 s
     * eased move, a 200 ms fade up to 0.2 to 0.69 alpha and a 3 s fade out a second later.
     * createSparkles must have filled the array first.
     */
    void animateSparkles() {
        float centrX, centrY;
        centrX = (float) effectsContainer.getWidth() / 2;
        centrY = (float) effectsContainer.getHeight() * 10 / 30;

        for (int i = 1; i < 100; i++) {
            ImageView TwinkleImageView = sparkleViews[i];
            TwinkleImageView.setTranslationX(centrX);
            TwinkleImageView.setTranslationY(centrY);

            Random r = new Random();

            int tranX, tranY;

            tranX = r.nextInt((int) centrX * 6) - (int) centrX * 2;
            tranY = r.nextInt((int) centrY * 8) - (int) centrY * 3;

            int limit = (int) centrY / 4;

            if (tranX > centrX) {
                if (tranX < centrX + limit) {
                    tranX = tranX + limit;
                }
            } else {
                if (tranX < centrX - limit) {
                    tranX = tranX - limit;
                }
            }

            if (tranY > centrY) {
                if (tranY < centrY + limit) {
                    tranY = tranY + limit;
                }
            } else {
                if (tranY < centrY - limit) {
                    tranY = tranY - limit;
                }
            }

            Interpolator twEase = PathInterpolatorCompat.create(0.12f, 0.91f, 0.31f, 0.75f);
            float twAlpha = 0.2f + r.nextInt(50) / 100.0f;
            int twStart = r.nextInt(200);

            if (TwinkleImageView.getAnimation() != null) {
                TwinkleImageView.getAnimation().cancel();
            }

            TranslateAnimation translateAnim = new TranslateAnimation(0, tranX, 0, tranY);
            translateAnim.setInterpolator(twEase);
            translateAnim.setDuration(4 * 1000);
            translateAnim.setFillAfter(true);
            translateAnim.setStartTime(twStart);
            TwinkleImageView.startAnimation(translateAnim);

            ObjectAnimator twinkleAnim = ObjectAnimator.ofFloat(TwinkleImageView, "Alpha", twAlpha);
            twinkleAnim.setDuration(200);
            twinkleAnim.setStartDelay(twStart);
            twinkleAnim.start();

            ObjectAnimator twinkleFadeOut = ObjectAnimator.ofFloat(TwinkleImageView, "Alpha", 0.0f);
            twinkleFadeOut.setStartDelay(twStart + 1000);
            twinkleFadeOut.setDuration(3000);
            twinkleFadeOut.start();
        }
    }

    /**
     * Plays the throw feedback: five labels enter from the right edge for a like or from just off
     * the left edge for a dislike, settle at a random x in the left or right half, rise above the
     * top over 5 to 7 s while swaying half a screen width, and fade out. Each call adds five new
     * views to effectsContainer.
     */
    void spawnAnswerEffects(boolean boolOk) {
        Sound.playSound(Sound.sfxCountdown);

        if (boolOk) {
            Sound.playSound(Sound.sfxWarn);
        } else {
            Sound.playSound(Sound.sfxAlert);
        }

        int kitSize = screenWidth / 7; // Размер ярлыка

        for (int i = 1; i <= 5; i++) {
            Random r = new Random();

            ImageView twinkleCard = new ImageView(this);
            twinkleCard.setLayoutParams(new LinearLayout.LayoutParams(kitSize, kitSize));
            twinkleCard.setImageResource(R.drawable.rate);

            if (boolOk == false)
                twinkleCard.setImageResource(R.drawable.errnote);
            effectsContainer.addView(twinkleCard);

            twinkleCard.setAlpha(0.5F);

            // Labels are staggered 200 ms apart: label 1 starts moving at once, label 5 after 800
            // ms.
            int twinkleDelay = i * 200;
            int twinkleStart = twinkleDelay - 200;

            // Start height is random in the middle half of the screen, from a quarter down to
            // three quarters.
            twinkleCard.setTranslationY(r.nextInt(screenHeight * 2 / 4) + screenHeight / 4);
            twinkleCard.setTranslationX(screenWidth);

            if (boolOk == false) twinkleCard.setTranslationX(-kitSize);

            // Цветовая раскладка ярлыков
            if (i == 1) twinkleCard.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_WARN, null));
            if (i == 2) twinkleCard.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_REVIEWER, null));
            if (i == 3)
                twinkleCard.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_WARN, null));
            if (i == 4) twinkleCard.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_INFO, null));
            if (i == 5)
                twinkleCard.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_WARN, null));

            // Dislike labels all take the decline colour, replacing the per-label colours set just
            // above.
            if (boolOk == false)
                twinkleCard.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_DECLINE, null));

            // Случайное смещение карты
            int twinkleXpos = screenWidth;
            // Like labels settle in the left half, dislike labels in the right half.
            int settleX = r.nextInt(screenWidth / 2);

            if (!boolOk) {
                settleX = r.nextInt(screenWidth / 2) + screenWidth / 2;
            }

            twinkleXpos = settleX;

            int twFallingDur = r.nextInt(2000) + 5000;

            ObjectAnimator twFallingtAnim = ObjectAnimator.ofFloat(twinkleCard, "translationY", -kitSize);
            twFallingtAnim.setDuration(twFallingDur);
            twFallingtAnim.start();

            ObjectAnimator twinkleAnim2 = ObjectAnimator.ofFloat(twinkleCard, "translationX", twinkleXpos);
            twinkleAnim2.setDuration(1000);
            twinkleAnim2.setStartDelay(twinkleStart);
            twinkleAnim2.setInterpolator(new DecelerateInterpolator());
            twinkleAnim2.start();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The sway moves half a screen width toward the side the label came from and
                    // back, seven passes of 2 s each.
                    ObjectAnimator twinkleAnim3 = ObjectAnimator.ofFloat(twinkleCard, "translationX", boolOk ? twinkleCard.getTranslationX() + screenWidth / 2 : twinkleCard.getTranslationX() - screenWidth / 2);
                    twinkleAnim3.setDuration(2000);
                    twinkleAnim3.setRepeatMode(ValueAnimator.REVERSE);
                    twinkleAnim3.setRepeatCount(6);
                    twinkleAnim3.start();
                }
            }, twinkleDelay + 800);

            ObjectAnimator twinkleAnim4 = ObjectAnimator.ofFloat(twinkleCard, "Alpha", 0.0f);
            twinkleAnim4.setDuration(3000);
            // Fading starts 2.8 s after the label's stagger delay and lasts 3 s.
            twinkleAnim4.setStartDelay(twinkleDelay + 2800);
            twinkleAnim4.setInterpolator(new DecelerateInterpolator());
            twinkleAnim4.start();
        }
    }

    /**
     * Drops the 199 confetti views made by createConfetti: each falls to a y of 2.2 screen widths
     * while swinging sideways and rotating, fades in to 0.7 alpha when it starts and out after its
     * fall. Start delays are random: a roll of 10 to 99 (90 %) starts within 4 s, 3 to 9 between 4
     * and 5 s, 1 or 2 between 4.5 and 5.5 s, and 0 between 5 and 6 s, since the later tests
     * overwrite the earlier ones.
     */
    void animateConfetti() {
        int centrX = screenWidth * 11 / 10;
        int centrY = screenHeight;

        for (int i = 1; i < 200; i++) {
            ImageView confettiImageView = confettiViews[i];

            Random r = new Random();

            int twDelay = r.nextInt(100);

            int twinkleDur = r.nextInt(4000); // время появления

            if (twDelay < 10) twinkleDur = r.nextInt(1000) + 4000;
            if (twDelay < 3) twinkleDur = r.nextInt(1000) + 4500;

            if (twDelay < 1) {
                twinkleDur = r.nextInt(1000) + 5000;
            }

            // The sideways swing reverses twNumEff times, 1 to 4, with a reach of screenHeight /
            // (2 * twNumEff) and 5000 / twNumEff ms per pass: a height of 2000 and 2 passes swing
            // 500 px for 2.5 s each, left or right by direction.
            int twNumEff = r.nextInt(4) + 1; //кол-во (количество полёта)
            int direction = r.nextInt(2);
            int twPlaySpeed = r.nextInt(2000) + 3000; //скорость и длительность полёта

            if (direction == 0) direction = -1;

            ObjectAnimator twinkleAnim = ObjectAnimator.ofFloat(confettiImageView, "translationY", centrX * 2);
            twinkleAnim.setDuration(twPlaySpeed);
            twinkleAnim.setStartDelay(twinkleDur);
            twinkleAnim.start();

            // Rotation reaches 180 degrees and reverses five times, 1 s per pass.
            ObjectAnimator twinkleRot = ObjectAnimator.ofFloat(confettiImageView, "Rotation", 180.0f);
            twinkleRot.setRepeatMode(ValueAnimator.REVERSE);
            twinkleRot.setStartDelay(twinkleDur);
            twinkleRot.setDuration(1000);
            twinkleRot.setRepeatCount(5);
            twinkleRot.start();

            ObjectAnimator twinkleAnim2 = ObjectAnimator.ofFloat(confettiImageView, "translationX", confettiImageView.getTranslationX() + centrY / (twNumEff * 2 * direction));
            twinkleAnim2.setRepeatMode(ValueAnimator.REVERSE);
            twinkleAnim2.setRepeatCount(twNumEff);
            twinkleAnim2.setDuration(5000 / twNumEff);
            twinkleAnim2.setStartDelay(twinkleDur);
            twinkleAnim2.start();

            ObjectAnimator twinkleAnim3 = ObjectAnimator.ofFloat(confettiImageView, "Alpha", 0.7f);
            twinkleAnim3.setDuration(500);
            twinkleAnim3.setStartDelay(twinkleDur);
            twinkleAnim3.start();

            ObjectAnimator twinkleAnim4 = ObjectAnimator.ofFloat(confettiImageView, "Alpha", 0.0f);
            twinkleAnim4.setDuration(1000);
            twinkleAnim4.setStartDelay(twinkleDur + twPlaySpeed);
            twinkleAnim4.start();
        }
    }

    /**
     * Briefly enlarges a view by 10 % in width and 20 % in height and back, 200 ms each way, as
     * tap feedback for the hint and life buttons.
     */
    void pulseView(View TargetView) {
        ObjectAnimator twinkleGO = ObjectAnimator.ofFloat(TargetView, "ScaleX", 1.1f);
        twinkleGO.setRepeatCount(1);
        twinkleGO.setRepeatMode(ValueAnimator.REVERSE);
        twinkleGO.setDuration(200).start();

        twinkleGO = ObjectAnimator.ofFloat(TargetView, "ScaleY", 1.2f);
        twinkleGO.setRepeatCount(1);
        twinkleGO.setRepeatMode(ValueAnimator.REVERSE);
        twinkleGO.setDuration(200).start();
    }

    /**
     * Builds the 99 sparkle views at 50 px square and alpha 0 on effectsContainer; a roll of 0 to
     * 99 picks the image: 31 to 99 (69 %) spark1, 16 to 30 (15 %) spark2, 0 to 15 (16 %) spark3.
     */
    void createSparkles() {
        for (int i = 1; i < 100; i++) {
            sparkleViews[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, 50);
            sparkleViews[i].setLayoutParams(params);

            int twinkleType = new Random().nextInt(100);
            if (twinkleType > 30) {
                sparkleViews[i].setImageResource(R.drawable.spark1);
            } else if (twinkleType > 15) {
                sparkleViews[i].setImageResource(R.drawable.spark2);
            } else {
                sparkleViews[i].setImageResource(R.drawable.spark3);
            }

            sparkleViews[i].setAlpha(0.0f);
            effectsContainer.addView(sparkleViews[i]);
        }
    }

    /**
     * Builds the 199 confetti views sized from the screen height and hidden at alpha 0, each
     * tinted by a roll: 71 to 99 (29 %) gfx_SUCCESS, 41 to 70 (30 %) gfx_WARN, 11 to 40 (30 %)
     * gfx_REVIEWER, 6 to 10 (5 %) gfx_HINT and 0 to 5 (6 %) gfx_DECLINE. They start at a random x
     * up to half the screen height, just above the top edge. screenHeight comes from layoutViews,
     * which startLevel runs first in the same posted runnable.
     */
    void createConfetti() {
        for (int i = 1; i < 200; i++) {
            Random r = new Random();
            confettiViews[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenHeight / 30, screenHeight / 20);
            confettiViews[i].setLayoutParams(params);
            confettiViews[i].setImageResource(R.drawable.confetti);
            confettiViews[i].setAlpha(0.0f);
            effectsContainer.addView(confettiViews[i]);

            int colorRoll = r.nextInt(100);

            if (colorRoll > 70) {
                confettiViews[i].setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_SUCCESS, null));
            } else if (colorRoll > 40) {
                confettiViews[i].setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_WARN, null));
            } else if (colorRoll > 10) {
                confettiViews[i].setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_REVIEWER, null));
            } else if (colorRoll > 5) {
                confettiViews[i].setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_HINT, null));
            } else {
                confettiViews[i].setColorFilter(ResourcesCompat.getColor(getResources(), R.color.gfx_DECLINE, null));
            }

            confettiViews[i].setTranslationX(r.nextInt(screenHeight / 2));
            confettiViews[i].setTranslationY(-screenHeight / 40);
        }
    }

    /**
     * Sizes the bars and the prompt from the card container's size, then builds the card grid:
     * three columns and up to four rows of slots, twelve fresh card views and level * 3 slot
     * placeholders. screenWidth and screenHeight are the container's size, not the display's.
     */
    void layoutViews() {
        screenWidth = cardContainer.getWidth();
        screenHeight = cardContainer.getHeight();

        topBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight / 30));
        findViewById(R.id.sPlace).setLayoutParams(new FrameLayout.LayoutParams(screenHeight / 30, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams miniKit = new LinearLayout.LayoutParams(screenHeight / 30, LinearLayout.LayoutParams.MATCH_PARENT);
        miniKit.setMargins(screenWidth / 30, 0, 0, 0);

        hintButtonOne.setLayoutParams(miniKit);
        hintButtonTwo.setLayoutParams(miniKit);
        hintButtonThree.setLayoutParams(miniKit);
        lifeIcon.setLayoutParams(miniKit);

        // The top bar sits below the status bar; startRound later animates it back to this
        // position.
        topBar.setTranslationY(getStatusBarHeight() + topBar.getHeight() / 2);

        // Level 1 has no hint two: it is hidden and hint one shifts right into its place.
        if (level == 1) {
            hintButtonTwo.setVisibility(View.INVISIBLE);
            hintButtonOne.setTranslationX(hintButtonOne.getTranslationX() + hintButtonOne.getWidth() * 1.5f);
        }

        FrameLayout.LayoutParams prompLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight / 10);
        prompLp.setMargins(screenWidth / 20, 0, screenWidth / 20, 0);
        cardNameView.setLayoutParams(prompLp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the prompt text sizes itself between 8 and 40 sp in 2 sp steps to fit;
            // older versions use a fixed 20 sp.
            cardNameView.setAutoSizeTextTypeUniformWithConfiguration(8, 40, 2, TypedValue.COMPLEX_UNIT_SP);
        } else {
            cardNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        }

        cardNameView.setTranslationY(getStatusBarHeight() + screenHeight / 30);

        resultPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight / 20));
        findViewById(R.id.sPlace).setLayoutParams(new FrameLayout.LayoutParams(screenHeight / 30, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams miniNote = new LinearLayout.LayoutParams(screenHeight / 30, LinearLayout.LayoutParams.MATCH_PARENT);
        miniNote.setMargins(0, 0, screenWidth / 30, 0);

        ratingIconThree.setLayoutParams(miniNote);
        ratingIconTwo.setLayoutParams(miniNote);
        ratingIcon.setLayoutParams(miniNote);

        // The result panel sits at 80 % of the container height, below the enlarged card.
        resultPanel.setTranslationY(screenHeight * 8 / 10);

        int[] CardXY0 = new int[2];
        int[] CardXY1 = new int[2];
        int[] CardXY2 = new int[2];
        int[] CardXY3 = new int[2];
        int[] CardXY4 = new int[2];
        int[] CardXY5 = new int[2];
        int[] CardXY6 = new int[2];
        int[] CardXY7 = new int[2];
        int[] CardXY8 = new int[2];
        int[] CardXY9 = new int[2];
        int[] CardXY10 = new int[2];
        int[] CardXY11 = new int[2];
        int[] CardXY12 = new int[2];

        float cardLayMult = 0.77f;

        // Card size comes from the height left for the grid: with a 2000 px container, a 60 px
        // status bar and a 120 px navigation bar, slotUsed is 2000 - 60 - 120 - 340 = 1480, so
        // cards are 340 px high and 261 px wide and each peek box is 274 by 357 px; four rows take
        // 1428 px and fit.
        int slotUsed = screenHeight - getStatusBarHeight() - getNavigationBarHeight() - (int) (screenHeight * 0.17f);
        int cardHeight = (int) (slotUsed * 0.23f);
        int cardWidth = (int) (cardHeight * cardLayMult);

        LinearLayout.LayoutParams cardSlotLayout = new LinearLayout.LayoutParams(cardWidth, cardHeight);

        int peekBoxWidth = (int) (cardWidth * 1.05f);
        int peekBoxHeight = (int) (cardHeight * 1.05f);

        // The grid starts where the slot area begins above the navigation bar: 2000 - 1480 - 120 =
        // 400 in the same example.
        int cardStartY = screenHeight - slotUsed - getNavigationBarHeight();
        cardBaseY = cardStartY;
        // The three columns are centred: on a 1080 px width the boxes use 822 px, leaving 258, and
        // cardBaseX is (258 + 13) / 2 = 135.
        int emptySpace = screenWidth - (peekBoxWidth * 3);

        // Entry 0 is not a slot but the peek-box size, used as the offset of the enlarged card and
        // by the throw maths in onTouch.
        CardXY0[0] = peekBoxWidth;
        CardXY0[1] = peekBoxHeight;

        cardBaseX = (emptySpace + (peekBoxWidth - cardWidth)) / 2;

        CardXY1[0] = cardBaseX;
        CardXY1[1] = cardStartY;

        CardXY2[0] = (cardBaseX + peekBoxWidth);
        CardXY2[1] = cardStartY;

        CardXY3[0] = (cardBaseX + peekBoxWidth * 2);
        CardXY3[1] = cardStartY;

        CardXY4[0] = (cardBaseX);
        CardXY4[1] = (cardStartY + peekBoxHeight);

        CardXY5[0] = (cardBaseX + peekBoxWidth);
        CardXY5[1] = (cardStartY + peekBoxHeight);

        CardXY6[0] = (cardBaseX + peekBoxWidth * 2);
        CardXY6[1] = (cardStartY + peekBoxHeight);

        CardXY7[0] = (cardBaseX);
        CardXY7[1] = (cardStartY + peekBoxHeight * 2);

        CardXY8[0] = (cardBaseX + peekBoxWidth);
        CardXY8[1] = (cardStartY + peekBoxHeight * 2);

        CardXY9[0] = (cardBaseX + peekBoxWidth * 2);
        CardXY9[1] = (cardStartY + peekBoxHeight * 2);

        CardXY10[0] = (cardBaseX);
        CardXY10[1] = (cardStartY + peekBoxHeight * 3);

        CardXY11[0] = (cardBaseX + peekBoxWidth);
        CardXY11[1] = (cardStartY + peekBoxHeight * 3);

        CardXY12[0] = (cardBaseX + peekBoxWidth * 2);
        CardXY12[1] = (cardStartY + peekBoxHeight * 3);

        slotPositions.add(CardXY0);
        slotPositions.add(CardXY1);
        slotPositions.add(CardXY2);
        slotPositions.add(CardXY3);
        slotPositions.add(CardXY4);
        slotPositions.add(CardXY5);
        slotPositions.add(CardXY6);
        slotPositions.add(CardXY7);
        slotPositions.add(CardXY8);
        slotPositions.add(CardXY9);
        slotPositions.add(CardXY10);
        slotPositions.add(CardXY11);
        slotPositions.add(CardXY12);

        // New card views start off screen to the left, slot 2 to the right, three peek-box heights
        // down, with this activity as touch listener; the cardSlot fields now point to them, and
        // showCards slides the ones in play into place.
        for (int i = 1; i <= 12; i++) {
            activeCardView = new ImageView(this);
            activeCardView.setLayoutParams(cardSlotLayout);
            activeCardView.setImageResource(R.drawable.card);
            cardContainer.addView(activeCardView);
            activeCardView.setTranslationX(-screenWidth);
            activeCardView.setTranslationY(((int[]) slotPositions.get(0))[1] * 3);

            if (i == 2) activeCardView.setTranslationX(screenWidth);

            activeCardView.setOnTouchListener(this);
            if (i == 1) cardSlot1 = activeCardView;
            if (i == 2) cardSlot2 = activeCardView;
            if (i == 3) cardSlot3 = activeCardView;
            if (i == 4) cardSlot4 = activeCardView;
            if (i == 5) cardSlot5 = activeCardView;
            if (i == 6) cardSlot6 = activeCardView;
            if (i == 7) cardSlot7 = activeCardView;
            if (i == 8) cardSlot8 = activeCardView;
            if (i == 9) cardSlot9 = activeCardView;
            if (i == 10) cardSlot10 = activeCardView;
            if (i == 11) cardSlot11 = activeCardView;
            if (i == 12) cardSlot12 = activeCardView;
        }

        // A placeholder is drawn at each slot of the level; added after the cards, they draw above
        // any card not yet brought to front.
        for (int slot = 1; slot <= level * 3; slot++) {
            activeCardView = new ImageView(this);

            activeCardView.setLayoutParams(cardSlotLayout);
            activeCardView.setImageResource(R.drawable.cardforeground);
            cardContainer.addView(activeCardView);
            activeCardView.setTranslationX(((int[]) slotPositions.get(slot))[0]);
            activeCardView.setTranslationY(((int[]) slotPositions.get(slot))[1]);
        }
    }

    /**
     * This is reached only from selectCard when no lives remain. It ends the
     * run, drops the cards, and pays the reward for the level reached.
     */
    void endRun() {
        Sound.fadeOutMusic();
        levelPlaying = false;

        Sound.playSound(Sound.sfxEnd);
        // -1 blocks further touches and keeps the ad dismissal handler from loading another ad.
        gameState = -1;
        // Records one view for the card whose prompt was showing, with no rating.
        sendAnswer(false);

        int delayNum = 0;

        // Visible cards fall off the bottom one after another, 100 ms apart from slot 12 down,
        // each tilted by a random -90 to 89 degrees.
        for (int i = 12; i > 0; i--) {
            View nextView = cardSlot1;

            if (i == 2) nextView = cardSlot2;
            if (i == 3) nextView = cardSlot3;
            if (i == 4) nextView = cardSlot4;
            if (i == 5) nextView = cardSlot5;
            if (i == 6) nextView = cardSlot6;
            if (i == 7) nextView = cardSlot7;
            if (i == 8) nextView = cardSlot8;
            if (i == 9) nextView = cardSlot9;
            if (i == 10) nextView = cardSlot10;
            if (i == 11) nextView = cardSlot11;
            if (i == 12) nextView = cardSlot12;

            if (nextView.getVisibility() != View.INVISIBLE) {
                Random r = new Random();
                delayNum++;
                int groundKnock = r.nextInt(180) - 90;
                nextView.animate().translationY(screenHeight).rotation(groundKnock).setStartDelay(delayNum * 100).setInterpolator(new AnticipateInterpolator(0.7f)).setDuration(1000);
            }
        }

        cardNameView.animate().scaleX(0.8f).scaleY(0.8f).alpha(0).setInterpolator(new OvershootInterpolator()).setDuration(500);
        topBar.animate().translationY(-topBar.getHeight()).setStartDelay(0).alpha(0).setDuration(1000);
        // The container fades only after the cards have had a second to fall.
        cardContainer.animate().alpha(0).setStartDelay(1000).setDuration(500);

        levelTitleView.setScaleX(0.9f);
        levelTitleView.setScaleY(0.9f);
        progressView.setAlpha(0);
        infoPanel.setVisibility(View.VISIBLE);
        infoPanel.setAlpha(0);
        infoPanel.setTranslationY(screenHeight / 50);
        infoPanel.animate().translationY(0).alpha(1).setInterpolator(new DecelerateInterpolator()).setStartDelay(1000).setDuration(1000);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The reward is for levels completed: a run lost on level 3 pays levelRewards[2],
                // and a loss on level 1 pays index 0, which is 0.
                ProfileManager.addMoney(levelRewards[level - 1]);
                ProfileManager.saveToFile();
                // level is raised only for the progress view, which setupLevelViews then draws one
                // step further.
                level++;
                setupLevelViews();

                fadeLayout.setBackgroundResource(R.color.gfx_BASIC);
                if (fadeAnimation != null) {
                    fadeAnimation.cancel();
                }
                fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeAnimation.setDuration(1000);
                fadeAnimation.setFillAfter(true);
                fadeLayout.startAnimation(fadeAnimation);
            }
        }, 1000);
    }

    /**
     * Runs one second after level 4 ends: shows the full progress bar at level 5, pays
     * levelRewards[4], counts a win, records the win date from date_now and saves the profile
     * locally and to the server.
     */
    void completeGame() {
        level++;
        setupLevelViews();
        ProfileManager.addMoney(levelRewards[4]);
        ProfileManager.addWin();
        ProfileManager.putValue("date_win", ProfileManager.getString("date_now"));

        ProfileManager.saveToFile();
        ProfileManager.saveToServer();
    }

    /**
     * Chooses the next card ID to fetch. Once more than 100 IDs are recorded as viewed, the last
     * cards of levels 2, 3 and 4 (after 7, 11 and 15 cards) are the highest unseen IDs, so 3, 5
     * and 7 of them come that way; the rest, including all of level 1, are random unseen cards. In
     * that state a level outside 1 to 4 fetches nothing.
     */
    void pickNextCard() {
        int rlevel = level;

        if (viewedCardIds.size() > 100) {
            if (rlevel != 1) {
                if (rlevel == 2 && cards.size() >= 7) {
                    pickLatestUnseenCard();
                    return;
                } else if (rlevel == 3 && cards.size() >= 11) {
                    pickLatestUnseenCard();
                    return;
                } else if (rlevel == 4 && cards.size() >= 15) {
                    pickLatestUnseenCard();
                    return;
                } else if (rlevel != 2 && rlevel != 3 && rlevel != 4) {
                    return;
                }
            }
        }

        pickRandomUnseenCard();
    }

    /**
     * Reads the card counter stored on the NeuroDraw/RU document into cardTotal and starts the
     * fetch chain. If the read fails or the document is missing, only a log line results and no
     * card is fetched for the level.
     */
    void loadCardCount() {
        database.collection("NeuroDraw")
                .document("RU")
                .get()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = (DocumentSnapshot) task.getResult();
                            if (document.exists()) {
                                // Имеется такой документ, получаем данные
                                cardTotal = document.getLong("CARDS_COUNTER").intValue();
                                pickNextCard();
                            }
                        } else {
                            Log.d("t24", "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    /**
     * Height in pixels of the platform's navigation_bar_height dimension, or 0 if that is not
     * positive; layoutViews and openHintPanel subtract it.
     */
    int getNavigationBarHeight() {
        Resources resources = appContext.getResources();
        int navBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        if (navBarHeight > 0) {
            return navBarHeight;
        }
        return 0;
    }

    /**
     * Walks down from the highest ID, cardTotal, to the first one not viewed, records it and
     * fetches it: with 500 cards and 500 and 499 viewed, 498 is fetched. It gives up without
     * fetching once the ID would drop below 1 or cardTotal IDs have been tried.
     */
    void pickLatestUnseenCard() {
        int loadID;
        boolean cardViewedByUser;

        int findCount = 0;

        do {
            loadID = cardTotal - findCount;

            cardViewedByUser = viewedCardIds.contains(Integer.toString(loadID));

            findCount++;

            if (loadID < 1 || findCount > cardTotal) return;
        } while (cardViewedByUser);

        // Recording the ID before the fetch keeps the next pick in the chain from choosing it
        // again, even if the document turns out to be missing or rejected.
        viewedCardIds.add(Integer.toString(loadID));
        fetchCard(loadID);

        Log.d("t24", "Новая карта ID = " + loadID);
    }

    /**
     * Starts at a random ID in 1 to cardTotal and walks upward, wrapping past cardTotal to 1, to
     * the first unviewed ID: with 100 cards, a start of 99 and both 99 and 100 viewed, ID 1 is
     * fetched. Once every ID has been tried it returns without fetching.
     */
    void pickRandomUnseenCard() {
        int loadID;
        boolean cardViewedByUser;

        int findCount = 0;
        int i = randomInRange(1, cardTotal);

        do {
            loadID = i + findCount;

            if (loadID > cardTotal) loadID = loadID - cardTotal;

            cardViewedByUser = viewedCardIds.contains(Integer.toString(loadID));

            findCount++;

            if (findCount > cardTotal) return;
        } while (cardViewedByUser);

        viewedCardIds.add(Integer.toString(loadID));

        fetchCard(loadID);

        Log.d("t24", "Случайна карта ID = " + loadID);
    }

    /**
     * Random integer from min to max, both included: (1, 3) gives nextInt(3) + 1, so 1, 2 or 3.
     * When max is below min, nextInt gets a bound of 0 or less and throws, and min is returned, so
     * (1, 0) gives 1.
     */
    public static int randomInRange(int min, int max) {
        try {
            return new Random().nextInt((max - min) + 1) + min;
        } catch (Exception e) {
            return min;
        }

    }

    /**
     * Status bar height in pixels from the platform dimension, 0 if the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Restores viewedCardIds from the string saveViewedCards wrote, split on the same separator
     * into a modifiable list.
     */
    void loadViewedCards() {
        SharedPreferences viewedPref = appContext.getSharedPreferences("VIEWCARDS", MODE_PRIVATE);
        String joinedIds = viewedPref.getString("viewCardsArray", "");

        viewedCardIds = new ArrayList(Arrays.asList(joinedIds.split("ˆ")));
    }

    /**
     * Maps a slot number 1 to 12 to its card view; any other number, 0 included, gives slot 1.
     */
    ImageView getCardView(int nView) {
        View targetView = cardSlot1;
        if (nView == 2) targetView = cardSlot2;
        if (nView == 3) targetView = cardSlot3;
        if (nView == 4) targetView = cardSlot4;
        if (nView == 5) targetView = cardSlot5;
        if (nView == 6) targetView = cardSlot6;
        if (nView == 7) targetView = cardSlot7;
        if (nView == 8) targetView = cardSlot8;
        if (nView == 9) targetView = cardSlot9;
        if (nView == 10) targetView = cardSlot10;
        if (nView == 11) targetView = cardSlot11;
        if (nView == 12) targetView = cardSlot12;
        return (ImageView) targetView;
    }

    /**
     * Sets up the interstitial ads SDK with user consent on, creates the loader whose listener
     * stores each loaded ad in interstitialAd, and requests the first ad; load errors are ignored.
     */
    void initAds() {
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Log.d("t24", "Yandex SDK initialized");
            }
        });

        MobileAds.setUserConsent(true);

        adLoader = new InterstitialAdLoader(this);

        adLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(final InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError error) {
                // Ad load error
            }
        });

        loadInterstitialAd();
    }

    /**
     * True when the STATISTICS preferences hold a non-zero blocklike value; a missing value reads
     * as 0.
     */
    boolean isLikeBlocked() {
        SharedPreferences userPref = appContext.getSharedPreferences("STATISTICS", MODE_PRIVATE);
        int isBlock = userPref.getInt("blocklike", 0);

        return isBlock != 0;
    }

    /**
     * Begins play of a level once its images have loaded: starts the level's music, moves the info
     * panel up and out, slides the top bar back in after two seconds, fades the overlay away and,
     * after one second, shows the grid and runs the first round with shownCount 1. updateProgress
     * calls it at 100, or onResume does if the activity was paused then.
     */
    void startRound() {
        Sound.playMusic(level);
        levelPlaying = true;

        infoPanel.animate().translationY(-screenHeight / 50).alpha(0).setInterpolator(new DecelerateInterpolator()).setDuration(1000);

        topBar.setTranslationY(-topBar.getHeight());
        topBar.setAlpha(0);
        topBar.animate().translationY(getStatusBarHeight() + topBar.getHeight() / 2).alpha(1).setInterpolator(new OvershootInterpolator()).setStartDelay(2000).setDuration(2000);

        // Сначала убрать всплывающий результат
        fadeLayout.setBackgroundResource(R.color.gfx_BASIC);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }

        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(2000);
        fadeAnimation.setFillAfter(true);
        fadeLayout.startAnimation(fadeAnimation);

        // Потом показать карты
        new Handler().postDelayed(new Runnable() {
            public void run() {
                cardContainer.setVisibility(View.VISIBLE);
                cardContainer.setAlpha(0);
                cardContainer.animate().alpha(1).setDuration(1000);

                shownCount = 1;
                showCards();
            }
        }, 1000);
    }

    /**
     * Fetches card document loadID and keeps the chain going: one request is in flight at a time,
     * and each completion either adds the card or moves on. When the list reaches totalCards it
     * saves the viewed IDs, shuffles the cards into random slots and starts the image downloads. A
     * failed read is only logged and ends the chain.
     */
    void fetchCard(int loadID) {
        database.collection("NeuroDraw")
                .document("RU")
                .collection("CARDS")
                .document("" + loadID)
                .get()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = (DocumentSnapshot) task.getResult();

                            if (document.exists()) {
                                // Имеется такой документ, получаем данные
                                addCardFromDocument(document);

                                // addCardFromDocument may reject the card, so the size is checked
                                // again rather than assumed to have grown.
                                if (cards.size() == totalCards) {
                                    saveViewedCards();
                                    Collections.shuffle(cards);
                                    loadCardImages();
                                } else {
                                    pickNextCard();
                                }

                            } else {
                                // Документа с таким именем нет, выбираем следущую карту
                                pickNextCard();
                            }

                        } else {
                            Log.d("t24", "Get failed with ", task.getException());
                        }
                    }
                });
    }

    /**
     * Sets the game fields to their start values, starts ads, binds views, applies the profile's
     * colour and background and restores the viewed IDs. Level setup is posted to the card
     * container so it runs after layout; todayDate and likeBlocked, set after the post, are still
     * in place before it runs, since the posted code waits for onCreate to return.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_game);

        // The screen stays on during play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        appContext = this;
        slotPositions = new ArrayList<int[]>();
        todayDate = 0;
        totalCards = 0;
        loadedCount = 0;
        level = 0;
        shownCount = 0;
        selectedSlot = 0;
        paused = false;
        exiting = false;
        correctSlot = 0;
        foundUnaided = true;
        swipeRight = true;
        language = ProfileManager.getString("user_lang");
        cardTotal = 0;
        viewedCardIds = new ArrayList();
        cardRevealed = false;
        hintsLeft = 2;
        excludedSlotA = 0;
        excludedSlotB = 0;
        longPressed = false;
        pressedSlot = 0;
        holdTicks = 0;
        debugTaps = 0;
        debugEnabled = false;
        pendingRoundStart = false;

        likeCount = 0;
        dislikeCount = 0;
        likeBlocked = false;

        displayedProgress = 0;
        targetProgress = 0;
        levelPlaying = false;
        spareCounter = 0;

        // Аддонс
        initAds();

        // Подвязка компонентов
        backgroundLayout = findViewById(R.id.backgroundLayout);
        resultPanel = findViewById(R.id.resultPanel);
        infoPanel = findViewById(R.id.infoPanel);
        topBar = findViewById(R.id.topBar);
        cardNameView = findViewById(R.id.cardName);
        viewCountView = findViewById(R.id.viewCount);
        ratingValueView = findViewById(R.id.ratingValue);
        cardAgeView = findViewById(R.id.cardAge);
        swipeIndicator = findViewById(R.id.swipeIndicator);
        effectsContainer = findViewById(R.id.effectsContainer);
        levelImage = findViewById(R.id.levelImage);
        debugView = findViewById(R.id.debugView);
        fadeLayout = findViewById(R.id.fadeLayout);
        levelTitleView = findViewById(R.id.levelTitle);
        progressView = findViewById(R.id.progress);
        levelNumberView = findViewById(R.id.levelNumber);
        cardCountView = findViewById(R.id.cardCount);
        lifeCountView = findViewById(R.id.lifeCount);
        lifeLabelView = findViewById(R.id.lifeLabel);
        lifePanel = findViewById(R.id.lifePanel);
        hintButtonOne = findViewById(R.id.hintOne);
        hintButtonTwo = findViewById(R.id.hintTwo);
        hintButtonThree = findViewById(R.id.hintThree);
        lifeIcon = findViewById(R.id.lifeIcon);

        buttonPanel = findViewById(R.id.buttonPanel);
        noDataIcon = findViewById(R.id.noDataIcon);
        noDataView = findViewById(R.id.noData);

        ratingIcon = findViewById(R.id.ratingIcon);
        ratingIconTwo = findViewById(R.id.ratingIconTwo);
        ratingIconThree = findViewById(R.id.ratingIconThree);

        // Tag 0 means neither hint one nor hint two is pending.
        buttonPanel.setTag("0");

        // Предварительные настройки
        themeColor = R.color.gfx_TEXT;
        if (ProfileManager.colorMode == 1) themeColor = R.color.gfx_INFO;

        if (ProfileManager.fonMode == 1) backgroundLayout.setBackgroundResource(R.drawable.lake);
        if (ProfileManager.fonMode == 2)
            backgroundLayout.setBackgroundResource(R.drawable.background2);

        loadViewedCards();

        levelTitleView.setTextColor(getResources().getColor(themeColor));
        levelImage.setImageResource(themeColor);

        cardContainer = findViewById(R.id.cardsContainer);
        // startLevel must come first: it lays out the views and sets screenWidth and screenHeight,
        // which the confetti builder uses.
        cardContainer.post(new Runnable() {
            @Override
            public void run() {
                startLevel();
                createSparkles();
                createConfetti();
            }
        });

        todayDate = ProfileManager.getInt("date_now");
        likeBlocked = isLikeBlocked();

        Typeface boldFont = ResourcesCompat.getFont(appContext, R.font.kanitb);
        cardNameView.setTypeface(boldFont);
        levelTitleView.setTypeface(boldFont);
        progressView.setTypeface(boldFont);

        cardNameView.setShadowLayer(20.0F, 0.0F, 10.0F, getResources().getColor(R.color.gfx_BASIC_LIGHT));
    }

    /**
     * Back needs two presses: the first shows a toast and arms backPressedOnce, which a touch on a
     * card disarms; the second saves the like statistics, marks exiting and finishes. Returning
     * true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressedOnce) {
                showToast("Еще раз для выхода");
                backPressedOnce = true;
            } else {
                saveStatistics();
                exiting = true;
                finish();
            }
            // to stop handling of default button
            return true;
        }
        // default
        return super.onKeyDown(keyCode, event);
    }

    /**
     * paused makes updateProgress defer the round start to onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        paused = true;
        // A hold cut short by leaving ends here; the next press starts a new one.
        if (progressTimer != null) progressTimer.cancel();
        Sound.fadeOutMusic();
        // The profile is saved on every pause.
        ProfileManager.saveToFile();
        overridePendingTransition(R.anim.zoom_fade_out, R.anim.nexact);
    }

    /**
     * Clears paused, resumes music only during play, and starts a round that updateProgress
     * completed while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();

        paused = false;

        Sound.playSound(Sound.sfxSwipe);

        if (levelPlaying) Sound.playMusic(level);

        if (pendingRoundStart) {
            pendingRoundStart = false;
            startRound();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        overridePendingTransition(R.anim.aexact, R.anim.zoom_fade_in);
    }

    /**
     * Finishes the activity only when gameState is not 0, after the game is complete or a run is
     * lost, and no ad is held; otherwise the tap does nothing.
     */
    public void k_back(View v) {
        if (gameState != 0 && interstitialAd == null) {
            exiting = true;
            finish();
        }
    }

    /**
     * Slides buttonPanel down out of view and hides it when the slide ends. If hint two was open
     * (tag 2) it also resets the tag, removes the hint-two button and moves hint one right into
     * its space; animateCard calls it on a correct reveal.
     */
    public void k_d1(View view) {
        buttonPanel.animate().translationY(screenHeight)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        buttonPanel.setVisibility(View.INVISIBLE);
                    }
                })
                .setDuration(500);

        if (buttonPanel.getTag().toString() == "2") {
            buttonPanel.setTag("0");
            hintButtonTwo.setVisibility(View.INVISIBLE);
            hintButtonOne.animate().translationX(hintButtonOne.getTranslationX() + hintButtonOne.getWidth() * 1.5f).setDuration(500);
        }
    }

    /**
     * Debug toggle: ten taps within five seconds of the first show debugView with debugMessage.
     * When the five-second check finds 10 or more taps it sets debugEnabled, and the next tap
     * hides the view and resets the count; otherwise the count goes back to 0.
     */
    public void k_openDebug(View view) {
        debugTaps++;

        if (debugTaps == 10) {
            debugView.setVisibility(View.VISIBLE);
            debugView.setText(debugMessage);
        }

        if (debugEnabled) {
            debugEnabled = false;
            debugView.setVisibility(View.INVISIBLE);
            debugTaps = 0;
        }

        // Only the first tap of a series arms the five-second check.
        if (debugTaps == 1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (debugTaps < 10) {
                        debugTaps = 0;
                    } else {
                        debugEnabled = true;
                    }
                }
            }, 5000);
        }
    }

    public void k_p1(View v) {
        pulseView(hintButtonOne);
        useHintOne();
    }

    public void k_p2(View v) {
        pulseView(hintButtonTwo);
        openHintPanel();
    }

    public void k_p3(View v) {
        pulseView(hintButtonThree);
        useHintThree();
    }

    public void k_p4(View v) {
        pulseView(lifePanel);
        Toast.makeText(appContext, "Жизней: " + ProfileManager.getString("life"), Toast.LENGTH_LONG).show();
    }

    /**
     * Drives every gesture on the twelve card views. A short still tap with nothing selected calls
     * selectCard; a long press or a drag without a selection returns the card; once a card is
     * revealed, horizontal drags throw it, and a release past half the throw distance rates it and
     * ends the round. The code after the switch runs for every event, down and up included.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gameState == -1) return true;

        View selectedView = v;
        // Coordinates are in the touched card's own frame, rounded to whole pixels.
        float eventX = Math.round(event.getX());
        float eventY = Math.round(event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //нажатие

                touchDown = true;

                // Each press restarts the hold timer that sets longPressed.
                startHoldTimer();

                // Touching a card cancels a pending back-press exit.
                backPressedOnce = false;
                touchStartX = eventX;
                touchStartY = eventY;
                dragging = false;
                swipeProgress = 0;
                // The x a revealed card returns to when not thrown far enough, which is the reveal
                // position's x.
                dragStartTranslationX = ((int[]) slotPositions.get(0))[0] + cardBaseX;

                // Raising the card keeps it above other slots and the placeholders while dragged.
                selectedView.bringToFront();
                if (selectedView == cardSlot1) pressedSlot = 1;
                if (selectedView == cardSlot2) pressedSlot = 2;
                if (selectedView == cardSlot3) pressedSlot = 3;
                if (selectedView == cardSlot4) pressedSlot = 4;
                if (selectedView == cardSlot5) pressedSlot = 5;
                if (selectedView == cardSlot6) pressedSlot = 6;
                if (selectedView == cardSlot7) pressedSlot = 7;
                if (selectedView == cardSlot8) pressedSlot = 8;
                if (selectedView == cardSlot9) pressedSlot = 9;
                if (selectedView == cardSlot10) pressedSlot = 10;
                if (selectedView == cardSlot11) pressedSlot = 11;
                if (selectedView == cardSlot12) pressedSlot = 12;

                // Информация по карте (отладка)
                if (debugTaps >= 10)
                    debugView.setText("DEBUG CARD:\n" + ((CardData) cards.get(pressedSlot - 1)).tags);
                break;

            case MotionEvent.ACTION_UP: //отжатие

                touchDown = false;
                // The hold is over: its timer stops until the next press.
                progressTimer.cancel();

                // Если карта не двинулась - выбираем
                if (!dragging && selectedSlot == 0 && !longPressed) {
                    // A quick, still tap with nothing selected picks the card; selectCard checks
                    // it after 500 ms.
                    animateCard(pressedSlot, -1, 0);

                    selectCard(pressedSlot);
                } else {
                    // Если карта не двинулась, но нажатие было долгим
                    if (!dragging && selectedSlot == 0) {
                        // A long press without movement only restores the card's size and selects
                        // nothing.
                        selectedView.animate().scaleX(1).scaleY(1).setDuration(200);
                    } else {
                        // Если карточка была двинута, но ничего не выбрано
                        if (dragging && selectedSlot == 0) {
                            // A dragged, unselected card goes back to its slot at normal size.
                            animateCard(pressedSlot, 0, 0);
                            Sound.playSound(Sound.sfxHold);
                        } else {
                            // Карта уже выбрана - проверяем, стоит ли её прокидывать
                            if (selectedSlot != 0 && (swipeProgress >= .5 || swipeProgress <= -.5)) {
                                //карта кинута вправо
                                if (swipeProgress >= 0.5f) {
                                    // A release at swipeProgress 0.5 or more is a like, at -0.5 or
                                    // less a dislike; spawnAnswerEffects and the off-screen throw
                                    // start before finishRound sends the rating.
                                    swipeRight = true;
                                    spawnAnswerEffects(true);
                                    animateCard(selectedSlot, 0, 1);
                                }

                                //карта кинута влево
                                if (swipeProgress <= -0.5f) {
                                    swipeRight = false;
                                    spawnAnswerEffects(false);
                                    animateCard(selectedSlot, 0, -1);
                                }

                                cardNameView.animate().scaleX(0.8f).scaleY(0.8f).alpha(0).setInterpolator(new OvershootInterpolator()).setDuration(500);
                                resultPanel.animate().alpha(0).setStartDelay(0).setDuration(200);
                                swipeIndicator.animate().alpha(0).setDuration(1000);
                                // Clearing the selection before finishRound lets the next round's
                                // taps through.
                                selectedSlot = 0;

                                finishRound();
                            } else {
                                // Карта недстаточно кинута для выбора - ничего не происходит
                                activeCardView = getCardView(selectedSlot);
                                // Not thrown far enough: the card snaps back upright to its reveal
                                // x, and a rating plate fades in with FadeOutListener as its
                                // animation listener.
                                activeCardView.animate().translationX(dragStartTranslationX).rotation(0).setDuration(200);

                                // Плавно скрываем SWIPE
                                swipeIndicator.animate().alpha(0).setDuration(100);
                                ImageView twinkleCard = new ImageView(appContext);
                                twinkleCard.setImageResource(R.drawable.rate_plate);
                                twinkleCard.setPadding(50, 0, 50, 0);
                                effectsContainer.addView(twinkleCard);
                                // The rating display goes back to the card's stored like total,
                                // dropping the preview shown during the drag.
                                showRating(((CardData) cards.get(correctSlot - 1)).width);
                                twinkleCard.setAlpha(0.0f);
                                twinkleCard.animate()
                                        .alpha(1)
                                        .setListener(new FadeOutListener(this, twinkleCard))
                                        .setDuration(200);
                            }
                        }
                    }
                }
                break;
        }

        // getX is relative to the card, which moves with the finger, so this difference is the
        // finger movement since the card was last moved; adding it to the translation on each
        // event keeps the card under the finger.
        float changeX = eventX - touchStartX;
        float changeY = eventY - touchStartY;

        // Проверка на переход режима
        if (!dragging && (((int[]) slotPositions.get(pressedSlot))[0] > (selectedView.getTranslationX() + changeX + (screenWidth / 50)) ||
                ((int[]) slotPositions.get(pressedSlot))[0] < (selectedView.getTranslationX() + changeX - (screenWidth / 50)) ||
                ((int[]) slotPositions.get(pressedSlot))[1] > (selectedView.getTranslationY() + changeY + (screenHeight / 50)) ||
                ((int[]) slotPositions.get(pressedSlot))[1] < (selectedView.getTranslationY() + changeY - (screenHeight / 50)))) {
            // The touch becomes a drag once the card's position plus this move strays from its
            // slot by more than 1/50 of the width or height, 21 px on a 1080 px width.
            dragging = true;
        }

        // Перетаскивание новой карты
        if (dragging && selectedSlot == 0) {
            // Dragging an unselected card moves it freely and grows it with its vertical distance
            // from its slot: 1 + distance * 6 / width, capped at 4, so 180 px on a 1080 px width
            // gives a scale of 2.
            selectedView.setTranslationX(selectedView.getTranslationX() + changeX);
            selectedView.setTranslationY(selectedView.getTranslationY() + changeY);
            float newScale;
            newScale = 1 + (Math.abs(((int[]) slotPositions.get(pressedSlot))[1] - selectedView.getTranslationY())) * 6 / screenWidth;
            if (newScale > 4) newScale = 4;
            selectedView.setScaleX(newScale);
            selectedView.setScaleY(newScale);
        }

        // Перетаскивание существующей карты
        if (selectedSlot != 0 && cardRevealed) {
            // swipeProgress measures the throw against the reveal x: with cardBaseX 135 and a 274
            // px peek box the reveal x is 409, so x 613 gives 613 / 409 - 1 = 0.5, a like, and x
            // 204 gives about -0.5, a dislike. The card also tilts 1 degree for every 25 px moved.
            activeCardView = getCardView(selectedSlot);

            float swipeCoef = ((int[]) slotPositions.get(0))[0] + cardBaseX;
            swipeProgress = (activeCardView.getTranslationX() + changeX) / (swipeCoef) - 1;

            activeCardView.setTranslationX(activeCardView.getTranslationX() + changeX);
            activeCardView.setRotation(activeCardView.getRotation() + (changeX / 25));

            //лайк для неизвестной свайпом.
            if (swipeProgress > 0) {
                swipeIndicator.setImageResource(R.drawable.like);
                swipeIndicator.setAlpha(swipeProgress);
            }

            //дизлайк для неизвестной свайпом.
            if (swipeProgress < 0) {
                swipeIndicator.setImageResource(R.drawable.dislike);
                swipeIndicator.setAlpha(0 - swipeProgress);
            }

            // This block also runs on ACTION_UP, after touchDown is cleared, so the preview
            // changes only while the finger is down. Past 0.2 either way the displayed rating is
            // the card's like total plus or minus 1.
            if (touchDown) {
                int vRate;
                if (swipeProgress > 0.2) {
                    vRate = ((CardData) cards.get(correctSlot - 1)).width + 1; //лайк
                } else {
                    vRate = ((CardData) cards.get(correctSlot - 1)).width;
                    if (swipeProgress < -0.2) vRate--; //дизлайк
                }
                showRating(vRate);
            }
        }

        return true;
    }


    /**
     * Downloads one card image on a background thread, then on the UI thread stores the prepared
     * bitmap in cards at cardIndex and advances the load progress.
     */
    private class CardImageLoader extends AsyncTask {
        int cardIndex;

        /**
         * Opens the URL, decodes the stream and closes it through try-with-resources; any
         * exception, such as a bad URL or a network error, is logged and yields null.
         */
        protected Bitmap downloadBitmap(String... links) {
            URL newurl;
            Bitmap mBitmap = null;
            String sUrl = links[0];
            try {
                newurl = new URL(sUrl);
                try (InputStream stream = newurl.openStream()) {
                    mBitmap = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            return mBitmap;
        }

        protected void showLoadedBitmap(Bitmap thisMap) {
            // A failed download gets the error drawable so the card still has a preview and the
            // load count still reaches totalCards.
            if (thisMap == null) {
                thisMap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.error);
            }

            ((CardData) cards.get(cardIndex)).preview = ImageBitmaps.prepareBitmap(thisMap);
            loadedCount++;
            // Image loading fills 20 % to 100 %: 3 of 22 images gives 20 + 240 / 22 = 30 by
            // integer division.
            updateProgress(20 + 80 * loadedCount / totalCards);

            if (loadedCount == totalCards) updateProgress(100);
        }

        /**
         * cardIndex is the card's position in the shuffled list, fixed when the task is created.
         */
        public CardImageLoader(Integer giveIndex) {
            cardIndex = giveIndex;
        }

        /**
         * Runs off the UI thread; loadCardImages passes a single URL.
         */
        @Override
        protected Object doInBackground(Object[] links) {
            return downloadBitmap((String[]) links);
        }

        @Override
        protected void onPostExecute(Object thisMap) {
            showLoadedBitmap((Bitmap) thisMap);
        }
    }
}
