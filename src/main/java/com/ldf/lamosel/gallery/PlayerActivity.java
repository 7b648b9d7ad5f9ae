/*
 * Plays one video, whose address comes from the "url" Intent extra, full screen in a VideoView
 * with playback controls. onCreate loads the layout and calls playVideo, which shows a loading
 * indicator and wires the listeners in prepareVideo. Once the player is prepared, playback starts,
 * the indicator hides, and the activity closes when the video ends. A playback error opens a
 * dialog whose button closes the activity, and onStop stops playback.
 */
package com.ldf.lamosel.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ldf.lamosel.R;

public class PlayerActivity extends Activity {

	public static final String TAG = "VPActivity";

	public VideoView mVideoView = null;
	private String path;

	private void prepareVideo() {
		System.out.println("---PATH=" + path + "/");
		mVideoView.setVideoURI(Uri.parse(path));
		MediaController mediaController = new MediaController(this);
		// Asks for a start one second in, since VideoView positions are in milliseconds.
		mVideoView.seekTo(1000);
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);
		mVideoView.requestFocus();
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				new AlertDialog.Builder(PlayerActivity.this).setTitle("Erreur").setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
				// Returning true marks the error as handled, so the completion listener is not
				// called for it and the activity closes only from the dialog button.
				return true;
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				System.out.println("---PATH=START");
				mVideoView.start();
				findViewById(R.id.loadingPlayer).setVisibility(View.GONE);
				// The completion listener is added only after preparation, so finishing is tied to
				// a video that actually started.
				mVideoView
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								finish();
							}
						});
			}
		});
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("url");
		setContentView(R.layout.video_player);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		playVideo();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on press and acted on at release in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

	@Override
	protected void onStop() {
		if (mVideoView != null) {
			try {
				// Any exception from stopping is ignored so that super.onStop still runs.
				mVideoView.stopPlayback();
			} catch (Exception e) {

			}
		}
		super.onStop();
	}

	protected void playVideo() {

		findViewById(R.id.loadingPlayer).setVisibility(View.VISIBLE);
		prepareVideo();
	}
}
