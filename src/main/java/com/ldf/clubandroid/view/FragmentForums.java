/*
 * Lists the club's forums, with a flags entry that opens the flagged-topics screen and other rows
 * that open a forum's categories. Forum sets arrive in two ways: the value returned at once by
 * `launchForumsRequest`, and the `netmums-end_req_forums` broadcast that reads `getListForums`.
 * Both go through `initView`. That method builds the adapter chain once per view, then swaps the
 * list in place while keeping the scroll position. Each resume also sends an analytics event and
 * reloads ads, and the interstitial is only prepared on the first resume.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.adapter.ForumAdapter;
import com.ldf.clubandroid.adapter.MasterPubAdapter;
import com.ldf.clubandroid.custom.AnimationForumAdapter;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.manager.ForumManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FragmentForums extends MasterBannerFragment {

	/**
	 * LIST
	 */
	private ListView forumListView;
	
	/**
	 * ADAPTER
	 */
	private MasterPubAdapter adapter;
	
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		
		@Override
		public void onRefreshStarted(View view) {
			// The set returned at once is drawn if non-empty. The refresh indicator is stopped by
			// the broadcast receiver once the request ends.
			initView(ForumManager.getInstance(getActivity()).launchForumsRequest());
		}
	};
	
	private AdapterView.OnItemClickListener forumClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			if(getView() == null || forumListView == null){
				return;
			}
			// The outer adapter's view type minus one is compared with `ForumAdapter.TYPE_FLAG`,
			// and a match opens the flags screen. Every other row is treated as holding a `Forum`.
			if(forumListView.getAdapter().getItemViewType(position)-1 == ForumAdapter.TYPE_FLAG){ // drapeau tag view
				getActivity().startActivity(new Intent(getActivity(), ActivityDrapeaux.class));
				return;
			}
			
			// Ouvre l'activity des catégories
			getActivity().startActivity(new Intent(getActivity(), ActivityCategories.class)
				.putExtra("forum", (Forum)forumListView.getAdapter().getItem(position)));
			
		};
	};
	
	public FragmentForums() {
		super();
	}
	
	/**
	 * INIT
	 */
	
	private void initPullToRefresh(){
		// The cast requires the host to be a `GlobalClubDrawer`, and a null attacher leaves
		// refresh unwired.
		mPullToRefreshAttacher = ((GlobalClubDrawer)getActivity()).getmPullToRefreshAttacher();
		if(mPullToRefreshAttacher != null)
			mPullToRefreshAttacher.addRefreshableView(forumListView, onRefreshListener);
	}
	
	private void initView(Set<Forum> forumList){
		// A null or empty set leaves the loader and the current list untouched.
		if(getView() == null || forumListView == null || forumList == null || forumList.isEmpty()){
			return;
		}
		
		// cache le loader
		getView().findViewById(R.id.loader).setVisibility(View.GONE);
		
		
		// Save position
		int index = forumListView.getFirstVisiblePosition();
		// The first visible position and its pixel offset are saved so that a refresh restores the
		// same scroll spot instead of jumping to the top.
		View topView = forumListView.getChildAt(0);
		int top = (topView == null) ? 0 : topView.getTop();
		
		// The first load builds the chain (`ForumAdapter` inside the ad adapter, plus animation on
		// Ice Cream Sandwich and later). Later loads only replace the data and notify through the
		// ad adapter.
		if(adapter == null){
			ForumAdapter forumAdapter = new ForumAdapter(getActivity(), forumList);
			adapter = new MasterPubAdapter(getActivity(), forumAdapter, false, "AdSense");
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				AnimationForumAdapter animationAdapter = new AnimationForumAdapter(adapter);
				animationAdapter.setAbsListView(forumListView);
				forumListView.setAdapter(animationAdapter);
			} else {
				forumListView.setAdapter(adapter);
			}
			forumListView.setOnItemClickListener(forumClickListener);
		}else{
			((ForumAdapter)adapter.getAdapter()).setList(forumList);
			adapter.notifyDataSetChanged();
		}
		// The position is restored only if the list already had rows before this load.
		if(topView != null)
			forumListView.setSelectionFromTop(index, top);
	}
	
	public synchronized void manageTag(){
		
		Map<String,String> params = new HashMap<String, String>();
		// Sends one rubrique event marking that the forum listing was viewed.
		params.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_RUBRIQUE_ACTION_LISTING_FORUM);
		params.put(BatchConstant.EVENT_KEY_FORUM, "Forum");

		BatchHelper.tagEvent(BatchConstant.EVENT_RUBRIQUE, params);
	}
	
	/**
	 * ONRECEIVE
	 */
	public BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("netmums-end_req_forums".equals(intent.getAction())){
				initView(ForumManager.getInstance(getActivity()).getListForums());
				if(mPullToRefreshAttacher != null)
					mPullToRefreshAttacher.setRefreshComplete();
			}
		}
	};
	
	/**
	 * ACTIVITY
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cleared so that a recreated view builds a new adapter chain bound to its new `ListView`.
		adapter=null;
		return inflater.inflate(R.layout.fra_forums, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// FORUMS
		forumListView = (ListView) getView().findViewById(R.id.forums_listview);
		
		// Receiver
		IntentFilter filter = new IntentFilter("netmums-end_req_forums");
		// Registered before the first request is launched, so a completion broadcast that arrives
		// during the initial load is not missed.
		ContextCompat.registerReceiver(getActivity(), broadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		//Pull to Refresh
		initPullToRefresh();
		setHasOptionsMenu(true);
		
		// INIT
		initView(ForumManager.getInstance(getActivity()).launchForumsRequest());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The search of every forum starts from the forum list.
		menu.add(R.string.searchTitle).setIcon(android.R.drawable.ic_menu_search).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
				.setOnMenuItemClickListener(item -> {
			// Opens the search screen from the forum list's menu item.
			startActivity(new Intent(getActivity(), ActivitySearch.class));
			return true;
		});
	}

	@Override
	public void onDestroyView() {
		try {
			// Any exception from unregistering is printed rather than rethrown, so the view is
			// still torn down.
			getActivity().unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	
	/**
	 * True only until the first resume, so the interstitial is prepared once per fragment
	 * instance.
	 */
	private boolean interMustDisplay = true;
	@Override
	public void onResume() {
		super.onResume();
		manageTag();
		setCustomTagKey("AdSense");
		
		reloadPub();
		if(interMustDisplay){
			prepareInterstitial();
			interMustDisplay = false;
		}
	}
}
