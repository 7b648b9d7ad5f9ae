/*
 * Fills one list from ConnexionManager broadcasts, with either the connected user's friends or a
 * member search's results. onViewCreated registers the receiver, wires the search field and row
 * taps, and calls load with an empty string. load shows the loader and starts one of two requests;
 * the receiver later hides the loader, picks the error or empty text and installs a new
 * AmisAdapter.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.AmisAdapter;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends of the connected user, and the member search that replaces them while a search is shown.
 * A row opens that member's account.
 */
public class FragmentCompteAmis extends FragmentTitled {

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast can reach the receiver while the fragment has no view or activity;
			// returning then keeps the getView() and getActivity() calls below from failing on
			// null.
			if (getView() == null || getActivity() == null) return;
			// The search flag comes from the action's prefix, not from the constants compared
			// below, so it also reaches the adapter on an error action, where the list stays
			// empty.
			boolean search = intent.getAction().startsWith("netmums-recherche-ami");
			List<Ami> list = new ArrayList<>();
			if (intent.getAction().equals(ConnexionManager.NOTIF_AMIS_OK)) {
				// Friends are read from the static connected user once the manager reports
				// success, filtered with the same CONFIG_AMIS_TOUS that load requests.
				list = ConnexionManager.getUser().getListeAmis(ConnexionManager.CONFIG_AMIS_TOUS);
			} else if (intent.getAction().equals(ConnexionManager.NOTIF_AMIS_RECHERCHE_OK)) {
				list = ConnexionManager.getInstance(getActivity()).getFriendsRequest();
			}
			// An action containing "-err" shows friendsError; otherwise an empty list shows
			// friendsEmpty, as for a search with no match.
			boolean error = intent.getAction().contains("-err");
			getView().findViewById(R.id.loader).setVisibility(View.GONE);
			getView().findViewById(R.id.erreurLayout).setVisibility(error || list.isEmpty() ? View.VISIBLE : View.GONE);
			((TextView) getView().findViewById(R.id.textErreur)).setText(error ? R.string.friendsError : R.string.friendsEmpty);
			// A new adapter each time, since the row layout of a search differs from a friend's.
			((ListView) getView().findViewById(R.id.amis_listview)).setAdapter(new AmisAdapter(getActivity(), list, search));
		}
	};

	/**
	 * Needs a view, since it shows the loader. An empty query asks for the friends and any other
	 * text for the search; either answer comes back through the receiver.
	 */
	private void load(String search) {
		getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
		if (search.isEmpty()) {
			ConnexionManager.getInstance(getActivity()).launchAmisGetting(ConnexionManager.CONFIG_AMIS_TOUS);
		} else {
			ConnexionManager.getInstance(getActivity()).getFriendsRequest(search);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_compte_amis, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_AMIS_OK);
		filter.addAction(ConnexionManager.NOTIF_AMIS_ERR);
		filter.addAction(ConnexionManager.NOTIF_AMIS_RECHERCHE_OK);
		filter.addAction(ConnexionManager.NOTIF_AMIS_RECHERCHE_ERR);
		// Not exported, so other apps cannot deliver these actions; onDestroyView undoes it.
		ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		((TextView) view.findViewById(R.id.amis_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty search shows the friends again.
				load(v.getText().toString().trim());
				return true;
			}
		});
		((ListView) view.findViewById(R.id.amis_listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Ami ami = (Ami) parent.getItemAtPosition(position);
				// The account screen gets the member's rewritten pseudo as its "pseudo" extra.
				startActivity(new Intent(getActivity(), ActivityCompte.class).putExtra("pseudo", ami.getPseudoRewritten()));
			}
		});
		load("");
	}

	@Override
	public void onDestroyView() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; it is logged and teardown goes on.
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public String getTitle() {
		return CustomApp.getInstance().getString(R.string.friendsTitle);
	}

	@Override
	public String getMasterUserTitle() {
		return CustomApp.getInstance().getString(R.string.friendsTitle);
	}

	@Override
	public int getHeight() {
		return 0;
	}
}
