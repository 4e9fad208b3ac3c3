/*
 * Shows two paged leaderboards read from Firestore: cards ranked by like count, and users ranked
 * by wins and then by win date. The two leaderboards sit in two GridViews placed side by side, and
 * the user grid slides in from the right. onCreate sizes the views after layout and requests the
 * first card page. loadCards and loadUsers append results to the shared lists, then either build
 * the adapter (page 1) or refresh it. Each adapter turns one index into a "tap for more" marker
 * whose click raises the page counter and fetches again. Tab taps and horizontal drags move both
 * grids, and opening the users tab the first time starts the user fetch.
 */
package evdador.neurodraw;

import com.squareup.picasso.Callback;

import com.google.android.gms.tasks.OnCompleteListener;

import evdador.neurodraw.classes.CircleProgressBar;
import evdador.neurodraw.classes.Sound;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.neurodraw.CardData;
import app.neurodraw.ProfileManager;
import app.neurodraw.StatusEntry;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CardTopActivity extends Activity implements View.OnTouchListener {

	// Firebase Firestore
	FirebaseFirestore db = FirebaseFirestore.getInstance("evdador-neurodraw");
	/**
	 * Last document of the most recent non-empty page of each query, used as the startAfter cursor
	 * for the next page; an empty page leaves it unchanged.
	 */
	DocumentSnapshot lastCardSnapshot, lastUserSnapshot;

	/**
	 * Holds the activity itself so the anonymous adapters and listeners can reach resources.
	 */
	Context context;

	// Viewes, Adapters
	ArrayList cards = new ArrayList();
	/**
	 * Raw lists: cards holds CardData and users holds StatusEntry, in query order, so list index
	 * plus one is the shown rank.
	 */
	ArrayList users = new ArrayList();

	ArrayAdapter cardAdapter;
	ArrayAdapter userAdapter;

	GridView cardGrid;
	GridView userGrid;

	LinearLayout tabIndicator;
	LinearLayout tabBar;
	TextView cardsTabLabel, usersTabLabel;
	FrameLayout headerFrame;
	ProgressBar loadingBar;

	float touchDownY, touchDownX;
	/**
	 * 1 while the card grid is the active tab, 2 for the user grid; the touch handler uses it to
	 * pick which grid receives forwarded events.
	 */
	int currentTab = 1;
	/**
	 * Margin in pixels around the tab indicator, also subtracted twice from its slide distance in
	 * k_s2.
	 */
	int tabMargin = 10;

	// Taps, Pages
	boolean cardsLoading = false;
	/**
	 * True from the moment a page request starts until its result arrives; the adapters use it to
	 * show a spinner in place of the marker text.
	 */
	boolean usersLoading = false;

	/**
	 * Pages fetched so far, from 0 to 3. A page counter is raised before its request starts and
	 * lowered again if the request fails.
	 */
	int cardsPage = 0;
	/**
	 * Stays 0 until the users tab is first opened, which is what triggers the first user fetch in
	 * k_s2.
	 */
	int usersPage = 0;

	// Grid size
	int gridWidth, gridHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cardtop);

		context = this;

		cardGrid = findViewById(R.id.cardGrid);
		userGrid = findViewById(R.id.userGrid);
		tabIndicator = findViewById(R.id.tabIndicator);
		tabBar = findViewById(R.id.tabBar);
		cardsTabLabel = findViewById(R.id.cardsTab);
		usersTabLabel = findViewById(R.id.usersTab);
		loadingBar = findViewById(R.id.loadingBar);
		headerFrame = findViewById(R.id.headerFrame);

		// views visible
		cardGrid.setVisibility(View.VISIBLE);
		userGrid.setVisibility(View.VISIBLE);

		// onTouch Listeners
		cardGrid.setOnTouchListener(this);
		userGrid.setOnTouchListener(this);

		// set texts
		cardsTabLabel.setText(getString(R.string.cardtop_label));
		usersTabLabel.setText(getString(R.string.cardtop_label2));

		// Runs after the first layout pass, when tabBar and cardGrid report real widths; read
		// directly in onCreate they would still be 0.
		tabIndicator.post(new Runnable() {
			@Override
			public void run() {

				// size the tab indicator from the tab bar width
				LinearLayout.LayoutParams indicatorLayoutParams =
						new LinearLayout.LayoutParams((int) (tabBar.getWidth() * 0.45f), LinearLayout.LayoutParams.MATCH_PARENT);
				// With a 1000 px tab bar the indicator is 450 px wide and spans 10–460 px; k_s2
				// later shifts it by 530 px to 540–990.
				indicatorLayoutParams.setMargins(tabMargin, tabMargin, tabMargin, tabMargin);

				// set the indicator layout params
				tabIndicator.setLayoutParams(indicatorLayoutParams);

				// grid width
				gridWidth = cardGrid.getWidth();
				// gridWidth set here drives every later size: card cells, user rows, swipe
				// threshold and the off-screen offset of the user grid.
				gridHeight = cardGrid.getHeight();

				headerFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridWidth / 5));

				// Parks the user grid one full width to the right, just off screen, so sliding
				// both grids left by gridWidth brings it into view.
				userGrid.setTranslationX(gridWidth);

			}
		});

		// status bar size
		LinearLayout statusPadding = findViewById(R.id.statusPadding);
		statusPadding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() ));

		// indicator background by color mode
		if (ProfileManager.colorMode == 1) {
			tabIndicator.setBackgroundResource(R.drawable.cardtab_black);
		} else {
			tabIndicator.setBackgroundResource(R.drawable.cardtab_white);
		}

		// Marks page 1 before loadCards, which uses this value to choose the first-page query and
		// to build the adapter when results arrive.
		cardsPage = 1;

		// show progressbar
		loadingBar.setVisibility(View.VISIBLE);

		// load first few cards
		loadCards();

		Typeface font = ResourcesCompat.getFont(context, R.font.opensansregular);

		cardsTabLabel.setTypeface(font);
		usersTabLabel.setTypeface(font);
	}

	/*
		Default Actions
		---------------------------------------------------*/

	protected void onStart() {
		// Sets the enter and exit animations for this screen's transition.
		super.onStart();
		overridePendingTransition(R.anim.ent_right, R.anim.ext_left);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Music fades while the screen is hidden, and onResume starts it again together with a
		// swipe sound.
		Sound.fadeOutMusic();
		overridePendingTransition(R.anim.ent_left, R.anim.ext_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sound.playSound(Sound.sfxSwipe);
		Sound.playMusic(Sound.startTrack);
	}
	/*---------------------------------------------------*/

	/*
		Get Navigation/Status bar height
		---------------------------------------------------*/

	public int getStatusBarHeight() {
		// Looks up the platform's status_bar_height dimension by name and returns 0 when the
		// identifier is not found, so the padding strip then takes no space.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	int getNavigationBarHeight() {
		// Used to pad the last row and the marker row so they can scroll clear of the navigation
		// bar.
		Resources resources = context.getResources();
		int navBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));

		if (navBarHeight > 0) {
			return navBarHeight;
		}
		return 0;
	}
	/*---------------------------------------------------*/

	/*
		Prepare Grid Adapters
		---------------------------------------------------*/

	void setupCardAdapter() {

		// The adapter is built once, after the first card page arrives, over the same cards list
		// that later pages append to; notifyDataSetChanged then redraws it.
		cardAdapter = new ArrayAdapter(this, R.layout.item_card, cards) {
			public View getView(final int position, View convertView, ViewGroup parent) {

				// 2. Get rowView from inflater
				View rowView = convertView;

				if (rowView == null)
					rowView = getLayoutInflater().inflate(R.layout.item_card, null);

				// 3. Get icon, title & counter views from the rowView
				final ImageView imgView = rowView.findViewById(R.id.cardImage);
				final ProgressBar progressBar = rowView.findViewById(R.id.cardProgress);
				TextView ranknumView = rowView.findViewById(R.id.cardRank);
				TextView countView = rowView.findViewById(R.id.cardLike);
				TextView markerView = rowView.findViewById(R.id.plusCards);

				// 4. Set the marker for get more cards
				if ((cardsPage == 1 && position == 10) || (cardsPage == 2 && position == 30) ||(cardsPage == 3 && position == 50)|| (cardsLoading && cardsPage == 2 && position == 10)|| (cardsLoading && cardsPage == 3 && position == 30)) {

					// The marker is a single wide strip: with gridWidth 1000 it is 940 px wide and
					// 190 px plus the navigation bar height tall.
					int cardWidth = (int)(gridWidth * 0.94f);
					int margin = (int)(gridWidth * 0.04f);

					rowView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, (int)(cardWidth * 0.19f) + getNavigationBarHeight()));
					rowView.setPadding(margin, 0, 0, margin + getNavigationBarHeight());

					ranknumView.setText("");
					countView.setText("");
					// Clears the views a recycled card cell may still carry, so the marker shows
					// no image, rank or like count.
					imgView.setImageResource(0);
					progressBar.setVisibility(View.INVISIBLE);
					markerView.setText(getString(R.string.cardtop_tap));
					markerView.setVisibility(View.VISIBLE);

					if (cardsLoading) {
						progressBar.setVisibility(View.VISIBLE);
						markerView.setVisibility(View.INVISIBLE);
					}

				} else {

					// 4.1. Set card size
					int cardWidth = (int)(gridWidth * 0.46f);
					int margin = (int)(gridWidth * 0.04f);
					// Card cells are 46 % of the grid width with a 1.3 aspect: for gridWidth 1000,
					// 460 × 598 px with a 40 px margin.
					int cardHeight = (int)((cardWidth * 1.3f));

					rowView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight));

					// Even positions get a left margin and odd positions do not; both get a bottom
					// margin.
					if (position % 2 == 0) {
						rowView.setPadding(margin, 0, 0, margin);
					} else {
						rowView.setPadding(0, 0, 0, margin);
					}

					// if last card
					if (position == cards.size() - 1) {
						rowView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight + getNavigationBarHeight()));
						rowView.setPadding(0, 0, 0, margin + getNavigationBarHeight());
					}


					// 4.2. set rank and like count
					ranknumView.setText("#" + (position + 1));
					// CardData.width carries the CardLike count read in loadCards.
					countView.setText("\u2665 " + ((CardData) cards.get(position)).width);

					markerView.setVisibility(View.INVISIBLE);

					// 4.3 Load card image
					progressBar.setVisibility(View.VISIBLE);

					// The row spinner is shown before the request and hidden on either outcome;
					// the error drawable covers failures.
					Picasso.get().load(((CardData) cards.get(position)).imageUrl).transform(new RoundedCornersTransformation(60, 0)).placeholder(R.drawable.card_empty).error(R.drawable.card_error).into(imgView, new Callback() {
						@Override
						public void onError(Exception e) {
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onSuccess() {
							progressBar.setVisibility(View.INVISIBLE);
						}
					});
				}

				return rowView;
			}
		};

		cardGrid.setAdapter(cardAdapter);
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
		cardGrid.setLayoutAnimation(controller);

		cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, final View view, int position, long id) {
				// Only the marker index of the current page reacts to clicks, and ordinary cards
				// do nothing. While a page is loading the counter has moved on, so the old marker
				// index does not match and repeated taps start no second request.
				if ((cardsPage == 1 && position == 10) || (cardsPage == 2 && position == 30) ||(cardsPage == 3 && position == 50)) {
					// Setup click
					Sound.playSound(Sound.sfxTap);

					Animation scale = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scale.setDuration(200);

					// Scales the marker to 90 % and back over two 200 ms passes; the next page is
					// requested only when the animation ends.
					scale.setFillAfter(true);
					scale.setRepeatMode(Animation.REVERSE);
					scale.setRepeatCount(1);
					scale.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The counter is raised before loadCards so the query picks the cursor
							// path and size for the new page. The immediate refresh redraws the
							// marker row as a spinner while cardsLoading is true.
							cardsPage++;
							loadCards();
							cardAdapter.notifyDataSetChanged();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					view.startAnimation(scale);
				}
			}
		});
	}

	/**
	 * Builds the user adapter once the first user page arrives, mirroring the card adapter with
	 * full-width rows, the same marker indexes and the same paging through usersPage.
	 */
	void setupUserAdapter() {

		userAdapter = new ArrayAdapter(this, R.layout.item_tops, users) {
			public View getView(final int position, View convertView, ViewGroup parent) {

				// 2. Get rowView from inflater
				View rowView = convertView;

				if (rowView == null) {
					rowView = getLayoutInflater().inflate(R.layout.item_tops, null);
				}

				// 3. Get user stuff
				final ImageView userAvatar = rowView.findViewById(R.id.cardImage);
				final ProgressBar progressBar = rowView.findViewById(R.id.cardProgress);
				final ProgressBar progressCircle = rowView.findViewById(R.id.topsLoad);
				TextView rankView = rowView.findViewById(R.id.topsRank);
				TextView nameView = rowView.findViewById(R.id.topsName);
				TextView targetView = rowView.findViewById(R.id.topsTarget);
				TextView dateView = rowView.findViewById(R.id.topsDate);
				TextView markerView = rowView.findViewById(R.id.plusCards);
				LinearLayout userLay = rowView.findViewById(R.id.topsUserLay);
				FrameLayout ringBack = rowView.findViewById(R.id.topsAvatarFrame);
				CircleProgressBar progressRing = rowView.findViewById(R.id.userCircle);

				// The padding is reset on other rows because recycled views keep padding set for
				// an earlier last row.
				if (position == users.size() - 1) {
					rowView.setPadding(0,0,0, getNavigationBarHeight());
				} else {
					rowView.setPadding(0,0,0, 0);
				}

				// avatar ring
				LinearLayout.LayoutParams ringParams = new LinearLayout.LayoutParams(gridWidth / 6, gridWidth / 6);
				// Ring and avatar scale with the grid: for gridWidth 1000 the ring is 166 px with
				// 14 px margins, and the avatar 153 px with 6 px margins.
				ringParams.setMargins(gridWidth / 70, gridWidth / 70, gridWidth / 70, gridWidth / 70);
				ringBack.setLayoutParams(ringParams);

				// avatar
				FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(gridWidth * 10 / 65, gridWidth * 10 / 65);
				avatarParams.setMargins(gridWidth / 150, gridWidth / 150, gridWidth / 150, gridWidth / 150);
				userAvatar.setLayoutParams(avatarParams);

				int progColor = ProfileManager.colorMode == 1 ? getResources().getColor(R.color.progress_white) : getResources().getColor(R.color.progress_black);
				// setColor is called on the class, not on the row's view, with the color chosen by
				// colorMode.
				CircleProgressBar.setColor(progColor);

				// 4. Set the marker for get more cards
				if ((usersPage == 1 && position == 10) || (usersPage == 2 && position == 30) ||(usersPage == 3 && position == 50)|| (usersLoading && usersPage == 2 && position == 10)|| (usersLoading && usersPage == 3 && position == 30)) {

					int cardWidth = (int)(gridWidth * 1f);

					rowView.setLayoutParams(new FrameLayout.LayoutParams(gridWidth, (int)(cardWidth * 0.22f) + getNavigationBarHeight()));
					rowView.setPadding(0, 0, 0, getNavigationBarHeight());

					userAvatar.setImageResource(0);
					progressCircle.setVisibility(View.INVISIBLE);
					markerView.setText(getString(R.string.cardtop_tap));
					markerView.setVisibility(View.VISIBLE);

					// Hides the user content of a recycled row so only the marker text or spinner
					// shows.
					userLay.setVisibility(View.INVISIBLE);

					if (usersLoading) {
						progressCircle.setVisibility(View.VISIBLE);
						markerView.setVisibility(View.INVISIBLE);
					}

				} else {

					// 4.1. Set card size
					int cardWidth = (int)(gridWidth * 1f);
					int margin = (int)(gridWidth * 0.04f);
					// Rows are full grid width and 22 % as tall, for example 1000 × 220 px.
					int cardHeight = (int)(cardWidth * 0.22f);

					rowView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight));
					rowView.setPadding(0, 0, 0, 0);

					// if last card
					if (position == users.size() - 1) {
						rowView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight + margin + getNavigationBarHeight()));
						rowView.setPadding(0, 0, 0, margin + getNavigationBarHeight());
					}

					progressCircle.setVisibility(View.INVISIBLE);
					markerView.setVisibility(View.INVISIBLE);
					userLay.setVisibility(View.VISIBLE);

					// 4.2 Set username
					rankView.setText("#" + (position + 1));
					nameView.setText("" + ((StatusEntry) users.get(position)).userName);
					// The win text takes its count by replacing the character "1" in the string
					// resource with the user's win count.
					targetView.setText(getString(R.string.win).replace("1", "" + ((StatusEntry) users.get(position)).wins));
					progressRing.setProgress(((StatusEntry) users.get(position)).creative);

					// date
					int dateOffset = ProfileManager.getInt("date_now") - ((StatusEntry) users.get(position)).winDay;

					String format;

					// Buckets: 0 and 1 get their own strings, 2–4 and 5–6 insert the number, 7–13,
					// 14–20 and 21–29 use week strings, 30–59 and 60 or more use month strings. A
					// negative offset falls into the 2–4 branch.
					if (dateOffset == 0) {
						format = getString(R.string.top_today);
					} else if(dateOffset == 1) {
						format = getString(R.string.top_yes);
					} else if(dateOffset < 5) {
						format = getString(R.string.top_days1).replace("2", "" + dateOffset);
					} else if(dateOffset < 7) {
						format = getString(R.string.top_days2).replace("5", "" + dateOffset);
					} else if(dateOffset < 14) {
						format = getString(R.string.top_weeks1);
					} else if(dateOffset < 21) {
						format = getString(R.string.top_weeks2);
					} else if(dateOffset < 30) {
						format = getString(R.string.top_weeks3);
					} else if(dateOffset < 60) {
						format = getString(R.string.top_month1);
					} else {
						format = getString(R.string.top_month2);
					}

					dateView.setText(format);
					dateView.setAlpha(0.5f);

					// Wins 21 or more units old use the date_old color, the rest lightgray.
					if (dateOffset >= 21) {
						dateView.setTextColor(getResources().getColor(R.color.date_old));
					} else {
						dateView.setTextColor(getResources().getColor(R.color.lightgray));
					}

					// rank color
					if (ProfileManager.colorMode == 1) {
						rankView.setTextColor(getResources().getColor(R.color.progress_white));
					} else {
						rankView.setTextColor(getResources().getColor(R.color.progress_black));
					}

					// highlight own row
					if (!((StatusEntry) users.get(position)).userId.equals(ProfileManager.getString("user_id"))) {
						userLay.setBackgroundResource(R.drawable.toprow);
					} else {
						if (ProfileManager.colorMode == 1) {
							userLay.setBackgroundResource(R.drawable.toprow_me_w);
						}

						if (ProfileManager.colorMode == 2) {
							userLay.setBackgroundResource(R.drawable.toprow_me_b);
						}
					}

					// 4.3 Chech avatar
					if (isNumeric(((StatusEntry) users.get(position)).avatarUrl)) {

						int ava = Integer.valueOf(((StatusEntry) users.get(position)).avatarUrl);

						if (ava == 1) {userAvatar.setImageResource(R.drawable.ava_1);}
						if (ava == 2) {userAvatar.setImageResource(R.drawable.ava_2);}
						if (ava == 3) {userAvatar.setImageResource(R.drawable.ava_3);}
						if (ava == 4) {userAvatar.setImageResource(R.drawable.ava_4);}

						progressBar.setVisibility(View.INVISIBLE);
					} else {

						// 4.4 Load avatar image
						progressBar.setVisibility(View.VISIBLE);

						Picasso.get().load(((StatusEntry) users.get(position)).avatarUrl).transform(new CropCircleTransformation()).placeholder(R.drawable.unknown_ava).error(R.drawable.unknown_ava).into(userAvatar, new Callback() {
							@Override
							public void onError(Exception e) {
								progressBar.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onSuccess() {
								progressBar.setVisibility(View.INVISIBLE);
							}
						});
					}
				}

				return rowView;
			}
		};

		userGrid.setAdapter(userAdapter);

		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
		userGrid.setLayoutAnimation(controller);

		userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, final View view, int position, long id) {
				// Same marker-click flow as the card grid, but it raises usersPage and calls
				// loadUsers.
				if ((usersPage == 1 && position == 10) || (usersPage == 2 && position == 30) ||(usersPage == 3 && position == 50)) {
					// Setup click
					Sound.playSound(Sound.sfxTap);

					Animation scale = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scale.setDuration(200);

					scale.setFillAfter(true);
					scale.setRepeatMode(Animation.REVERSE);
					scale.setRepeatCount(1);
					scale.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							usersPage++;
							loadUsers();
							userAdapter.notifyDataSetChanged();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					view.startAnimation(scale);
				}
			}
		});
	}
	/*---------------------------------------------------*/

	/*
		Database Functions
		---------------------------------------------------*/

	void loadCards() {

		// Read from the database
		cardsLoading = true;

		// Queries the CARDS collection under the RU document in the NeuroDraw collection, sorted
		// by CardLike, highest first.
		Query request;

		if (cardsPage == 1) {
			request = db.collection("NeuroDraw").document("RU").collection("CARDS")
				.orderBy("CardLike", Query.Direction.DESCENDING).limit(11);
		} else {
			int size = 20;
			// Later pages continue after the stored cursor with 20 documents, then 19, so the
			// totals are 31 and then 50.
			if (cardsPage == 3) { size = 19; }

			request = db.collection("NeuroDraw").document("RU").collection("CARDS")
				.orderBy("CardLike", Query.Direction.DESCENDING).startAfter(lastCardSnapshot).limit(size);
		}

		request.get().addOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(Task task) {
				if (task.isSuccessful()) {

					cardsLoading = false;

					// remember last document for paging
					if (((QuerySnapshot) task.getResult()).getDocuments().size() > 0) {
						// Keeps the last returned document as the cursor for the next startAfter
						// call.
						lastCardSnapshot = ((QuerySnapshot) task.getResult()).getDocuments().get(((QuerySnapshot) task.getResult()).size() - 1);
					}

					for (QueryDocumentSnapshot document: (QuerySnapshot) task.getResult()) {

						// add to array
						CardData newCard = new CardData();
						newCard.title = document.getId();
						newCard.imageUrl = document.getString("CardUrl");
						// The like count goes into CardData.width, which the adapter prints beside
						// the heart.
						newCard.width = document.getLong("CardLike").intValue();

						cards.add(newCard);
					}

					// hide progressbar
					loadingBar.setVisibility(View.INVISIBLE);

					// sound
					Sound.playSound(Sound.sfxEnd);

					// assign data to adapters
					if (cardsPage == 1) {setupCardAdapter();} else {cardAdapter.notifyDataSetChanged();}

				} else {
					Log.d("t24", "Error getting documents: ", task.getException());

					// The spinners go and the page steps back, so its marker row asks for it again.
					cardsLoading = false;
					loadingBar.setVisibility(View.INVISIBLE);
					cardsPage--;
					// If page 1 fails the counter drops to 0 and no adapter has been built yet, so
					// no refresh is attempted.
					if (cardsPage > 0) {cardAdapter.notifyDataSetChanged();}
				}
			}
		});
	}

	void loadUsers() {

		// Read from the database
		usersLoading = true;

		Query request;

		if (usersPage == 1) {
			// Users need at least one win and a win date later than date_now minus 30. Results are
			// sorted by win count, then by win date, both highest first, with the same 11 / 20 /
			// 19 paging as the cards.
			request = db.collection("NeuroDraw").document("RU").collection("USERS")
				.orderBy("win", Query.Direction.DESCENDING)
				.orderBy("date_win", Query.Direction.DESCENDING)
				.whereGreaterThan("win", 0)
				.whereGreaterThan("date_win", ProfileManager.getInt("date_now") - 30)
				.limit(11);
		} else {

			int size = 20;
			if (usersPage == 3) { size = 19; }

			request = db.collection("NeuroDraw").document("RU").collection("USERS")
				.orderBy("win", Query.Direction.DESCENDING)
				.orderBy("date_win", Query.Direction.DESCENDING)
				.whereGreaterThan("win", 0)
				.whereGreaterThan("date_win", ProfileManager.getInt("date_now") - 30)
				.startAfter(lastUserSnapshot).limit(size);
		}

		request.get().addOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(Task task) {
				if (task.isSuccessful()) {
					usersLoading = false;

					// remember last document for paging
					if (((QuerySnapshot) task.getResult()).getDocuments().size() > 0) {
						// Cursor for the next user page, taken from the last returned document.
						lastUserSnapshot = ((QuerySnapshot) task.getResult()).getDocuments().get(((QuerySnapshot) task.getResult()).size() - 1);
					}

					for (QueryDocumentSnapshot document: (QuerySnapshot) task.getResult()) {

						// add to array
						StatusEntry newUser = new StatusEntry();
						newUser.userId = document.getId();
						newUser.userName = document.getString("user_name");
						newUser.avatarUrl = document.getString("user_avaurl");

						newUser.wins = document.getLong("win").intValue();
						newUser.winDay = document.getLong("date_win").intValue();
						// creative feeds the row's progress ring; it is forced to 0 when the
						// document has no day_ingame field.
						newUser.creative = document.getLong("creative").intValue();

						// no progress circle
						if (document.get("day_ingame") == null) {
							newUser.creative = 0;
						}

						users.add(newUser);
					}

					// hide progressbar
					loadingBar.setVisibility(View.INVISIBLE);

					// sound
					Sound.playSound(Sound.sfxEnd);

					// assign data to adapters
					if (usersPage == 1) {setupUserAdapter();} else {userAdapter.notifyDataSetChanged();}

				} else {
					Log.d("t24", "Error getting documents: ", task.getException());

					// The spinners go and the page steps back, so its marker row, or for the first
					// page the next opening of the tab, asks for it again.
					usersLoading = false;
					loadingBar.setVisibility(View.INVISIBLE);
					usersPage--;
					// A failed first page leaves usersPage at 0 with no adapter to refresh, which
					// lets the next opening of the tab retry.
					if (usersPage > 0) {userAdapter.notifyDataSetChanged();}
				}
			}
		});
	}
	/*---------------------------------------------------*/

	/*
		Other Functions
		---------------------------------------------------*/

	boolean isNumeric(String str) {
		// Returns true only when Integer.parseInt accepts the string; any exception, including one
		// for null, gives false.
		try {
			Integer.parseInt(str);
		} catch (Exception nfe) {
			return false;
		}

		return true;
	}
	/*---------------------------------------------------*/

	/*
		Buttons
		---------------------------------------------------*/

	public void k_s1(View v) {

		// Selecting the current tab again does nothing. Otherwise the indicator, card grid and
		// user grid all slide back to their positions for the cards tab.
		if (currentTab == 1) {return;}
		currentTab = 1;
		Sound.playSound(Sound.sfxSwipe);

		// animate card indicator
		tabIndicator.animate().setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// Label colors switch only when the indicator animation ends, so they change
				// together with its arrival.
				cardsTabLabel.setTextColor(getResources().getColor(R.color.blue));
				usersTabLabel.setTextColor(getResources().getColor(R.color.lightgray));
			}
		}).translationX(0).setInterpolator(new DecelerateInterpolator()).setDuration(100);
		cardGrid.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).setDuration(200);
		userGrid.animate().translationX(gridWidth).setInterpolator(new DecelerateInterpolator()).setDuration(200);
	}

	public void k_s2(View v) {

		// Moves the indicator right by 55 % of the tab bar minus two margins, shifts the card grid
		// one width left and brings the user grid to 0.
		if (currentTab == 2) {return;}
		currentTab = 2;
		Sound.playSound(Sound.sfxSwipe);

		// animate user indicator
		tabIndicator.animate().setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				cardsTabLabel.setTextColor(getResources().getColor(R.color.lightgray));
				usersTabLabel.setTextColor(getResources().getColor(R.color.blue));

				// Users are fetched the first time this tab is shown, and again after that fetch
				// failed. The other animation-end callbacks skip this because usersPage is not 0.
				if (usersPage == 0) {
					usersPage = 1;
					loadingBar.setVisibility(View.VISIBLE);
					loadUsers();
				}
			}
		}).translationX(tabBar.getWidth() * 0.55f - tabMargin * 2).setInterpolator(new DecelerateInterpolator()).setDuration(100);
		// After this, cardGrid sits at −gridWidth and userGrid at 0, the resting state that
		// onTouch clamps to.
		cardGrid.animate().translationX(-gridWidth).setInterpolator(new DecelerateInterpolator()).setDuration(200);
		userGrid.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).setDuration(200);
	}
	/*---------------------------------------------------*/

	/*
		Touch Listener
		---------------------------------------------------*/
	int swipeDirection = 0;

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Coordinates are rounded to whole pixels and are relative to the touched grid.
		final float xPos = Math.round(event.getX());
		final float yPos = Math.round(event.getY());
		float xDif;
		float yDif;

		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:

				// reset swipe direction
				swipeDirection = 0;
				// The down point is the reference for every later difference until the next
				// ACTION_DOWN.
				touchDownX = xPos;
				touchDownY = yPos;

				break;

			// On release the grids snap to a tab. On the cards tab, any leftward offset of the
			// card grid switches to users; on the users tab, any rightward offset of the user grid
			// switches back. Otherwise the current tab is re-selected, which returns early and
			// leaves the grids where they are.
			case MotionEvent.ACTION_UP:

				// card tab
				if (currentTab == 1) {
					if (cardGrid.getTranslationX() < 0) {
						k_s2(usersTabLabel);
					} else {
						k_s1(cardsTabLabel);
					}
				} else {
					if (userGrid.getTranslationX() > 0) {
						k_s1(usersTabLabel);
					} else {
						k_s2(cardsTabLabel);
					}
				}

				break;
		}

		// detect types of swipes
		xDif = touchDownX - xPos;
		yDif = touchDownY - yPos;
		// A move must exceed 5 % of the grid width, 50 px for gridWidth 1000, before a direction
		// is chosen. The direction then holds until the next touch down.
		float swipeThreshold = gridWidth * 0.05f;

		// if x changed
		if (swipeDirection == 0) {
			// Horizontal is tested first, so a move beyond the threshold on both axes counts as
			// horizontal (1); vertical gives −1.
			if (xDif < -swipeThreshold || xDif > swipeThreshold) {
				swipeDirection = 1;
			}
		}

		// if y changed
		if (swipeDirection == 0) {
			if (yDif < -swipeThreshold || yDif > swipeThreshold) {
				swipeDirection = -1;
			}
		}

		if (swipeDirection == 1) {

			xDif = touchDownX - xPos;

			// borders
			if (cardGrid.getTranslationX() > 0) {
				xDif = 0;
			}

			if (userGrid.getTranslationX() < 0) {
				xDif = 0;
			}

			// Both grids shift by the same amount, so they stay exactly gridWidth apart.
			cardGrid.setTranslationX(cardGrid.getTranslationX() - xDif);
			userGrid.setTranslationX(userGrid.getTranslationX() - xDif);

			// Clamps to the two resting states: cards fully shown (0 and gridWidth) or users fully
			// shown (−gridWidth and 0).
			if (cardGrid.getTranslationX() > 0) {
				cardGrid.setTranslationX(0);
				userGrid.setTranslationX(gridWidth);
			}

			if (userGrid.getTranslationX() < 0) {
				cardGrid.setTranslationX(-gridWidth);
				userGrid.setTranslationX(0);
			}
		}

		// The listener consumes every event, so scrolling and item clicks reach the active grid
		// only through this forwarding; once a drag counts as horizontal, the grid stops receiving
		// the gesture.
		if (currentTab == 1 && swipeDirection != 1) {cardGrid.onTouchEvent(event);}
		if (currentTab == 2 && swipeDirection != 1) {userGrid.onTouchEvent(event);}

		return true;
	}

	/*---------------------------------------------------*/
}
