/*
 * Shows one user's forum posts in a list, with a loader, an info or error panel and optional
 * pull-to-refresh. onViewCreated picks the pseudo, registers a receiver for the two post-user
 * result broadcasts, attaches pull-to-refresh, shows the loader and asks UserManager for page 1.
 * Results arrive only through that receiver. On success the list is read back from UserManager's
 * cached user and fed to the adapter. On failure the error panel appears and the adapter is
 * emptied. A tap on the null row asks for more posts, and a tap on a post opens the intent built
 * from its push URL.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.PostUserAdapter;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.forummodule.dao.PostUser;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FragmentComptePosts extends FragmentTitled {

	private String pseudo;

	/**
	 * Belongs to the host activity and is null when the host has none, so each use checks it
	 * first.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
	
	/**
	 * Registered in onViewCreated and unregistered in onDestroyView. Both branches stop the
	 * refresh spinner, so a pull always ends whether the fetch worked or not.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast can arrive after the view is destroyed or the fragment is detached, and
			// the view lookups below need both.
			if(getView()==null || getActivity() == null) return;
			if (intent.getAction().equals(
					"netmums-postuser-ok")) {
				if(mPullToRefreshAttacher != null)
					mPullToRefreshAttacher.setRefreshComplete();
				// The count extra falls back to 0 when absent and goes to the adapter together
				// with the list.
				int count = intent.getIntExtra("count", 0);
				refreshData(count);
			}else if (intent.getAction().equals("netmums-postuser-err")){
				showInfo(true);
				if(mPullToRefreshAttacher != null)
					mPullToRefreshAttacher.setRefreshComplete();
			}
			
		}
	};

	private AdapterView.OnItemClickListener OnListViewClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			if(getView()==null) return;
			PostUser post = (PostUser) parent.getItemAtPosition(position);
			if (post == null) {
				// The null item is the "load more" row
				ListView lv = (ListView) getView().findViewById(
						R.id.mp_thread_listview);
				// The isLoading check keeps repeated taps on the same row from starting a second
				// fetch while one is running.
				if (lv.getAdapter() != null
						&& !((PostUserAdapter) lv.getAdapter()).isLoading()) {
					((PostUserAdapter) lv.getAdapter()).notifyProgress();
					UserManager.getInstance(getActivity())
							.launchPostUserGetting(pseudo);
				}
			} else {
				// getPushIntent can return null, and then the tap does nothing.
				Intent intent = GlobalClubDrawer.getPushIntent(post.getPushUrl(),
						getActivity());
				if(intent != null){
					getActivity().startActivity(intent);
				}
				
			}
		}
	};

	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {

		@Override
		public void onRefreshStarted(View view) {
			showLoad();
			// A pull always restarts from page 1 and hides the list behind the loader until the
			// result broadcast arrives.
			UserManager.getInstance(getActivity()).launchPostUserGetting(pseudo,
					1);
		}
	};

	/**
	 * Any host that is not a GlobalClubDrawer is cast to ActivityCompte. This needs getView, so it
	 * is called from onViewCreated.
	 */
	private void initPullToRefresh() {
		if (getActivity() instanceof GlobalClubDrawer) {
			mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity())
					.getmPullToRefreshAttacher();
		} else {
			mPullToRefreshAttacher = ((ActivityCompte) getActivity())
					.getmPullToRefreshAttacher();
		}
		// The host may have no attacher, and then the list simply has no pull-to-refresh.
		if(mPullToRefreshAttacher !=null){
			mPullToRefreshAttacher.addRefreshableView(
					getView().findViewById(R.id.mp_thread_listview),
					onRefreshListener);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_compte_post, container, false);
	}

	@Override
	public String getTitle() {
		return CustomApp.getInstance().getString(R.string.postTitlePost);
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public void onDestroyView() {
		if (getActivity() != null) {
			try{
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// which is caught so the view is still destroyed.
				getActivity().unregisterReceiver(broadcastReceiver);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With a parent fragment, that parent must be a FragmentCompte. Without one, the connected
		// user's posts are shown.
		if(getParentFragment() != null){
		pseudo = ((FragmentCompte) getParentFragment()).getPseudo();
		}else{
			pseudo = ConnexionManager.getUser().getPseudoToUse();
		}
		IntentFilter filter = new IntentFilter("netmums-postuser-ok");
		filter.addAction("netmums-postuser-err");
		// Not exported, so only broadcasts sent from inside this app reach the receiver.
		ContextCompat.registerReceiver(getActivity(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		initPullToRefresh();
		showLoad();
		UserManager.getInstance(getActivity()).launchPostUserGetting(pseudo,
				1);

	}

	@Override
	public String getMasterUserTitle() {
		return CustomApp.getInstance().getString(R.string.postTitleMyPost);
	}

	/**
	 * Uses the whole cached list, not data from the broadcast. The first call creates the adapter
	 * and the click listener, and later calls only swap the list. An empty list shows the panel
	 * with the empty message.
	 */
	protected void refreshData(int count) {
		List<PostUser> listTemp = UserManager.getInstance(getActivity())
				.getUser(pseudo).getListPostUser();
		if (!listTemp.isEmpty()) {
			showListView();
		}else{
			showInfo(false);
		}
		PostUserAdapter postAdapter = (PostUserAdapter) ((ListView) getView()
				.findViewById(R.id.mp_thread_listview)).getAdapter();
		if (postAdapter == null) {
			((ListView) getView().findViewById(R.id.mp_thread_listview))
					.setAdapter(new PostUserAdapter(getActivity(), listTemp,
							count));
			((ListView) getView().findViewById(R.id.mp_thread_listview))
					.setOnItemClickListener(OnListViewClick);
		} else {
			postAdapter.setList(listTemp, count);
		}

	}

	private void showListView() {
		getView().findViewById(R.id.loader).setVisibility(View.GONE);
		getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
		getView().findViewById(R.id.mp_thread_listview).setVisibility(
				View.VISIBLE);
	}

	private void showLoad() {
		getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
		getView().findViewById(R.id.mp_thread_listview).setVisibility(
				View.GONE);
	}

	/**
	 * The list stays visible under the panel. On error the adapter gets an empty list with count
	 * 0, so old posts do not remain.
	 */
	private void showInfo(boolean isError){
		getView().findViewById(R.id.loader).setVisibility(View.GONE);
		getView().findViewById(R.id.erreurLayout).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.mp_thread_listview).setVisibility(
				View.VISIBLE);
		if(isError){
			((TextView)getView().findViewById(R.id.textErreur)).setText(R.string.postErrorLoading);
			PostUserAdapter adapter = (PostUserAdapter)((ListView) getView().findViewById(R.id.mp_thread_listview)).getAdapter();
			if(adapter != null){
				adapter.setList(new ArrayList<PostUser>(), 0);
			}
		}else{
			((TextView)getView().findViewById(R.id.textErreur)).setText(R.string.postErrorEmpty);
		}
	}

}
