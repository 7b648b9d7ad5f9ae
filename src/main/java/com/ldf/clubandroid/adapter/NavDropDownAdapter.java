/*
 * Binds a list of strings to drop-down rows that are indented more deeply with each position, as a
 * stepped path. The first row has no indicator and every later row shows one.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.NavDropDownWrapper;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.List;

/**
 * Classe permettant d'afficher les éléments de la liste du menu
 * de la Spinner, dans sa version lors de son clic.
 *
 */
public class NavDropDownAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Holder of the row being bound, overwritten on each getView call.
	 */
	private NavDropDownWrapper wrapper = null;
	private List<String> itemsNav;
	
	public NavDropDownAdapter ( Context mContext, List<String> list ) {
		this.inflater = LayoutInflater.from( mContext );
		this.mContext = mContext;
		this.itemsNav = list;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView( int position, View view, ViewGroup parent ) {
		if ( null == view ) {
			view = inflater.inflate( R.layout.item_nav_dropdown, null );
			wrapper = new NavDropDownWrapper( view );
			view.setTag( R.id.KEYS_0, wrapper );
            // The pressed-state background is set only on inflation, so recycled rows keep it.
            wrapper.getBaseView().setBackgroundDrawable( ColorManager.getStateListMain( mContext ) );
		} else {
			wrapper = (NavDropDownWrapper) view.getTag( R.id.KEYS_0 );
		}
		
		wrapper.getDropDownText().setText( itemsNav.get( position ) );
		
		if (position==0)
			wrapper.getDropDownIndicator().setVisibility(View.GONE);
		else
			wrapper.getDropDownIndicator().setVisibility(View.VISIBLE);
		
		// Left padding grows by 10 dp per level: position 0 gets 10 dp and position 2 gets 30 dp,
		// converted to pixels.
		wrapper.getDropDownRootView().setPadding((position+1)*Utils.convertDpToPixel(10f, mContext), 0, 0, 0);
		
		return view;
	}

	@Override
	public int getCount() {
		return itemsNav.size();
	}

	@Override
	public String getItem( int position ) {
		return itemsNav.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}
}
