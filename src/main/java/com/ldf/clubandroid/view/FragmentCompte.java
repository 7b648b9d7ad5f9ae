/*
 * Shows a member's account as tabs in a ViewPager. onCreateView resolves pseudo first, from the
 * arguments or else from the connected user. onViewCreated then builds the tabs, adding the
 * friends tab only when isMasterUser matches pseudo with the connected user. getPseudo and
 * isMasterUser expose that result.
 */
package com.ldf.clubandroid.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Account of the member named by the "pseudo" argument (the connected user without one), in tabs:
 * profile, forum posts, photos, blog, and the friends of one's own account.
 */
public class FragmentCompte extends Fragment {

	private String pseudo;

	public String getPseudo() {
		return pseudo;
	}

	public boolean isMasterUser() {
		User user = ConnexionManager.getUser();
		// False when no user is connected or when pseudo stayed null, for example with no argument
		// and no connected user.
		return user != null && user.getPseudoToUse() != null && user.getPseudoToUse().equals(pseudo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An explicit "pseudo" argument takes precedence over the connected user.
		pseudo = getArguments() != null ? getArguments().getString("pseudo") : null;
		if (pseudo == null && ConnexionManager.getUser() != null) {
			pseudo = ConnexionManager.getUser().getPseudoToUse();
		}
		return inflater.inflate(R.layout.fra_compte, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<FragmentTitled> tabs = new ArrayList<>();
		tabs.add(new FragmentCompteProfil());
		tabs.add(new FragmentComptePosts());
		tabs.add(new FragmentComptePhotos());
		tabs.add(new FragmentCompteBlog());
		if (isMasterUser()) {
			tabs.add(new FragmentCompteAmis());
		}
		ViewPager pager = (ViewPager) view.findViewById(R.id.compte_pager);
		// Keeps every tab alive: five for one's own account, four otherwise.
		pager.setOffscreenPageLimit(tabs.size());
		// The same isMasterUser result is passed to the pager adapter.
		pager.setAdapter(new FragmentTitledPagerAdapter(getChildFragmentManager(), tabs, isMasterUser()));
		TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.compte_indicator);
		indicator.setFillViewport(true);
		indicator.setViewPager(pager);
	}
}
