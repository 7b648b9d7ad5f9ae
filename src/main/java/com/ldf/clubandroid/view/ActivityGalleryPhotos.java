/*
 * Shows a photo album full screen: a pager holds the photos, a horizontal strip holds the
 * thumbnails, a title overlay names the current photo, and a custom action-bar view shows the
 * comment count. When the intent carries an album, onCreate builds the interface at once through
 * initAll. Otherwise it asks UserManager to fetch the album by id and waits for the broadcast
 * receiver to call initAll. The receiver also writes comment and vote counts into the shared photo
 * list, reports download results and starts downloads. A delayed handler message hides the bars;
 * taps toggle them, and touches and menu actions push the hide back.
 */
package com.ldf.clubandroid.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.adapter.GalleryAdapter;
import com.ldf.clubandroid.adapter.GalleryMasterAdapter;
import com.ldf.clubandroid.custom.HorizontalListView;
import com.ldf.clubandroid.custom.ScalingViewPager;
import com.ldf.clubandroid.dialog.DialogConfirm;
import com.ldf.clubandroid.dialog.DialogConfirmDownloadFragment;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.DownLoader;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;
import com.ldf.forummodule.utils.Utils;

import java.util.List;

/**
 * Every interface path dereferences getSupportActionBar directly, so the activity's theme must
 * supply a support action bar.
 */
public class ActivityGalleryPhotos extends MasterApplication {
    /**
     * Permissions
     */
    private final static int PERMISSION_WRITE_EXTERNAL_STORAGE = 902;
    private static final String TAG = "GalleryPhotos";
    /**
     * Milliseconds before the queued handler message hides the bars. It is used both for the first
     * schedule and for each postponement in delayTimer.
     */
    private static final int TIMER_HIDE = 8000;
    /**
     * Album being viewed. It stays null until it comes from the intent or from the receiver, which
     * is why onCreateOptionsMenu checks it.
     */
    private AlbumPhoto album;
    private ViewPager mGallery;
    /**
     * Assigned in initData from the album and indexed by pager position. The receiver updates its
     * entries in place when comment or vote results arrive.
     */
    private List<Photo> mListImage;
    private Context mContext;
    private HorizontalListView mListview;
    private Animation animListViewIn;
    private Animation animListViewOut;
    /**
     * Tells onResume and the album-loaded branch to send the view tag. Only a start at page 0
     * needs it, because selecting page 0 on a fresh pager is no page change, so onPageSelected
     * never sends the tag. onPause sets it again.
     */
    private boolean needResumeTag;
    private String tagUser;
    /**
     * Cleared by both download-result broadcasts and read in onOptionsItemSelected, where a true
     * value sends the download item down the vote branch.
     */
    private boolean isDownloading;
    /**
     * Dispatches on the action strings registered in initReceivers.
     * DownloadManager.ACTION_DOWNLOAD_COMPLETE is registered too but matches no branch, so it is
     * ignored here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //On récupère l'album chargé
            if (intent.getAction().equals("netmums-photo-id-ok")) {
                // The menu is rebuilt because onCreateOptionsMenu returned no items while album
                // was still null.
                album = (AlbumPhoto) intent.getSerializableExtra("album");
                supportInvalidateOptionsMenu();
                //On lance l'affichage
                initAll();
                // This branch runs after onResume has already passed, so the view tag for a start
                // at page 0 has to be sent here instead.
                if (needResumeTag)
                    manageTag();
            }
            //error
            else if (intent.getAction().equals("netmums-photo-id-err"))
                finish();
            // On a reçu confirmation d'un commentaire
            else if (intent.getAction().equals("netmums-photos-comment-ok")) {
                // Both extras are required: a count of -1 marks a missing count, and either a
                // missing count or a null id drops the broadcast.
                String id = intent.getStringExtra("id");
                int count = intent.getIntExtra("count", -1);
                if (count == -1) return;
                if (id == null) return;
                // A linear search by id that updates only the first match. setDescription then
                // redraws whatever photo the pager currently shows.
                for (int i = 0; i < mListImage.size(); i++) {
                    if (mListImage.get(i).getId().equals(id)) {
                        mListImage.get(i).setComCount(count);
                        setDescription(mGallery.getCurrentItem());
                        break;
                    }
                }
            }
            //Notif de fin de DL de photo
            else if (intent.getAction().equals("netmums-notif-image-download-ok")) {
                // The title extra fills the format placeholder of the toast string.
                isDownloading = false;
                Toast.makeText(mContext, String.format(getString(R.string.galleryDownloadOk), intent.getStringExtra("title")), Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("netmums-notif-image-download-err")) {
                isDownloading = false;
                Toast.makeText(mContext, String.format(getString(R.string.galleryDownloadError), intent.getStringExtra("title")), Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals(
                    "netmums-notif-image-download-start"))
                startDownload();
            else if (intent.getAction().equals("netmums-viewvote-ok")) {
                // Only real votes are handled. The view notifications sent by manageTag pass false
                // for isVote, so their replies are ignored.
                if (intent.getBooleanExtra("isVote", false)) {
                    String id = intent.getStringExtra("id");
                    int nb = intent.getIntExtra("nombre", -1);
                    // A vote total of -1 means the extra was missing, so nothing is updated.
                    if (nb == -1)
                        return;
                    if (id != null) {
                        for (int i = 0; i < mListImage.size(); i++) {
                            if (mListImage.get(i).getId().equals(id)) {
                                // Marking the photo as voted stops onOptionsItemSelected from
                                // sending a second vote. setDescription then rebuilds the menu so
                                // the vote label shows the new total.
                                mListImage.get(i).setHasVoted(true);
                                mListImage.get(i).setVoteCount(nb);
                                setDescription(mGallery.getCurrentItem());
                                break;
                            }
                        }
                    }
                }
            }
            else if (intent.getAction().equals("netmums-viewvote-err")) {
                if (intent.getBooleanExtra("isVote", false)) {
                    // The error toast is shown only for vote requests, not for view notifications.
                    Toast.makeText(mContext, R.string.galleryVoteError, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Handler pour la gestion du timer d'affichage du cadre supérieur et inférieur d'informations
     */
    private Handler timerHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message hides the bars. The class only ever queues what 0, and it does so with a
            // delay of TIMER_HIDE.
            changeBarVisibility(false);
        }
    };

    /**
     * Méthode simple d'affichage/masquage des blocs d'informations de la gallery
     *
     * @param visible visible ou non
     */
    private void changeBarVisibility(boolean visible) {
        ActionBar bar = getSupportActionBar();
        //Rien à faire si l'état demandé est déjà l'état courant
        if ((visible && bar.isShowing()) || (!visible && !bar.isShowing()))
            return;
        // Hiding fades the thumbnail strip and the title out over 400 ms and leaves the pending
        // timer alone; a later timer message is then a no-op.
        if (!visible) {
            bar.hide();
            mListview.startAnimation(animListViewOut);
            mListview.setVisibility(View.GONE);
            findViewById(R.id.titleImage).startAnimation(animListViewOut);
            findViewById(R.id.titleImage).setVisibility(View.GONE);
        } else {
            bar.show();
            mListview.startAnimation(animListViewIn);
            mListview.setVisibility(View.VISIBLE);
            findViewById(R.id.titleImage).startAnimation(animListViewIn);
            findViewById(R.id.titleImage).setVisibility(View.VISIBLE);
            // Each time the bars are shown, an automatic hide is scheduled 8 seconds later.
            timerHideHandler.sendEmptyMessageDelayed(0, TIMER_HIDE);
        }
    }

    private void delayTimer() {
        // The countdown is restarted only while one is pending. With the bars hidden no message is
        // queued, so touches do not schedule a hide.
        if (timerHideHandler.hasMessages(0)) {
            timerHideHandler.removeMessages(0);
            timerHideHandler.sendEmptyMessageDelayed(0, TIMER_HIDE);
        }
    }

    private int getActionBarSize() {
        int actionBarSize;
        TypedValue tv = new TypedValue();
        // Converts the theme's action bar height to pixels, for example 56dp at a density of 2
        // gives 112 px. A theme without the attribute yields 0.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else
            actionBarSize = 0;
        return actionBarSize;
    }

    /**
     * Animation d'apparition en fondu des barres d'informations
     *
     * @return l'animation
     */
    private Animation getAnimationLayoutIn() {
        // Fade-in of 150 ms. Each call returns a new Animation, and init keeps one instance of
        // each kind for reuse.
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(150);
        return anim;
    }

    private Animation getAnimationLayoutOut() {
        // Fade-out of 400 ms, deliberately slower than the 150 ms fade-in.
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(400);
        return anim;
    }

    /**
     * Replaces the album passed in the intent with the instance of the same id held in its owner's
     * album list, so both share one object. A null album passes through unchanged.
     */
    private AlbumPhoto getRealAlbum(AlbumPhoto album) {
        if (album == null)
            return album;
        List<AlbumPhoto> list = UserManager
                .getInstance(mContext).getUser(album.getPseudo())
                .getListeAlbums();
        for (int i = 0; i < list.size(); i++) {
            // This check does not depend on the loop index: an album with a null id never matches,
            // and the original is returned.
            if (album.getId() == null)
                continue;
            if (album.getId().equals(list.get(i).getId()))
                //On a trouve
                return list.get(i);
        }
        return album;
    }

    /**
     * Initialisations diverses communes à la vue de l'app
     */
    private void init() {
        // mContext must be set here before initActionBar inflates with it and before initData
        // builds adapters with it.
        mContext = this;
        mListview = (HorizontalListView) findViewById(R.id.thumbListView);
        mGallery = (ViewPager) findViewById(R.id.gallery);
        //Ajout du changelistener et passage des options
        mGallery.setOnPageChangeListener(OnPageChange);
        ((ScalingViewPager) mGallery).setOnTapListener(new ScalingViewPager.OnGalleryTouchListener() {

            @Override
            public void onTouchGallery() {
                // Any touch on the pager postpones the automatic hide.
                delayTimer();
            }

            @Override
            public void onTap() {
                // A tap toggles the bars between shown and hidden.
                changeBarVisibility(!getSupportActionBar().isShowing());
            }
        });
        //On charge les anims du listview
        animListViewIn = getAnimationLayoutIn();
        animListViewOut = getAnimationLayoutOut();
    }

    /**
     * Action bar du haut
     */
    private void initActionBar() {
        // Requires a loaded album, since its name becomes the bar title.
        ActionBar actionBar = getSupportActionBar();
        // Inflated without a parent; resizeCustomView then replaces the layout params of the
        // rootAction view.
        @SuppressLint("InflateParams") View v = LayoutInflater.from(mContext).inflate(
                R.layout.item_action_com, null);
        actionBar.setCustomView(v);
        // Must come after setCustomView, because resizeCustomView reads the view back through
        // getCustomView.
        resizeCustomView(getActionBarSize());
        TextView title = (TextView) v.findViewById(R.id.titleActionBar);
        title.setText(album.getNom());
        // Opens the comment screen for the photo the pager shows, taken by the pager index from
        // the album's photo list.
        v.findViewById(R.id.rootAction).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        delayTimer();
                        Intent intent = new Intent(mContext,
                                ActivityPhotoCommentaire.class)
                                .putExtra("user_tag", tagUser)
                                .putExtra("item", album.getListePhotos().get(mGallery.getCurrentItem()))
                                .putExtra("pseudo", album.getPseudo());
                        startActivity(intent);

                    }
                });
        // The custom view replaces the standard title, and the home button acts as Up, handled in
        // onOptionsItemSelected.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Order matters here: init wires the views and the context, initActionBar needs both, and
     * initData then fills the pager and the thumbnails.
     */
    private void initAll() {
        init();
        initActionBar();
        //On passe la position du viewpager
        initData(getIntent().getIntExtra("position", 0));
        // The first automatic hide comes 8 seconds after the album is shown.
        timerHideHandler.sendEmptyMessageDelayed(0, TIMER_HIDE);
    }

    /**
     * Initialisation du viewpager et de la gallery horizontale d'aperçu
     *
     * @param position position de la photo à afficher, 0 par défaut
     */
    private void initData(int position) {
        // Position comes from the "position" intent extra and defaults to 0.
        needResumeTag = position == 0;
        mListImage = album.getListePhotos();
        mGallery.setAdapter(new GalleryMasterAdapter(mListImage, mContext));
        mGallery.setCurrentItem(position);
        // The thumbnail adapter receives the start position so it can mark the initial selection
        // itself.
        GalleryAdapter adapter = new GalleryAdapter(mContext, mListImage, position);
        mListview.setAdapter(adapter);
        //On redimensionne la liste
        resizeListView(false, getActionBarSize());
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A thumbnail click scrolls the pager smoothly; the resulting onPageSelected also
                // updates the description and the tag.
                mGallery.setCurrentItem(position, true);
                //Pour gerer la selection
                ((GalleryAdapter) mListview.getAdapter()).setSelection(position);
            }
        });
        // Shows the title and comment count of the first photo, which onPageSelected may not
        // report.
        setDescription(position);
    }

    private void initReceivers() {
        // Activation des intent filters
        IntentFilter filter = new IntentFilter("netmums-photos-comment-ok");
        filter.addAction("netmums-notif-image-download-start");
        filter.addAction("netmums-notif-image-download-ok");
        filter.addAction("netmums-notif-image-download-err");
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction("netmums-viewvote-ok");
        filter.addAction("netmums-viewvote-err");
        filter.addAction("netmums-photo-id-ok");
        filter.addAction("netmums-photo-id-err");
        // Not exported, so only broadcasts from inside the app reach it. It is registered in
        // onCreate before any fetch starts, so the album-loaded result is not missed.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Fonction pour redimensionner la customView de l'actionbar
     */
    private void resizeCustomView(int height) {
        //Largeur : hauteur de l'actionbar plus 6dp
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(height + Utils.convertDpToPixel(6, mContext), height);
        // For example, a 112 px bar at a density of 2 gives a 124 px wide by 112 px tall area.
        getSupportActionBar().getCustomView().findViewById(R.id.rootAction).setLayoutParams(p);
    }

    /**
     * Fonction pour redimensionner la liste des miniatures et placer le titre de l'image
     *
     * @param height hauteur de l'actionbar
     */
    private void resizeListView(boolean withListReset, int height) {
        //On va d'abord tester le nombre d'élement du listview pour savoir si on le flexwrap ou non
        int itemWidth = mListview.getItemWidth();
        // Thumbnail strip width: 5 photos of 120 px give 600 px, under a 1080 px screen, so the
        // strip is exactly 600 px wide. 12 photos give 1440 px, so it fills the parent instead.
        int wholeWidth = mListImage.size() * (itemWidth);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxWidth = dm.widthPixels;
        RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.thumbListView).getLayoutParams();
        if (wholeWidth < maxWidth) {
            listLayoutParams.width = wholeWidth;
        } else {
            listLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        //On ne fixe la marge basse que si l'actionbar est splittée
        if (mContext.getResources().getBoolean(R.bool.isSplitActionbar)) {
            listLayoutParams.bottomMargin = height;
        } else {
            listLayoutParams.bottomMargin = 0;
        }
        RelativeLayout.LayoutParams titleImageParams = (RelativeLayout.LayoutParams) findViewById(R.id.titleImage).getLayoutParams();
        // Keeps the photo title just below the top action bar.
        titleImageParams.topMargin = height;
        findViewById(R.id.titleImage).setLayoutParams(titleImageParams);
        findViewById(R.id.thumbListView).setLayoutParams(listLayoutParams);
        // With a reset, the work is posted to the list's message queue, so it runs after the
        // current configuration-change handling.
        if (withListReset)
            //On temporise ...
            findViewById(R.id.thumbListView).post(new Runnable() {

                @Override
                public void run() {
                    //On reset les dimensions de la liste
                    ((HorizontalListView) findViewById(R.id.thumbListView)).reset();
                    ((HorizontalListView) findViewById(R.id.thumbListView)).invalidate();
                    ((HorizontalListView) findViewById(R.id.thumbListView)).requestLayout();
                }
            });
    }

    /**
     * Fonction pour repositionner la miniature au bon endroit
     */
    private void setThumbPosition(int position) {

        // Checks for a null list and a null adapter, so the method works before initData has
        // filled the list.
        if (mListview != null) {
            if (mListview.getAdapter() != null) {
                ((GalleryAdapter) mListview.getAdapter()).setSelection(position);
            }
            mListview.setSelection(position);
        }
    }

    private void startDownload() {
        // When the check passes, the current photo is queued for download. Otherwise
        // onRequestPermissionsResult queues it once a request with the same code is granted.
        if (MethodsUtils.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_WRITE_EXTERNAL_STORAGE, this))
            DownLoader.addDownloadTask(mListImage.get(mGallery.getCurrentItem())
                    .getUrl(), mListImage.get(mGallery.getCurrentItem())
                    .getTitle(), mContext);
    }

    /**
     * Clears background drawable callbacks on every view, depth first, then empties each group.
     * Any exception is swallowed, so teardown stops quietly, for example on AdapterView groups
     * whose removeAllViews throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
        }
    }

    public void manageTag() {
        // Does nothing until the photo list exists and holds at least one photo.
        if (mListImage != null && !mListImage.isEmpty() && mGallery != null) {
            Photo photo = mListImage.get(mGallery.getCurrentItem());
            // Records a view rather than a vote (false), with the photo's current view count, then
            // tags the photo details screen.
            ConnexionManager.getInstance(mContext).sendViewVote(photo.getId(), false, photo.getHref(), photo.getViewCount());
            BatchHelper.tagScreen(BatchConstant.TAG_PHOTO_DETAILS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation changes the bar height, so the custom view, the list margins and the title
        // margin are recomputed, and the thumbnail list is reset.
        int actionBarheight = getActionBarSize();
        resizeCustomView(actionBarheight);
        resizeListView(true, actionBarheight);
        // Returning to portrait always shows the bars, which also schedules a new hide.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeBarVisibility(true);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance closes instead of rebuilding its state.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.act_gallery);
        //On reprend l'album de la liste de l'utilisateur s'il y figure
        album = getRealAlbum((AlbumPhoto) getIntent().getSerializableExtra(
                "album"));
        // Passed on to the comment screen as "user_tag".
        tagUser = getIntent().getStringExtra("tag_user");
        // Registered before the album check so the result of the fetch below is received.
        initReceivers();
        //Si pas d'album
        if (album == null) {
            //On tente de faire un getPhotoId
            String pseudo = getIntent().getStringExtra("pseudo");
            // With neither an album nor a photo id there is nothing to load.
            if (getIntent().getStringExtra("id") == null) {
                finish();
                return;
            } else {
                //Mon pseudo à moi si besoin
                if (pseudo == null) {
                    // With no pseudo given, the signed-in user's pseudo is used; if no one is
                    // signed in, the screen closes.
                    if (ConnexionManager.isConnected())
                        pseudo = ConnexionManager.getUser().getPseudoToUse();
                    else {
                        finish();
                        return;
                    }
                }
                UserManager.getInstance(this).launchPhotoGetting(getIntent().getStringExtra("id"), pseudo);
                // The interface stays empty until the receiver gets the album-loaded broadcast and
                // calls initAll.
                return;
            }
        }
        initAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows no items until the album and list exist and the pager index falls inside the list.
        // The items get no ids; onOptionsItemSelected tells them apart by title.
        if (album == null || mListImage == null || mListImage.size() <= mGallery.getCurrentItem())
            return super.onCreateOptionsMenu(menu);
        MenuItemCompat.setShowAsAction(menu.add(R.string.telecharger)
                .setIcon(R.drawable.action_download), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        int voteCount = mListImage.get(mGallery.getCurrentItem()).getVoteCount();
        // The second placeholder adds a plural "s" only when the count is above 1: 1 vote gets no
        // suffix, 3 votes get "s", and 0 also gets none.
        MenuItemCompat.setShowAsAction(menu.add(String.format(getString(R.string.articleDetailVote), voteCount, (voteCount > 1 ? "s" : ""))),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes the pending hide so the handler cannot touch the bars after destruction.
        timerHideHandler.removeMessages(0);
        //On détruit le receiver si nécessaire
        try {
            // Swallows the IllegalArgumentException that unregisterReceiver throws when onCreate
            // finished before initReceivers, as in the restored-state path.
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        // Walks the layout's root view, using the recursive helper above.
        unbindDrawables(findViewById(R.id.RootView));
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on key down so that finish happens only on key up.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (!item.getTitle().equals(getString(R.string.telecharger)) || isDownloading) {
            if (!mListImage.get(mGallery.getCurrentItem()).isHasVoted()) {
                if (ConnexionManager.isConnected()) {
                    Photo photo = mListImage.get(mGallery.getCurrentItem());
                    // Sends a real vote carrying the current vote total; the reply arrives as the
                    // vote broadcast handled in the receiver.
                    ConnexionManager.getInstance(mContext).sendViewVote(photo.getId(), true, photo.getHref(), photo.getVoteCount());
                    TagHelper.getInstance(this).pushATClic("Compte", "Vote_Photo");

                } else {
                    Toast.makeText(ActivityGalleryPhotos.this, R.string.connexionRequise, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            TagHelper.getInstance(this).pushATClic("Compte", "Telecharger_Photo");
            //On interroge confirmation pour Download ou non la photo
            DialogConfirm fragment = DialogConfirmDownloadFragment
                    .newInstance();
            // The download itself begins in the receiver's download-start branch, which calls
            // startDownload.
            fragment.show(getSupportFragmentManager(), "DialogConfirm");
        }

        // Any menu action postpones the automatic hide of the bars.
        delayTimer();
        return super.onOptionsItemSelected(item);
    }

    /**
     * A chaque pause on doit reset la variable d'envoi du tag d'analytics
     */
    @Override
    protected void onPause() {
        // Coming back from another screen, such as the comment screen, sends the view tag again in
        // onResume.
        needResumeTag = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Teste sur longueur nulle
        if(grantResults.length==0)
            return;
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
            {
                // Only the first result is read, since this request code is used for the single
                // storage permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownLoader.addDownloadTask(mListImage.get(mGallery.getCurrentItem())
                            .getUrl(), mListImage.get(mGallery.getCurrentItem())
                            .getTitle(), mContext);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needResumeTag)
            manageTag();
        // The translucent bar colour is reapplied on every resume, for both the main bar and the
        // split bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getColor(ColorManager.LIGHT_TRANSPARENT, this)));
        getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(ColorManager.getColor(ColorManager.LIGHT_TRANSPARENT, this)));
    }

    /**
     * Permet de mettre à jour la description de la photo (nom, vote, com)
     */
    public void setDescription(int position) {
        // The guard tests the position passed in, but the text shown comes from the pager's
        // current item.
        if (position >= mListImage.size())
            return;
        // Rebuilding the menu refreshes the vote label for the current photo.
        supportInvalidateOptionsMenu();
        Photo image = mListImage.get(mGallery.getCurrentItem());
        TextView comTv = (TextView) getSupportActionBar().getCustomView()
                .findViewById(R.id.nbCom);
        // The comment count goes into the custom action-bar view, and the title into the overlay.
        comTv.setText("" + image.getComCount());
        TextView nom = (TextView) findViewById(R.id.titleImage);
        nom.setText(image.getTitle());
    }

    /**
     * Consumes a confirmed single tap and declines double taps.
     */
    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }

    /**
     * For each new page: record a view, refresh the text and menu, then move the thumbnail
     * highlight and the strip's selection.
     */
    private ViewPager.OnPageChangeListener OnPageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            manageTag();
            setDescription(position);
            setThumbPosition(position);
            mListview.setSelection(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
