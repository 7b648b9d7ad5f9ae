/*
 * Builds a privacy screen with three entries, all wired in onViewCreated. Two open fixed web pages
 * through intents built by GlobalClubDrawer.getPushIntent. The third shows the consent preferences
 * through DidomiManager.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ldf.clubandroid.manager.DidomiManager;

public class FragmentConfidentiel extends Fragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_confidentiel, container, false);		
	}

	private void initView(){
		getView().findViewById(R.id.rgpdGlobal).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getPushIntent can return null, and then the tap does nothing.
				Intent intent = GlobalClubDrawer.getPushIntent("netmums://webapp/https://www.club.example/info/privacy-policy", getActivity());
				if(intent != null){
					startActivity(intent);
				}
			}
		});
		
		getView().findViewById(R.id.rgpdForum).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = GlobalClubDrawer.getPushIntent("netmums://webapp/https://www.club.example/info/the-use-of-cookies", getActivity());
				if(intent != null){
					startActivity(intent);
				}				
			}
		});

		//Didomi
		getView().findViewById(R.id.reglages_privacy).setVisibility(View.VISIBLE);
		// The entry is always made visible but acts only when the host is an AppCompatActivity.
		// Otherwise a tap does nothing.
		getView().findViewById(R.id.reglages_privacy).setOnClickListener(v -> {
			FragmentActivity currentActivity = getActivity();
			if (currentActivity instanceof AppCompatActivity) {
				DidomiManager.getInstance().showPreferences((AppCompatActivity) currentActivity);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}
}
