/*
 * Backs a ListView of sub-categories taken from a set, which is copied into a list so they can be
 * read by position. getView reuses rows through a SousCategorieWrapper stored in the view's tag.
 * Each row gets a pressed-state background in the item's color. A titled item shows its title and
 * an uppercase initial badge. An empty item shows the "all topics" string and an index view in
 * place of the badge.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.SousCategorieWrapper;
import com.ldf.forummodule.dao.SousCategorie;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class SousCategorieAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SousCategorie> itemsSousCategorie;
    /**
     * Holds the wrapper of the row most recently bound; getView reassigns it before each use.
     */
    private SousCategorieWrapper wrapper = null;

    public SousCategorieAdapter(Context context, Set<SousCategorie> items) {
        inflater = LayoutInflater.from(context);
        itemsSousCategorie = new ArrayList<SousCategorie>(items);
    }

    public int getCount() {
        return itemsSousCategorie.size();
    }

    public SousCategorie getItemAtPosition(int position) {
        return itemsSousCategorie.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// New rows create their wrapper once and store it under KEYS_0; recycled rows read it back
    	// instead of calling findViewById again.
    	if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sous_categorie, null);
			convertView.setTag(R.id.KEYS_0, wrapper = new SousCategorieWrapper(convertView));
		} else
			wrapper = (SousCategorieWrapper) convertView.getTag(R.id.KEYS_0);


        SousCategorie item = itemsSousCategorie.get(position);

        // Built for each bind because the pressed color comes from the item, and a recycled row
        // may now show a different-colored sub-category.
        StateListDrawable selectedState = new StateListDrawable();
        selectedState.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(item.getColor()));
        selectedState.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));

        wrapper.getSelView().setBackgroundDrawable(selectedState);

        int color = item.getColor();


		// The two branches set opposite visibilities on the badge and the index view, so a
		// recycled row never keeps the other mode's state.
		if (!item.isSousCateEmpty()) {
			wrapper.getSousCategorieText().setText(item.getTitre());
			wrapper.getSousCategorieLogoText().setVisibility(View.VISIBLE);
			wrapper.getIndexView().setVisibility(View.GONE);

			// Guards against an empty title; e.g. "forum" gives the badge "F".
			if (item.getTitre().length() > 0)
				wrapper.getSousCategorieLogoText().setText(("" + item.getTitre().charAt(0)).toUpperCase());

			wrapper.getSousCategorieView().setBackgroundColor(color);

		} else {
			wrapper.getSousCategorieText().setText(R.string.categoryAllTopic);
			wrapper.getSousCategorieView().setBackgroundColor(color);
			wrapper.getSousCategorieLogoText().setVisibility(View.GONE);
			wrapper.getIndexView().setVisibility(View.VISIBLE);
		}

        return convertView;
    }

	/**
	 * Copies the set in its sorted iteration order, so positions follow the set's ordering.
	 */
	public void setList(SortedSet<SousCategorie> categorie) {
		itemsSousCategorie = new ArrayList<SousCategorie>(categorie);
	}

	@Override
	public SousCategorie getItem(int position) {
		return itemsSousCategorie.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the ID, since the list carries no other stable key.
		return position;
	}
}
