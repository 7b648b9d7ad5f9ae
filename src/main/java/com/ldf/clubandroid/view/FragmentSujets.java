/*
 * Shows one page of a sub-category's topics in a list, with first, previous, next and last page
 * controls in a list header and in a footer that is added later. Each page change, pull-to-refresh
 * or start of the fragment asks ForumManager for the page. The answer comes back as a broadcast
 * whose action is a fixed prefix plus the type, and the receiver rebuilds the adapter from the
 * sub-category's cached list for that type and page. The fields pagenum and pageTot are shared by
 * every paging handler and by configureButtons. setType must be called before the view is created;
 * otherwise no receiver is registered and the list is never filled.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.MasterPubAdapter;
import com.ldf.clubandroid.adapter.SujetAdapter;
import com.ldf.clubandroid.custom.AnimationSujetAdapter;
import com.ldf.clubandroid.custom.ScrollDetectListView;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ForumManager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FragmentSujets extends FragmentTitled {
	//TITLE VARIABLES
	private String type = null;
	//LAYOUTS VARIABLES
	private View sujetsProgress;
	private View sujetsErreur;
	private ListView sujetsListview;
	//DATA VARIABLES
	private SousCategorie sousCategorie = null;
	//PAGENUMBER VARIABLES
	private int pagenum = 1;
	/**
	 * Total page count, recomputed in initView from the result count; it stays 1 until the first
	 * answer arrives, so next and last do nothing before then.
	 */
	private int pageTot = 1;
	private TextView sujetPageText_header;
	private TextView sujetPageText_footer;
	private View headerView;
	/**
	 * A second copy of the paging bar. onViewCreated does not attach it; the scroll listener adds
	 * it after the user has scrolled.
	 */
	private View footerView;
	//SCROLL VARIABLES
	private int oldlastVisibleItem = -1;
	/**
	 * Set only by a touch or fling scroll, so onScroll calls caused by layout alone never add the
	 * footer.
	 */
	private boolean enableScroll = false;

	/**
	 * Taken from the hosting activity and possibly null; every use checks for null.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	private String sujetStyle;

	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {

		@Override
		public void onRefreshStarted(View view) {
			//Detection des erreurs
			if (sujetsErreur.getVisibility() == View.VISIBLE) {
				sujetsErreur.setVisibility(View.GONE);
				sujetsProgress.setVisibility(View.VISIBLE);
			}
			ForumManager.getInstance(getActivity()).launchSujetsRequest(sousCategorie, type, pagenum, sujetStyle);
		}
	};

	private AdapterView.OnItemClickListener sujetClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions can land on the header, which was added with null data, or on rows that
			// are not topics. Only a Sujet item opens the message screen.
			if (sujetsListview != null && sujetsListview.getAdapter() != null) {
				Object item = sujetsListview.getAdapter().getItem(position);
				if (item instanceof Sujet) {
					Sujet sujet = (Sujet) item;
					// The copy is made while holding the topic's lock, so the extras come from one
					// consistent state; request code 100 identifies the result in the activity.
					synchronized (sujet) {
						Sujet toSend = new Sujet(sujet);
						getActivity().startActivityForResult(new Intent(getActivity(), ActivityMessagesSujet.class)
								.putExtra("sujet", toSend).putExtra("type", sujetStyle).putExtra("lastPosition", toSend.getLastPosition()),
								100);
					}
				}
			}
		}
	};

	private View.OnClickListener firstClickListener = new View.OnClickListener() {

		@Override
		public synchronized void onClick(View v) {
			// Already on the first page, so no new request is sent.
			if (pagenum == 1)
				return;
			pagenum = 1;
			sujetPageText_header.setText(pagenum + "/" + pageTot);
			sujetPageText_footer.setText(pagenum + "/" + pageTot);

			// The page text is updated at once, but the list stays hidden behind the loader until
			// the broadcast triggers initView.
			sujetsListview.setVisibility(View.GONE);
			sujetsProgress.setVisibility(View.VISIBLE);

			ForumManager.getInstance(getActivity()).launchSujetsRequest(sousCategorie, type, pagenum, sujetStyle);
			configureButtons();
		}
	};

	private View.OnClickListener previousClickListener = new View.OnClickListener() {

		@Override
		public synchronized void onClick(View v) {
			// Guards against going below page 1.
			if (pagenum <= 1)
				return;
			pagenum--;
			sujetPageText_header.setText(pagenum + "/" + pageTot);
			sujetPageText_footer.setText(pagenum + "/" + pageTot);

			sujetsListview.setVisibility(View.GONE);
			sujetsProgress.setVisibility(View.VISIBLE);

			ForumManager.getInstance(getActivity()).launchSujetsRequest(sousCategorie, type, pagenum, sujetStyle);
			configureButtons();
		}
	};

	private View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public synchronized void onClick(View v) {
			// Guards against going past pageTot, for example staying on 3 when pageTot is 3.
			if (pagenum >= pageTot)
				return;
			pagenum++;
			sujetPageText_header.setText(pagenum + "/" + pageTot);
			sujetPageText_footer.setText(pagenum + "/" + pageTot);

			sujetsListview.setVisibility(View.GONE);
			sujetsProgress.setVisibility(View.VISIBLE);

			ForumManager.getInstance(getActivity()).launchSujetsRequest(sousCategorie, type, pagenum, sujetStyle);
			configureButtons();
		}
	};

	private View.OnClickListener lastClickListener = new View.OnClickListener() {

		@Override
		public synchronized void onClick(View v) {
			// Already on the last page, so no new request is sent.
			if (pagenum == pageTot)
				return;
			pagenum = pageTot;
			sujetPageText_header.setText(pagenum + "/" + pageTot);
			sujetPageText_footer.setText(pagenum + "/" + pageTot);

			sujetsListview.setVisibility(View.GONE);
			sujetsProgress.setVisibility(View.VISIBLE);

			ForumManager.getInstance(getActivity()).launchSujetsRequest(sousCategorie, type, pagenum, sujetStyle);
			configureButtons();
		}
	};

	private AbsListView.OnScrollListener OnScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// One past the index of the last visible row; for example first 4 plus 6 visible gives
			// 10.
			final int lastVisibleItem = firstVisibleItem + visibleItemCount;
			// The first call after initView only records the value, because old is -1. The footer
			// is added only when the value changes after a real user scroll.
			if (lastVisibleItem != oldlastVisibleItem && oldlastVisibleItem != -1 && enableScroll) {
				// Keeps the footer from being added twice.
				if (sujetsListview.getFooterViewsCount() == 0)
					sujetsListview.addFooterView(footerView, null, false);
			}
			oldlastVisibleItem = lastVisibleItem;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				enableScroll = true;
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_sujets, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//INITIALISATION DU LAYOUT
		sujetsProgress = view.findViewById(R.id.loader);
		sujetsErreur = view.findViewById(R.id.aucunSujet);
		sujetsListview = (ListView) view.findViewById(R.id.sujets_listview);



		// Both bars come from the same layout, so they share button ids and the same four
		// listeners are bound to each.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.include_nav_page_header, null);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.include_nav_page_header, null);

		sujetsListview.addHeaderView(headerView, null, false);

		// The host must be an ActivitySujets, and the list view must be a ScrollDetectListView.
		ActivitySujets activity = (ActivitySujets) getActivity();
		
		activity.setListViewToPoppy((ScrollDetectListView) sujetsListview);



		headerView.findViewById(R.id.sujet_first_button).setOnClickListener(firstClickListener);
		headerView.findViewById(R.id.sujet_previous_button).setOnClickListener(previousClickListener);
		headerView.findViewById(R.id.sujet_next_button).setOnClickListener(nextClickListener);
		headerView.findViewById(R.id.sujet_last_button).setOnClickListener(lastClickListener);

		footerView.findViewById(R.id.sujet_first_button).setOnClickListener(firstClickListener);
		footerView.findViewById(R.id.sujet_previous_button).setOnClickListener(previousClickListener);
		footerView.findViewById(R.id.sujet_next_button).setOnClickListener(nextClickListener);
		footerView.findViewById(R.id.sujet_last_button).setOnClickListener(lastClickListener);

		sujetPageText_header = (TextView) headerView.findViewById(R.id.sujet_page_text);
		sujetPageText_footer = (TextView) footerView.findViewById(R.id.sujet_page_text);

		initPullToRefresh();

		// Without a type and a sub-category there is no action to listen for, so no receiver is
		// registered.
		if (type != null && sousCategorie != null) {
			IntentFilter filter = new IntentFilter("netmums-end_req_sujets" + type);
			// Not exported, so only broadcasts from inside the app reach it.
			ContextCompat.registerReceiver(getActivity(), broadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	private void initPullToRefresh() {
		mPullToRefreshAttacher = ((ActivitySujets) getActivity()).getmPullToRefreshAttacher();
		if (mPullToRefreshAttacher != null)
			mPullToRefreshAttacher.addRefreshableView(sujetsListview, onRefreshListener);
	}

	@Override
	public void onDestroyView() {
		// unregisterReceiver throws when nothing was registered, for example when type was null;
		// the catch covers that case.
		try {
			getActivity().unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	/**
	 * Example: pagenum 1 and pageTot 3 disables first and previous and enables next and last on
	 * both bars; pagenum 1 and pageTot 1 disables all four.
	 */
	private void configureButtons() {
		if (pagenum == 1) {
			headerView.findViewById(R.id.sujet_first_button).setEnabled(false);
			headerView.findViewById(R.id.sujet_previous_button).setEnabled(false);
			footerView.findViewById(R.id.sujet_first_button).setEnabled(false);
			footerView.findViewById(R.id.sujet_previous_button).setEnabled(false);
		} else {
			headerView.findViewById(R.id.sujet_first_button).setEnabled(true);
			headerView.findViewById(R.id.sujet_previous_button).setEnabled(true);
			footerView.findViewById(R.id.sujet_first_button).setEnabled(true);
			footerView.findViewById(R.id.sujet_previous_button).setEnabled(true);
		}
		if (pagenum == pageTot) {
			headerView.findViewById(R.id.sujet_next_button).setEnabled(false);
			headerView.findViewById(R.id.sujet_last_button).setEnabled(false);
			footerView.findViewById(R.id.sujet_next_button).setEnabled(false);
			footerView.findViewById(R.id.sujet_last_button).setEnabled(false);
		} else {
			headerView.findViewById(R.id.sujet_next_button).setEnabled(true);
			headerView.findViewById(R.id.sujet_last_button).setEnabled(true);
			footerView.findViewById(R.id.sujet_next_button).setEnabled(true);
			footerView.findViewById(R.id.sujet_last_button).setEnabled(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		//Lancement de la requete
		sousCategorie = ForumManager.getInstance(getActivity()).launchSujetsRequest(sousCategorie, type, pagenum, sujetStyle);
	}

	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Ignores any other action delivered to this receiver.
			if (("netmums-end_req_sujets" + type).equals(intent.getAction())) {
				initView();
				if (mPullToRefreshAttacher != null)
					mPullToRefreshAttacher.setRefreshComplete();
			}
		}
	};

	private void initView() {
		// A null list means the page is not cached yet, so the view is left as it is.
		if (getView() != null && sujetsListview != null && sousCategorie != null
				&& sousCategorie.getListSujets(type, pagenum) != null) {
			// An empty page hides the loader and shows the empty message instead of the list.
			if (sousCategorie.getListSujets(type, pagenum).isEmpty()) {
				sujetsProgress.setVisibility(View.GONE);
				sujetsErreur.setVisibility(View.VISIBLE);
				((TextView) sujetsErreur.findViewById(R.id.textErreur)).setText(R.string.messageErrorEmpty);
			} else {
				SujetAdapter sujetAdapter = new SujetAdapter(getActivity(), sousCategorie.getListSujets(type, pagenum), sujetStyle);

				// The topic adapter is wrapped by the ad adapter, and from Ice Cream Sandwich on,
				// also by the animation adapter.
				MasterPubAdapter pubAdapter = new MasterPubAdapter(getActivity(), sujetAdapter, false, "AdSense");
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					AnimationSujetAdapter bottomInAnimationAdapter = new AnimationSujetAdapter(pubAdapter);
					bottomInAnimationAdapter.setAbsListView(sujetsListview);
					bottomInAnimationAdapter.setShouldAnimateNotVisible();
					// Assign the AnimationAdapter to the ListView
					sujetsListview.setAdapter(bottomInAnimationAdapter);
				} else {
					sujetsListview.setAdapter(pubAdapter);
				}

				sujetsListview.setOnItemClickListener(sujetClickListener);

				// Resetting the scroll state makes the new page need a fresh user scroll before
				// the footer appears.
				enableScroll = false;
				oldlastVisibleItem = -1;
				sujetsListview.setOnScrollListener(OnScroll);

				// Ceiling division. With 20 per page, 45 results gives 44/20+1 = 3 pages. Zero
				// results gives -1/20+1 = 1, because integer division rounds toward zero.
				pageTot = (sousCategorie.getResultsCount(type) - 1) / ForumManager.SUJET_PER_PAGE + 1;
				// With zero results the page text is left unchanged.
				if (sousCategorie.getResultsCount(type) != 0) {
					sujetPageText_header.setText(pagenum + "/" + pageTot);
					sujetPageText_footer.setText(pagenum + "/" + pageTot);
				}

				configureButtons();

				sujetsProgress.setVisibility(View.GONE);
				sujetsErreur.setVisibility(View.GONE);
				sujetsListview.setVisibility(View.VISIBLE);
				// Each new page starts at the top of the list.
				sujetsListview.setSelection(0);
			}
		}
	}

	@Override
	public int getHeight() {
		return 0;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns this so it can be chained. It must run before onViewCreated for the receiver to be
	 * registered.
	 */
	public FragmentSujets setType(SousCategorie sousCategorie, String type, String style) {
		this.sousCategorie = sousCategorie;
		this.type = type;
		this.sujetStyle = style;
		return this;
	}

	@Override
	public String getTitle() {
		return this.type;
	}

	@Override
	public String getMasterUserTitle() {
		return this.type;
	}

}
