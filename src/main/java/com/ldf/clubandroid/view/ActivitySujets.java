/*
 * Shows the topics of the sub-category from the "sous_categorie" extra as paged tabs, one
 * FragmentSujets per listing style. onCreate colours the action bar from the parent forum, creates
 * the shared pull-to-refresh attacher and wires the new-topic button to ActivityEcrirePost. It
 * then builds the tab list: only "last" for a guest, plus "favorites", "participated" and "read"
 * when ConnexionManager reports a connection. The tabs reach back through
 * getmPullToRefreshAttacher, and setListViewToPoppy ties a list's scroll direction to the
 * new-topic bar.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.custom.ScrollDetectListView;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * Topics of a sub-category, one FragmentSujets tab per listing, with a bar that starts a new topic.
 */
public class ActivitySujets extends MasterBannerActivity {
	private SousCategorie sousCategorie;
	/**
	 * The bar holding the new-topic button; setListViewToPoppy drives its visibility.
	 */
	private View fastPostBar;
	private PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tabs get their sub-category from setType, which a restored instance would not have.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.act_sujets);
		sousCategorie = (SousCategorie) getIntent().getSerializableExtra("sous_categorie");

		ColorManager.setPalette(this, sousCategorie.getParentCategorie().getParentForum().getColor());
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(sousCategorie.getTitre());
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));

		// The attacher must exist before the tabs are created, as FragmentSujets takes it in
		// onViewCreated.
		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerTransformer = new HeaderTransformer(ColorManager.getColor(ColorManager.MAIN, this));
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this, options);

		fastPostBar = findViewById(R.id.sujets_fast_post_bar);
		fastPostBar.setBackgroundColor(ColorManager.getColor(ColorManager.MAIN, this));
		View newTopic = findViewById(R.id.sujets_new_topic);
		newTopic.setVisibility(View.VISIBLE);
		newTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sub-category goes as the parent of the post, together with the new-topic
				// type.
				startActivity(new Intent(ActivitySujets.this, ActivityEcrirePost.class)
						.putExtra("type_post", ActivityEcrirePost.TYPE_NOUVEAU_SUJET).putExtra("parent_post", sousCategorie));
			}
		});

		// The tab title names the listing; the style is the key of the topics URL.
		List<FragmentTitled> fragmentTitledList = new ArrayList<FragmentTitled>();
		fragmentTitledList.add(new FragmentSujets().setType(sousCategorie, getString(R.string.forumTopicLast), "last"));
		// A guest gets one tab and a connected user gets four.
		if (ConnexionManager.isConnected()) {
			fragmentTitledList.add(new FragmentSujets().setType(sousCategorie, getString(R.string.forumTopicFavourite), "favorites"));
			fragmentTitledList.add(new FragmentSujets().setType(sousCategorie, getString(R.string.forumTopicActive), "participated"));
			fragmentTitledList.add(new FragmentSujets().setType(sousCategorie, getString(R.string.forumTopicRead), "read"));
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.sujets_pager);
		// With at most four tabs, a limit of four keeps every tab's page alive while switching.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new FragmentTitledPagerAdapter(getSupportFragmentManager(), fragmentTitledList));
		((TabPageIndicator) findViewById(R.id.sujets_indicator)).setViewPager(viewPager);
	}

	/**
	 * Read by the tabs; it is null only before onCreate has created the attacher.
	 */
	public PullToRefreshAttacher getmPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	/**
	 * The new-topic bar hides while the list is dragged down the topics and comes back when it is
	 * dragged up or stops.
	 */
	public void setListViewToPoppy(ScrollDetectListView listView) {
		// Replaces any direction listener the list had; every list passed in drives the same bar.
		listView.setOnScrollChangedListener(new ScrollDetectListView.OnScrollDirectionListener() {
			@Override
			public void onScrollUp() {
				fastPostBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrollDown() {
				fastPostBar.setVisibility(View.GONE);
			}

			@Override
			public void onScrollStop() {
				fastPostBar.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ColorManager.setPalette(this, sousCategorie.getParentCategorie().getParentForum().getColor());
		BatchHelper.tagScreen(BatchConstant.TAG_FORUM_TOPICS);
		reloadPub();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}
}
