/*
 * Shows the user's flagged forum topics in a swipeable pager with three pages (favourites,
 * participated, read), either for one forum passed in the intent or across all forums when none is
 * given. onCreate reads the forum, registers a broadcast receiver, colours the action bar, sets up
 * pull-to-refresh and builds the pages, then hooks page changes to analytics tagging. The forum
 * field is shared state that decides the palette, which fragment class fills the pager, the
 * navigation spinner's labels and whether tagging runs. Navigation out happens through the
 * spinner, the up button or a close broadcast, and a result code tells the caller whether to close
 * as well.
 */
package com.ldf.clubandroid.view;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.adapter.NavDropDownAdapter;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.custom.NoDefaultSpinner;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class ActivityDrapeaux extends MasterBannerActivity {

    public static final String CLOSE_SUJETS = "close:sujets:";

    private int mScrollDirection = 0;

    private PullToRefreshAttacher mPullToRefreshAttacher;
    private boolean isColorInit = false;
    private boolean hasToTag;
    /**
     * Null when the activity is opened without a "forum" extra; most branches below split on this.
     */
    private Forum forum;
    private ViewPager viewPager;
    private NoDefaultSpinner spinner;
    private View sujet_fastPostBar;

    /**
     * Registered in onCreate for two actions: the close broadcast, and the end-of-request action
     * built from the favourites label.
     */
    public BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The close action finishes this screen; this is the same broadcast the spinner sends,
            // so every registered screen listening for it closes too.
            if ("netmumsfinish-accueil".equals(intent.getAction()))
                finish();
            else {
                // isColorInit becomes true only on the non-deep-link path of initActionBar, so on
                // a deep link each end-of-request broadcast reapplies the palette and
                // pull-to-refresh colour.
                if (!isColorInit) {
                    initActionBar();
                    initPullToRefresh();
                    if (hasToTag)
                        manageTag();
                }
            }
        }
    };

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // Positions are counted from the end because the forum label is optional. With a forum the
        // labels are home, forum, flags: flags (2) does nothing, forum (1) just finishes, home (0)
        // finishes with RESULT_OK. Without a forum there are two labels, so home (0) is count-2
        // and only finishes.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            int spinnerCount = parent.getCount();
            if (pos == spinnerCount - 1) {
                // Do nothing
            } else
                if (pos == spinnerCount - 2) {
                    finish();
                }
                else
                    if (pos == spinnerCount - 3) {
                        // RESULT_OK signals the caller to close as well, so the user lands back on
                        // the home screen.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    else
                        if (pos == spinnerCount - 4) {
                            Intent intent = new Intent("netmumsfinish-accueil");
                            sendBroadcast(intent);
                        }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Sets the palette before initViewColors and the action bar background, since those read
     * colours from ColorManager.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (forum == null)
            com.ldf.forummodule.manager.ColorManager.setPalette(this);
        else
            com.ldf.forummodule.manager.ColorManager.setPalette(this, forum.getColor());
        initViewColors();

        // Deep links get a plain title instead of the spinner, so initDropDown is skipped and no
        // navigation spinner exists in that case.
        if (!getIntent().getBooleanExtra("fromDeepLink", false)) {

            isColorInit = true;

            spinner = new NoDefaultSpinner(this);
            spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            spinner.setMinimumWidth(com.ldf.forummodule.utils.Utils.convertDpToPixel(150, this));
            spinner.setBackgroundResource(R.xml.background_spinner);
            spinner.setPopupBackgroundResource(R.drawable.background_main);

            // Padding of 5 dp as left, 10 dp top and right, 7.5 dp bottom (cast to int after
            // scaling the pixel value).
            int pad = com.ldf.forummodule.utils.Utils.convertDpToPixel(5, this);
            spinner.setPadding(pad, pad * 2, pad * 2, (int)(pad * 1.5));
            actionBar.setCustomView(spinner);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            initDropDown();
        }
        else {
            actionBar.setTitle(R.string.categoryAllFlags);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
        }

		actionBar.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));

		actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
    }

    /**
     * The attacher is built once; later calls, such as from the receiver after a palette change,
     * only recolour its header, which assumes the header transformer is the HeaderTransformer set
     * here.
     */
    private void initPullToRefresh() {
        if (mPullToRefreshAttacher == null) {
            PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
            options.headerTransformer = new HeaderTransformer(
                    com.ldf.forummodule.manager.ColorManager.getColor(com.ldf.forummodule.manager.ColorManager.MAIN, this));
            mPullToRefreshAttacher = PullToRefreshAttacher.get(this, options);
        }
        else
            ((HeaderTransformer)mPullToRefreshAttacher.getHeaderTransformer())
                    .setColor(com.ldf.forummodule.manager.ColorManager.getColor(com.ldf.forummodule.manager.ColorManager.MAIN, this));
    }

    private void initViewColors() {

        findViewById(R.id.sujets_fast_post_bar).setBackgroundColor(com.ldf.forummodule.manager.ColorManager.getColor(com.ldf.forummodule.manager.ColorManager.MAIN,
                this));
    }

    /**
     * The cast must match the fragment class onCreate chose: FragmentDrapeaux with a forum,
     * FragmentAllDrapeaux without. The style string has its first letter upper-cased, for example
     * "read" becomes "Read", giving "Read Listing Sujets".
     */
    private void tagFlag(final int position) {
        if (forum != null) {
            String currentTab = ((FragmentDrapeaux)((FragmentTitledPagerAdapter)viewPager
                    .getAdapter()).getItem(position)).getSujetStyle();
            // Strings of length 0 or 1 are left as they are, so substring never runs past the end.
            if (currentTab.length() > 1)
                currentTab = currentTab.substring(0, 1).toUpperCase() + currentTab.substring(1);
            TagHelper
                    .getInstance(this)
                    .pushATPage("", currentTab + " Listing Sujets", "Forum " + forum.getTitre(),
                            "Tous mes drapeaux", "", currentTab + " Listing Sujets Tous mes drapeaux",
                            "", "", "");
        }
        else {
            String currentTab = ((FragmentAllDrapeaux)((FragmentTitledPagerAdapter)viewPager
                    .getAdapter()).getItem(position)).getSujetStyle();
            if (currentTab.length() > 1)
                currentTab = currentTab.substring(0, 1).toUpperCase() + currentTab.substring(1);
            TagHelper.getInstance(this).pushATPage("", "Listing sujets", "Tous mes drapeaux", "",
                    "", currentTab + " Listing Sujets Tous mes drapeaux", "", "", "");
        }
    }

    /**
     * Needs a non-null forum; positions above 2 add an empty type after the last separator.
     */
    public String getTag() {
        return forum.getTitre() + "::Tous mes drapeaux::" + getCurrentType(viewPager.getCurrentItem());
    }

    public PullToRefreshAttacher getmPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    /**
     * The last label is always the current screen, so it is also used as the prompt; its position
     * at count-1 is what the listener treats as "do nothing".
     */
    public void initDropDown() {
        ArrayList<String> labels = new ArrayList<String>();
        labels.add(getString(R.string.categoryHome));
        if (forum != null) {
            labels.add(forum.getTitre());
        }
        labels.add(getString(R.string.categoryAllFlags));
        spinner.setPrompt(labels.get(labels.size() - 1));

        // Creating adapter for spinner
        NavDropDownAdapter spinnerAdapter = new NavDropDownAdapter(this, labels);

        // attaching data adapter to spinner
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Does nothing without a forum or before the pager has an adapter. It tags the topics screen,
     * then sends an event whose action combines the listing prefix with the current page type.
     */
    public synchronized void manageTag() {
        if (forum == null)
            return;

        if (viewPager == null
                || viewPager.getAdapter() == null)
            return;
        // TAG batch
        BatchHelper.tagScreen(BatchConstant.TAG_FORUM_TOPICS);

        // Event Tags
        Map<String, String> properties = new HashMap<String, String>();
        properties
                .put(BatchConstant.EVENT_KEY_ACTION,
                        BatchConstant.EVENT_RUBRIQUE_ACTION_LISTING_SUBJECT
                        + getCurrentType(viewPager.getCurrentItem()));
        properties.put(BatchConstant.EVENT_KEY_FORUM, forum.getTitre());
        properties.put(BatchConstant.EVENT_KEY_CATEGORY, "Tous mes drapeaux");

        BatchHelper.tagEvent(BatchConstant.EVENT_RUBRIQUE, properties);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100 :
                boolean shouldFinish = data != null
                        && data.getBooleanExtra("finishPrevious", false);
                if (resultCode == Activity.RESULT_OK) {
                    if (shouldFinish)
                        setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            default :
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance is closed at once instead of being rebuilt, so none of the setup
        // below runs in that case.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        setContentView(R.layout.act_sujets);

        forum = (Forum)getIntent().getSerializableExtra("forum");

        // The action name is the fixed prefix plus the localised favourites label, so it depends
        // on the current string resources.
        IntentFilter intentFilter = new IntentFilter("netmums-end_req_sujets_drapeaux"
                + getString(R.string.forumTopicFavourite));
        intentFilter.addAction("netmumsfinish-accueil");
        ContextCompat.registerReceiver(this, broadCastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Header Button
        initActionBar();
        initPullToRefresh();

        // Contenu
        List<FragmentTitled> fragmentTitledList = new ArrayList<FragmentTitled>();
        // Signed in with a forum gives per-forum pages, signed in without one gives all-forum
        // pages, and signed out gives an empty pager with the post bar and tabs hidden. The page
        // order must match getCurrentType.
        if (ConnexionManager.isConnected() && forum != null) {
            fragmentTitledList.add(new FragmentDrapeaux().setType(forum,
                    getString(R.string.forumTopicFavourite), "favorites"));
            fragmentTitledList.add(new FragmentDrapeaux().setType(forum,
                    getString(R.string.forumTopicActive), "participated"));
            fragmentTitledList.add(new FragmentDrapeaux().setType(forum,
                    getString(R.string.forumTopicRead), "read"));
        }
        else if (ConnexionManager.isConnected()) {
            fragmentTitledList.add(new FragmentAllDrapeaux().setType(
                    getString(R.string.forumTopicFavourite), "favorites"));
            fragmentTitledList.add(new FragmentAllDrapeaux().setType(
                    getString(R.string.forumTopicActive), "participated"));
            fragmentTitledList.add(new FragmentAllDrapeaux().setType(
                    getString(R.string.forumTopicRead), "read"));
        }
        else {
            View fastPostBar = findViewById(R.id.sujets_fast_post_bar);
            fastPostBar.setVisibility(View.GONE);
            TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.sujets_indicator);
            indicator.setVisibility(View.GONE);
        }

        FragmentTitledPagerAdapter fragmentTitledPagerAdapter = new FragmentTitledPagerAdapter(
                getSupportFragmentManager(), fragmentTitledList);

        viewPager = (ViewPager)findViewById(R.id.sujets_pager);
        // A limit of 4 is above the three pages, so every page fragment stays alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(fragmentTitledPagerAdapter);
        mScrollDirection = ViewPager.SCROLL_STATE_DRAGGING;
        // Init TabPageIndicator
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.sujets_indicator);
        indicator.setViewPager(viewPager);
        // Page selection reported through the indicator sends the Batch event via manageTag.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                manageTag();
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Do nothing
            }
        });

        // The pager's own listener pushes the page tag on each page change.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(final int state) {

            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                    final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                tagFlag(position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The item gets no id, so onOptionsItemSelected recognises it by comparing its title with
        // the same string.
        MenuItemCompat.setShowAsAction(
                menu.add(getString(R.string.menuCaption)).setIcon(R.drawable.ic_legende),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        // On the restore path onCreate returns before registering the receiver, so unregistering
        // throws; the exception is caught and printed, so super.onDestroy still runs.
        try {
            unregisterReceiver(broadCastReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else {
            if (getString(R.string.menuCaption).equals(item.getTitle())) {
                final Intent intent = new Intent(this, ActivityLegende.class);
                // The legend screen gets the forum colour, or the default colour when there is no
                // forum.
                intent.putExtra("color",
                        forum == null ? Config.COLOR_DEFAULT : forum.getColor());
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume; the pager is set before onCreate returns on a fresh start,
        // which the restore path never reaches. Without a connection it has no page to tag.
        if (viewPager.getAdapter().getCount() > 0)
            tagFlag(viewPager.getCurrentItem());
        // The palette is reapplied on each resume, since another screen may have changed the
        // shared palette meanwhile.
        if (forum == null)
            com.ldf.forummodule.manager.ColorManager.setPalette(this);
        else
            com.ldf.forummodule.manager.ColorManager.setPalette(this, forum.getColor());
        // Forum-level tags and the web URL are set only when a forum is known, because manageTag
        // and both setters read its title or URL.
        if (forum != null) {
            manageTag();
            setDynamicTag(forum.getTitre());
            setWebUrl(forum.getWebUrl());
        }

        reloadPub();

        // An interstitial is prepared only while the app has not yet shown one.
        if (!CustomApp.isInterstitialShowned())
            prepareInterstitial();
    }

    /**
     * Maps a pager position to the type key given to each page in onCreate: 0 favorites, 1
     * participated, 2 read; any other position gives an empty string.
     */
    public static String getCurrentType(int position) {
        switch (position) {
            case 0 :
                return "favorites";
            case 1 :
                return "participated";
            case 2 :
                return "read";
            default :
                return "";
        }
    }
}
