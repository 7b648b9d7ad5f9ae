/*
 * Shows an avatar image from a URL. URLs without ".gif" go to Glide with full disk caching; GIF
 * URLs are fetched on a background thread, decoded into a Movie, and drawn frame by frame in
 * onDraw. The url field is the view's current target, and every posted result is checked against
 * it so a late response for an older url is dropped. initializeView returns true when the image
 * went to Glide and false when the GIF path runs asynchronously.
 */
package com.ldf.clubandroid.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AvatarView extends AppCompatImageView {
	private Movie mMovie;
	private long movieStart;
	private String url;
	private boolean isReady;
	private Handler handler = new Handler();
	private boolean isGif;

	public AvatarView(Context context) {
		super(context);
		init();
	}

	public AvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Movie frames are drawn onto the view's canvas, and hardware-accelerated canvases do not
	 * render Movie, so the layer is forced to software on API 11 and later.
	 */
	private void init() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	private void loadImage(String url) {
		Glide.with(getContext()).load(url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(this);
	}

	public boolean initializeView(String pathUrlimage) {
		url = pathUrlimage;
		isReady = false;
		setImageDrawable(null);
		mMovie = null;
		isReady = false;
		// The test is a substring match on the lower-cased URL, e.g. "a/b.GIF?s=1" counts as a
		// GIF.
		isGif = url.toLowerCase().contains(".gif");
		if (!isGif) {
			loadImage(url);
			return true;
		} else {
			// The result is applied on the UI thread, and only while this url is still the view's.
			final String gifUrl = url;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL myFileUrl = new URL(gifUrl);
						URLConnection urlc = myFileUrl.openConnection();
						String contentType = urlc.getContentType();
						// With no content type, or image/jpeg, the GIF path is abandoned and the
						// image is loaded through Glide on the UI thread.
						if (contentType == null || contentType.equals("image/jpeg")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (gifUrl.equals(url)) {
										isGif = false;
										loadImage(url);
									}
								}
							});
							return;
						}
						InputStream is = urlc.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is);
						// The mark lets Movie.decodeStream rewind the buffered stream, with the
						// reported content length as the limit.
						bis.mark(urlc.getContentLength());
						final Movie movie = Movie.decodeStream(bis);
						bis.close();
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (gifUrl.equals(url)) {
									mMovie = movie;
									isReady = true;
								}
								invalidate();
							}
						});
					} catch (MalformedURLException e) {
						// On any failure no image is set and isReady stays false, so onDraw draws
						// nothing extra.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isReady && isGif) {
			canvas.drawColor(Color.WHITE);
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) { // first time
				movieStart = (int) now;
			}
			// This check comes after movieStart is recorded, so the first drawn frame is timed
			// from the first draw call.
			if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
				return;
			}
			int w = mMovie.width();
			int h = mMovie.height();
			int dur = mMovie.duration();
			if (dur != 0) {
				// The frame time is the elapsed time modulo the duration, e.g. a 1000 ms GIF at
				// 2500 ms elapsed shows the frame at 500 ms.
				mMovie.setTime((int) ((now - movieStart) % dur));
			} else {
				mMovie.setTime(0);
			}
			// Fits the whole movie inside the view while keeping its aspect ratio, e.g. a 200x100
			// view with a 100x100 movie gives min(2, 1) = 1; the scale is centred on the view.
			float ratio = Math.min((getWidth() / (1.0f * w)), (getHeight() / (1.0f * h)));
			canvas.scale(ratio, ratio, getWidth() / 2, getHeight() / 2);
			mMovie.draw(canvas, (getWidth() - w) / 2, (getHeight() - h) / 2);
			if (dur != 0) {
				// Animated GIFs redraw every 150 ms; a GIF with zero duration shows frame 0 once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() { // Update the view (because only activated if gif)
						invalidate();
					}
				}, 150);
			}
		}
	}
}
