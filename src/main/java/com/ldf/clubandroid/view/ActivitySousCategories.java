/*
 * Lists the sub-categories of the category passed in the "categorie" extra. onCreate registers for
 * the end of the sub-categories request and for the "netmumsfinish-accueil" action, launches the
 * request and keeps the Categorie it returns. initActionBar and initView then draw whatever that
 * category already holds. Each end-of-request broadcast redraws the bar and list and stops the
 * pull-to-refresh header, while the finish action closes the screen. A pull starts the same
 * request again, and a tap on a sub-category row opens ActivitySujets with that sub-category.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.adapter.MasterPubAdapter;
import com.ldf.clubandroid.adapter.SousCategorieAdapter;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ForumManager;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * Sub-categories of a category, the "all topics" entry first; a tap opens the topics.
 */
public class ActivitySousCategories extends MasterBannerActivity {
	private ListView sousCategorieListView;
	private Categorie categorie;
	/**
	 * Wraps the SousCategorieAdapter with ad rows; it is created once the first sub-category is
	 * known and reused for later refreshes.
	 */
	private MasterPubAdapter adapter;
	private PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As in ActivityCategories, the category comes only from the launching intent.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.act_categories);
		categorie = (Categorie) getIntent().getSerializableExtra("categorie");
		sousCategorieListView = (ListView) findViewById(R.id.categories_listview);
		IntentFilter filter = new IntentFilter(ForumManager.NOTIF_END_REQUEST_SOUS_CATEGORIES);
		filter.addAction("netmumsfinish-accueil");
		// The receiver field is initialised with the instance, so it exists before this call in
		// onCreate.
		ContextCompat.registerReceiver(this, broadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// The rest of the screen reads the returned Categorie rather than the one taken from the
		// intent.
		categorie = ForumManager.getInstance(this).launchSousCategoriesRequest(categorie);
		initActionBar();

		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerTransformer = new HeaderTransformer(ColorManager.getColor(ColorManager.MAIN, this));
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this, options);
		// Like the receiver, the listener field is set at construction, before onCreate uses it.
		mPullToRefreshAttacher.addRefreshableView(sousCategorieListView, onRefreshListener);
		initView();
	}

	/**
	 * A category opened from a link by id gets its title and colour from the reply.
	 */
	private void initActionBar() {
		ColorManager.setPalette(this, categorie.getParentForum().getColor());
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(categorie.getTitre());
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
	}

	/**
	 * The loader stays until the category holds at least one sub-category.
	 */
	private void initView() {
		// Returns with no adapter set; the next end-of-request broadcast calls this again.
		if (categorie.getListSousCategories().isEmpty())
			return;
		findViewById(R.id.loader).setVisibility(View.GONE);
		if (adapter == null) {
			adapter = new MasterPubAdapter(this, new SousCategorieAdapter(this, categorie.getListSousCategories()), false, "AdSense");
			sousCategorieListView.setAdapter(adapter);
			sousCategorieListView.setOnItemClickListener(sousCategorieClickListener);
		} else {
			((SousCategorieAdapter) adapter.getAdapter()).setList(categorie.getListSousCategories());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ColorManager.setPalette is static, so it is applied again each time this screen comes
		// back to the front, in case another screen changed it.
		ColorManager.setPalette(this, categorie.getParentForum().getColor());
		BatchHelper.tagScreen(BatchConstant.TAG_FORUM_SUB_CATEGORIES);
		reloadPub();
	}

	@Override
	protected void onDestroy() {
		// Covers an instance that finished in onCreate before registering, for which
		// unregisterReceiver throws IllegalArgumentException.
		try {
			unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action in the filter is the end of the sub-categories request.
			if ("netmumsfinish-accueil".equals(intent.getAction())) {
				finish();
			} else {
				initActionBar();
				initView();
				// Called for every reply, including ones not started by a pull.
				mPullToRefreshAttacher.setRefreshComplete();
			}
		}
	};

	private AdapterView.OnItemClickListener sousCategorieClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The ad row has no item.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof SousCategorie)
				startActivity(new Intent(ActivitySousCategories.this, ActivitySujets.class).putExtra("sous_categorie", (SousCategorie) item));
		}
	};

	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			// The result is not reassigned here; initView reads categorie when the broadcast
			// arrives.
			ForumManager.getInstance(ActivitySousCategories.this).launchSousCategoriesRequest(categorie);
		}
	};
}
