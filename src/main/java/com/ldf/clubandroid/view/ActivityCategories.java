/*
 * Lists the categories of one forum behind an ad-wrapping adapter, with pull-to-refresh and a
 * colour palette taken from the forum. onCreate reads the forum from the intent, registers a
 * receiver, starts a categories request whose return replaces the forum, and draws whatever
 * categories it already has. When the result broadcast arrives, the receiver takes the Forum from
 * the extras, reapplies palette, header colour and list, then stops the refresh indicator. Tapping
 * a category opens the flags, topics or sub-category screen; an OK result from that screen closes
 * this one, and a "netmumsfinish-accueil" broadcast closes it too.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.adapter.CategorieAdapter;
import com.ldf.clubandroid.adapter.MasterPubAdapter;
import com.ldf.clubandroid.custom.AnimationCategoriesAdapter;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.AmazonManager;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;
import com.nhaarman.listviewanimations.BaseAdapterDecorator;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Classe géant l'affichage des catégories dans un forum
 */
public class ActivityCategories extends MasterBannerActivity {
	/**
	 * Set when manageTag ran before the forum had a title, so the receiver sends the tags once the
	 * categories arrive.
	 */
	private boolean hasToTag;
	private ListView categorieListView;
	private Forum forum;
	private MasterPubAdapter adapter;
	private	uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	/**
	 * Retire l'icone HOME en faveur d'une icone retour, ajoute le logo du site en tant que logo
	 */
	private void initActionBar() {
		// The palette is set from the forum colour first, because the background, status colour
		// and logo below are read from it.
		ColorManager.setPalette(this, forum.getColor());

		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setTitle(forum.getTitre());
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setHomeButtonEnabled(true);
		supportActionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(ActivityCategories.this, getResources()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(ActivityCategories.this));
		}
		supportActionBar.setLogo(MethodsUtils.getHeaderIcon(ActivityCategories.this, getResources()));
		supportActionBar.setDisplayShowHomeEnabled(true);
		supportActionBar.setDisplayUseLogoEnabled(true);
	}
	
	/**
	 * Intialise le tirage vers le bas pour réactualiser
	 */
	private void initPullToRefresh() {
		// The attacher is created only once; later calls just recolour its header with the current
		// main colour, which can change after a response brings a new forum colour.
		if(mPullToRefreshAttacher==null){
		// Create a new Options instance, using a custom header transformer
		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerTransformer = new HeaderTransformer(ColorManager.getColor(ColorManager.MAIN, this));
		// We can now create the PullToRefreshAttacher to begin
		mPullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher.get(this, options);
		mPullToRefreshAttacher.addRefreshableView(categorieListView, onRefreshListener);
		}else{
			((HeaderTransformer)mPullToRefreshAttacher.getHeaderTransformer()).setColor(ColorManager.getColor(ColorManager.MAIN, this));
		}
	}

	/**
	 * Initialise les adpaters
	 */
	private void initView() {
		// With no categories yet, the method returns before hiding the loader, so the loader stays
		// until a response brings data.
		if (categorieListView == null || forum == null || forum.getListCategories() == null || forum.getListCategories().isEmpty())
			return;
		findViewById(R.id.loader).setVisibility(View.GONE);
		// Saves the first visible row and its top offset, then restores them after the update so a
		// refresh keeps the scroll position. Row 5 scrolled up by 20 px gives index 5 and top -20,
		// restored with setSelectionFromTop(5, -20).
		int index = categorieListView.getFirstVisiblePosition();
		View v = categorieListView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// The first call wraps a CategorieAdapter in MasterPubAdapter under the "AdSense" key, and
		// on API 14 and up wraps that in the animation decorator bound to the list. Later calls
		// replace the inner list and notify the wrapper.
		if (adapter == null) {
			CategorieAdapter categorieAdapter = new CategorieAdapter(ActivityCategories.this, forum.getListCategories(),forum.getTitre());
			adapter = new MasterPubAdapter(ActivityCategories.this, categorieAdapter,false, "AdSense");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				BaseAdapterDecorator decorator = new AnimationCategoriesAdapter(adapter);
				decorator.setAbsListView(categorieListView);
				categorieListView.setAdapter(decorator);
			}else{
				categorieListView.setAdapter(adapter);
			}
			categorieListView.setOnItemClickListener(categorieClickListener);
		} else {
			((CategorieAdapter) adapter.getAdapter()).setList(forum.getListCategories());
			adapter.notifyDataSetChanged();
		}
		if(v!=null)
			categorieListView.setSelectionFromTop(index, top);
		
		
	}
	
	/**
	 * Envoie le suivi utilisateur Amazon pour la consultation du forum
	 */
	public void amazonTag() {
			// Tracking is sent only for a connected user and only when Constant.TAG_AMAZON is set.
			if (ConnexionManager.isConnected() && Constant.TAG_AMAZON) {
				User user = ConnexionManager.getUser();
				int nbPost = user.getNbPost();
				int idUser = user.getIdUser();
				String pseudo = user.getPseudoToUse();
				String email = user.getEncryptedEmail();
				String hashCode = user.getHash();
				String idForum = forum.getIdForum();
				AmazonManager.sendUserTracking(idForum, "", "forum", "view", nbPost, idUser, pseudo, email, hashCode);
			}
	}


	/**
	 * Envoie le tag d'écran des catégories et l'événement de rubrique
	 */
	public void manageTag() {
		// Without a title the tags cannot carry the forum yet, so the work is deferred through
		// hasToTag.
		if (forum.getTitre() != null){
			hasToTag = false;
			BatchHelper.tagScreen(BatchConstant.TAG_FORUM_CATEGORIES);
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_RUBRIQUE_ACTION_LISTING_CATEGORY);
			eventData.put(BatchConstant.EVENT_KEY_CONTENT_ID, forum.getId());
			BatchHelper.tagEvent(BatchConstant.EVENT_RUBRIQUE, eventData);
		}else
			hasToTag=true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result from a child screen closes this screen as well, e.g. after the child
		// finishes through the same result path.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Pass on the ActionBarPullToRefresh configuration change
		mPullToRefreshAttacher.onConfigurationChanged(newConfig);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity closes instead of restoring; the forum only comes from the
		// launching intent.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.act_categories);
		forum = (Forum) getIntent().getSerializableExtra("forum");
		categorieListView = (ListView) findViewById(R.id.categories_listview);
		IntentFilter intentFilter = new IntentFilter("netmums-end_req_categories");
		intentFilter.addAction("netmumsfinish-accueil");
		ContextCompat.registerReceiver(this, broadCastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// The manager's return replaces the forum, so cached categories can be drawn by initView
		// at once.
		forum = ForumManager.getInstance(this).launchCategoriesRequest(forum);
		// initActionBar must run before initPullToRefresh so the header colour is read from the
		// forum's palette.
		initActionBar();
		initPullToRefresh();
		initView();
	}

	@Override
	protected void onDestroy() {
		try {
			// onCreate can finish before registering; unregistering an unregistered receiver
			// throws IllegalArgumentException, which this catch absorbs.
			unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The palette is reapplied on each resume with this forum's colour before the tags and ads
		// are set up.
		ColorManager.setPalette(this, forum.getColor());
		manageTag();
		setDynamicTag(forum.getTitre());
		setWebUrl(forum.getWebUrl());
		setCustomTagKey("AdSense");
		reloadPub();
		amazonTag();
		// The interstitial is prepared only while it has not been shown yet.
		if(!CustomApp.isInterstitialShowned()){
			prepareInterstitial();
		}
		
	}

	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("netmums-end_req_categories".equals(intent.getAction())) {
				// The forum is replaced only when the result extra is present; otherwise the
				// current forum is redrawn.
				if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("KEY_RESULT_CATEGORIES")) {
					forum = (Forum) intent.getExtras().get("KEY_RESULT_CATEGORIES");
				}
				initActionBar();
				initPullToRefresh();
				initView();
				// The refresh indicator stops here whether or not new data was found.
				mPullToRefreshAttacher.setRefreshComplete();
				if(hasToTag)
					manageTag();
			}else if("netmumsfinish-accueil".equals(intent.getAction())) {
				finish();
			}
		}
	};
	private AdapterView.OnItemClickListener categorieClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(categorieListView==null)
				return;
			Categorie categorie = (Categorie) parent.getItemAtPosition(position);
			if (categorie == null) {
				return;
			}
			Bundle config = new Bundle();
			// A category with no id opens the flags screen for the forum. With zero sub-categories
			// the topics screen opens on the first sub-category; otherwise the sub-category screen
			// opens. Each is started for a result, which onActivityResult reads.
			if (categorie.getId()==null) {
				startActivityForResult(new Intent(ActivityCategories.this, ActivityDrapeaux.class).putExtra("forum", forum), 0);
			} else {
				config.putString("idCat", categorie.getId());
				if (categorie.getNbSousCategories() == 0) {
					startActivityForResult(new Intent(ActivityCategories.this, ActivitySujets.class).putExtra("sous_categorie", categorie
							.getListSousCategories().first()), 0);
				} else {
					startActivityForResult(new Intent(ActivityCategories.this, ActivitySousCategories.class).putExtra("categorie", categorie), 0);
				}
			}
		}
	};
	
	// Relance la requête des catégories lors du tirage vers le bas
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {

		@Override
		public void onRefreshStarted(View view) {
			// The request's result comes back through the broadcast, which redraws the list and
			// ends the refresh indicator.
			forum = ForumManager.getInstance(ActivityCategories.this).launchCategoriesRequest(forum);
		}
	};
}
