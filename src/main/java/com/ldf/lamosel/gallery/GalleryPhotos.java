/*
 * Shows a swipeable full-screen slideshow of the image list held by DataManager, with a title,
 * page counter and optional long description laid over each image. onCreate reads display and
 * tracking options from the launching Intent, builds one Image per ImageArticle, and hands the
 * list and refreshHandler to a FlingAdapter inside the FlingGallery. On each message,
 * refreshHandler refreshes the overlay texts for the gallery's current page, counts views per page
 * in DataManager.listVues, and sends broadcasts for view tagging and interstitials. A single tap
 * fades the header, description and footer panels in or out, and the panels' final visibility is
 * set by two animation listeners.
 */
package com.ldf.lamosel.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ldf.lamosel.R;
import com.ldf.lamosel.manager.DataManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryPhotos extends Activity {

	private String idBroadcast;

	private FlingGallery mGallery;
	private List<ImageArticle> mListImageDescription;
	private List<Image> mListImage;

	/**
	 * Last page handled by refreshHandler, starting at -1 before any page is shown.
	 */
	private int mCurrentPosition = -1;
	/**
	 * Page last reported by xitiTag, so a page that stays current is broadcast only once.
	 */
	private int lastTaggedPos = -1;
	private boolean useXiti = false;
	public static final String NOTIF_DIAPO_VISIONNED = "notif_diapo_visionned_lamosel";

	private String xitiServer;
	private String xitiID;
	private String xitiLevel;
	private String xitiName;
	private String xitiSousChapitre;

	private Bundle capptainBundle = null;

	/**
	 * Pages counted since the last interstitial broadcast, reset to 0 after each one.
	 */
	private int counter = 0;
	/**
	 * Number of counted page changes between interstitial broadcasts, 5 unless the Intent says
	 * otherwise.
	 */
	private int interCount = 0;

	private boolean interstitialEnable = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Saves the page before the configuration change so refreshHandler's page bookkeeping
		// continues from it.
		mCurrentPosition = mGallery.getmCurrentPosition();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lamosel_gallery);

		int position = getIntent().getIntExtra("position", 0);
		idBroadcast = getIntent().getStringExtra("idBroadcast");
		xitiServer = getIntent().getStringExtra("xitiServer");
		xitiID = getIntent().getStringExtra("xitiID");
		xitiLevel = getIntent().getStringExtra("xitiLevel");
		xitiName = getIntent().getStringExtra("xitiName");
		xitiSousChapitre = getIntent().getStringExtra("xitiSousChapitre");

		interstitialEnable = getIntent().getBooleanExtra("interEnable", false);
		interCount = getIntent().getIntExtra("interCount", 5);

		// Text color defaults to black and the background to a fixed value; each is replaced only
		// when its extra is present.
		int colorTxt = Color.BLACK;
		if (getIntent().hasExtra("color"))
			colorTxt = getIntent().getIntExtra("color", -1);
		int colorBg = -1996488705;
		if (getIntent().hasExtra("colorBg"))
			colorBg = getIntent().getIntExtra("colorBg", -1);

		// Tagging is off only when one of these extras is an empty string; an absent extra is
		// null, which is not equal to "" and so does not turn it off.
		if (!"".equals(xitiServer) && !"".equals(xitiID) && !"".equals(xitiLevel) && !"".equals(xitiName) && !"".equals(xitiSousChapitre)) {
			useXiti = true;
		}

		capptainBundle = getIntent().getBundleExtra("capptainParam");

		mListImage = new ArrayList<Image>();
		mListImageDescription = DataManager.getInstance().getListImageArticle();
		// listVues gets a fresh list with one zero per image, index-aligned with mListImage, so
		// refreshHandler can increment by page position.
		DataManager.getInstance().listVues = new ArrayList<Integer>();
		for (int i = 0; i < mListImageDescription.size(); i++) {
			mListImage.add(mListImageDescription.get(i).getImage());
			DataManager.getInstance().listVues.add(0);
		}

		mGallery = (FlingGallery) findViewById(R.id.GalleryContent);
		FlingAdapter adapter = new FlingAdapter(this, mListImage, this.refreshHandler, colorTxt, colorBg);
		// position from the Intent chooses the first page shown, defaulting to 0.
		mGallery.setAdapter(adapter, position);

		mGallery.getmGestureDetector().setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayoutHeader);
				LinearLayout llAlt = (LinearLayout) findViewById(R.id.LinearLayoutCenter);
				LinearLayout llBot = (LinearLayout) findViewById(R.id.LinearLayoutFooter);
				// The header's current visibility decides the direction: shown means fade out with
				// animationOutListener, hidden means fade in with animationInListener;
				// setFillAfter keeps the faded state after the animation ends.
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), (ll.isShown()) ? android.R.anim.fade_out : android.R.anim.fade_in);
				animation.setFillAfter(true);
				animation.setAnimationListener((ll.isShown()) ? animationOutListener : animationInListener);
				ll.startAnimation(animation);
				llBot.startAnimation(animation);
				// The description panel is animated only when the current image has a non-empty
				// long comment, matching the rule in animationInListener and setDescription.
				if (mListImageDescription != null && !"".equals(mListImageDescription.get(mGallery.getmCurrentPosition()).getBigComment())) {
					llAlt.startAnimation(animation);
				}
				// Returning false leaves the tap unconsumed.
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});
		findViewById(R.id.button_back).setOnClickListener(onClickListener);
		findViewById(R.id.ImageButtonDroite).setOnClickListener(onRightClickListener);
		findViewById(R.id.ImageButtonGauche).setOnClickListener(onLeftClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mGallery.moveNext();
		}
	};

	private View.OnClickListener onLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mGallery.movePrevious();
		}
	};

	private Animation.AnimationListener animationInListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Panels are made visible as the fade-in starts, because a GONE view would not show the
		// animation; the description panel stays GONE when the current image has no long comment.
		@Override
		public void onAnimationStart(Animation animation) {
			findViewById(R.id.LinearLayoutHeader).setVisibility(View.VISIBLE);
			setChildVisibility((LinearLayout) findViewById(R.id.LinearLayoutHeader), View.VISIBLE);
			if (mListImageDescription == null || "".equals(mListImageDescription.get(mGallery.getmCurrentPosition()).getBigComment())) {
				findViewById(R.id.LinearLayoutCenter).setVisibility(View.GONE);
				setChildVisibility((LinearLayout) findViewById(R.id.LinearLayoutCenter), View.GONE);
			} else {
				findViewById(R.id.LinearLayoutCenter).setVisibility(View.VISIBLE);
				setChildVisibility((LinearLayout) findViewById(R.id.LinearLayoutCenter), View.VISIBLE);
			}
			findViewById(R.id.LinearLayoutFooter).setVisibility(View.VISIBLE);
			setChildVisibility((LinearLayout) findViewById(R.id.LinearLayoutFooter), View.VISIBLE);
		}
	};

	private Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {

		// Panels become GONE only once the fade-out has finished, so they stay visible while
		// fading.
		@Override
		public void onAnimationEnd(Animation animation) {

			findViewById(R.id.LinearLayoutHeader).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutCenter).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutFooter).setVisibility(View.GONE);

			setChildVisibility((LinearLayout) findViewById(R.id.LinearLayoutHeader), View.GONE);
			setChildVisibility((LinearLayout) findViewById(R.id.LinearLayoutCenter), View.GONE);
			setChildVisibility((LinearLayout) findViewById(R.id.LinearLayoutFooter), View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Sets the visibility of direct children only, not deeper descendants.
	 */
	private void setChildVisibility(ViewGroup v, int pVisibility) {
		int count = v.getChildCount();
		for (int i = 0; i < count; i++) {
			v.getChildAt(i).setVisibility(pVisibility);
		}
	}

	/**
	 * Given to FlingAdapter in onCreate; every field it reads is set in onCreate before the
	 * adapter is created.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message inputMessage) {
			TextView textTitre = (TextView) findViewById(R.id.textview_titre);
			textTitre.setText(mListImageDescription.get(mGallery.getmCurrentPosition()).getComment());
			setDescription(mGallery.getmCurrentPosition());
            if (useXiti) {
                xitiTag(mGallery.getmCurrentPosition());
            }
			TextView textPage = (TextView) findViewById(R.id.textview_page);
			// Shows a 1-based page number, e.g. current position 2 of 10 images gives "3 / 10".
			textPage.setText((mGallery.getmCurrentPosition() + 1) + " / " + mListImage.size());

            mCurrentPosition = mGallery.getmCurrentPosition();
			// lastCountedPos starts at -1, so the first page shown is counted as well.
			if (lastCountedPos != mCurrentPosition) {
				counter++;
				// ask the host app for an interstitial every interCount page changes
				if (counter >= interCount && interstitialEnable) {
					getApplicationContext().sendBroadcast(new Intent(getApplicationContext().getPackageName() + "-LamoselGalleryInter"));
					counter = 0;
				}
				// Only a move to a different page is counted, so going A, B, A counts A twice;
				// example with interCount 5: the fifth counted page brings counter to 5, one
				// broadcast is sent and counter restarts at 0.
				DataManager.getInstance().listVues.set(mCurrentPosition, DataManager.getInstance().listVues.get(mCurrentPosition) + 1);
				lastCountedPos = mCurrentPosition;

			}
		}
	};

	/**
	 * Declared after refreshHandler, but read only when a message is handled, once initialization
	 * has set it to -1.
	 */
	private int lastCountedPos = -1;

	/**
	 * Reads the gallery's current position, which is the same value refreshHandler passes in. With
	 * name "Port" and long comment "Sunset" the text is "Port\nSunset"; an empty name drops the
	 * first line. The scroll view returns to the top so a new description starts at its beginning.
	 */
	public void setDescription(int position) {
		if (mListImageDescription != null && !"".equals(mListImageDescription.get(mGallery.getmCurrentPosition()).getBigComment())) {
			String s = "";
			ImageArticle item = mListImageDescription.get(mGallery.getmCurrentPosition());
			if (!"".equals(item.getName())) {
				s = s + item.getName() + "\n";
			}
			s = s + item.getBigComment();
			TextView textDescription = (TextView) findViewById(R.id.textview_description);
			textDescription.setText(s);

			ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollViewDesc);
			scrollView.scrollTo(0, 0);
		} else {
			findViewById(R.id.LinearLayoutCenter).setVisibility(View.GONE);
			setChildVisibility((LinearLayout) findViewById(R.id.LinearLayoutCenter), View.GONE);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on press and handled on release in onKeyUp, so the activity closes when
        // the key is let go.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches not taken by child views go to the gallery so swipes still work.
		return mGallery.onGalleryTouchEvent(ev);
	}

	public void xitiTag(int pPosition) {
		if (lastTaggedPos != pPosition) {
			// The broadcast action is NOTIF_DIAPO_VISIONNED followed by idBroadcast, so each
			// slideshow instance can be told apart by its receivers.
			getApplicationContext().sendBroadcast(new Intent(NOTIF_DIAPO_VISIONNED + idBroadcast));
			lastTaggedPos = pPosition;
		}
	}

}
