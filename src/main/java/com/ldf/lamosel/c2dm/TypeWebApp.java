/*
 * Shows a web page from the "url" extra in a full-screen web view, preferring the HTML5 variant
 * and falling back to the plain one. A client keeps http and https links inside the view, hands
 * other schemes to external apps and shows a loading dialog for each page. Back first closes a
 * custom view, then walks history, then finishes. When the activity finishes, it launches the
 * activity named by the "className" extra in this app's package.
 */
package com.ldf.lamosel.c2dm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ldf.lamosel.R;
import com.ldf.lamosel.manager.DataManager;

public class TypeWebApp extends Activity {

	private static final int DIALOG_LOADING = 0;

	private MasterWebView mWebViewHTML;
	private String url;

	private String mClassName, mPackageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
            mWebViewHTML = new HTML5WebView(this);
        } catch (VerifyError e) {
        	// VerifyError is raised when the HTML5 class cannot be verified on this platform, so
        	// the base view is used instead.
        	mWebViewHTML = new MasterWebView(this);
        }
		
		View layout = mWebViewHTML.getLayout();

		setContentView(layout);
		mWebViewHTML.setWebViewClient(new HelloWebViewClient());

		url = getIntent().getStringExtra("url");

		// Phones are locked to portrait and other devices to landscape, as DataManager.isMobile
		// decides.
		if(DataManager.isMobile(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		//Configuration
		mPackageName = getIntent().getStringExtra("packageName");
		mClassName = getIntent().getStringExtra("className");

		// After recreation the saved history and page are restored instead of loading the url
		// again.
		if (savedInstanceState != null) {
			mWebViewHTML.restoreState(savedInstanceState);
		} else {
			mWebViewHTML.loadUrl(url);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog mProgressDialog;
		switch (id) {
		case DIALOG_LOADING:
			mProgressDialog = new ProgressDialog(TypeWebApp.this);
			mProgressDialog.setMessage(getString(R.string.lamosel_progress_body));
			mProgressDialog.setIndeterminate(true);
			return mProgressDialog;
		default:
			return null;
		}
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
			if (mWebViewHTML.inCustomView()) {
				mWebViewHTML.hideCustomView();
			} else if (mWebViewHTML.canGoBack()) {
				mWebViewHTML.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		//Relaunch the configured activity when leaving; a mere pause keeps the page
		if (!isFinishing()) {
			return;
		}
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK with CLEAR_TOP reuses a running instance of the target activity and removes
		// anything above it in its task.
		intent.setComponent(new ComponentName(getPackageName(), mClassName));
		startActivity(intent);

		finish();
	}

	/**
	 * Save the state of the WebView
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebViewHTML.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any load still in progress once the activity is no longer visible.
		mWebViewHTML.stopLoading();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For example, "mailto:" or "tel:" links open through ACTION_VIEW and return true so
			// the view does not load them; if no app can handle them the exception is only
			// printed. http and https return false and load in place.
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				Intent externalLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(externalLink);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The dialog is shown at each page start and removed when that page finishes.
			showDialog(DIALOG_LOADING);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			removeDialog(DIALOG_LOADING);
			super.onPageFinished(view, url);
		}
	}
}
