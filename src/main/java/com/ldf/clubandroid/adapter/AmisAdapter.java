/*
 * List adapter that shows each Ami as a row with its pseudo and a 48x48 dip image, using one of
 * two row layouts picked by the search flag. Rows are recycled through an AmiWrapper stored as a
 * view tag. setList swaps the backing list and refreshes the list view.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.AmiWrapper;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.List;

public class AmisAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<Ami> itemsAmis;
	/**
	 * Set only by the constructor, so every row this adapter inflates uses the same layout and a
	 * recycled row always carries the matching wrapper.
	 */
	private boolean recherche;
	private AmiWrapper wrapper = null;
	private Context mContext;

	public AmisAdapter(Context context, List<Ami> itemsAmis) {
		this(context, itemsAmis, false);
	}

	public AmisAdapter(Context context, List<Ami> itemsAmis, boolean recherche) {
		inflater = LayoutInflater.from(context);
		this.itemsAmis = itemsAmis;
		this.recherche = recherche;
		mContext = context;
	}

	@Override
	public int getCount() {
		return itemsAmis.size();
	}

	public Ami getItemAtPosition(int position) {
		return itemsAmis.get(position);
	}

	@Override
	public Ami getItem(int position) {
		return itemsAmis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (recherche){
				convertView = inflater.inflate(R.layout.item_ami_recherche, null);
			}
			else{
				convertView = inflater.inflate(R.layout.item_ami, null);
			}
			wrapper = new AmiWrapper(convertView);
			// Stored under KEYS_0 so the else branch can fetch the same wrapper when the list
			// hands this row back for reuse.
			convertView.setTag(R.id.KEYS_0, wrapper);
		}
		else{
			wrapper = (AmiWrapper) convertView.getTag(R.id.KEYS_0);
		}

		Ami ami = itemsAmis.get(position);
					
		// Reset on every bind, not only at creation, so a recycled row always gets the current
		// main-color selector.
		wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateListMainInverse(mContext));

		wrapper.getAmiText().setText(ami.getPseudo());
		wrapper.getAmiView().initializeView(Utils.getUrlResizeDip(ami.getUrlImage(), 48, 48, mContext));

		return convertView;
	}

	/**
	 * Keeps the given list itself rather than a copy; later changes to it appear after the next
	 * notify.
	 */
	public void setList(List<Ami> listAmis) {
		itemsAmis = listAmis;
		notifyDataSetChanged();
	}

}
