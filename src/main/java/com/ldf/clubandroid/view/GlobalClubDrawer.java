/*
 * Hosts the app's main screens behind a drawer. A menu row calls showScreen, which replaces the
 * fragment in frameConteneur and tags it with the row's url; select then marks the row and sets
 * the title. Launch and new intents go through route, which shows a known menu url and passes any
 * other link to openLink and getPushIntent. One receiver rebuilds the menu, shows the version and
 * voting dialogs, and on connection changes swaps a connection-only screen. The fragment's tag is
 * the shared key that initMenu, select and the receiver all look up.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ldf.clubandroid.adapter.MenuAdapter;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.dao.HideMenuItem;
import com.ldf.clubandroid.dialog.DialogConfirmDeconnection;
import com.ldf.clubandroid.dialog.DialogVersionApplication;
import com.ldf.clubandroid.dialog.DialogVotingApplication;
import com.ldf.clubandroid.manager.DidomiManager;
import com.ldf.clubandroid.manager.MenuManager;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.lamosel.c2dm.PushRegister;
import com.ldf.lamosel.c2dm.TypeWebApp;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * The hub: a drawer menu (MenuManager's items) whose entries show their screen in frameConteneur,
 * tagged with the entry's url; getPushIntent routes the app's own links.
 */
public class GlobalClubDrawer extends MasterBannerActivity {

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView menuList;
	private MenuAdapter menuAdapter;
	private PullToRefreshAttacher mPullToRefreshAttacher;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MenuManager.NOTIF_MENU_INIT.equals(action)) {
				initMenu();
			} else if ((getPackageName() + VersionApplication.VERSION_UPDATE_NOTIFICATION).equals(action)) {
				DialogVersionApplication dialog = DialogVersionApplication.newInstance();
				// newInstance may return null, and then no dialog is shown.
				if (dialog != null)
					dialog.show(getSupportFragmentManager(), "version");
			} else if ((getPackageName() + VotingApplication.VOTING_NOTIFICATION).equals(action)) {
				DialogVotingApplication dialog = DialogVotingApplication.newInstance();
				if (dialog != null)
					dialog.show(getSupportFragmentManager(), "voting");
			} else {
				// Connexion state: titles, avatar and badge change, and a connection-only entry
				// shows its screen or the login screen as the state now requires.
				menuAdapter.notifyDataSetChanged();
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.frameConteneur);
				HideMenuItem item = f == null ? null : MenuManager.getInstance(getApplicationContext()).getItemMenu(f.getTag());
				// For example, logged out on the account entry shows FragmentCompte, and false ==
				// false holds, so FragmentIdentifier replaces it. After login, FragmentIdentifier
				// with true == true brings the account screen back. Otherwise the screen stays.
				if (item != null && item.isConnectionOnly() && (f instanceof FragmentIdentifier) == ConnexionManager.isConnected())
					showScreen(item.getUrl());
			}
		}
	};

	public PullToRefreshAttacher getmPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	/**
	 * Intent for one of the app's links, or null: netmums://webapp/{url} opens TypeWebApp, http(s) the browser,
	 * netmums://forums with ids opens the deepest forum screen they name ("null" = absent), any
	 * other netmums link comes back here as the "url" extra.
	 */
	public static Intent getPushIntent(String url, Context ctx) {
		// A null url yields null, and so does any scheme other than the app's own or http(s).
		if (url == null)
			return null;
		Uri uri = Uri.parse(url);
		if (Config.APP_SCHEME.equals(uri.getScheme())) {
			String webapp = Config.APP_SCHEME + "://webapp/";
			// The extra is the url after the webapp prefix, together with this package and hub
			// class name.
			if (url.startsWith(webapp))
				return new Intent(ctx, TypeWebApp.class).putExtra("url", url.substring(webapp.length()))
						.putExtra("packageName", ctx.getPackageName()).putExtra("className", GlobalClubDrawer.class.getName());
			String forumId = param(uri, "forumId");
			// A forums link needs a usable forumId; without one it falls through to the hub intent
			// below.
			if ("forums".equals(uri.getHost()) && forumId != null)
				return getForumIntent(uri, new Forum(forumId), ctx);
			// CLEAR_TOP with SINGLE_TOP reuses a running hub, which gets the link in onNewIntent
			// and routes it.
			return new Intent(ctx, GlobalClubDrawer.class).putExtra("url", url)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
			return new Intent(Intent.ACTION_VIEW, uri);
		return null;
	}

	private static Intent getForumIntent(Uri uri, Forum forum, Context ctx) {
		// Parameters are read in this order; a topicId without a subcategory is ignored, and
		// ActivitySousCategories opens.
		String categoryId = param(uri, "categoryId"), subcategoryId = param(uri, "subcategoryId"), topicId = param(uri, "topicId");
		if (categoryId == null)
			return new Intent(ctx, ActivityCategories.class).putExtra("forum", forum);
		Categorie categorie = new Categorie(categoryId, forum);
		SousCategorie sousCategorie = subcategoryId != null ? new SousCategorie(subcategoryId, categorie)
				: "YES".equals(param(uri, "noSubCategory")) ? new SousCategorie(ctx, 0, categorie) : null;
		if (sousCategorie == null)
			return new Intent(ctx, ActivitySousCategories.class).putExtra("categorie", categorie);
		if (topicId == null)
			return new Intent(ctx, ActivitySujets.class).putExtra("sous_categorie", sousCategorie);
		return new Intent(ctx, ActivityMessagesSujet.class).putExtra("sujet", new Sujet(topicId, sousCategorie));
	}

	private static String param(Uri uri, String key) {
		String value = uri.getQueryParameter(key);
		// Missing, empty and the literal "null" all count as absent, so "?categoryId=null" opens
		// ActivityCategories.
		return value == null || value.isEmpty() || "null".equals(value) ? null : value;
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}
		// Needs drawerLayout, which onCreate assigns before calling this.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
	}

	private void initMenu() {
		MenuManager.getInstance(getApplicationContext()).initMenu();
		// The receiver and select use this field, so a rebuild replaces it for both.
		menuAdapter = new MenuAdapter(this, MenuManager.getInstance(getApplicationContext()).getItemsMenu());
		menuList.setAdapter(menuAdapter);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.frameConteneur);
		// Re-selects the shown screen's tag, so the row highlight and title survive a menu
		// rebuild.
		if (f != null)
			select(f.getTag());
	}

	private void initPullToRefresh() {
		uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options ptrOptions = new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options();
		ptrOptions.headerTransformer = new HeaderTransformer(ColorManager.getColor(ColorManager.MAIN, this));
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this, ptrOptions);
	}

	/**
	 * Shows the menu screen or opens the link named by the intent's data and "url" extra; true
	 * when a menu screen was shown.
	 */
	private boolean route(Intent intent) {
		boolean shown = false;
		// The data and the "url" extra are both handled; a data menu url plus an http extra shows
		// the screen and opens the browser, returning true.
		for (String url : new String[]{intent.getDataString(), intent.getStringExtra("url")}) {
			if (url == null)
				continue;
			if (MenuManager.getInstance(getApplicationContext()).getItemMenu(url) != null) {
				showScreen(url);
				shown = true;
			} else {
				openLink(url);
			}
		}
		return shown;
	}

	private void openLink(String url) {
		Intent intent = getPushIntent(url, this);
		// Links that getPushIntent sends back to this hub are skipped, so openLink never starts
		// the hub over itself.
		if (intent != null && !getComponentName().equals(intent.getComponent()))
			startActivity(intent);
	}

	private void select(String url) {
		HideMenuItem item = MenuManager.getInstance(getApplicationContext()).getItemMenu(url);
		// An unknown tag, such as a screen not in the menu, leaves the highlight and title
		// unchanged.
		if (item == null)
			return;
		menuAdapter.setSelectedByTag(url);
		getSupportActionBar().setTitle(ConnexionManager.isConnected() ? item.getTitre() : item.getTitreNonConnecte());
	}

	/**
	 * A connection-only entry shows FragmentIdentifier while logged out (tagged with the entry's
	 * url, so the connexion broadcast can show the entry); logout only acts when logged in.
	 */
	private void showScreen(String url) {
		HideMenuItem item = MenuManager.getInstance(getApplicationContext()).getItemMenu(url);
		drawerLayout.closeDrawers();
		Fragment fragment;
		// Logout replaces no fragment; the dialog opens only when connected.
		if ("netmums://deconnexion".equals(url)) {
			if (ConnexionManager.isConnected())
				DialogConfirmDeconnection.newInstance(this).show(getSupportFragmentManager(), "deconnexion");
			return;
		} else if (item.isConnectionOnly() && !ConnexionManager.isConnected()) {
			fragment = new FragmentIdentifier();
		} else if ("netmums://forums".equals(url)) {
			fragment = new FragmentForums();
		} else if ("netmums://message".equals(url)) {
			fragment = new FragmentMPThread();
		} else if ("netmums://compte".equals(url)) {
			fragment = new FragmentCompte();
		} else if ("netmums://live".equals(url)) {
			fragment = new FragmentLive();
		} else if ("netmums://confidentialite".equals(url)) {
			fragment = new FragmentConfidentiel();
		} else if ("netmums://applications".equals(url)) {
			fragment = new FragmentApplications();
		} else {
			// Urls without a screen of their own, such as web or forum links in the menu, open as
			// links.
			openLink(url);
			return;
		}
		// The url becomes the fragment's tag, which the receiver and initMenu read back.
		// commitAllowingStateLoss lets a broadcast change the screen even after the state was
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.frameConteneur, fragment, url).commitAllowingStateLoss();
		select(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 122: the avatar picture asked by FragmentCompteProfil; Google and Facebook sign-in
		// results go to the login screen.
		if (requestCode == 122 && resultCode == RESULT_OK)
			MethodsUtils.getPicture(data, true, this);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.frameConteneur);
		// Sign-in results reach FragmentIdentifier only while it is the shown screen.
		if (f instanceof FragmentIdentifier)
			((FragmentIdentifier) f).onActivityResultCustom(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_global_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuList = (ListView) findViewById(R.id.menu_list);
		menuList.setOnItemClickListener((parent, view, position, id) -> showScreen(menuAdapter.getItemAtPosition(position).getUrl()));
		ColorManager.setPalette(this);
		// Made before any fragment attaches: FragmentForums, FragmentMPThread and FragmentLiveType
		// take it in onViewCreated.
		initPullToRefresh();
		initActionBar();
		initMenu();

		IntentFilter filter = new IntentFilter(MenuManager.NOTIF_MENU_INIT);
		filter.addAction(ConnexionManager.NOTIF_CONNEXION);
		filter.addAction(ConnexionManager.NOTIF_VERIF_OK);
		filter.addAction(ConnexionManager.NOTIF_ERROR_CONNEXION);
		filter.addAction(ConnexionManager.NOTIF_DECONNEXION);
		filter.addAction(getPackageName() + VersionApplication.VERSION_UPDATE_NOTIFICATION);
		filter.addAction(getPackageName() + VotingApplication.VOTING_NOTIFICATION);
		ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// On recreation the fragment manager restores the screen, so consent, push, chrono and
		// routing run only on first creation.
		if (savedInstanceState == null) {
			DidomiManager.getInstance().showNotice(this);
			PushRegister.getInstance().checkPushRegister(this);
			VotingApplication.getInstance().startChrono(this);
			// When route shows no menu screen, the first menu entry is shown; an empty menu shows
			// nothing.
			if (!route(getIntent()) && menuAdapter.getCount() > 0)
				showScreen(menuAdapter.getItemAtPosition(0).getUrl());
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		// The visit ends with the hub: the chrono adds it to the counts of the rating prompt.
		if (isFinishing())
			VotingApplication.getInstance().stopChrono(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this latest intent.
		setIntent(intent);
		route(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after the drawer state is restored.
		drawerToggle.syncState();
	}
}
