package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ldf.clubandroid.adapter.MessageSujetAdapter;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ForumManager;

import java.util.SortedSet;

/**
 * One page of a topic's messages, loaded each time the page starts.
 */
public class FragmentPageMessagesSujet extends Fragment {
	private Sujet sujet;
	private int page;
	private ListView messagesListView;
	private MessageSujetAdapter adapter;

	/**
	 * Must be called before the fragment is added; page is 1-based.
	 */
	public FragmentPageMessagesSujet setData(Sujet sujet, int page, String tag) {
		// Must be set before onViewCreated, which builds the broadcast action from page.
		this.sujet = sujet;
		this.page = page;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_page_messages_sujet, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		messagesListView = (ListView) view.findViewById(R.id.messages_listview);
		// The action carries the page, so each page only reacts to its own request.
		ContextCompat.registerReceiver(getActivity(), broadCastReceiver,
				new IntentFilter(ForumManager.NOTIF_END_REQUEST_MESSAGES_SUJET + page), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cached messages are merged in at once; the network reply comes through the receiver.
		ForumManager.getInstance(getActivity()).launchMessagesRequest(sujet, page);
		// Shows whatever is already cached for this page. An empty page keeps the loader.
		initView();
	}

	private void initView() {
		// sujet must have been set through setData, or this throws.
		SortedSet<MessageSujet> messages = sujet.getListMessages(page);
		// The loader stays until the page has messages.
		if (getView() == null || messages.isEmpty())
			return;
		getView().findViewById(R.id.loader).setVisibility(View.GONE);
		// One adapter per view. Later calls only refresh its list.
		if (adapter == null) {
			adapter = new MessageSujetAdapter(getActivity(), messages, ((ActivityMessagesSujet) getActivity()).getQuickAction());
			messagesListView.setAdapter(adapter);
		} else {
			adapter.setList(messages);
		}
	}

	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries no data. The page is redrawn from sujet's own message set.
			initView();
		}
	};

	@Override
	public void onDestroyView() {
		// Any failure here is logged so the adapter cleanup and the teardown still run.
		try {
			getActivity().unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dropped so the next view gets a new adapter bound to its new ListView.
		if (adapter != null)
			adapter.clean();
		adapter = null;
		super.onDestroyView();
	}
}
