/*
 * Runs a topic search from the SearchView and shows the results in one RecyclerView, or an error
 * or empty message in their place. Each search stores its text and forum in fields so that page
 * changes can repeat it, then shows the loader and asks ConnexionManager. The answer comes back as
 * a broadcast. The receiver reads the results from ConnexionManager and picks the per-forum card
 * adapter or the single-forum paged adapter, depending on whether the intent carries a forum. The
 * adapters call back through navigationListener to open a topic, change page or narrow the search
 * to one forum.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ldf.clubandroid.adapter.SearchAdapter;
import com.ldf.clubandroid.adapter.SearchCategAdapter;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.SearchResult;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.List;

/**
 * Topic search: first a card of results per forum; a forum's "more" shows that forum's results
 * alone, page by page. A result opens its topic through its link.
 */
public class ActivitySearch extends MasterBannerActivity {

	public interface NavigationListener {
		void openTopic(SearchResult result);

		void goToPage(int page);

		void openSearchInForum(String forumId, int forumColor);
	}

	/**
	 * The current query and forum id; a null forum means a search across all forums.
	 */
	private String text, forum;
	private RecyclerView resultsView;
	private View loader;
	private TextView errorView;

	private NavigationListener navigationListener = new NavigationListener() {

		@Override
		public void openTopic(SearchResult result) {
			Intent intent = GlobalClubDrawer.getPushIntent(result.getPushUrl(), ActivitySearch.this);
			// A null intent leaves the user on the results.
			if (intent != null)
				startActivity(intent);
		}

		@Override
		public void goToPage(int page) {
			// Repeats the last query and forum with only the page changed.
			search(text, page, forum);
		}

		@Override
		public void openSearchInForum(String forumId, int forumColor) {
			// The action bar takes the chosen forum's colour for the single-forum view, and that
			// search starts again at page 1.
			ColorManager.setPalette(ActivitySearch.this, forumColor);
			getSupportActionBar().setBackgroundDrawable(MethodsUtils.getActionBarBackground(ActivitySearch.this, getResources()));
			search(text, 1, forumId);
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loader.setVisibility(View.GONE);
			List<SearchResult> results = ConnexionManager.getInstance(context).getSearchResult();
			boolean failed = ConnexionManager.NOTIF_TOPIC_RECHERCHE_ERR.equals(intent.getAction());
			// On the error action the || stops before isEmpty, so the list is not used.
			if (failed || results.isEmpty()) {
				resultsView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				errorView.setText(failed ? R.string.searchError : R.string.searchEmpty);
				return;
			}
			resultsView.setVisibility(View.VISIBLE);
			// Across forums: 3 results per forum; in one forum: a page of 25.
			if (intent.getStringExtra("forum") == null)
				resultsView.setAdapter(new SearchCategAdapter(results, navigationListener));
			else
				resultsView.setAdapter(new SearchAdapter(results, navigationListener, intent.getIntExtra("page", 1), intent.getIntExtra("maxPage", -1)));
		}
	};

	private void search(String text, int page, String forum) {
		this.text = text;
		this.forum = forum;
		// Hides any previous error but leaves old results visible until the answer arrives.
		errorView.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
		// The last flag is true exactly when a forum is given, which is single-forum mode.
		ConnexionManager.getInstance(this).searchTopics(text, page, forum, forum != null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		ColorManager.setPalette(this);
		getSupportActionBar().setTitle(R.string.searchTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		loader = findViewById(R.id.loader);
		errorView = (TextView) findViewById(R.id.textErreur);
		resultsView = (RecyclerView) findViewById(R.id.search_recycler);
		resultsView.setLayoutManager(new LinearLayoutManager(this));

		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_TOPIC_RECHERCHE_OK);
		filter.addAction(ConnexionManager.NOTIF_TOPIC_RECHERCHE_ERR);
		// The receiver is removed in onDestroy.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		final SearchView searchView = (SearchView) findViewById(R.id.search_view);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Clearing the focus closes the soft keyboard so the results are visible.
				searchView.clearFocus();
				// A new query always starts across all forums at page 1.
				search(query, 1, null);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false lets SearchView handle typing itself, so a search runs only on
				// submit.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}
}
