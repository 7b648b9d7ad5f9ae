/*
 * Walks the user through C2DM push registration as four screens, indexed 0 to 3 by the int fields
 * and each mapped to a layout. setScreenContent inflates the layout, fills its text and buttons,
 * and stores the index so onCreate reopens the last screen. Registering or unregistering starts
 * the C2DM call and then waits for an UPDATE_UI_ACTION broadcast whose "Status" picks the next
 * screen. An AUTH_PERMISSION_ACTION broadcast launches the account authorisation activity, and
 * onResume retries registration once it returns.
 */
package com.ldf.lamosel.c2dm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.c2dm.C2DMessaging;
import com.ldf.lamosel.R;

import java.util.ArrayList;
import java.util.List;

public class PushSetupActivity extends Activity {

	public static final String UPDATE_UI_ACTION = "com.lagardere.UPDATE_UI";
	public static final String AUTH_PERMISSION_ACTION = "com.lagardere.AUTH_PERMISSION";

	// State
	private String account;

	/**
	 * Holds the layout resource id of the shown screen, not the 0 to 3 index; the update receiver
	 * compares it with layout ids to know which result it is waiting for. It is -1 until the first
	 * setScreenContent.
	 */
	private int mScreenId = -1;
	/**
	 * Set when the authorisation activity is started, so the next onResume knows to retry
	 * registration.
	 */
	private boolean mPendingAuth = false;

	/**
	 * Screen indices saved under "savedScreenIdGCM" and passed to setScreenContent.
	 */
	private int push_connected = 0;
	private int push_select_account = 1;
	private int push_setup_complete = 2;
	private int push_unregistered_complete = 3;

	private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Results are ignored on the other screens. A missing "Status" reads as 4, which
			// matches neither 1 nor 3 and so takes the error branch.
			if (mScreenId == R.layout.push_select_account) {
				handleConnectingUpdate(intent.getIntExtra("Status", 4));
			} else if (mScreenId == R.layout.push_connected) {
				handleDisconnectingUpdate(intent.getIntExtra("Status", 4));
			}
		}
	};

	private final BroadcastReceiver mAuthPermissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getBundleExtra("AccountManagerBundle");
			if (extras != null) {
				// The account manager supplies the intent the user must go through to grant
				// permission; without it nothing happens.
				Intent authIntent = (Intent) extras.get(AccountManager.KEY_INTENT);
				if (authIntent != null) {
					mPendingAuth = true;
					startActivity(authIntent);
				}
			}
		}
	};

	private void handleConnectingUpdate(int status) {
		// 1: registration succeeded
		if (status == 1) {
			setScreenContent(push_setup_complete);
		} else {
			// On failure the layout stays: the progress bar is hidden, the message changes to the
			// error text and Next is enabled again so the user can retry.
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			progressBar.setVisibility(View.INVISIBLE);
			setAppName(R.id.connecting_text, R.string.PUSH_connect_error_text);
			Button exitButton = (Button) findViewById(R.id.next);
			exitButton.setEnabled(true);
		}
	}

	private void handleDisconnectingUpdate(int status) {
		// 3: unregistration succeeded
		if (status == 3) {
			setScreenContent(push_unregistered_complete);
		} else {
			// Stop animation, reactivate buttons, warn user of error and quit.
			LinearLayout linearLayoutConnecting = (LinearLayout) findViewById(R.id.linearLayoutConnecting);
			linearLayoutConnecting.setVisibility(View.GONE);
			// Both buttons were disabled by unregister(); enabling them lets the user leave or
			// retry.
			Button exitButton = (Button) findViewById(R.id.exit);
			exitButton.setEnabled(true);
			Button okButton = (Button) findViewById(R.id.ok);
			okButton.setEnabled(true);
			setAppName(R.id.TextViewMessage, R.string.PUSH_disconnect_error_text);
		}
	}

	/**
	 * Get the names of all Google accounts known to the Account Manager.
	 */
	private String[] getGoogleAccounts() {
		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccounts();

		// Returns an empty array, never null, when no account has type "com.google".
		List<String> result = new ArrayList<String>();
		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				result.add(account.name);
			}
		}

		String[] strArray = new String[result.size()];
		result.toArray(strArray);
		return strArray;
	}

	private void register(String pushAccount) {
		LinearLayout linearLayoutConnecting = (LinearLayout) findViewById(R.id.linearLayoutConnecting);
		linearLayoutConnecting.setVisibility(View.VISIBLE);
		// commit writes synchronously, so the account name is stored before registration starts.
		SharedPreferences prefContext = PushPrefs.get(this);
		SharedPreferences.Editor preferenceEditor = prefContext.edit();
		preferenceEditor.putString("accountName", pushAccount);
		preferenceEditor.commit();
		// The sender id comes from a string resource; the result arrives later through the
		// UPDATE_UI_ACTION broadcast.
		C2DMessaging.register(this, getString(R.string.PUSH_C2DM_GOOGLE_ACCOUNT));
	}

	/**
	 * Swap in _APP_NAME_ for the application name.
	 */
	private void setAppName(int id, int textSetting) {
		// Every occurrence is replaced, for example "Welcome to _APP_NAME_" with app_name "News"
		// shows "Welcome to News".
		String displayText = getString(textSetting).replace("_APP_NAME_", getString(R.string.app_name));
		TextView textView = (TextView) findViewById(id);
		textView.setText(displayText);
	}

	private void setConnectedScreenContent() {
		// Exit closes the screen, OK starts the unregister process.
		Button exitButton = (Button) findViewById(R.id.exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unregister();
			}
		});
	}

	private void setScreenContent(int screenId) {
		// Set the content of the screen, update it if necessary.
		if (screenId == push_connected) {
			mScreenId = R.layout.push_connected;
			setContentView(mScreenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_connected_with_account_text);
			setConnectedScreenContent();
		} else if (screenId == push_select_account) {
			mScreenId = R.layout.push_select_account;
			setContentView(mScreenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_select_text);
			setSelectAccountScreenContent();
		} else if (screenId == push_setup_complete) {
			mScreenId = R.layout.push_setup_complete;
			setContentView(mScreenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_setup_complete_text);
			setSetupCompleteScreenContent();
		} else if (screenId == push_unregistered_complete) {
			mScreenId = R.layout.push_unregistered_complete;
			setContentView(mScreenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_unregistered_complete_text);
			setUnregisteredCompleteScreenContent();
		} else {
			// Any index other than 0 to 3 falls back to account selection. Here the layout id, not
			// index 1, is what gets saved below, and on the next onCreate it again matches no
			// index and lands in this branch.
			screenId = R.layout.push_select_account;
			mScreenId = screenId;
			setContentView(mScreenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_select_text);
			setSelectAccountScreenContent();
		}

		// Save current screen - if the user re-opens app, they are presented with the screen they last left at.
		SharedPreferences prefContext = PushPrefs.get(this);
		// Saved on every screen change; the finish buttons on the two result screens overwrite it
		// afterwards.
		SharedPreferences.Editor preferenceEditor = prefContext.edit();
		preferenceEditor.putInt("savedScreenIdGCM", screenId);
		preferenceEditor.commit();
	}

	private void setSelectAccountScreenContent() {

		final Button exitButton = (Button) findViewById(R.id.exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final Button nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons stay disabled until the update receiver either swaps the screen on
				// success or re-enables Next on failure.
				exitButton.setEnabled(false);
				nextButton.setEnabled(false);
				register(account);
			}
		});

		// Use the first Google account, if any
		String[] accounts = getGoogleAccounts();
		// With no Google account the message is replaced and Next disabled, so register() cannot
		// be called from this screen without an account.
		if (accounts.length == 0) {
			TextView text = (TextView) findViewById(R.id.TextViewMessage);
			text.setText(R.string.PUSH_no_accounts);
			nextButton.setEnabled(false);
		} else {
			// Only the first account is used; the user is not offered a choice.
			account = accounts[0];
		}

	}

	private void setSetupCompleteScreenContent() {
		final Context context = this;
		Button finishButton = (Button) findViewById(R.id.finish);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences prefContext = PushPrefs.get(context);
				SharedPreferences.Editor preferenceEditor = prefContext.edit();
				// Overrides the saved index so the next launch opens the connected screen, from
				// which the user can unregister.
				preferenceEditor.putInt("savedScreenIdGCM", push_connected);
				preferenceEditor.commit();
				finish();
			}
		});
	}

	private void setUnregisteredCompleteScreenContent() {
		final Context context = this;
		Button finishButton = (Button) findViewById(R.id.finish);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences prefContext = PushPrefs.get(context);
				SharedPreferences.Editor preferenceEditor = prefContext.edit();
				// Resets the saved index so the next launch starts again at account selection.
				preferenceEditor.putInt("savedScreenIdGCM", push_select_account);
				preferenceEditor.commit();
				finish();
			}
		});
	}

	private void unregister() {
		LinearLayout linearLayoutConnecting = (LinearLayout) findViewById(R.id.linearLayoutConnecting);
		linearLayoutConnecting.setVisibility(View.VISIBLE);
		Button exitButton = (Button) findViewById(R.id.exit);
		exitButton.setEnabled(false);
		Button okButton = (Button) findViewById(R.id.ok);
		okButton.setEnabled(false);

		// The outcome comes back through the UPDATE_UI_ACTION broadcast, handled by
		// handleDisconnectingUpdate while the connected layout is shown.
		C2DMessaging.unregister(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SharedPreferences prefContext = PushPrefs.get(this);
		// With nothing saved, the first run starts at account selection (index 1).
		int pushScreen = prefContext.getInt("savedScreenIdGCM", push_select_account);
		setScreenContent(pushScreen);

		// Registered only after the first screen is built, and not exported, so other apps cannot
		// deliver these actions; both receivers are released in onDestroy.
		ContextCompat.registerReceiver(this, mUpdateUIReceiver, new IntentFilter(UPDATE_UI_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, mAuthPermissionReceiver, new IntentFilter(AUTH_PERMISSION_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mUpdateUIReceiver);
		unregisterReceiver(mAuthPermissionReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consume the back press here; it is handled in onKeyUp.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity on any screen, including while a request is in progress.
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPendingAuth) {
			mPendingAuth = false;
			// A non-empty id means C2DM registration already succeeded, so only the server
			// registration is repeated; otherwise the whole C2DM registration starts again.
			String regId = C2DMessaging.getRegistrationId(this);
			if ((regId != null) && !"".equals(regId)) {
				PushDeviceRegistrar.registerWithServer(this, regId);
			} else {
				C2DMessaging.register(this, getString(R.string.PUSH_C2DM_GOOGLE_ACCOUNT));
			}
		}
	}
}
