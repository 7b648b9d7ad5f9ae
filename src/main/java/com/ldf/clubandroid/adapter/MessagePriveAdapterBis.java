/*
 * Shows a thread of private messages as WebView rows, plus an optional footer row that offers to
 * load more pages. The constructor and setList append a null entry as the footer when currentPage
 * is below totalPage, then reverse the list so that the footer sits at position 0 above the
 * messages. Each message row loads its HTML into a WebView, and the page reports its rendered
 * height back through a JavaScript bridge. Those heights are cached per position in map and
 * applied as the layout height on later binds, and the map is rebuilt whenever positions or the
 * layout width may change.
 */
package com.ldf.clubandroid.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.view.ActivityCompte;
import com.ldf.clubandroid.view.GlobalClubDrawer;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.clubandroid.wrapper.MessageSujetWrapper;
import com.ldf.forummodule.dao.MessagePrive;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class MessagePriveAdapterBis extends BaseAdapter {

	private int totalPage, currentPage;
	private static final int TYPE_DATA = 0, TYPE_FOOTER = 1;
	private LayoutInflater inflater;
	private List<MessagePrive> itemsMessagePrive;
	private Activity mContext;
	/**
	 * Maps a position to its measured content height in dp; a missing key reads as 0, which the
	 * code treats as not yet measured.
	 */
	private SparseIntArray map;
	private Calendar calendar;
	private MessageSujetWrapper wrapper;
	private FooterWrapper wrapperPlus;
	/**
	 * Set by notifyProgress to switch the footer from the more label to the loading indicator; it
	 * is cleared only when a footer is added.
	 */
	private boolean isLoading;
	/**
	 * Attached to a row's WebView only once its height is known, so link taps in a displayed
	 * message go through getPushIntent.
	 */
	private WebViewClient webClient = new WebViewClient() {

		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link opens an app screen when getPushIntent maps it to an intent; a missing target
			// activity is only logged.
			Intent result = GlobalClubDrawer.getPushIntent(url,mContext);
			if (result != null) {
				try {
					mContext.startActivity(result);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
								
				return true;
			}
			// Returns true in both cases, so the WebView never navigates away from the message
			// itself.
			return true;

		}

	};

	private View.OnClickListener OnAvatarClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The avatar tag holds the row position as a string, set in getView, so the click
			// opens the account screen for that row's author.
			int position = Integer.parseInt((String) v.getTag(R.id.KEYS_2));
			mContext.startActivity(new Intent(mContext, ActivityCompte.class).putExtra("pseudo",
					itemsMessagePrive.get(position).getPseudo()));
		}
	};

	public MessagePriveAdapterBis(Activity context, Set<MessagePrive> sets, int totalPage) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		// Copied in the set's iteration order; the reverse below shows the messages in the
		// opposite order.
		this.itemsMessagePrive = new ArrayList<MessagePrive>(sets);
		this.map = new SparseIntArray();
		this.calendar = Calendar.getInstance();
		this.totalPage = totalPage;
		this.currentPage = 1;
		// ajoute du footer si il reste des pages à récuperer
		if (currentPage < totalPage) {
			this.isLoading = false;
			// The null entry stands for the footer: with three messages and two pages the list
			// becomes m1, m2, m3, null, and after reversing it is null, m3, m2, m1.
			itemsMessagePrive.add(null);
		}
		Collections.reverse(itemsMessagePrive);// inverse pour une question d'affichage
	}

	@Override
	public int getCount() {
		return this.itemsMessagePrive.size();
	}

	@Override
	public MessagePrive getItem(int position) {
		return itemsMessagePrive.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public MessagePrive getItemAtPosition(int position) {
		return itemsMessagePrive.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Null entries only ever stand for the footer, so getItem returns null at that position.
		if (itemsMessagePrive.get(position) == null)// identifie le footer pour
													// le chargement d'une
													// nouvelle page
			return TYPE_FOOTER;

		return TYPE_DATA;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		switch (type) {

		case TYPE_DATA:

			boolean recycled = false;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_message_prive, parent, false);
				convertView.setTag(R.id.KEYS_0, wrapper = new MessageSujetWrapper(convertView));
				// The position tag lets the JavaScript callback check that this WebView still
				// belongs to the row that measured it.
				wrapper.getMessageSujetText().setTag("" + position);
				wrapper.getMessageSujetText().getSettings().setJavaScriptEnabled(true);
				// Exposes the bridge under the name HTMLOUT, which the page's onload handler calls
				// with the row position and body height.
				wrapper.getMessageSujetText().addJavascriptInterface(new JavaScriptInterface(wrapper.getMessageSujetText()), "HTMLOUT");
				wrapper.getMessageSujetText().setVerticalScrollBarEnabled(false);
				wrapper.getMessageSujetText().setHorizontalScrollBarEnabled(false);
				wrapper.getMessageSujetText().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				wrapper.getMessageSujetText().getSettings().setUserAgentString("Netmums/1.0 (5) android android OS/4.4");

			} else {
				wrapper = (MessageSujetWrapper) convertView.getTag(R.id.KEYS_0);
				wrapper.getMessageSujetText().setTag("" + position);
				recycled = true;
			}// arret du webview afin de ne pas avoir le message d'un autre item
				// charger dans un autre
			wrapper.getMessageSujetText().setWebViewClient(null);
			wrapper.getMessageSujetText().stopLoading();
			wrapper.getMessageSujetText().clearView();
			wrapper.getMessageSujetText().invalidate();

			final MessagePrive itemCurrent = itemsMessagePrive.get(position);
			// The row position is written into the onload call so that a late height report can be
			// matched to its row.
			String content = "<!DOCTYPE HTML><html><head><style type=\"text/css\">"
					+ ".quote {width:90%;text-align:center;padding:3px;font-size:12px;background-color:#E9EAF0;border:1px solid #D5D4D5;color:#000;}"
					+ " body{word-break:break-word;color:#333333;font-size:13px;padding:0px;margin:0px} img {max-width:100%;height:auto;}"
					+ "</style></head><body onload=\"HTMLOUT.getContentHeight(" + position + ", document.body.clientHeight)\">"
					+ Utils.cleanPostHtml(itemCurrent.getMessageContent()) + "</body></html>";
			int height = map.get(position);

			// A cached height is applied at once with 20 dp of margin and the link client is
			// attached; for example, a stored 180 gives 200 dp, converted to pixels.
			if (height != 0) {
				// on récupere la hauteur du sujet pour mettre à jour la hauteur
				// du webview
				ViewGroup.LayoutParams params = wrapper.getMessageSujetText().getLayoutParams();
				params.height = Utils.convertDpToPixel(height + 20, mContext);
				wrapper.getMessageSujetText().setLayoutParams(params);
				wrapper.getMessageSujetText().setWebViewClient(webClient);
			} else if (recycled) {
				ViewGroup.LayoutParams params = wrapper.getMessageSujetText().getLayoutParams();
				params.height = Utils.convertDpToPixel(50, mContext);
				wrapper.getMessageSujetText().setLayoutParams(params);
			}
			wrapper.getMessageSujetText().getSettings().setDefaultTextEncodingName("utf-8");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// Base64 encoding lets loadData take the HTML without escaping its special
				// characters.
				String base64 = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
				wrapper.getMessageSujetText().loadData(base64, "text/html; charset=utf-8", "base64");
			} else {
				wrapper.getMessageSujetText().loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + content, "text/html; chartset=UTF-8",
						null);
			}

			wrapper.getMessageSujetAuteurText().setTextColor(ColorManager.getColorStateList());
			wrapper.getMessageSujetAuteurText().setText(itemCurrent.getAuthor());
			wrapper.getMessageSujetDateText().setText(itemCurrent.getDateString(mContext, calendar));
			wrapper.getMessageSujetView().setBackgroundColor(ColorManager.getColor(ColorManager.MAIN, mContext));

			wrapper.getMessageSujetView().initializeView(Utils.getUrlResizeDip(itemCurrent.getAuthorIMG(), 48, 48, mContext));
			wrapper.getMessageSujetView().setTag(R.id.KEYS_2, "" + position);
			wrapper.getMessageSujetView().setOnClickListener(OnAvatarClick);

			// Odd and even positions get alternating backgrounds on both the row and the WebView;
			// when the footer sits at 0, the first message is at an odd position.
			if (position % 2 == 1) {
				wrapper.getSelView().setBackgroundColor(mContext.getResources().getColor(R.color.forum_background_2));
				wrapper.getMessageSujetText().setBackgroundColor(mContext.getResources().getColor(R.color.forum_background_2));
			} else {
				wrapper.getSelView().setBackgroundColor(mContext.getResources().getColor(R.color.forum_background));
				wrapper.getMessageSujetText().setBackgroundColor(mContext.getResources().getColor(R.color.forum_background));
			}// rajout du coloriage alternatif des items

			break;

		case TYPE_FOOTER:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_plus_com, null);
				wrapperPlus = new FooterWrapper(convertView, mContext);
				wrapperPlus.getPlusView().setText(R.string.more);
				convertView.setTag(R.id.KEYS_1, wrapperPlus);
			} else {
				wrapperPlus = (FooterWrapper) convertView.getTag(R.id.KEYS_1);
			}

			if (isLoading) {
				wrapperPlus.getPlusView().setVisibility(View.GONE);
				wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
			} else {
				wrapperPlus.getPlusView().setVisibility(View.VISIBLE);
				wrapperPlus.getLoadingView().setVisibility(View.GONE);
			}

			break;
		}

		return convertView;
	}

	/**
	 * classe permettant de prendre en compte la hauteur du webview
	 */

	private class JavaScriptInterface {

		private View view;

		public JavaScriptInterface(View view) {
			this.view = view;
		}

		@JavascriptInterface
		public void getContentHeight(final String pos, String height) {

			// Ignores reports that carry no height or that come from a WebView now tagged with
			// another position, which happens after recycling.
			if (height == null || !view.getTag().toString().equals(pos)) {
				return;
			}
			final int contentHeight = Integer.parseInt(height);
			final int rowPosition = Integer.parseInt(pos);
			if (contentHeight != 0) {
				if (mContext != null) {
					// Bridge methods are called off the UI thread, so the map update and the
					// resize are posted to it.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// the map is read and written on the UI thread only
							if (map.get(rowPosition) != 0) {
								return;
							}
							// Only the first report for a position is kept; a new map from setList
							// or notifyOrientationChanged allows the row to be measured again.
							map.put(rowPosition, contentHeight);
							// Resizes only if the WebView still shows this position, since its tag
							// may have changed while the task was queued.
							if (view != null && view.getTag().toString().equals(pos)) {

								((WebView) view).setWebViewClient(webClient);
								ViewGroup.LayoutParams params = view.getLayoutParams();

								params.height = Utils.convertDpToPixel(contentHeight + 20, mContext);
								view.setLayoutParams(params);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Drops the cached heights because a new width rewraps the HTML, and refreshes the calendar
	 * used for date labels before redrawing.
	 */
	public void notifyOrientationChanged() {
		map = new SparseIntArray();
		calendar = Calendar.getInstance();
		notifyDataSetChanged();
	}

	/**
	 * Switches the footer to its loading view and redraws; the flag stays set until setList adds a
	 * footer again.
	 */
	public void notifyProgress() {
		isLoading = true;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list with the sorted set, re-adds the footer only if currentPage is still
	 * below totalPage, and reverses as the constructor does; cached heights are cleared because
	 * each position may now hold a different message.
	 */
	public void setList(SortedSet<MessagePrive> sets, int currentPage) {
		itemsMessagePrive = new ArrayList<MessagePrive>();
		for (MessagePrive reponse : sets) {
			itemsMessagePrive.add(reponse);
		}

		this.currentPage = currentPage;
		if (currentPage < totalPage) {
			itemsMessagePrive.add(null);
			this.isLoading = false;
		}
		Collections.reverse(itemsMessagePrive);
		this.calendar = Calendar.getInstance();
		this.map = new SparseIntArray();
		notifyDataSetChanged();
	}
}
