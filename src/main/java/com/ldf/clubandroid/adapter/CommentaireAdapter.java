/*
 * Adapter for an article page built from one mixed list. Strings are the article HTML, a "Bouton"
 * marker or a "Footer" marker, and Comment objects are comment rows. getItemViewType maps each
 * entry to one of five row types, and getView binds the matching layout with its own wrapper tag
 * key. When fewer comments than the total are held, a "Footer" marker is appended to the given
 * list. notifyProgress then switches that footer to its loading view until setList brings the next
 * page. With loadingGlobal set, every row after the first becomes a progress row.
 */
package com.ldf.clubandroid.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.view.GlobalClubDrawer;
import com.ldf.clubandroid.wrapper.ArticleWrapper;
import com.ldf.clubandroid.wrapper.BoutonWrapper;
import com.ldf.clubandroid.wrapper.ComWrapper;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.forummodule.dao.Comment;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.Calendar;
import java.util.List;

public class CommentaireAdapter extends BaseAdapter{

	/**
	 * Row type ids matching getViewTypeCount; each stored type uses its own tag key so a recycled
	 * view yields the right wrapper.
	 */
	private final int TYPE_ARTICLE = 0;
	private final int TYPE_BOUTON = 1;
	private final int TYPE_COM = 2;
	private final int TYPE_FOOTER = 3;
	private final int TYPE_LOADING = 4;

	private LayoutInflater inflater;
	private List<Object> items;
	private ArticleWrapper wrapperArticle = null;
	private BoutonWrapper wrapperBouton = null;
	private FooterWrapper wrapperPlus = null;
	private ComWrapper wrapperCom = null;

	private int totalCount;

	private Activity mContext;

	private boolean isLoading, loadingGlobal;

	/**
	 * Passed to every comment's date formatting, so one load formats all dates against the same
	 * moment.
	 */
	private Calendar cal;

	public CommentaireAdapter(Activity context, List<Object> items, int totalComment) {
		this(context, items, totalComment, false);
	}

	public CommentaireAdapter(Activity context, List<Object> items, int totalComment, boolean loadingGlobal) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.totalCount = totalComment;

		// The marker string "Footer" is added to the caller's own list whenever fewer comments are
		// loaded than totalComment.
		if (getComCount() < totalCount){
			isLoading = false;
			this.items.add("Footer");
		}

		this.loadingGlobal = loadingGlobal;

		cal = Calendar.getInstance();
	}
	
	/**
	 * Counts only Comment entries, so the article and the markers never count. Example: [html,
	 * "Bouton", c1, c2] gives 2; with a total of 5 a footer is added.
	 */
	public int getComCount(){
		int count = 0;
		
		for (int i = 0; i < items.size(); i++){
			if (items.get(i) instanceof Comment)
				count ++;
		}
		
		return count;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	public Object getItemAtPosition(int position){
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {

		// Checked before the entry's class, so footers and comments above position 0 also show as
		// progress rows.
		if (loadingGlobal && position > 0)
			return TYPE_LOADING;
		else if (items.get(position) instanceof String){

			if (((String)items.get(position)).equals("Bouton")){
				return TYPE_BOUTON;
			}

			else if (((String)items.get(position)).equals("Footer")){
				return TYPE_FOOTER;
			}

			else{
				// Any other string is taken as the article's HTML body.
				return TYPE_ARTICLE;
			}
		}
		else if (items.get(position) instanceof Comment){
			return TYPE_COM;
		}
		else{
			// Entries that are neither strings nor comments are drawn as the button row.
			return TYPE_BOUTON;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		switch (type){

		case TYPE_ARTICLE:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_article, null);

				wrapperArticle = new ArticleWrapper(convertView);

				convertView.setTag(R.id.KEYS_0, wrapperArticle);
			}
			else{
				wrapperArticle = (ArticleWrapper) convertView.getTag(R.id.KEYS_0);
			}

			// The string is wrapped in a fixed style sheet and loaded with the asset folder as
			// base URL, so relative paths in the HTML resolve against the app's assets.
			wrapperArticle.getWebView().loadDataWithBaseURL("file:///android_asset/", "<html><style type=\"text/css\">.quote {width:90%;text-align:center;padding:3px;font-size:12px;background-color:#E9EAF0;border:1px solid #D5D4D5;color:#000;} body{word-break:break-word;color:#333333;font-size:15px;padding:5px;margin:0px} img {max-width:100%;height:auto;}</style> <body>" + items.get(position) + "</body></html>", "text/html", "utf-8", null);

			// Routes link clicks in the article through webClient below instead of letting the
			// WebView navigate.
			wrapperArticle.getWebView().setWebViewClient(webClient);

			break;

		case TYPE_BOUTON:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_bouton, null);

				wrapperBouton = new BoutonWrapper(convertView, mContext);

				convertView.setTag(R.id.KEYS_1, wrapperBouton);
			}
			else{
				wrapperBouton = (BoutonWrapper) convertView.getTag(R.id.KEYS_1);
			}

			// Example: a total of 1 fills the format with 1 and an empty suffix; a total of 3
			// fills it with 3 and "s".
			wrapperBouton.getNbComView().setText(String.format(mContext.getString(R.string.commentCount), totalCount, totalCount > 1 ? "s" : ""));

			break;

		case TYPE_FOOTER:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_plus_com, null);

				wrapperPlus = new FooterWrapper(convertView, mContext);

				convertView.setTag(R.id.KEYS_2, wrapperPlus);
			}
			else{
				wrapperPlus = (FooterWrapper) convertView.getTag(R.id.KEYS_2);
			}

			if (isLoading){
				wrapperPlus.getPlusView().setVisibility(View.GONE);
				wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
			}
			else{
				wrapperPlus.getPlusView().setVisibility(View.VISIBLE);
				wrapperPlus.getLoadingView().setVisibility(View.GONE);
			}

			break;

		case TYPE_COM:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_com, null);

				wrapperCom = new ComWrapper(convertView);

				convertView.setTag(R.id.KEYS_3, wrapperCom);
				// Set only at creation, since the color does not depend on the comment shown.
				wrapperCom.getUserView().setTextColor(ColorManager.getColor(ColorManager.MAIN, mContext));
			}
			else{
				wrapperCom = (ComWrapper) convertView.getTag(R.id.KEYS_3);
			}

			Comment c = (Comment) items.get(position);

			wrapperCom.getUserView().setText(c.getPseudo());
			wrapperCom.getDescriptionView().setText(c.getDescription());
			wrapperCom.getDateView().setText(c.getDateString(mContext, cal));
			wrapperCom.getAvatarView().initializeView(Utils.getUrlResizeDip(c.getAvatar(), 48, 48, mContext));
			
			break;

		case TYPE_LOADING:

			// Inflated anew on every call; this row type uses neither a recycled view nor a
			// wrapper.
			convertView = inflater.inflate(R.layout.loading_progress, null);

			break;

		}

		return convertView;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void notifyProgress(){
		isLoading = true;
		notifyDataSetChanged();
	}

	/**
	 * Same as the three-argument form with loadingGlobal off.
	 */
	public void setList(List<Object> listComm, int totalCount){
		setList(listComm, totalCount, false);
	}

	public void setList(List<Object> listComm, int totalCount, boolean loadingGlobal){
		// Keeps the given list, so the marker goes into the caller's list; when comments already
		// reach totalCount, no footer is added and isLoading keeps its value.
		items = listComm;
		this.loadingGlobal = loadingGlobal;

		this.totalCount = totalCount;

		if (getComCount() < totalCount){
			items.add("Footer");
			isLoading = false;
		}

		cal = Calendar.getInstance();

		notifyDataSetChanged();
	}

	/**
	 * Every link in the article goes through GlobalClubDrawer.getPushIntent; a non-null intent is
	 * started, and returning true keeps the WebView from loading the URL itself.
	 */
	private WebViewClient webClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = GlobalClubDrawer.getPushIntent(url, mContext);
			if (intent != null)
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// A missing handler is only logged, and the article stays as it is.
					e.printStackTrace();
				}
			
			return true; // consume
		}
	};
}
