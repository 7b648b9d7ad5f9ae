/*
 * Lists the flagged topics for one flag type across forums, backed by results that ForumManager
 * keeps under the sujetStyle key. setType must run before the view is created, because type names
 * the broadcast to listen for and sujetStyle names the stored result. onViewCreated sets up the
 * endless scroll listener, hooks into the host ActivityDrapeaux's pull-to-refresh attacher when it
 * has one, registers for the end-of-request broadcast and calls load. Every broadcast redraws from
 * the stored result. A pull calls load again, and scrolling near the end asks for the next page
 * only when the result has a next-page link.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.SujetRecyclerAdapter;
import com.ldf.clubandroid.custom.EndlessRecyclerViewScrollListener;
import com.ldf.forummodule.dao.DrapeauxResult;
import com.ldf.forummodule.manager.ForumManager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Flagged topics of every forum for one flag, in one list that loads the next page as it is
 * scrolled; a tap opens the topic through its link.
 */
public class FragmentAllDrapeaux extends FragmentTitled {

	/**
	 * Appended to the end-of-request action name, and also returned as the tab title.
	 */
	private String type;
	private String sujetStyle;
	private RecyclerView sujetsRecycler;
	private View sujetsProgress, sujetsErreur;
	private SujetRecyclerAdapter adapter;
	private EndlessRecyclerViewScrollListener scrollListener;
	/**
	 * The attacher comes from the actionbarcompat package, while the refresh listener type comes
	 * from the library package.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {

		@Override
		public void onRefreshStarted(View view) {
			load();
		}
	};

	private View.OnClickListener sujetClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row's tag is the topic's link.
			Intent intent = GlobalClubDrawer.getPushIntent((String) v.getTag(), getActivity());
			if (intent != null)
				getActivity().startActivityForResult(intent, 100);
		}
	};

	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			initView();
			if (mPullToRefreshAttacher != null)
				mPullToRefreshAttacher.setRefreshComplete();
		}
	};

	/**
	 * The stored pages are dropped, so the list starts again from its first page.
	 */
	private void load() {
		// Resetting the scroll listener makes its next onLoadMore count pages from the start
		// again; page 1 is requested explicitly.
		scrollListener.resetState();
		ForumManager.getInstance(getActivity()).resetDrapeaux(sujetStyle);
		ForumManager.getInstance(getActivity()).launchDrapeauxRequest(null, type, 1, sujetStyle);
	}

	private void initView() {
		// Read fresh on each broadcast, so after a next-page request the adapter gets the result
		// now stored under sujetStyle.
		DrapeauxResult result = ForumManager.getInstance(getActivity()).getDrapeaux(sujetStyle);
		sujetsProgress.setVisibility(View.GONE);
		// A failure stores nothing, and shows the same text as an empty list.
		if (result == null || result.getSujets().isEmpty()) {
			sujetsRecycler.setVisibility(View.GONE);
			sujetsErreur.setVisibility(View.VISIBLE);
			((TextView) sujetsErreur.findViewById(R.id.textErreur)).setText(R.string.categoryFlagEmpty);
			return;
		}
		if (adapter == null) {
			// Created on the first non-empty result and reused afterwards; onDestroyView clears it
			// so that a recreated view gets a new one.
			adapter = new SujetRecyclerAdapter(getActivity(), result, sujetClickListener);
			sujetsRecycler.setAdapter(adapter);
		} else {
			adapter.setItemsObjects(result);
		}
		sujetsErreur.setVisibility(View.GONE);
		sujetsRecycler.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_all_drapeaux, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		sujetsProgress = view.findViewById(R.id.loader);
		sujetsErreur = view.findViewById(R.id.aucunSujet);
		sujetsRecycler = (RecyclerView) view.findViewById(R.id.sujets_recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		sujetsRecycler.setLayoutManager(layoutManager);
		scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {

			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// Without a next page, a request would load the first page again over the list.
				DrapeauxResult result = ForumManager.getInstance(getActivity()).getDrapeaux(sujetStyle);
				if (result != null && !TextUtils.isEmpty(result.getNextPageHref()))
					ForumManager.getInstance(getActivity()).launchDrapeauxRequest(null, type, page, sujetStyle);
			}
		};
		sujetsRecycler.addOnScrollListener(scrollListener);

		// Assumes the host is ActivityDrapeaux; any other host throws ClassCastException.
		mPullToRefreshAttacher = ((ActivityDrapeaux) getActivity()).getmPullToRefreshAttacher();
		if (mPullToRefreshAttacher != null)
			mPullToRefreshAttacher.addRefreshableView(sujetsRecycler, onRefreshListener);

		// Listening per type keeps another flag's tab from redrawing this one.
		ContextCompat.registerReceiver(getActivity(), broadCastReceiver,
				new IntentFilter(ForumManager.NOTIF_END_REQUEST_SUJETS_DRAPEAUX + type), ContextCompat.RECEIVER_NOT_EXPORTED);
		// load needs scrollListener, so it runs only after the listener has been built above.
		load();
	}

	@Override
	public void onDestroyView() {
		// Matches the registration made in onViewCreated on the same activity.
		getActivity().unregisterReceiver(broadCastReceiver);
		adapter = null;
		super.onDestroyView();
	}

	public FragmentAllDrapeaux setType(String type, String style) {
		this.type = type;
		this.sujetStyle = style;
		return this;
	}

	public String getSujetStyle() {
		return sujetStyle;
	}

	@Override
	public String getMasterUserTitle() {
		return type;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public String getTitle() {
		return type;
	}
}
