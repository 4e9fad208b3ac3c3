/*
 * Shows the current profile's cards from Firestore in a two-column grid, ten per page, with a
 * leading cell that starts card creation and a sliding panel for a card's stats, creation and
 * deletion. loadCards fills the shared cards list, then either builds the grid through setupGrid
 * or refreshes its adapter. A grid tap either asks for the next page or opens showPanel with a
 * mode string, and animatePress picks the panel button's action from the button's current text.
 * page, loading and selectedIndex are shared by the query callback, the adapter's getView and the
 * click handlers, so the load-more row's place and the panel's target card depend on them.
 * CardCreateActivity is started with request code 1, and onActivityResult puts the card it returns
 * into the leading cell.
 */
package evdador.neurodraw;

import com.squareup.picasso.Callback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import evdador.neurodraw.classes.Sound;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.neurodraw.CardData;
import app.neurodraw.ProfileManager;
import app.neurodraw.PromptConfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyCardsActivity extends Activity {
    Context context;
    GridView grid;
    /**
     * Size of layoutCards in pixels, read in a post after the first layout; both stay 0 until
     * then, and every cell, bar and panel size below is a fraction of them.
     */
    int screenWidth, screenHeight;
    ProgressBar pbLoad;
    LinearLayout layoutBack, layoutCards;
    ArrayAdapter adapter;
    /**
     * Set once a card comes back from CardCreateActivity; from then on cell 0 is labelled NEW, and
     * tapping it opens that card's info instead of the create panel.
     */
    boolean hasNewCard = false;
    /**
     * Comes from the isStopCreate extra; when set and the money covers a card, tapping the create
     * cell shows the isStopCreate panel instead of create.
     */
    boolean stopCreate = false;
    /**
     * Index into cards of the card the panel is about; hideCardInfo puts it back to 0, and
     * deleteCard, showPanel and buildCardInfo read it.
     */
    int selectedIndex = 0;
    /**
     * Starts at 1 and grows by one per load-more tap, back by one when that page fails; page*10
     * is the position of the load-more row.
     */
    int page = 0;
    /**
     * Reset when the query answers, so after a failed query the load-more row loses its spinner.
     */
    boolean loading = false;
    String userLang = ProfileManager.getString("user_lang");
    DocumentSnapshot lastDocument;//последняя запись в списке из БД
    FirebaseFirestore db = FirebaseFirestore.getInstance("example-project");
    /**
     * Index 0 holds the create placeholder or, after a creation, the new card; fetched cards are
     * appended after it in query order, ten per page.
     */
    ArrayList<CardData> cards = new ArrayList<>();
    /**
     * Looked up on each showPanel call, so it is null until the first one, which is why
     * hideCardInfo returns early.
     */
    LinearLayout cardInfoPanel;
    TextView mInfoText;
    ImageView thumbnail;
    Button bottomBtn;
    /**
     * Non-null while a press animation runs, so animatePress drops taps until the end listener of
     * the X-scale animator clears it.
     */
    ObjectAnimator buttonAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cards);

        context = this;

        // Read once here, and false when the extra is absent.
        stopCreate = getIntent().getBooleanExtra("isStopCreate",false);

        grid = findViewById(R.id.grid);
        pbLoad = findViewById(R.id.pbLoad);
        layoutBack = findViewById(R.id.layoutBack);
        layoutCards = findViewById(R.id.layoutCards);

        LinearLayout layoutTop = findViewById(R.id.layoutTop);
        // The top spacer gets the status bar's height so the content starts below it.
        layoutTop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getStatusBarHeight()));


        // Placeholder for the create cell at index 0; getView treats the "+" imageUrl as having no
        // image to load.
        CardData cardData = new CardData();
        cardData.imageUrl = "+";
        cards.add(cardData);

        // Posted so the sizes are read after layoutCards is measured; before that getWidth and
        // getHeight return 0.
        grid.post(new Runnable() {
            @Override
            public void run() {
                screenWidth = layoutCards.getWidth();
                screenHeight = layoutCards.getHeight();

            }
        });

        // Page 1 makes loadCards run the query without a cursor and build the grid when it
        // answers.
        page = 1;
        pbLoad.setVisibility(View.VISIBLE);
        loadCards();

        Typeface type = ResourcesCompat.getFont(context, R.font.act_bold);

        TextView mInfo =  findViewById(R.id.mInfo);
        mInfo.setTypeface(type);
        mInfo.setText(getString(R.string.can_peep));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Lets onResume play the entry transition only the first time; later resumes use the stay
     * transition.
     */
    boolean introPlayed = false;

    @Override
    protected void onPause() {
        super.onPause();

        // Music fades here and onResume starts it again, so it plays only while this screen is in
        // front.
        Sound.fadeOutMusic();

        overridePendingTransition(R.anim.out_zoom,R.anim.out_background);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Sound.playSound(Sound.sfxSwipe);
        Sound.playMusic(Sound.startTrack);

        if(!introPlayed){
            overridePendingTransition(R.anim.in_background,R.anim.in_zoom);
            introPlayed = true;
        } else {
            overridePendingTransition(0,R.anim.stay_for_second);
        }
    }

    /**
     * Fetches the next ten of the profile's cards, highest CardLike first, and appends them to
     * cards; page decides between the first query and a continuation after lastDocument.
     */
    void loadCards(){
        loading = true;
        Query query;
        // Later pages continue after lastDocument, the last document of the previous good page, so
        // a page that failed is asked for again from the same spot.
        if(page==1){
            query = db.collection("NeuroDraw")
                    .document("RU")
                    .collection("CARDS")
                    .whereEqualTo("UserID", ProfileManager.getInt("user_id"))
                    .orderBy("CardLike", Query.Direction.DESCENDING);

        } else {
            query = db.collection("NeuroDraw")
                    .document("RU")
                    .collection("CARDS")
                    .whereEqualTo("UserID", ProfileManager.getInt("user_id"))
                    .orderBy("CardLike", Query.Direction.DESCENDING)
                    .startAfter(lastDocument);
        }

        // Ten matches the page*10 arithmetic that getView and the click handler use to place the
        // load-more row.
        int limit = 10;
        query.limit(limit)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // On failure the spinner goes and the page is stepped back, so the
                        // load-more row comes back and a tap asks for the page again.
                        if(task.isSuccessful()) {
                            loading = false;
                            // The cursor moves only when the page has documents, so an empty page
                            // leaves it where it was.
                            if (task.getResult().getDocuments().size() > 0) {
                                lastDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);
                            }
                            for (DocumentSnapshot document : task.getResult()) {
                                CardData cardData = new CardData();
                                cardData.title = document.getId();//getId - для удаления

                                String cardLang;
                                // Any CardLang other than "en", or none at all, counts as ru, so
                                // the prompt comes from CardName.
                                if(document.get("CardLang")!=null&&document.get("CardLang").equals("en")) cardLang = "en"; else cardLang = "ru";

                                if (cardLang.equals("ru"))
                                if (document.get("CardName") != null)
                                cardData.prompt = document.getString("CardName");

                                if (cardLang.equals("en"))
                                if (document.get("CardName_EN") != null)
                                cardData.prompt = document.getString("CardName_EN");

                                // When the name field for the chosen language is missing, the
                                // prompt shows this marker rather than null.
                                if(cardData.prompt == null) cardData.prompt = "*ERROR*";

                                cardData.imageUrl = document.getString("CardUrl");
                                cardData.width = document.getLong("CardLike").intValue();//используем как лайки
                                cardData.height = document.getLong("CardView").intValue();//используем как просмотры

                                // likes holds the CardCorrect count, which buildCardInfo turns
                                // into the guess percentage.
                                cardData.likes = document.getLong("CardCorrect").intValue();

                                cards.add(cardData);
                            }
                            // The spinner is hidden and the sound played only after every document
                            // of the page has been appended.
                            pbLoad.setVisibility(View.INVISIBLE);
                            Sound.playSound(Sound.sfxEnd);

                            // Only the first page creates the adapter; later pages just refresh
                            // it, which also moves the load-more row to the new page*10.
                            if (page == 1) setupGrid();
                            else adapter.notifyDataSetChanged();

                        } else {
                            // Only a permission error is logged; other failures pass without a log
                            // line.
                            if(task.getException().toString().contains("PERMISSION_DENIED")){
                                Log.d("t24", "Нет разрешения FireBase!");
                            }
                            loading = false;
                            pbLoad.setVisibility(View.INVISIBLE);
                            // On page 1 there is no adapter yet, so only later pages step back and
                            // redraw.
                            if (page > 1) {
                                page -= 1;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

    }

    public void k_back(View v){
        hideCardInfo();
    }

    void hideCardInfo(){
        if(cardInfoPanel == null) return;

        // selectedIndex goes back to 0 as soon as the hide starts, not when it ends.
        selectedIndex = 0;
        Sound.playSound(Sound.sfxCountdown);

        // Slides the panel below the screen over 500 ms, and only at the end hides it and the
        // backdrop.
        cardInfoPanel.animate()
                .translationY(screenHeight)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        cardInfoPanel.setVisibility(View.INVISIBLE);
                        layoutBack.setVisibility(View.INVISIBLE);
                    }
                })
                .setDuration(500);
    }

    /**
     * Handler for the panel's bottom button; animatePress chooses the action from the button's
     * text.
     */
    public void k_d1(View v) {
        animatePress(bottomBtn);
    }

    /**
     * Plays a press on buttonView as two 200 ms scale animators, X and Y down to 0.9 and back (400
     * ms in all), and runs the button's action when the X one ends.
     */
    void animatePress(View buttonView) {
        if (buttonAnimator != null) {
            // Если анимация уже выполняется, игнорируем клик
            return;
        }

        Sound.playSound(Sound.sfxTap);

        // Only this X animator has the listener; buttonAnimator is then overwritten by the Y
        // animator, but the field stays non-null until this listener clears it.
        buttonAnimator = ObjectAnimator.ofFloat(buttonView, "ScaleX", 0.9f);
        buttonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The text checks follow what showPanel last set: btn_create comes from the create
                // panel, btn_cancel from cardInfo and leads to the delete prompt, and btn_ok from
                // cardDelete.
                if(bottomBtn.getText().equals(getString(R.string.btn_create))){
                    // The price is spent and saved before CardCreateActivity starts;
                    // onActivityResult handles its answer under request code 1.
                    ProfileManager.spendMoney(PromptConfig.cardPrice);
                    ProfileManager.saveToFile();
                    ProfileManager.saveToServer();

                    Intent createIntent = new Intent();
                    createIntent.setClass(context,CardCreateActivity.class);
                    createIntent.putExtra("key", "card");
                    startActivityForResult(createIntent,1);

                    // The panel closes 200 ms after the new screen is started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideCardInfo();
                        }
                    },200L);
                }


                if(bottomBtn.getText().equals(getString(R.string.btn_cancel))){
                    // hideCardInfo zeroes selectedIndex; it is restored once the 500 ms hide has
                    // ended (its end listener would hide a panel shown sooner), so the delete prompt
                    // still targets this card.
                    int savedIndex = selectedIndex;
                    hideCardInfo();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedIndex = savedIndex;
                            showPanel("cardDelete");
                        }
                    },600L);
                }

                // Only the cardDelete panel sets btn_ok, so this deletes the card chosen before
                // the prompt.
                if(bottomBtn.getText().equals(getString(R.string.btn_ok))){
                    deleteCard();
                }

                // Cleared only here, when the X animator ends, which lets taps through again.
                buttonAnimator = null;
            }
        });
        // One reverse repeat brings the button back to full size after it shrinks.
        buttonAnimator.setRepeatCount(1);
        buttonAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        buttonAnimator.setDuration(200).start();

        buttonAnimator = ObjectAnimator.ofFloat(buttonView, "ScaleY", 0.9f);

        buttonAnimator.setRepeatCount(1);
        buttonAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        buttonAnimator.setDuration(200).start();

    }

    /**
     * Keeps the card's index from the call, as the panel may be closed before the answer; the
     * panel stays open on failure so the user can retry.
     */
    void deleteCard(){
        // The panel text switches to the deleting message while the request runs.
        if(mInfoText!=null) mInfoText.setText(getString(R.string.alert_delete));
        final int deletedIndex = selectedIndex;

        pbLoad.setVisibility(View.VISIBLE);

        // The document id was stored in title when the card was loaded or created.
        db.collection("NeuroDraw")
                .document("RU")
                .collection("CARDS")
                .document(cards.get(deletedIndex).title)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.w("t24", "Карта " + deletedIndex + " удалена!");
                        pbLoad.setVisibility(View.INVISIBLE);
                        // Title "0" marks the card as deleted: getView draws it with the ads
                        // drawable and no labels, and taps on it are ignored.
                        cards.get(deletedIndex).title = "0";
                        adapter.notifyDataSetChanged();
                        hideCardInfo();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("t24", "Ошибка удаления карты");
                        pbLoad.setVisibility(View.INVISIBLE);
                    }
                });
    }

    void setupGrid(){
        // Wraps the shared cards list; getView draws three kinds of row: the load-more bar, the
        // create cell at 0, and card cells.
        adapter = new ArrayAdapter(MyCardsActivity.this, R.layout.wdg_feed, cards) {

            @Override
            public View getView(int position, View v, ViewGroup parent) {

                View row = v;
                // Rows are recycled, so the branches below reset alpha, text and visibility that a
                // previous position left behind.
                if (row == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    row = inflater.inflate(R.layout.wdg_feed, null);
                }

                ImageView thumbnail = row.findViewById(R.id.thumbnail);
                ProgressBar progressBar = row.findViewById(R.id.progressBar);
                TextView number = row.findViewById(R.id.mInfo);
                TextView width = row.findViewById(R.id.width);
                TextView loadMoreView = row.findViewById(R.id.cards);

                // The bar sits at page*10; while a page loads, page has already been raised, so
                // page*10-10 is the bar just tapped and it keeps a spinner. After the first page
                // (11 entries with the create cell) position 10 is the bar; a tap sets page 2 and
                // loading, and position 10 spins until the answer.
                if (position == page * 10 || (loading && position == page * 10 - 10)) {
                    // Full-width bar, e.g. width 1000 gives barWidth = 940, height 178 plus the
                    // navigation bar, left padding 40.
                    int barWidth = (int) (screenWidth * 0.94f);
                    int margin = (int) (screenWidth * 0.04f);
                    row.setLayoutParams(new FrameLayout.LayoutParams(barWidth, (int) (barWidth * 0.19f) + getNavigationBarHeight()));
                    row.setPadding(margin, 0, 0, getNavigationBarHeight() + margin);

                    row.setAlpha(1.0f);
                    number.setText("");
                    width.setText("");
                    thumbnail.setImageResource(0);
                    progressBar.setVisibility(View.INVISIBLE);
                    loadMoreView.setText(getString(R.string.load_more));
                    loadMoreView.setVisibility(View.VISIBLE);
                    if (loading) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadMoreView.setVisibility(View.INVISIBLE);
                    }

                    return row;
                }

                // Two columns: cells are 46% of the width, and even positions get a 4% left
                // margin; a width of 1000 gives cells 460 by 598 with 40 px margins.
                int cellWidth = (int) (screenWidth * 0.46f);
                int margin = (int) (screenWidth * 0.04f);

                row.setLayoutParams(new FrameLayout.LayoutParams(cellWidth, (int) (cellWidth * 1.3f)));
                if (position % 2 == 0) {
                    row.setPadding(margin, 0, 0, margin);
                } else {
                    row.setPadding(0, 0, 0, margin);
                }

                // The last entry gains height and bottom padding equal to the navigation bar, so
                // it can scroll clear of it.
                if (position == cards.size() - 1) {
                    row.setLayoutParams(new FrameLayout.LayoutParams(cellWidth, (int) (cellWidth * 1.3f) + getNavigationBarHeight()));
                    row.setPadding(0, 0, 0, margin + getNavigationBarHeight());
                }

                // The spinner shows until Picasso reports success or error; an entry without an
                // image hides it at once.
                progressBar.setVisibility(View.VISIBLE);
                loadMoreView.setVisibility(View.INVISIBLE);

                if (!cards.get(position).imageUrl.equals("+")) {
                    String imgUrl = cards.get(position).imageUrl;
                    Picasso.get().load(imgUrl)
                            .transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(60, 0))
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.error)
                            .into(thumbnail, new Callback() {
                                @Override
                                public void onError(Exception e) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });
                    // The number shown is the grid position, and the heart count is the CardLike
                    // value kept in width.
                    number.setText("#" + position);
                    width.setText("♥ " + cards.get(position).width);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // Cell 0 is the create cell until a card comes back from creation; after that it
                // labels the new card.
                if (position == 0) {
                    if (!hasNewCard) {
                        number.setText("");
                        width.setText("");
                        thumbnail.setImageResource(R.drawable.drop);
                    }else{
                        number.setText("NEW");
                        width.setText("♥ 0");

                    }
                }

                // A negative like count is shown as its absolute value after a warning marker.
                if(cards.get(position).width<0){
                    width.setText("\u26a0\ufe0f " + Math.abs(cards.get(position).width));
                }

                // A negative view count dims the cell and clears its labels; showPanel adds the
                // info_not note for such cards.
                if(cards.get(position).height<0){
                    row.setAlpha(0.2f);
                    number.setText("");
                    width.setText("");
                } else {
                    row.setAlpha(1.0f);
                }

                // Deleted cards are checked last, so their image and blank labels win over
                // everything set above.
                if (cards.get(position).title!=null) if(cards.get(position).title.equals("0")){
                    thumbnail.setImageResource(R.drawable.ads);
                    number.setText("");
                    width.setText("");
                }

                return row;
            }
        }; // конец анонимного класса

        grid.setAdapter(adapter);

        // The layout animation plays the cells in when the grid is first laid out.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_card_list);
        grid.setLayoutAnimation(controller);

        // LISTENER
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Deleted cards do nothing on tap.
                if(cards.get(position).title!=null) if(cards.get(position).title.equals("0")) return;
                Sound.playSound(Sound.sfxTap);

                // Shrinks the cell to 90% around a point a quarter of the way in from its top-left
                // corner, then back; the action waits until this ends.
                Animation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.25f);
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(1);

                // Установка слушателя анимации
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // В этот момент начинается анимация
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // On the load-more bar: raise page, start the load, and refresh so the
                        // bar's old position shows its spinner while loading.
                        if(position==page*10){
                            page+=1;
                            loadCards();
                            adapter.notifyDataSetChanged();
                        } else {
                            if (position == 0 && !hasNewCard) {

                                // With stopCreate set, the stop prompt shows only when the money
                                // covers a card; otherwise the create panel decides what to offer.
                                if(stopCreate && ProfileManager.getInt("money") >= PromptConfig.cardPrice){
                                    showPanel("isStopCreate");
                                } else {
                                    showPanel("create");
                                }

                            } else {

                                // Remembers the card so the panel, the delete and buildCardInfo
                                // all use it.
                                selectedIndex = position;
                                showPanel("cardInfo");

                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                view.startAnimation(animation);
            }
        });


    }

    /**
     * Fills the shared panel for one mode (create, cancel, error, isStopCreate, cardInfo or
     * cardDelete) and slides it up; an unknown mode leaves the text as it was. The bottom button
     * is first collapsed to zero height, and only create with enough money, cardInfo and
     * cardDelete give it a size and a label.
     */
    void showPanel(String panel) {

        cardInfoPanel = findViewById(R.id.info_panel);
        mInfoText = findViewById(R.id.mInfoText);
        bottomBtn = findViewById(R.id.bottomBtn);

        thumbnail = findViewById(R.id.info_image);
        // The thumbnail is a square a sixth of the screen width on each side.
        thumbnail.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/6, screenWidth/6));

        Sound.playSound(Sound.sfxRelease);

        // по умолчанию кнопка скрыта нулевой высотой
        LinearLayout.MarginLayoutParams btnParamsEmpty = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        btnParamsEmpty.setMargins(0, 0, 0, 0);

        bottomBtn.setLayoutParams(btnParamsEmpty);

        if(panel.equals("create")) mInfoText.setText(getString(R.string.i_can_create).replace("XXX",""+PromptConfig.cardPrice));
        // The cancel message states half the card price.
        if(panel.equals("cancel")) mInfoText.setText(getString(R.string.ok_no_create).replace("XXX",""+(PromptConfig.cardPrice/2)));
        if(panel.equals("error")) mInfoText.setText(getString(R.string.error_create));
        if(panel.equals("isStopCreate")) mInfoText.setText(getString(R.string.i_can_stop));

        // With enough money the create text is replaced by start_create and the button appears;
        // otherwise i_can_create stays and no button shows.
        if(panel.equals("create") && ProfileManager.getInt("money") >= PromptConfig.cardPrice) {
            mInfoText.setText(getString(R.string.start_create).replace("XXX", "" + PromptConfig.cardPrice));

            LinearLayout.MarginLayoutParams btnParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.setMargins(0, screenHeight / 100, 0, 0);

            bottomBtn.setLayoutParams(btnParams);

            bottomBtn.setText(getString(R.string.btn_create));
        }

        if(panel.equals("cardInfo")){
            // Cards with a negative view count get the info_not note in red.
            if(cards.get(selectedIndex).height>=0){
                mInfoText.setText(Html.fromHtml("<b>" + getString(R.string.info_tap) + " \"" + cards.get(selectedIndex).prompt + "\"</b><br>" + buildCardInfo()));
            } else {
                mInfoText.setText(Html.fromHtml("<b>" + getString(R.string.info_tap) + " \"" + cards.get(selectedIndex).prompt + "\" <font color=\"red\">" + getString(R.string.info_not) + ".</font></b><br>" + buildCardInfo()));
            }

            LinearLayout.MarginLayoutParams btnParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.setMargins(0, screenHeight/100, 0, 0);

            bottomBtn.setLayoutParams(btnParams);

            bottomBtn.setText(getString(R.string.btn_cancel));
        }

        if(panel.equals("cardDelete")){
            mInfoText.setText(getString(R.string.info_confirm));

            LinearLayout.MarginLayoutParams btnParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.setMargins(0, screenHeight/100, 0, 0);

            bottomBtn.setLayoutParams(btnParams);

            bottomBtn.setText(getString(R.string.btn_ok));
        }

            // Posted so the panel is measured with its new text and button before the target
            // position is computed.
            mInfoText.post(new Runnable() {
                @Override
                public void run() {

                    cardInfoPanel.setTranslationY(screenHeight);
                    cardInfoPanel.setVisibility(View.VISIBLE);
                    layoutBack.setVisibility(View.VISIBLE);
                    // Starts at screenHeight and rises until the panel's bottom clears the
                    // navigation bar plus twice its bottom padding; screenHeight 2000, height 600,
                    // padding 20 and bar 100 give 1260. The empty listener replaces
                    // hideCardInfo's, which would otherwise stay set on this view's animator and
                    // hide the panel when the show ends.
                    cardInfoPanel.animate()
                            .translationY(screenHeight - cardInfoPanel.getHeight() - cardInfoPanel.getPaddingBottom() * 2 - getNavigationBarHeight())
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
     * Reads the system navigation_bar_height dimension; a value not above 0 gives 0.
     */
    int getNavigationBarHeight() {
        Resources resources = context.getResources();
        int navbarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        if (navbarHeight > 0) {
            return navbarHeight;
        }
        return 0;
    }

    /**
     * Returns the system status_bar_height, or 0 when no such resource id is found.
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
     * Builds the HTML body for the selected card: the view count, a like percentage, a guess
     * percentage and a reward count, each checked against PromptConfig thresholds.
     */
    String buildCardInfo(){
        String infoText = "";

        infoText = getString(R.string.info_print)+" " + Math.abs(cards.get(selectedIndex).height) + "<br>";
        infoText += getString(R.string.info_power) + " ";
        int cardViewPercent;

        // Likes per view in percent, worked out only with 10 or more views or a negative count;
        // width 30 and height 120 give 25, while height 5 gives 0 and the waiting text.
        if(cards.get(selectedIndex).height<0||cards.get(selectedIndex).height>=10){
            cardViewPercent = (cards.get(selectedIndex).width * 100)/Math.abs(cards.get(selectedIndex).height);
        }else{
            cardViewPercent=0;
        }

        // The first match wins, so the checks run from likeHigh down.
        if(cardViewPercent>PromptConfig.likeHigh){
            infoText += cardViewPercent+"% \uD83E\uDD29";
        }else if(cardViewPercent>PromptConfig.likeMid){
            infoText += cardViewPercent+"% \uD83D\uDE42";
        }else if(cardViewPercent>PromptConfig.likeLow){
            infoText += cardViewPercent+"% \uD83D\uDE1F";
        }else if(cardViewPercent<=0){
            if(cardViewPercent==0){
                infoText += getString(R.string.info_waiting);
            }else{
                infoText += "&lt;0% \uD83D\uDE31";
            }
        }else{
            infoText += cardViewPercent+"% \uD83D\uDE21";
        }

        infoText += "<br>"+ getString(R.string.info_like) + " ";

        int Like;

        // Same rule for guesses, using the CardCorrect count kept in likes, but here a negative
        // view count also gives 0; likes 60 and height 120 give 50.
        if(cards.get(selectedIndex).height<10){
            Like = 0;
        }else{
            Like = (cards.get(selectedIndex).likes * 100)/Math.abs(cards.get(selectedIndex).height);
        }

        // Like 0 shows the waiting text; otherwise the tiers go down from guessTooEasy and the
        // first match wins.
        if(Like==0){
            infoText += getString(R.string.info_waiting);
        } else if(Like>PromptConfig.guessTooEasy){
            infoText += getString(R.string.info_expr_8) + " \uD83D\uDE1F";
        }else if(Like>PromptConfig.guessEasy){
            infoText += getString(R.string.info_expr_7) + " \uD83D\uDC4C";
        }else if(Like>PromptConfig.guessFair){
            infoText += getString(R.string.info_expr_6) + " \uD83D\uDC4D";
        }else if(Like<=PromptConfig.guessTooHard){
            infoText += getString(R.string.info_expr_5) + " \uD83D\uDE32";
        }else{
            infoText += getString(R.string.info_expr_4) + " \uD83D\uDC4C";
        }

        infoText += "<br>" + getString(R.string.info_reward) + " +";
        // One point each for passing likeMid and likeHigh, and for Like within (guessTooHard,
        // guessTooEasy] and within (guessFair, guessEasy], so at most 4; a percent above likeHigh
        // with Like inside both ranges gives 4 and the extra marker.
        int reward = 0;
        if(cardViewPercent>PromptConfig.likeMid) reward += 1;
        if(cardViewPercent>PromptConfig.likeHigh) reward += 1;
        if(Like>PromptConfig.guessTooHard&&Like<=PromptConfig.guessTooEasy) reward += 1;
        if(Like>PromptConfig.guessFair&&Like<=PromptConfig.guessEasy) reward += 1;

        if(reward>=4){
            infoText+= reward +"% \uD83D\uDE0D";
        } else {
            infoText+= reward +"%";
        }

        return infoText;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // check if the request code is same as what is passed  here it is 1
        if (requestCode == 1 && resultCode==RESULT_OK) {

            if(i.getStringExtra("result").contains("http")) {
                hasNewCard = true;

                CardData cardData = new CardData();
                cardData.imageUrl = i.getStringExtra("result");
                cardData.prompt = "NEW";
                // The new card's document, so that its delete removes it on the server.
                cardData.title = i.getStringExtra("cardNumber");
                // Replaces the create placeholder, so cell 0 now shows the new card.
                cards.set(0, cardData);

                adapter.notifyDataSetChanged();

            } else if(i.getStringExtra("result").equals("cancel")){

                // The panel is shown 500 ms after the return.
                final Handler h = new Handler();
                h.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showPanel("cancel");
                    }
                }, 500);

            } else if(i.getStringExtra("result").equals("error")){

                final Handler h = new Handler();
                h.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showPanel("error");
                    }
                }, 500);
            }
        }
    }

}
