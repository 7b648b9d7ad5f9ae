/*
 * Adapter for a category list that, while a user is connected, puts a blank Categorie in front as
 * a flags row. A Categorie with a null id is drawn as that flags row. Its label reads "all flags",
 * or names the category string given at construction, and it takes the color of the first real
 * category. Every other entry shows its title, its color and its first letter. Both types share
 * one layout and wrapper and differ only in the values set on them.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.CategorieWrapper;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.manager.ConnexionManager;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class CategorieAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<Categorie> itemsCategorie;
	private CategorieWrapper wrapper = null;
	
	private String mCategory;

	private static final int TYPE_DRAPEAUX = 0;
	private static final int TYPE_DATA = 1;
	private Context mContext;

	public CategorieAdapter(Context context, Set<Categorie> c, String category) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		// Copies the set in its iteration order, which for a SortedSet is its sorted order.
		itemsCategorie = new ArrayList<Categorie>(c);
		// Only added while connected; when offline, position 0 is a real category.
		if (ConnexionManager.isConnected())
			itemsCategorie.add(0, new Categorie());
		
		mCategory = category;
	}

	@Override
	public int getCount() {
		return itemsCategorie.size();
	}

	public Categorie getItemAtPosition(int position) {
		return itemsCategorie.get(position);
	}

	@Override
	public Categorie getItem(int position) {
		return itemsCategorie.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A null id marks the blank flags entry; any loaded category with a null id would be drawn
		// the same way.
		if (getItem(position).getId() == null)
			return TYPE_DRAPEAUX;

		return TYPE_DATA;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_categorie, null);
			wrapper = new CategorieWrapper(convertView);

			convertView.setTag(R.id.KEYS_0, wrapper);
		}
		else{
			wrapper = (CategorieWrapper) convertView.getTag(R.id.KEYS_0);
		}

		Categorie cat = itemsCategorie.get(position);

		int type = getItemViewType(position);

		StateListDrawable background;
		
		switch (type) {

		case TYPE_DRAPEAUX:

			background = new StateListDrawable();

			int backColor = Color.BLACK;

			// Takes the color of the entry right after the flags row, the first real category;
			// with no categories the color stays black.
			if (itemsCategorie.size() > 1)
				backColor = itemsCategorie.get(1).getColor();

			// The pressed state is added first because StateListDrawable uses the first matching
			// state, and the empty state set matches anything.
			background.addState(new int[]{android.R.attr.state_pressed}, 
					new ColorDrawable(backColor));
			background.addState(new int[]{}, 
					new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));

			wrapper.getSelView().setBackgroundDrawable(background);

			// Example: with category "X" the text is the categorySpecificFlag format filled with
			// "X"; a null or empty category gives the categoryAllFlags string.
			wrapper.getCategorieText().setText(TextUtils.isEmpty(mCategory) ? mContext.getString(R.string.categoryAllFlags) : String.format(mContext.getString(R.string.categorySpecificFlag), mCategory));
			wrapper.getCategorieView().setBackgroundColor(backColor);

			wrapper.getCategorieLogoText().setText("");

			// The image is shown only for the flags row; data rows hide it below, and both cases
			// are set because views are recycled.
			wrapper.getCategorieImageView().setVisibility(View.VISIBLE);
			break;

		case TYPE_DATA:
			background = new StateListDrawable();

			background.addState(new int[]{android.R.attr.state_pressed}, 
					new ColorDrawable(cat.getColor()));
			background.addState(new int[]{}, 
					new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));

			wrapper.getSelView().setBackgroundDrawable(background);

			wrapper.getCategorieText().setText(cat.getTitre());
			wrapper.getCategorieView().setBackgroundColor(cat.getColor());

			// First character of the title, upper-cased, as the logo letter.
			wrapper.getCategorieLogoText().setText(("" + cat.getTitre().charAt(0)).toUpperCase());

			wrapper.getCategorieImageView().setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	/**
	 * Rebuilds the list the same way as the constructor and checks the connection again; it does
	 * not call notifyDataSetChanged, so the caller has to.
	 */
	public void setList(SortedSet<Categorie> c) {
		itemsCategorie = new ArrayList<Categorie>(c);
		if (ConnexionManager.isConnected())
			itemsCategorie.add(0, new Categorie());
	}

}
