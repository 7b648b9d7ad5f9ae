/*
 * Shows a member's profile: pseudo, email, avatar and website, in a scroll view with
 * pull-to-refresh. It behaves differently for the connected user and for another member. The
 * pseudo and the master flag both come from the parent FragmentCompte. For another member it shows
 * the loader, asks UserManager for the profile and fills the view when the user broadcast arrives.
 * For the connected user it binds ConnexionManager's user at once, listens for avatar-upload and
 * verification broadcasts and offers an avatar change that needs camera and storage permissions.
 * initUser binds every field and control, and onResume colours the friend buttons.
 */
package com.ldf.clubandroid.view;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;
import com.ldf.forummodule.utils.Utils;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FragmentCompteProfil extends FragmentTitled {

	/**
	 * Request codes passed to the permission prompts. onRequestPermissionsResult switches on them
	 * to tell which of the two prompts was answered.
	 */
	public static final int PERMISSION_CAMERA_AVATAR = 2021;
	public static final int PERMISSION_READ_EXTERNAL_AVATAR = 9011;
	private String pseudo;
	private User user;
	/**
	 * Set in onViewCreated. It decides which broadcasts are registered, what a pull does and which
	 * controls initUser shows.
	 */
	private boolean isMasterUser;
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
	
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {

		@Override
		public void onRefreshStarted(View view) {
			// Another member is fetched again. For the connected user a reconnect runs instead,
			// and its verif-ok or errorconnexion broadcast ends the refresh.
			if(!isMasterUser){
				UserManager.getInstance(getActivity()).getUserInfos(pseudo);
			}else{
				ConnexionManager.getInstance(getActivity()).connect();
			}
		}
	};
	
	/**
	 * Same host rule as elsewhere: any host that is not a GlobalClubDrawer is cast to
	 * ActivityCompte.
	 */
	private void initPullToRefresh() {
		if (getActivity() instanceof GlobalClubDrawer) {
			mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity())
					.getmPullToRefreshAttacher();
		} else {
			mPullToRefreshAttacher = ((ActivityCompte) getActivity())
					.getmPullToRefreshAttacher();
		}
		if(mPullToRefreshAttacher !=null){
			mPullToRefreshAttacher.addRefreshableView(
					getView().findViewById(R.id.scrollViewProfil),
					onRefreshListener);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires the parent fragment to be a FragmentCompte. The pseudo is read here, before
		// onViewCreated uses it.
		pseudo = ((FragmentCompte) getParentFragment()).getPseudo();
		return inflater.inflate(R.layout.fra_compte_profil, container, false);
	}

	@Override
	public String getTitle() {
		return CustomApp.getInstance().getString(R.string.profileTitle);
	}
	
	@Override
	public String getMasterUserTitle() {
		return CustomApp.getInstance().getString(R.string.profileMyTitle);
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public void onDestroyView() {
		if (getActivity() != null) {
			try{
			getActivity().unregisterReceiver(receiver);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// For the connected user this cached value is replaced a few lines below by
		// ConnexionManager's user.
		user = UserManager.getInstance(getActivity()).getUser(pseudo);
		isMasterUser = ((FragmentCompte)getParentFragment()).isMasterUser();
		// Needs the inflated view, so it runs here and not in onCreateView.
		initPullToRefresh();
		
		if(!isMasterUser){
			IntentFilter filterUser = new IntentFilter("netmums-user-ok");
			filterUser.addAction("netmums-user-err");
			ContextCompat.registerReceiver(getActivity(), receiver, filterUser, ContextCompat.RECEIVER_NOT_EXPORTED);
			// The profile stays hidden behind the loader until the user ok or err broadcast
			// arrives.
			getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.scrollViewProfil).setVisibility(View.GONE);
			UserManager.getInstance(getActivity()).getUserInfos(pseudo);
		}else{
			IntentFilter filterUser = new IntentFilter();
			filterUser.addAction("netmums-upload-ok");
			filterUser.addAction("netmums-upload-err");
			filterUser.addAction("netmums-verif-ok");
			filterUser.addAction("netmums-errorconnexion");
			ContextCompat.registerReceiver(getActivity(), receiver, filterUser, ContextCompat.RECEIVER_NOT_EXPORTED);
			
			// The connected user's data is shown straight away, with no fetch.
			user = ConnexionManager.getUser();
			getView().findViewById(R.id.loader).setVisibility(View.GONE);
			getView().findViewById(R.id.scrollViewProfil).setVisibility(View.VISIBLE);
			initUser();
		}
		
		
	}

	/**
	 * Requires a non-null user and an attached view. Email and website follow the same rule: shown
	 * only when non-empty and either the member allows it or this is their own profile. For
	 * example, another member with an email set but isDisplayEmail false gets the mail row hidden.
	 */
	private void initUser() {
		View view = getView();
		((TextView)view.findViewById(R.id.pseudoView)).setText(user.getPseudoDisplay());
		if(!user.getEmail().equals("") && (user.isDisplayEmail() || isMasterUser)){
			((TextView)view.findViewById(R.id.mailView)).setText(user.getEmail());
			view.findViewById(R.id.layoutMail).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layoutMail).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens a chooser over the apps that handle a mailto URI for this address.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", user.getEmail()+"", null));
					startActivity(Intent.createChooser(intent, getString(R.string.accountMailSend)));
					
					TagHelper.getInstance(getActivity()).pushATClic("Compte", "Envoyer_Mail");
				}
			});
		}else{
			view.findViewById(R.id.layoutMail).setVisibility(View.GONE);
		}
		
		((AvatarView)getView().findViewById(R.id.avatar)).initializeView(Utils.getUrlResizeDip(user.getAvatar(), 48, 48,getActivity()));
		
		//grade
		view.findViewById(R.id.gradeLayout).setVisibility(View.GONE);
		
		if(!user.getSiteInternet().equals("") && (user.isDisplayWebsite() || isMasterUser)){
			view.findViewById(R.id.layoutSite).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.siteView)).setText(user.getSiteInternet());
			view.findViewById(R.id.siteView).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// startActivity throws ActivityNotFoundException when no app handles the
						// parsed URI, and the tap is then ignored.
						Intent intent = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse(user.getSiteInternet()));
						startActivity(intent);
					}catch(ActivityNotFoundException e){
						e.printStackTrace();
					}
				}
			});
		}else{
			view.findViewById(R.id.layoutSite).setVisibility(View.GONE);
		}
		
		// The own profile only gets the avatar control. For another member the friend states are
		// checked in order. A pending request to validate wins. The add button appears only when
		// the member is neither a friend nor invited. Otherwise no friend control is shown.
		if(isMasterUser){
			view.findViewById(R.id.click).setVisibility(View.VISIBLE);
			view.findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The && stops at the first check that fails. Each check may prompt for its
					// own permission, and the other permission is then checked again in
					// onRequestPermissionsResult. The picker uses request code 122.
					if (MethodsUtils.checkPermission(
							Manifest.permission.CAMERA, PERMISSION_CAMERA_AVATAR,
							FragmentCompteProfil.this) && MethodsUtils.checkPermission(
									Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_READ_EXTERNAL_AVATAR,
									FragmentCompteProfil.this)) {
						MethodsUtils.launchIntentPicture(
								122, getActivity(), true);
					}
				}
			});
		}else{
			view.findViewById(R.id.click).setVisibility(View.GONE);
			
			if(user.isFriendToValidate()){
				((TextView)view.findViewById(R.id.textValidate)).setText(user.getPseudoDisplay()+" "+getString(R.string.textToValidate));
				view.findViewById(R.id.layoutValidate).setVisibility(View.VISIBLE);
				view.findViewById(R.id.ouiValidate).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each JSON body sets the friend flags for that action. The row is hidden
						// at once, without waiting for the server.
						UserManager.getInstance(getActivity()).setFriend(user, "{\"is_friend\":true}");
						view.findViewById(R.id.layoutValidate).setVisibility(View.GONE);
						TagHelper.getInstance(getActivity()).pushATClic("Amis", "Accepter");
					}
				});
				view.findViewById(R.id.nonValidate).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UserManager.getInstance(getActivity()).setFriend(user, "{\"is_friend_to_validate\":false, \"is_friend\":false}");
						view.findViewById(R.id.layoutValidate).setVisibility(View.GONE);
						TagHelper.getInstance(getActivity()).pushATClic("Amis", "Refuser");
					}
				});
			}else if(!user.isFriend() && !user.isFriendInvited()){
				view.findViewById(R.id.layoutAddFriend).setVisibility(View.VISIBLE);
				view.findViewById(R.id.layoutAddFriend).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UserManager.getInstance(getActivity()).setFriend(user, "{\"is_friend_invited\":true}");
						view.findViewById(R.id.layoutAddFriend).setVisibility(View.GONE);
						TagHelper.getInstance(getActivity()).pushATClic("Amis", "Ajouter");
					}
				});
			}
		}
	}
	
	/**
	 * Upload ok and err return early, so they do not touch the refresh state. Every other action,
	 * including errorconnexion, which has no branch of its own, reaches setRefreshComplete.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(getView()==null || getActivity()==null) return;
			if (intent.getAction().equals(
					"netmums-user-ok")) {
				getView().findViewById(R.id.loader).setVisibility(View.GONE);
				getView().findViewById(R.id.scrollViewProfil).setVisibility(View.VISIBLE);
				// A null cached user returns before initUser, and also before the refresh is
				// marked complete.
				user = UserManager.getInstance(getActivity()).getUser(pseudo);
				if(user == null)return;
				if(getActivity() instanceof ActivityCompte){
					((ActivityCompte)getActivity()).setActionBarTitle(user.getPseudoDisplay());
				}
				initUser();
			}else if(intent.getAction().equals("netmums-upload-ok")){
				String url = intent.getStringExtra("url");
				// Without a url extra the avatar is left unchanged.
				if(url != null){
					// The session's user takes the new avatar, so the profile shown again keeps it.
					user.setAvatar(url);
					((AvatarView)getView().findViewById(R.id.avatar)).initializeView(url);	
				}
				return;
			}else if(intent.getAction().equals("netmums-upload-err")){
				Toast.makeText(getActivity(), R.string.accountErrorUpload, Toast.LENGTH_SHORT).show();
				return;
			}
			else if(intent.getAction().equals("netmums-verif-ok")){
					// Arrives after the reconnect started by a pull, and rebinds the view with the
					// refreshed connected user.
					user = ConnexionManager.getUser();	
					initUser();
				}
			else if(intent.getAction().equals("netmums-user-err")){
				getView().findViewById(R.id.loader).setVisibility(View.GONE);
				getView().findViewById(R.id.scrollViewProfil).setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
			}
			if(mPullToRefreshAttacher != null)
				mPullToRefreshAttacher.setRefreshComplete();
		}
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, as when the prompt is dismissed, is ignored.
		if(grantResults.length == 0)return;
		switch (requestCode) {
			// Example: camera granted, then the storage check either passes and opens the picker,
			// or prompts for storage, whose answer arrives in the case below.
			case PERMISSION_CAMERA_AVATAR:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED && MethodsUtils.checkPermission(
						Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_READ_EXTERNAL_AVATAR, FragmentCompteProfil.this)) {
					MethodsUtils.launchIntentPicture(122, getActivity(), true);
				}
				break;
			case PERMISSION_READ_EXTERNAL_AVATAR:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED && MethodsUtils.checkPermission(
						Manifest.permission.CAMERA, PERMISSION_CAMERA_AVATAR, FragmentCompteProfil.this)) {
					MethodsUtils.launchIntentPicture(122, getActivity(), true);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getView()==null || getActivity()==null) return;
		// Colours are read from ColorManager on every resume and applied even to friend controls
		// that are hidden.
		getView().findViewById(R.id.ouiValidate).setBackgroundDrawable(ColorManager.getStateList(ColorManager.getColor(ColorManager.MAIN, getActivity()), getResources().getColor(R.color.backgroundNavColor), getActivity()));
		getView().findViewById(R.id.nonValidate).setBackgroundDrawable(ColorManager.getStateList(ColorManager.getColor(ColorManager.MAIN_HUE_3, getActivity()), getResources().getColor(R.color.backgroundNavColor), getActivity()));
		((TextView)getView().findViewById(R.id.textValidate)).setTextColor(ColorManager.getColor(ColorManager.MAIN, getActivity()));
		
		getView().findViewById(R.id.layoutAddFriend).setBackgroundDrawable(ColorManager.getStateList(ColorManager.getColor(ColorManager.MAIN, getActivity()), getResources().getColor(R.color.backgroundNavColor), getActivity()));
	}
}
