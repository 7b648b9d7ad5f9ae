/*
 * Shows a forum thread's messages as list rows, and each row renders the message's HTML body in a
 * WebView. The page's body onload calls a JavaScript bridge to report its rendered height. The
 * adapter caches that height per position in map and sizes the WebView to it on later binds. The
 * link-handling client is only installed once a row's height is known. Every inflated WebView is
 * kept in itemViews so clean() can stop and destroy them. setList and notifyOrientationChanged
 * empty the height cache and renew the calendar before redrawing, so every page measures itself
 * again.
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
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.actionpopup.QuickAction;
import com.ldf.clubandroid.view.ActivityCompte;
import com.ldf.clubandroid.view.GlobalClubDrawer;
import com.ldf.clubandroid.wrapper.MessageSujetWrapper;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class MessageSujetAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mContext;
	/**
	 * Positions in this list index both the rows and the height cache.
	 */
	private List<MessageSujet> itemsMessageSujet;
	/**
	 * Holds every WebView inflated by getView, each added once on first inflation, so clean() can
	 * release them.
	 */
	private List<View> itemViews;
	private QuickAction quickAction;
	/**
	 * Holder of the row currently being bound; each getView call overwrites this shared field.
	 */
	private MessageSujetWrapper wrapper;
	
	/**
	 * Passed to getDateString for each message; renewed whenever the list or orientation changes.
	 */
	private Calendar calendar;
	
	/**
	 * Position to reported content height, treated as dp. SparseIntArray.get returns 0 for a
	 * missing key, so 0 means the height is not known yet.
	 */
	private SparseIntArray map;

	public MessageSujetAdapter ( Activity context, Set<MessageSujet> setMessageSujet, QuickAction quickAction ) {
		inflater = LayoutInflater.from( context );
		this.mContext = context;
		// Copies the set in its iteration order so messages can be read by position.
		this.itemsMessageSujet = new ArrayList<MessageSujet>( setMessageSujet );
		
		this.map = new SparseIntArray();
		this.itemViews = new ArrayList<View>();
		this.quickAction = quickAction;
		
		calendar = Calendar.getInstance();
	}
	
	
	/**
	 * Stops and destroys each tracked WebView that still has a parent, after emptying that parent;
	 * views already detached are left untouched.
	 */
	public void clean() {
		if (itemViews != null) {
			for (int i = 0; i < itemViews.size(); i++) {
				if (itemViews.get(i) != null) {
					ViewParent p = itemViews.get( i ).getParent();
					 
					if( p != null && p instanceof ViewGroup) {
						((WebView)itemViews.get(i)).stopLoading();
						((ViewGroup)p).removeAllViewsInLayout();
						((WebView)itemViews.get(i)).removeAllViewsInLayout();
						((WebView)itemViews.get(i)).destroy();
					}
				}
			}
		}
	}

	@Override
	public int getCount () {
		return itemsMessageSujet.size();
	}
	
	@Override
	public MessageSujet getItem ( int position ) {
		return itemsMessageSujet.get( position );
	}
	
	public MessageSujet getItemAtPosition ( int position ) {
		return itemsMessageSujet.get( position );
	}
	
	@Override
	public long getItemId ( int position ) {
		return position;
	}
	
	/**
	 * Inflates a row only when none is recycled, then resets its WebView, loads the message HTML
	 * and binds author, date, avatar, background and options. The WebView's tag carries the bound
	 * position as a string so late height reports from an earlier page can be recognised and
	 * dropped.
	 */
	@Override
	public View getView( final int position, View convertView, final ViewGroup parent ) {
		boolean recycled = false;
		if ( null == convertView ) {
			convertView = inflater.inflate( R.layout.item_message_sujet, parent, false );
            wrapper = new MessageSujetWrapper( convertView );
			convertView.setTag( R.id.KEYS_0, wrapper );
			// This string is what JavaScriptInterface compares against the position the page
			// passes back.
			wrapper.getMessageSujetText().setTag("" + position);
			
			wrapper.getMessageSujetText().getSettings().setJavaScriptEnabled(true);
			// The bridge is named HTMLOUT, which is the object the page's body onload calls; each
			// bridge is bound to its own WebView so it can resize it.
			wrapper.getMessageSujetText().addJavascriptInterface( new JavaScriptInterface(wrapper.getMessageSujetText()), "HTMLOUT"); // define Javascript component, set its name
			
			wrapper.getMessageSujetText().setVerticalScrollBarEnabled( false );
			wrapper.getMessageSujetText().setHorizontalScrollBarEnabled( false );
			wrapper.getMessageSujetText().getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
            wrapper.getMessageSujetText().getSettings().setUserAgentString( "Netmums/1.0 (5) android android OS/4.4" );
			
			itemViews.add(wrapper.getMessageSujetText());
		} else {
			recycled = true;
			
			wrapper = (MessageSujetWrapper) convertView.getTag( R.id.KEYS_0 );
			// Retagging a recycled view makes height reports from the page it showed before no
			// longer match.
			wrapper.getMessageSujetText().setTag("" + position);
		}
		
		// Removes the link client and stops the old page before new content loads; the client is
		// only put back once the height is known.
		wrapper.getMessageSujetText().setWebViewClient(null);
		wrapper.getMessageSujetText().stopLoading();
		wrapper.getMessageSujetText().removeAllViewsInLayout();
		wrapper.getMessageSujetText().clearView();
		wrapper.getMessageSujetText().invalidate(); 
		
		final MessageSujet m = itemsMessageSujet.get( position );
        
        // The position is written into the onload handler, so row 3 reports through
        // HTMLOUT.getContentHeight(3, document.body.clientHeight).
        String content = "<!DOCTYPE HTML><html><head>" + 
        				"<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />" +
        				"<style type=\"text/css\">" +
        				".quote {width:90%;text-align:center;padding:3px;font-size:12px;background-color:#E9EAF0;border:1px solid #D5D4D5;color:#000;} " +
        				"body{word-break:break-word;color:#333333;font-size:13px;padding:0px;margin:0px} " +
        				"img {max-width:100%;height:auto;}</style></head>" + 
                        "<body onload=\"HTMLOUT.getContentHeight(" + position + ", document.body.clientHeight)\">" + 
        		Utils.cleanPostHtml(m.getContent()) + "</body></html>";
        
        // height reported by the page's JavaScript once loaded, 0 if not known yet
        int height = map.get(position);
		
        // With a cached height the view gets a fixed height of height + 30 dp; a reported 120
        // gives 150 dp, converted to pixels.
        if (height != 0) {
            ViewGroup.LayoutParams lparams = wrapper.getMessageSujetText().getLayoutParams();
            lparams.height = Utils.convertDpToPixel(height+30, mContext);
            wrapper.getMessageSujetText().setLayoutParams(lparams);

            wrapper.getMessageSujetText().setWebViewClient(webClient);
        } else {
        	// A recycled row with no cached height is shrunk to 50 dp so it does not keep the
        	// previous message's height; a freshly inflated row keeps its layout height.
        	if (recycled) {
	        	ViewGroup.LayoutParams lparams = wrapper.getMessageSujetText().getLayoutParams();
	            lparams.height = Utils.convertDpToPixel(50f, mContext);
	            wrapper.getMessageSujetText().setLayoutParams(lparams);
        	}
        }
        
		wrapper.getMessageSujetText().getSettings().setDefaultTextEncodingName("utf-8");
		
		// Base64 with an explicit utf-8 charset keeps non-ASCII text intact through loadData;
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			 String base64EncodedHTML = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
			 wrapper.getMessageSujetText().loadData(base64EncodedHTML, "text/html; charset=utf-8", "base64");
		} else {
	        String encoding = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	        wrapper.getMessageSujetText().loadData(encoding + content, "text/html; chartset=UTF-8", null);
		}

		wrapper.getMessageSujetAuteurText().setTextColor(ColorManager.getColorStateList());
		wrapper.getMessageSujetAuteurText().setText( m.getAuteur() );
		wrapper.getMessageSujetDateText().setText( m.getDateString(mContext, calendar) );
		
		wrapper.getMessageSujetView().setBackgroundColor( m.getColor() );
		wrapper.getMessageSujetView().initializeView( Utils.getUrlResizeDip( m.getAuteurImg(), 48, 48, mContext ) );
		// The position string stored here is what OnAvatarClick parses to find the message.
		wrapper.getMessageSujetView().setTag(R.id.KEYS_1, "" + position);
		wrapper.getMessageSujetView().setOnClickListener( OnAvatarClick );

        // Odd rows use the second background colour on both the row and the WebView, because the
        // WebView paints its own background.
        if( position % 2 == 1 ) {
        	wrapper.getSelView().setBackgroundColor( mContext.getResources().getColor( R.color.forum_background_2 ) );
        	wrapper.getMessageSujetText().setBackgroundColor( mContext.getResources().getColor( R.color.forum_background_2 ) );
        } else {
        	wrapper.getSelView().setBackgroundColor( mContext.getResources().getColor( R.color.forum_background ) );
        	wrapper.getMessageSujetText().setBackgroundColor( mContext.getResources().getColor( R.color.forum_background ) );
        }
		
		// The options button appears only for a connected user; the message is stored on its tag,
		// and a click shows the quick action anchored to the button.
		if( ConnexionManager.isConnected() ) {
			wrapper.getMessageSujetOptions().setVisibility( View.VISIBLE );
			wrapper.getMessageSujetOptions().setTag( R.id.KEYS_2, m );
			wrapper.getMessageSujetOptions().setOnClickListener( new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick( final View v ) {
					quickAction.show( v );
				}
			} );
		}
		else {
			wrapper.getMessageSujetOptions().setVisibility( View.GONE );
		}
		
		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
    }
	
	/**
	 * A new width changes every page's rendered height, so the cache is emptied and each row
	 * measures itself again on its next load.
	 */
	public void notifyOrientationChanged() {
		map = new SparseIntArray();
		
		calendar = Calendar.getInstance();
		
		notifyDataSetChanged();
	}
	
	/**
	 * Returns true for every URL, so the WebView itself never navigates. Links are turned into an
	 * intent by getPushIntent; a null intent does nothing, and a missing activity is only logged.
	 */
	private WebViewClient webClient = new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        Intent intent = GlobalClubDrawer.getPushIntent(url, mContext);
			if (intent != null) {
				try {
					mContext.startActivity( intent );
				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
	        return true;
	    }
	};
	
	private class JavaScriptInterface {
		private View view;
		
		public JavaScriptInterface (View view) {
			this.view = view;
		}
	    
	    @JavascriptInterface
	    public void getContentHeight( String viewTag, String value ) {
	    	if (value != null) {
		    	if (view.getTag().toString().equals(viewTag)) {
			    	final int height = Integer.parseInt(value);
			    	final int viewKey = Integer.parseInt(viewTag);
			    	
			    	if (height != 0) {
	
			            if (view != null && view.getTag().toString().equals(viewTag)) {
				    		if (webClient != null) {
					        	view.post(new Runnable() {
					                @Override
					                public void run() {
					                	// the map is read and written on the UI thread only
					                	if (map.get(viewKey) != 0) {
					                		// The first height reported for a position wins; later
					                		// reports are ignored until the map is reset.
					                		return;
					                	}
					                	map.put(viewKey, height);
					                	((WebView)view).setWebViewClient(webClient);
				
							            // Uses the same 30 dp margin as getView so the first
							            // resize and later binds agree.
							            ViewGroup.LayoutParams lparams = view.getLayoutParams();
							            lparams.height = Utils.convertDpToPixel(height+30, mContext);
							            view.setLayoutParams(lparams);
					                }
					            });
				    		}
			            }
			    	}
		    	}
	    	}
	    }
	}
	
	/**
	 * Reads the row position from the avatar's KEYS_1 tag and opens ActivityCompte with the
	 * author's pseudo; nothing opens when the pseudo is null.
	 */
	private View.OnClickListener OnAvatarClick = new View.OnClickListener() {
	    @Override
	    public void onClick(final View p_v) {
	    	int rowSelected = Integer.parseInt((String) p_v.getTag(R.id.KEYS_1));

                if (itemsMessageSujet.get(rowSelected).getAuteurPseudo() != null) {
                    mContext.startActivity(new Intent(mContext, ActivityCompte.class).putExtra("pseudo", itemsMessageSujet.get(rowSelected).getAuteurPseudo()));
                }
	    }
	};

	/**
	 * Replaces the messages in the sorted set's order and resets the height cache and calendar,
	 * since cached heights belong to the old positions.
	 */
	public void setList(SortedSet<MessageSujet> set) {
		itemsMessageSujet = new ArrayList<MessageSujet>(set);
		map = new SparseIntArray();
		calendar = Calendar.getInstance();
		
		notifyDataSetChanged();
	}
}
