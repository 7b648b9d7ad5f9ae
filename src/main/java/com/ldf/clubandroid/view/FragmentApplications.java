/*
 * Lists applications from DataManager and opens the store page of a tapped one. The adapter is
 * filled at view creation from the list DataManager already holds. onStart registers for
 * INTENT_APPLICATIONS, asks DataManager to fetch the applications and logs a menu event, and each
 * broadcast puts DataManager's current list into the adapter. onStop unregisters, so updates are
 * applied only while the fragment is started.
 */
package com.ldf.clubandroid.view;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ldf.clubandroid.adapter.ApplicationsAdapter;
import com.ldf.clubandroid.dao.ApplicationItem;
import com.ldf.clubandroid.manager.DataManager;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;

import java.util.Collections;

/**
 * The publisher's other apps (drawer entry netmums://applications): DataManager's list, refreshed on
 * its broadcast; a tap opens the app's store page.
 */
public class FragmentApplications extends Fragment {

	private ApplicationsAdapter adapter;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getInstance gets null here, after onCreateView has already called it with the
			// application context; the receiver is registered only once the view and adapter
			// exist.
			adapter.setList(DataManager.getInstance(null).getListApps());
		}
	};

	/**
	 * Logs an applications event with the given action under the action key.
	 */
	private static void tag(String action) {
		BatchHelper.tagEvent(BatchConstant.EVENT_APPLICATIONS, Collections.singletonMap(BatchConstant.EVENT_KEY_ACTION, action));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.fra_applications, container, false);
		adapter = new ApplicationsAdapter(getActivity(), DataManager.getInstance(getActivity().getApplicationContext()).getListApps());
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			tag(BatchConstant.EVENT_APPLICATIONS_ACTION_CLICK);
			try {
				// Builds a market: URI from the package name; if no app handles it, the tap only
				// logs the exception after the click event.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ((ApplicationItem) adapter.getItem(position)).getPackageName())));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		});
		return list;
	}

	@Override
	public void onStart() {
		super.onStart();
		ContextCompat.registerReceiver(getActivity(), receiver, new IntentFilter(DataManager.INTENT_APPLICATIONS), ContextCompat.RECEIVER_NOT_EXPORTED);
		DataManager.getInstance(getActivity().getApplicationContext()).getNosApplications();
		tag(BatchConstant.EVENT_APPLICATIONS_ACTION_MENU);
	}

	@Override
	public void onStop() {
		getActivity().unregisterReceiver(receiver);
		super.onStop();
	}
}
