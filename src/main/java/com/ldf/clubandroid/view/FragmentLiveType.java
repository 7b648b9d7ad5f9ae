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

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FeedLiveAdapter;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Fragment affichant un flux du live
 * 
 */
public class FragmentLiveType extends FragmentTitled{

	private String title;
	private boolean all;
	private int compteur;
	/**
	 * Provided by the hosting GlobalClubDrawer and may be null.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	/**
	 * A pull restarts paging at page 1 for this tab's feed.
	 */
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {

        @Override
        public void onRefreshStarted(View view) {
        	showLoad();
			compteur = 1;
			ConnexionManager.getInstance(getActivity()).launchFeedLiveGetting(compteur, all);
        }
    };

    private void initPullToRefresh(){
    	//Je vais chercher le pull to refresh attacher, s'il existe
    	mPullToRefreshAttacher = ((GlobalClubDrawer)getActivity()).getmPullToRefreshAttacher();
    	if(mPullToRefreshAttacher != null){
    		mPullToRefreshAttacher.addRefreshableView(getView().findViewById(R.id.feed_live_listview), onRefreshListener);
    	}
    }
    
	/**
	 * Réception du résultat du chargement du live
	 */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(getView() == null || getActivity() == null)
				return;

			// The action suffix is the "all" flag, so each tab reacts only to its own feed even
			// though both tabs stay registered at the same time.
			if(intent.getAction().equals("netmums-live-ok-" + all)){
				// The server echoes the page it answered, and this resets compteur; the default of
				// 1 applies when the extra is missing.
				compteur = intent.getIntExtra("page", 1);
				refreshData(intent.getIntExtra("totalPage", 0));
			}else if(intent.getAction().equals("netmums-live-err-" + all)){
				//On affiche une explication pbme
				compteur = intent.getIntExtra("page", 1);
				// Also clears the adapter list, so after an error the list starts from empty
				// again.
				showInfo(true);
			}

			// Reached for every broadcast that passes the view check, including ones for the other
			// tab.
			if(mPullToRefreshAttacher != null)
				mPullToRefreshAttacher.setRefreshComplete();
		}
	};

	
	private void showInfo(boolean problem){
		getView().findViewById(R.id.loader).setVisibility(View.GONE);
		getView().findViewById(R.id.erreurLayout).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.feed_live_listview).setVisibility(View.VISIBLE);
		if(problem){
			((TextView)getView().findViewById(R.id.textErreur)).setText(R.string.liveErrorLoading);
			FeedLiveAdapter adapter = (FeedLiveAdapter)((ListView)getView().findViewById(R.id.feed_live_listview)).getAdapter();
			if(adapter!=null)
				adapter.setList(new ArrayList<LiveItem>(), 0);
		}else{
			((TextView)getView().findViewById(R.id.textErreur)).setText(R.string.liveErrorEmpty);
		}
		
	}
	
	/**
	 * Cette fonction masque le loader et affiche la listview
	 */
	private void showListView(){
		getView().findViewById(R.id.loader).setVisibility(View.GONE);
		getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
		getView().findViewById(R.id.feed_live_listview).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Cette fonction affiche le loader et masque la listview
	 */
	private void showLoad(){
		getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
		getView().findViewById(R.id.feed_live_listview).setVisibility(View.GONE);
	}
	

	@Override
	public String getMasterUserTitle() {
		return title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getHeight() {
		return 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A tab rebuilt from saved state takes its flag and title back from the arguments.
		if(getArguments() != null){
			all = getArguments().getBoolean("all");
			title = getArguments().getString("title");
		}
		return inflater.inflate(R.layout.fra_live_type, container, false);
	}

	@Override
	public void onDestroyView() {
		if(getActivity() != null){
			try{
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
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set again just before the request, so the first load always asks for page 1.
		compteur = 1;
		
		//On enregistre le broadcast
		IntentFilter iFilter = new IntentFilter("netmums-live-ok-" + all);
		iFilter.addAction("netmums-live-err-" + all);
		ContextCompat.registerReceiver(getActivity(), broadcastReceiver, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		//On configure le pull to refresh s'il est présent
		initPullToRefresh();
		
		//On affiche le loader
		showLoad();

		//On lance la requete
		compteur = 1;
		ConnexionManager.getInstance(getActivity()).launchFeedLiveGetting(compteur, all);
	}

	/**
	 * Reads the whole feed accumulated on the user. The first call creates the adapter with
	 * nbPages; later calls only pass the list and the current page, and nbPages is then ignored.
	 */
	protected void refreshData(int nbPages){
		//On récupère le flux
		List<LiveItem> arrayList = ConnexionManager.getUser().getFeedLive(all);
		if(arrayList.isEmpty()){
			//On affiche une explication pbme
			showInfo(false);
		}else{
			showListView();
		}

		FeedLiveAdapter adapter = (FeedLiveAdapter)((ListView)getView().findViewById(R.id.feed_live_listview)).getAdapter();
		if(adapter == null){
			((ListView)getView().findViewById(R.id.feed_live_listview)).setAdapter(new FeedLiveAdapter(getActivity(), ConnexionManager.getUser().getFeedLive(all), nbPages, all));
			((ListView)getView().findViewById(R.id.feed_live_listview)).setOnItemClickListener(OnListViewClick);
		}else{
			adapter.setList(arrayList, compteur);
		}
	}
	
	/**
	 * Fluent setter used when building the tabs; the values are also kept in the fragment
	 * arguments, so a tab restored from saved state keeps them.
	 */
	public FragmentLiveType setData(boolean all, String title){
		this.title = title;
		this.all = all;
		Bundle args = new Bundle();
		args.putBoolean("all", all);
		args.putString("title", title);
		setArguments(args);
		return this;
	}
	
	private AdapterView.OnItemClickListener OnListViewClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LiveItem liveItem = (LiveItem) parent.getItemAtPosition(position);
			
			// A null item is the adapter's trailing "load more" row; isLoading stops a second tap
			// from asking for the same page twice.
			if(liveItem == null){
				//Je lance un chargement de la suite de la liste
				ListView liste = (ListView)getView().findViewById(R.id.feed_live_listview);
				if(liste.getAdapter() == null || ((FeedLiveAdapter)liste.getAdapter()).isLoading()){
					return;
				}else{
					//Je passe l'item en loading
					((FeedLiveAdapter)liste.getAdapter()).notifyProgress();

					//Je requete
					compteur++;
					ConnexionManager.getInstance(getActivity()).launchFeedLiveGetting(compteur, all);
				}
			}else{
				if(liveItem.getType() == LiveItem.Type.FRIEND){
					startActivity(new Intent(getActivity(), ActivityCompte.class).putExtra("pseudo", liveItem.getTitre()));
				}else if(liveItem.getType() == LiveItem.Type.BLOG){
					//On lance le blog
					startActivity(new Intent(getActivity(), ActivityArticleDetail.class).putExtra("article", liveItem.getBlogItem()).putExtra("user_tag" , "LoggedUser").putExtra("pseudo", ConnexionManager.getUser().getPseudoToUse()));
				}else if(liveItem.getType() == LiveItem.Type.MEDIA){
					// Only media whose image URL contains "photo" opens; other media taps do
					// nothing. getParentFragment() must be a FragmentLive.
					if(liveItem.getUrlImage().contains("photo")){
						//We launch photo
						((FragmentLive)getParentFragment()).launchPhotoWithRessource(liveItem.getRelatedRessource());
					}

				}else if(liveItem.getType() == LiveItem.Type.COMMENT){
					//je vais chercher l'id de l'article ou de la photo et l'id du user
					try{
						String url = liveItem.getUrlComment();
						if(liveItem.getTypeComment() == LiveItem.CommentType.ARTICLE){
							//On a un article
							String id_article = url.split("/articles/")[1].split("/")[0];
							String id_user = url.split("/users/")[1].split("/")[0];

							startActivity(new Intent(getActivity(), ActivityArticleDetail.class).putExtra("user_tag" , "LoggedUser").putExtra("article", new BlogItem(id_article)).putExtra("pseudo", id_user));
						}else{
							String id_photo = url.split("/photos/")[1].split("/")[0];
							String id_user = url.split("/users/")[1].split("/")[0];
							startActivity(new Intent(getActivity(), ActivityGalleryPhotos.class).putExtra("user_tag" , "LoggedUser").putExtra("id", id_photo).putExtra("pseudo", id_user));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	};

	
	
}
