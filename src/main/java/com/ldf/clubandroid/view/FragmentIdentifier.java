/*
 * Shows the login choice screen and drives sign-in through the social connectors in the array.
 * Each connector gets the fragment's lifecycle callbacks and activity results, and reports a
 * signed-in user through the shared login callback, which shows the loader and passes the user to
 * the connection manager. The manager's outcome arrives as a "netmums-connexion" or
 * "netmums-errorconnexion" broadcast. The receiver registered in onCreateView then tells every
 * connector the API call is done, clears the in-progress flag and tags the result, restoring the
 * form on failure. The receiver is unregistered in onDestroy.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.connect.FacebookConnect;
import com.ldf.clubandroid.connect.GenericConnect;
import com.ldf.clubandroid.connect.GoogleConnect;
import com.ldf.clubandroid.connect.LoginCallBackInterface;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment d'identification
 * 
 */
public class FragmentIdentifier extends Fragment{

	/**
	 * Google is at index 0 and Facebook at index 1; every lifecycle forwarder below loops over
	 * this array in that order, so a connector added here is wired into all of them.
	 */
	private final GenericConnect listConnectInterface[] = new GenericConnect[]{new GoogleConnect(),new FacebookConnect()};
	/**
	 * Set by genericLogin and cleared only by the broadcast receiver, so while a sign-in is
	 * pending any further completed login is ignored.
	 */
	private boolean loginEnCours;
	
	/**
	 * BroadCast pour savoir quand l'utilisateur a fini de s'identifier
	 */
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast can arrive after the fragment is detached or its view destroyed; both
			// are needed below for findViewById and the toast.
			if(getActivity() == null || getView() == null)
				return;

			//On gère les connections
			for (int i = 0; i < listConnectInterface.length; i++) {
				// Every connector is notified before the action is checked, so this happens for
				// both success and failure.
				listConnectInterface[i].sendToApiDone();
			}

			// Cleared for both outcomes so another login can start; on success the loader is left
			// visible.
			loginEnCours = false;
			if ("netmums-connexion".equals(intent.getAction())){
				//Connexion réussie
				Map<String, String> map = new HashMap<String, String>();
				map.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_SUCCEED);
				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, map);
				
				
			}else if ("netmums-errorconnexion".equals(intent.getAction())){
				//Erreur de connection
				Map<String, String> map = new HashMap<String, String>();
				map.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_FAILED);
				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, map);
				// Reverses the loader/scroll swap made in genericLogin, so the user can pick a
				// method again.
				getView().findViewById(R.id.loader).setVisibility(View.GONE);
				getView().findViewById(R.id.scroll).setVisibility(View.VISIBLE);
				Toast.makeText(context, R.string.connectionError, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private LoginCallBackInterface mLoginCallBackInterface = new LoginCallBackInterface() {
		
		@Override
		public void onError(String error) {
			// Connector errors change nothing: the loader was never shown and the flag never set,
			// so there is nothing to undo.
			return;
		}
		
		@Override
		public void onCompleted(User user) {
			genericLogin(user);
		}
	};

	/**
	 * Precondition: the fragment's view must exist, since getView() is dereferenced. Example: if
	 * two connectors complete one after the other, the first sets the flag and calls signIn, and
	 * the second returns at once until a broadcast clears the flag.
	 */
	private void genericLogin(User user){
		//On vérifie qu'on soit pas déjà en cours d'login
		if(loginEnCours)
			return;

		loginEnCours = true;
		//On affiche le loader
		getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.scroll).setVisibility(View.GONE);

		//On lance la connection
		ConnexionManager.getInstance(getContext()).signIn(user);
	}
	
	/**
	 * Initialise les champs
	 * @param view
	 */
	private void initViews(View view){
		//Couleur différente en fonction de la couleur choisie par l'user
		view.findViewById(R.id.sid_connect_button_color).setBackgroundDrawable(ColorManager.getStateList(ColorManager.getColor(ColorManager.MAIN_HUE_1, getActivity()), getResources().getColor(R.color.backgroundNavColor), getActivity()));
		// The create-account button uses the main colour state list, while the connect button
		// above combines the user's main hue with the navigation background colour.
		view.findViewById(R.id.sid_createaccount_button_color).setBackgroundDrawable(ColorManager.getStateListMain(getActivity()));
	}

	/**
	 * Called from onResume, so each return to this screen is tagged again.
	 */
	public void manageTag(){
		BatchHelper.tagScreen(BatchConstant.TAG_LOGIN_SELECTOR);
	}
	
	/**
	 * Not an override, so the host activity must call it to pass results through; the same result
	 * is given to every connector.
	 */
	public void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		for (int i = 0; i < listConnectInterface.length; i++) {
			listConnectInterface[i].onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//On instaure le Broadcaster
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("netmums-connexion");
		iFilter.addAction("netmums-errorconnexion");
		// Not exported, so only broadcasts sent from within the app reach this receiver.
		ContextCompat.registerReceiver(getActivity(), broadCastReceiver, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		return inflater.inflate(R.layout.fra_sidentifier, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getActivity() != null){
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, for example when no view was ever created.
			try{
				//On enlève le broadcast receiver
				getActivity().unregisterReceiver(broadCastReceiver);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}

		for (int i = 0; i < listConnectInterface.length; i++) {
			listConnectInterface[i].onDestroy();
		}
		
		
	}

	@Override
	public void onPause() {
		super.onPause();
		for (int i = 0; i < listConnectInterface.length; i++) {
			listConnectInterface[i].onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (int i = 0; i < listConnectInterface.length; i++) {
			listConnectInterface[i].onResume();
		}

		manageTag();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		for (int i = 0; i < listConnectInterface.length; i++) {
			listConnectInterface[i].onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		for (int i = 0; i < listConnectInterface.length; i++) {
			listConnectInterface[i].onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		for (int i = 0; i < listConnectInterface.length; i++) {
			listConnectInterface[i].onStop();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//On initialise les champs
		initViews(view);
		
		//On liste les listener des différents boutons
		view.findViewById(R.id.sid_connect_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActivityConnexion.class));
			}
		});
		view.findViewById(R.id.sid_createaccount_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getPushIntent may return null, in which case the tap does nothing.
				Intent it = GlobalClubDrawer.getPushIntent("netmums://webapp/https://www.parentclub.example/user/add", getActivity());
				if (it!=null){
					startActivity(it);
				}
			}
		});

		List<GenericConnect.Permissions> permission = new ArrayList<>();
		permission.add(GenericConnect.Permissions.PERMISSION_BIRTHDATE);
		for (int i = 0; i < listConnectInterface.length; i++) {
			// Each connector receives the activity, a null second argument, the shared login
			// callback and a list holding only the birthdate permission.
			listConnectInterface[i].onCreate(getActivity(), null, mLoginCallBackInterface, permission);
		}

		view.findViewById(R.id.facebook_sign_in_button).setVisibility(View.GONE);
		view.findViewById(R.id.plus_sign_in_button).setVisibility(View.GONE);
	}
}
