/*
 * Registers a new account from pseudo, email, password and confirmation fields. The validate
 * button checks the input in a fixed order: matching passwords, no empty field, email format, then
 * a password rule. Only then does it swap the form for a loader and call
 * ConnexionManager.createUser. The result comes back as one of two broadcast actions: success
 * records a Batch sign-up event and closes the screen, while failure records an event, picks a
 * toast from the broadcast's extras and restores the form. Each onResume records the screen and a
 * sign-up event, and onDestroy unregisters the receiver.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityCreateAccount extends MasterApplication {
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both flags start false, and missing extras also read as false. An error broadcast
			// without extras therefore falls through to the duplicate-account message.
			boolean reseauErreur = false;
			boolean emailErreur = false;

			if ("netmums-accountcreated".equals(intent.getAction())) {
				Map<String, String> params = new HashMap<String, String>();
				params.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_SIGN_UP_SUCCEED);
				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, params);
				finish();
			} else if ("netmums-accounterr".equals(intent.getAction())) {
				Map<String, String> params = new HashMap<String, String>();
				params.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_SIGN_UP_FAILED);
				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, params);
				reseauErreur = intent.getBooleanExtra("reseau", false);
				emailErreur = intent.getBooleanExtra("yopmail", false);
				// The network flag wins: if both extras are true, only the network error is shown.
				if (reseauErreur)
					Toast.makeText(ActivityCreateAccount.this, R.string.registerError, Toast.LENGTH_SHORT).show();
				else if (emailErreur)
					Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorEmailInvalid, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorDuplicate, Toast.LENGTH_SHORT).show();
				// This restores the form that the validate click hid, so the user can correct it
				// and retry.
				findViewById(R.id.loader).setVisibility(View.GONE);
				findViewById(R.id.layoutCreate).setVisibility(View.VISIBLE);
			}
		}
	};

	// Methode permettant de cacher le clavier dans cet activité
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.pseudoView)).getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.emailView)).getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.passView)).getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.confirmPassView)).getWindowToken(), 0);
	}

	// Methode permettant d'initialiser la barre d'ontils de l'écran
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.creer_un_compte));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		// The status bar colour is set only on Lollipop and later, where Window.setStatusBarColor
		// exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}
		actionBar.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
	}

	/********** BATCH TAGS *************/

	public void manageTag() {
		// This records both the screen and a sign-up attempt event, so each resume counts one more
		// attempt.
		BatchHelper.tagScreen(BatchConstant.TAG_CREATE_PROFILE);
		Map<String, String> params = new HashMap<String, String>();
		params.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_SIGN_UP);
		BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, params);
	}

	/**** LIFE CYCLE *******/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance closes before registering its receiver, which the try/catch in
		// onDestroy covers.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.act_create_account);

			// Gestion des couleurs
			View childColor = findViewById(R.id.create_valider_button_color);
			childColor.setBackgroundDrawable(ColorManager.getStateListMain(this));

			IntentFilter filter = new IntentFilter();
			filter.addAction("netmums-accountcreated");
			filter.addAction("netmums-accounterr");
			// The receiver is registered before the button exists to trigger createUser, and it is
			// not exported to other apps.
			ContextCompat.registerReceiver(this, broadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			View child = findViewById(R.id.create_valider_button);
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recuperation des données du formulaire
					String name = ((EditText) findViewById(R.id.pseudoView)).getText().toString().trim();
					String email = ((EditText) findViewById(R.id.emailView)).getText().toString().trim();
					String pass = ((EditText) findViewById(R.id.passView)).getText().toString().trim();
					String confirmPass = ((EditText) findViewById(R.id.confirmPassView)).getText().toString().trim();

					// Verification de la validité du mot de passe
					Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(pass);

					// On lance la creation si un caractere spécial est trouvé et que la taille du mot de pass est autorisée
					if (!pass.equals(confirmPass))
						Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorPassDiffer, Toast.LENGTH_SHORT).show();
					else if (email.equals("") || name.equals("") || pass.equals("") || confirmPass.equals(""))
						Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorEmptyField, Toast.LENGTH_SHORT).show();
					else if (!Utils.isEmailCorrect(email))
						Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorEmailWrong, Toast.LENGTH_SHORT).show();
					else {
						// The password needs both parts of the rule. For example, "pass-word1" (10
						// characters, contains '-') is accepted; "a!b" is too short; "password12"
						// has no special character.
						if (matcher.find() && pass.length() >= 8) {
							findViewById(R.id.loader).setVisibility(View.VISIBLE);
							findViewById(R.id.layoutCreate).setVisibility(View.GONE);
							hideKeyboard();
							// The password goes to createUser as entered after trimming, without
							// the hashing the login screen applies.
							ConnexionManager.getInstance(ActivityCreateAccount.this).createUser(name, email, pass);
							TagHelper.getInstance(ActivityCreateAccount.this).pushATClic("Compte", "Inscription");
						} else {
							Toast.makeText(ActivityCreateAccount.this, R.string.registerErrorPassWrong, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			initActionBar();
		}
	}

	@Override
	protected void onDestroy() {

		// UnRegister BroadCastReceiver
		try {
			// The receiver was never registered after the early finish, so unregisterReceiver
			// throws and the exception is caught.
			unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Only home closes the screen; returning true marks every item as handled.
			finish();
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		manageTag();
	}
}
