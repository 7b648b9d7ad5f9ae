/*
 * Finds and caches the horizontal list, title and rienView text views inside one base view, each
 * looked up once by id.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.HorizontalListView;
import com.netmums.chat.R;

public class ListAlbumWrapper {

    private View baseView = null;

	private HorizontalListView listview = null;
	private TextView titleView = null;
	private TextView nothingTextView = null;
	
	public ListAlbumWrapper(View base) {
		this.baseView = base;
	}

	public HorizontalListView getListView() {
		if (listview == null) {
			// The cast throws ClassCastException if listViewAlbum is declared as another widget
			// type, and the field then stays null.
			listview = (HorizontalListView) baseView.findViewById(R.id.listViewAlbum);
		}
		return listview;
	}
	
    public TextView getNadaView() {
        if (nothingTextView == null) {
            nothingTextView = (TextView) baseView.findViewById(R.id.rienView);
        }
        return nothingTextView;
	}   

    public TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) baseView.findViewById(R.id.titleViewAlbum);
        }
        return titleView;
	}
	
}
