/*
 * Hosts two live-feed tabs, the user's own and everyone's, in a ViewPager linked to a tab
 * indicator, and opens the content behind a live item. A receiver registered in onViewCreated
 * handles "netmums-related-ok" and "netmums-related-err". On success it opens the article detail,
 * first adding the article to the user's blog feed if its id is absent, or opens the photo
 * gallery, then shows the tabs again 250 ms later. On error it shows a toast and shows the tabs
 * again at once. The child tabs call launchPhotoWithRessource through getParentFragment, and the
 * receiver is unregistered in onDestroyView.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLive extends MasterBannerFragment{

	private ViewPager pager;
	private FragmentTitledPagerAdapter adapter;

	/**
	 * Flags handed to FragmentLiveType: false gives the user's own live (tab 0), true gives
	 * everyone's (tab 1).
	 */
	private static final boolean LIVE_ME = false;
	private static final boolean LIVE_ALL = true;

	/**
	 * Counterpart of showLive: the same four views are hidden and loaderLive takes their place.
	 */
	protected void hideLive(){
		getView().findViewById(R.id.live_indicator).setVisibility(View.GONE);
		getView().findViewById(R.id.live_pager).setVisibility(View.GONE);
		getView().findViewById(R.id.separator).setVisibility(View.GONE);
		getView().findViewById(R.id.ombre).setVisibility(View.GONE);
		getView().findViewById(R.id.loaderLive).setVisibility(View.VISIBLE);
	}

	/**
	 * Lancement de la vue et de la gestion de la photo galry
	 * @param json
	 */
	protected void launchPhotoWithRessource(JSONObject json){
		//On lance la galry pour afficher la photo
		AlbumPhoto album = new AlbumPhoto("Photo Live", ConnexionManager.getUser().getPseudoToUse());
		// The album holds a single photo built from the JSON, under the logged user's pseudo.
		List<Photo> list = new ArrayList<>();
		list.add(new Photo(getContext(), json));
		album.setListePhotos(list);
		//On ajoute aussi la photo à la liste actuelle

		List<AlbumPhoto> listePhotos = UserManager.getInstance(getActivity()).getUser(ConnexionManager.getUser().getPseudoToUse()).getListeAlbums();
		// The album is appended to the logged user's albums held by UserManager, and the list is
		// stored back before the gallery opens.
		listePhotos.add(album);
		UserManager.getInstance(getActivity()).getUser(ConnexionManager.getUser().getPseudoToUse()).setListeAlbums(listePhotos, 1);
		// The gallery receives the album and the tag_user value "LoggedUser".
		startActivity(new Intent(getActivity(), ActivityGalleryPhotos.class).putExtra("album", album).putExtra("tag_user" , "LoggedUser"));
	}

	/**
	 * numero is the pager position, 0 for the user's own tab; both branches send TAG_LIVE.
	 */
	protected void manageTag(int numero){
		//On gère le tag
		if(numero == 0){
			//Je m'occupe de ce qui est suivi
			BatchHelper.tagScreen(BatchConstant.TAG_LIVE);
		}else{
			//Tout le monde
			BatchHelper.tagScreen(BatchConstant.TAG_LIVE);
		}
	}

	
	/**
	 * Réception du contenu lié à un élément du live
	 */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(getView() == null || getActivity() == null)
				return;

			if(intent.getAction().equals("netmums-related-ok")){
				//On affiche les données

				LiveItem liveItem = (LiveItem) intent.getSerializableExtra("live");
				// A null item skips the opening step, but the list is still shown again below.
				if(liveItem != null){
					try {
						// ARTICLE opens the article detail; any other comment type is treated as a
						// photo.
						if(liveItem.getTypeComment() == LiveItem.CommentType.ARTICLE){
							//Je lance directement l'ouverture de l'article et on l'inscrit dans la liste si besoin
							BlogItem article = new BlogItem(new JSONObject(intent.getStringExtra("json")));

							//On récupère le user
							User user = UserManager.getInstance(context).getUser(intent.getStringExtra("pseudo"));
							List<BlogItem> liste = user.getFeedBlog();
							// Duplicate check by id. Example: for a feed with ids 3 and 7, article
							// 7 sets contient and leaves the feed unchanged, while article 9
							// produces a new list [3, 7, 9] stored with setListeFeedBlog(0, ...).
							boolean contient = false;
							for (int i = 0; i < liste.size(); i++) {
								if(liste.get(i).getId().equals(article.getId())){
									contient = true;
								}
							}

							if(!contient){
								// The new item is added to a copy, not to the list returned by
								// getFeedBlog.
								liste = new ArrayList<>(liste);
								liste.add(article);
								user.setListeFeedBlog(0, liste);
							}
							//On démarre l'activité
							startActivity(new Intent(getActivity(), ActivityArticleDetail.class).putExtra("article", article).putExtra("pseudo", intent.getStringExtra("pseudo")));
						}else{
							//Je lance directement l'affichage de la photo
							launchPhotoWithRessource(new JSONObject(intent.getStringExtra("json")));
						}
					} catch (JSONException e) {
						// On a JSON failure nothing is opened, but the delayed showLive below
						// still runs.
						e.printStackTrace();
					}
					
				}
				
				// The Handler posts to the receiver's thread. The view is checked again when it
				// runs, because it may be destroyed during the 250 ms delay.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//On affiche la liste
						if(getView() != null)
							showLive();
					}
				}, 250);
			}else if(intent.getAction().equals("netmums-related-err")){
				//On affiche un toast à l'user
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
				
				//On affiche la liste
				showLive();
			}
		}

		

	};

	protected void showLive(){
		getView().findViewById(R.id.live_indicator).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.live_pager).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.separator).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.ombre).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loaderLive).setVisibility(View.GONE);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_live, container, false);
	}

	@Override
	public void onDestroyView() {
		if(getActivity() != null){
			try{
				// Throws IllegalArgumentException if the receiver is not registered, which is
				// caught and logged.
				getActivity().unregisterReceiver(broadcastReceiver);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		//On gère le tag
		manageTag(pager.getCurrentItem());
		
		// The banner from MasterBannerFragment is given the "AdSense" key and reloaded on every
		// resume; pager is already set because onViewCreated runs before onResume.
		setCustomTagKey("AdSense");
		reloadPub();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//On affiche par défaut le live du user
		//Puis celui de tout le monde
		List<FragmentTitled> listTitre = new ArrayList<>();

		//On ajoute les onglets
		listTitre.add(new FragmentLiveType().setData(LIVE_ME, getString(R.string.liveTitleMe)));
		// Tab order matters: position 0 must be the user's own live, matching manageTag.
		listTitre.add(new FragmentLiveType().setData(LIVE_ALL, getString(R.string.liveTitleAll)));

		//On ajoute le broadcast
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("netmums-related-err");
		intentFilter.addAction("netmums-related-ok");
		// Registered with the view and unregistered in onDestroyView, so the receiver's lifetime
		// follows the view's.
		ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		adapter  = new FragmentTitledPagerAdapter(getChildFragmentManager(), listTitre);
		pager = (ViewPager)getView().findViewById(R.id.live_pager);
		// A limit of 4 is more than the two tabs, so both tab fragments stay alive, with their
		// receivers, while the pager exists.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);

		//On lie l'indicator
		TabPageIndicator indicator = (TabPageIndicator)getView().findViewById(R.id.live_indicator);
		indicator.setFillViewport(true);
		indicator.setViewPager(pager);
		// Page changes reach manageTag through the indicator's listener, so switching tabs tags
		// the screen again.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				//On gère le tag
				manageTag(position);
			}
		});

	}

}
