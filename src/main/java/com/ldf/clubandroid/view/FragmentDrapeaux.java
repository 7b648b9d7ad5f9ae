/*
 * Shows one page of flagged topics for a forum and flag type, grouped by category, along with
 * paging controls, pull-to-refresh and topic opening. `setType` must be called before the view is
 * created, because the completion receiver is only registered when `type` and `forum` are
 * non-null. Every load, whether from `onStart`, a paging click or a refresh, calls
 * `ForumManager.launchDrapeauxRequest` with the shared `pagenum`. The fragment then waits for a
 * broadcast whose action ends in `type`, and that broadcast makes `initView` rebuild the list from
 * the forum. The four navigation listeners share `pagenum` and `pageTot`, and each one ends by
 * calling `configureButtons` to match the new page.
 */
package com.ldf.clubandroid.view;

import androidx.core.content.ContextCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.MasterPubAdapter;
import com.ldf.clubandroid.adapter.SujetAdapter;
import com.ldf.clubandroid.custom.AnimationSujetAdapter;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ForumManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Ce fragment s'occupe seulement de l'affichage des sujets à drapeaux
 */
public class FragmentDrapeaux extends FragmentTitled {
	
	/**
	 * Null until `setType` runs. It is used as the request key, as the suffix of the broadcast
	 * action, and as the fragment title.
	 */
	private String type = null;
	private Forum forum = null;
	/**
	 * Pages are 1-based, and `pageTot` is recomputed from the result count each time `initView`
	 * draws a page.
	 */
	private int pagenum = 1;
	private int pageTot = 1;
	private String sujetStyle;
	
	/**
	 * Taken from the hosting activity and may be null, in which case pull-to-refresh is simply not
	 * wired.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		
		// If the error view is showing, it is swapped for the loader before the current page is
		// requested again. The refresh indicator is stopped later by the broadcast receiver, not
		// here.
		@Override
		public void onRefreshStarted(View view) {
			// hide error view
			if(sujetsErreur.getVisibility() == View.VISIBLE){
				sujetsErreur.setVisibility(View.GONE);
				sujetsProgress.setVisibility(View.VISIBLE);
			}
			ForumManager.getInstance(getActivity()).launchDrapeauxRequest(forum, type, pagenum, sujetStyle);
		}
	};
	
	/**
	 * ITEM
	 */
	private View sujetsProgress, sujetsErreur;
	private ListView sujetsListview;
	private AdapterView.OnItemClickListener sujetClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			
			// Rows whose item is not a `Sujet`, such as the category rows mixed into the list, are
			// ignored.
			if(sujetsListview == null || sujetsListview.getAdapter() == null
					|| !(sujetsListview.getAdapter().getItem(position) instanceof Sujet))
				return;
			
			Sujet sujetToDisplay = (Sujet)sujetsListview.getAdapter().getItem(position);
			Sujet sujetForActivity;
			
			// A clone of the topic is taken under its lock and passed to the messages screen.
			// Because `startActivityForResult` is called on the activity, request code 100 comes
			// back to the activity's `onActivityResult`, not to this fragment.
			synchronized (sujetToDisplay) {
				sujetForActivity = (Sujet)sujetToDisplay.clone();
				getActivity().startActivityForResult(new Intent(getActivity(), ActivityMessagesSujet.class)
				.putExtra("sujet", sujetForActivity)
				.putExtra("type", sujetStyle)
				.putExtra("lastPosition", sujetForActivity.getLastPosition()), 100);
			}
		};
	};
	
	/**
	 * LISTENERS NAVIGATION
	 */
	private TextView sujetPageText_footer, sujetPageText_header;
	/**
	 * Does nothing when already on page 1. Otherwise the page text is updated at once, and the
	 * list stays hidden behind the loader until the completion broadcast redraws it.
	 */
	private View.OnClickListener firstClickListener = new View.OnClickListener() {
		
		@Override
		public synchronized void onClick(View v) {
			if(pagenum == 1)
				return;
			pagenum = 1;
			sujetPageText_header.setText(pagenum+"/"+pageTot);
			sujetPageText_footer.setText(pagenum+"/"+pageTot);
			
			sujetsListview.setVisibility(View.GONE);
			sujetsProgress.setVisibility(View.VISIBLE);
			ForumManager.getInstance(getActivity()).launchDrapeauxRequest(forum, type, pagenum, sujetStyle);
			configureButtons();
		}
	};
	
	private View.OnClickListener previousClickListener = new View.OnClickListener() {
		
		@Override
		public synchronized void onClick(View v) {
			// The `<= 1` guard keeps `pagenum` from going below the first page.
			if(pagenum <= 1)
				return;
			pagenum--;
			sujetPageText_header.setText(pagenum+"/"+pageTot);
			sujetPageText_footer.setText(pagenum+"/"+pageTot);
			
			sujetsListview.setVisibility(View.GONE);
			sujetsProgress.setVisibility(View.VISIBLE);
			ForumManager.getInstance(getActivity()).launchDrapeauxRequest(forum, type, pagenum, sujetStyle);
			configureButtons();
		}
	};
	
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		
		@Override
		public synchronized void onClick(View v) {
			// The guard keeps `pagenum` from passing `pageTot`, so with 3 pages a click on page 3
			// does nothing.
			if(pagenum >= pageTot)
				return;	
			pagenum++;
			sujetPageText_header.setText(pagenum+"/"+pageTot);	
			sujetPageText_footer.setText(pagenum+"/"+pageTot);	
			
			sujetsListview.setVisibility(View.GONE);
			sujetsProgress.setVisibility(View.VISIBLE);
			ForumManager.getInstance(getActivity()).launchDrapeauxRequest(forum, type, pagenum, sujetStyle);
			configureButtons();
		}
	};
	
	private View.OnClickListener lastClickListener = new View.OnClickListener() {
		
		@Override
		public synchronized void onClick(View v) {
			// Jumps straight to the last page, the same value as `pageTot`.
			if(pagenum == pageTot)
				return;
			pagenum = pageTot;
			sujetPageText_header.setText(pagenum+"/"+pageTot);
			sujetPageText_footer.setText(pagenum+"/"+pageTot);
			
			sujetsListview.setVisibility(View.GONE);
			sujetsProgress.setVisibility(View.VISIBLE);
			ForumManager.getInstance(getActivity()).launchDrapeauxRequest(forum, type, pagenum, sujetStyle);
			configureButtons();
		}
	};
	
	private View headerView;
	private View footerView;
	/**
	 * The first and previous buttons are enabled only when not on page 1, and next and last only
	 * when not on the last page, in both header and footer. For example, with `pageTot` 3 and
	 * `pagenum` 1, first and previous are disabled while next and last are enabled.
	 */
	private void configureButtons(){
		// alone
		if(pageTot == 1){
			headerView.setVisibility(View.GONE);
			sujetsListview.removeHeaderView(headerView);
			footerView.setVisibility(View.GONE);
		}
		// start
		if(pagenum == 1){
			headerView.findViewById(R.id.sujet_first_button).setEnabled(false);
			headerView.findViewById(R.id.sujet_previous_button).setEnabled(false);
			footerView.findViewById(R.id.sujet_first_button).setEnabled(false);
			footerView.findViewById(R.id.sujet_previous_button).setEnabled(false);
		}else{
			headerView.findViewById(R.id.sujet_first_button).setEnabled(true);
			headerView.findViewById(R.id.sujet_previous_button).setEnabled(true);
			footerView.findViewById(R.id.sujet_first_button).setEnabled(true);
			footerView.findViewById(R.id.sujet_previous_button).setEnabled(true);
		}
		// End
		if(pagenum == pageTot){
			headerView.findViewById(R.id.sujet_next_button).setEnabled(false);
			headerView.findViewById(R.id.sujet_last_button).setEnabled(false);
			footerView.findViewById(R.id.sujet_next_button).setEnabled(false);
			footerView.findViewById(R.id.sujet_last_button).setEnabled(false);
		}else{
			headerView.findViewById(R.id.sujet_next_button).setEnabled(true);
			headerView.findViewById(R.id.sujet_last_button).setEnabled(true);
			footerView.findViewById(R.id.sujet_next_button).setEnabled(true);
			footerView.findViewById(R.id.sujet_last_button).setEnabled(true);
		}
		
	}
	
	/**
	 * INIT
	 */
	public FragmentDrapeaux() {
		super();
	}
	
	private void initPullToRefresh(){
		// The cast requires the host to be an `ActivityDrapeaux`.
		mPullToRefreshAttacher = ((ActivityDrapeaux)getActivity()).getmPullToRefreshAttacher();
		if(mPullToRefreshAttacher != null)
			mPullToRefreshAttacher.addRefreshableView(sujetsListview, onRefreshListener);
	}
	
	private void initView(){
		// A null category list for this type and page means its data is not loaded yet, so nothing
		// is drawn and the loader stays visible.
		if(getView() == null || sujetsListview == null || forum == null || forum.getListCategoriesDrapeaux(type, pagenum) == null){
			return;
		}
		// A loaded but empty page shows the error view with the empty-flag message in place of the
		// list.
		if(forum.getListCategoriesDrapeaux(type, pagenum).isEmpty()){
			sujetsProgress.setVisibility(View.GONE);
			sujetsErreur.setVisibility(View.VISIBLE);
			((TextView)sujetsErreur.findViewById(R.id.textErreur)).setText(R.string.categoryFlagEmpty);
		}else{
			List<Object> sujetsList = new ArrayList<Object>();
			SujetAdapter sujetAdapter;
			// format les listes de sujet
			for(Categorie categorie : forum.getListCategoriesDrapeaux(type, pagenum)){
				sujetsList.add(categorie);
				for(Sujet sujet : categorie.getListSujetsDrapeaux(type)){
					sujetsList.add(sujet);
				}
			}
			// adapter des sujets
			sujetAdapter = new SujetAdapter(getActivity(), sujetsList, sujetStyle);
			// Adapter des pubs
			MasterPubAdapter pubAdapter = new MasterPubAdapter(getActivity(), sujetAdapter, false, "AdSense");
			// liste
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				AnimationSujetAdapter animationAdapter = new AnimationSujetAdapter(pubAdapter);
				animationAdapter.setAbsListView(sujetsListview);
				animationAdapter.setShouldAnimateNotVisible();
				sujetsListview.setAdapter(animationAdapter);
			} else {
				sujetsListview.setAdapter(pubAdapter);
			}

			// clicks
		    sujetsListview.setOnItemClickListener(sujetClickListener);

		    // Resets scroll tracking so the footer is only added after a new user scroll over the
		    // freshly drawn page.
		    enableScroll = false;
		    oldlastVisibleItem = -1;
		    sujetsListview.setOnScrollListener(OnScroll);
		    
		    // Ceiling division of the result count by the page size. With a page size of 20, 45
		    // results give 44/20+1 = 3 pages and 40 give 39/20+1 = 2. Zero results give -1/20+1 =
		    // 1, because integer division truncates toward zero.
		    pageTot = (forum.getResultsCountDrapeaux(type)-1)/ForumManager.SUJET_PER_PAGE + 1;
		    // The page text is left unchanged when there are no results.
		    if(forum.getResultsCountDrapeaux(type) != 0){
			    sujetPageText_header.setText(pagenum+"/"+pageTot);
			    sujetPageText_footer.setText(pagenum+"/"+pageTot);
		    }
			configureButtons();	
			
			sujetsProgress.setVisibility(View.GONE);
			sujetsErreur.setVisibility(View.GONE);
			sujetsListview.setVisibility(View.VISIBLE);
			// This is a programmatic jump to the top. It leaves `enableScroll` false, so it cannot
			// trigger the footer.
			sujetsListview.setSelection(0);
		}
	}
	
	/**
	 * A value of -1 means no `onScroll` call has been seen since the last `initView`.
	 */
	private int oldlastVisibleItem = -1;
	private boolean enableScroll = false;
	private AbsListView.OnScrollListener OnScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only touch scrolling and fling count; programmatic scrolls from setSelection
			// leave enableScroll false, so they cannot add the footer.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
				enableScroll = true;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The sum is one past the index of the last visible row, counting the header.
			int lastVisibleItem = firstVisibleItem + visibleItemCount;
			// the footer navigation is added once the user has scrolled
            if(lastVisibleItem != oldlastVisibleItem && oldlastVisibleItem != -1 && enableScroll && sujetsListview.getFooterViewsCount() == 0){
                sujetsListview.addFooterView(footerView, null, false);
            }
            oldlastVisibleItem = lastVisibleItem;
            
		}
	};
	
	/**
	 * ACTIVITY
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_sujets, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts loading the current page. The returned forum replaces the field, and the data is
		// drawn when the completion broadcast arrives.
		forum = ForumManager.getInstance(getActivity()).launchDrapeauxRequest(forum, type, pagenum, sujetStyle);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// SUJETS
		sujetsProgress = view.findViewById(R.id.loader);
		sujetsErreur = view.findViewById(R.id.aucunSujet);

		sujetsListview = (ListView) view.findViewById(R.id.sujets_listview);
		
		/**
		 * DEBUT & INIT NAVIGATION BOUTTONS
		 */
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.include_nav_page_header, null);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.include_nav_page_header, null);
		sujetsListview.addHeaderView(headerView, null, false);
		// header buttons
		headerView.findViewById(R.id.sujet_first_button).setOnClickListener(firstClickListener);
		headerView.findViewById(R.id.sujet_previous_button).setOnClickListener(previousClickListener);
		headerView.findViewById(R.id.sujet_next_button).setOnClickListener(nextClickListener);
		headerView.findViewById(R.id.sujet_last_button).setOnClickListener(lastClickListener);
		// footer buttons
		footerView.findViewById(R.id.sujet_first_button).setOnClickListener(firstClickListener);
		footerView.findViewById(R.id.sujet_previous_button).setOnClickListener(previousClickListener);
		footerView.findViewById(R.id.sujet_next_button).setOnClickListener(nextClickListener);
		footerView.findViewById(R.id.sujet_last_button).setOnClickListener(lastClickListener);
		// texts
		sujetPageText_header = (TextView) headerView.findViewById(R.id.sujet_page_text);
		sujetPageText_footer = (TextView) footerView.findViewById(R.id.sujet_page_text);
		/**
		 * FIN NAVIGATION BOUTTONS
		 */
		
		initPullToRefresh();
		
		// The action includes `type`, so fragments for different flag types only react to their
		// own results. Registering as not exported restricts delivery to broadcasts from this app.
		if(type != null && forum != null){
			IntentFilter filter = new IntentFilter("netmums-end_req_sujets_drapeaux"+type);
			ContextCompat.registerReceiver(getActivity(), broadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
	
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(("netmums-end_req_sujets_drapeaux"+type).equals(intent.getAction())){
				// Redraws from the loaded data, then stops any pull-to-refresh indicator that is
				// running.
				initView();
				if(mPullToRefreshAttacher != null)
					mPullToRefreshAttacher.setRefreshComplete();
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		try {
			// Wrapped because the receiver is not registered when `type` or `forum` was null, and
			// unregistering it then throws `IllegalArgumentException`.
			getActivity().unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	
	/**
	 * SETTER
	 */
	public FragmentDrapeaux setType(Forum forum, String type, String style){
		// Returns `this` so it can be chained when the fragment is built.
		this.forum = forum;
		this.type = type;
		this.sujetStyle = style;
		return this;
	}
	
	/**
	 * GETTER
	 */
	public String getType(){
		return type;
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
