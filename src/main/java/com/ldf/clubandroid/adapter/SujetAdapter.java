/*
 * Backs a ListView that mixes category header rows with topic rows. Items are held as Objects and
 * sorted into two view types with instanceof. The constructors take one accent color from the
 * first item's parent forum. That color fills the pressed states and the topic color strip, and it
 * is applied only when a topic row is first inflated. A shared click listener on the "last poster"
 * text reads the row's position from the view tag and opens the topic's messages at the last
 * message.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.view.ActivityMessagesSujet;
import com.ldf.clubandroid.wrapper.DrapeauCategorieWrapper;
import com.ldf.clubandroid.wrapper.SujetWrapper;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SujetAdapter extends BaseAdapter {

	/**
	 * These values must stay within 0 to getViewTypeCount() - 1, as ListView requires.
	 */
	private static final int TYPE_CATEGORIE = 0;
	private static final int TYPE_SUJET = 1;

	private LayoutInflater inflater;
	private List<Object> itemsObjects;
	private SujetWrapper wrapper = null;
	private DrapeauCategorieWrapper wrapperCategorie = null;
	private String sujetStyle;
	/**
	 * Accent color read from the first item; it stays 0 when the list is empty.
	 */
	private int color;

	private Context mContext;

	/**
	 * A Categorie first item gives its forum's color, and a Sujet first item gives the color
	 * through its sub-category, its category and then its forum.
	 */
	public SujetAdapter(Context context, List<? extends Object> listObject, String style) {

		inflater = LayoutInflater.from(context);
		itemsObjects = new ArrayList<Object>(listObject);
		sujetStyle = style;

		mContext = context;

		if (!itemsObjects.isEmpty())
			if (itemsObjects.get(0) instanceof Categorie) {
				color = ((Categorie) itemsObjects.get(0)).getParentForum().getColor();
			} else if (itemsObjects.get(0) instanceof Sujet) {
				color = ((Sujet) itemsObjects.get(0)).getParentSousCategorie().getParentCategorie().getParentForum().getColor();
			}

    }

	/**
	 * Same setup as the List constructor; the items take the set's iteration order.
	 */
	public SujetAdapter(Context context, Set<? extends Object> listObject, String style) {

		inflater = LayoutInflater.from(context);
		itemsObjects = new ArrayList<Object>(listObject);

		sujetStyle = style;

		mContext = context;

		if (!itemsObjects.isEmpty())
			if (itemsObjects.get(0) instanceof Categorie) {
				color = ((Categorie) itemsObjects.get(0)).getParentForum().getColor();
			} else if (itemsObjects.get(0) instanceof Sujet) {
				color = ((Sujet) itemsObjects.get(0)).getParentSousCategorie().getParentCategorie().getParentForum().getColor();
			}

        }

	public int getViewTypeCount() {
		return 2;
	}

	public int getCount() {
		return itemsObjects.size();
	}

	public Object getItem(int position) {
		return itemsObjects.get(position);
	}

	public Object getItemAtPosition(int position) {
		return itemsObjects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Any item that is not a Categorie is treated as a topic, and getView casts it to Sujet.
		return itemsObjects.get(position) instanceof Categorie ? TYPE_CATEGORIE : TYPE_SUJET;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		switch (type) {
		case TYPE_CATEGORIE:
			// ListView only passes in a convertView of the same view type, so the KEYS_1 tag here
			// always holds a DrapeauCategorieWrapper.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_drapeau_categorie, null);

				convertView.setTag(R.id.KEYS_1, wrapperCategorie = new DrapeauCategorieWrapper(convertView));
			} else
				wrapperCategorie = (DrapeauCategorieWrapper) convertView.getTag(R.id.KEYS_1);

			Categorie cat = (Categorie) itemsObjects.get(position);
			wrapperCategorie.getCategorieText().setText(cat.getTitre().toUpperCase());

			break;
		case TYPE_SUJET:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_sujet, null);
				convertView.setTag(R.id.KEYS_0, wrapper = new SujetWrapper(convertView));

				// Pressed states, the click listener and the color strip are set only when the
				// view is inflated, because they do not change between topics of one adapter.
				StateListDrawable selectedState = new StateListDrawable();
				selectedState.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color));
				selectedState.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));

				wrapper.getSelView().setBackgroundDrawable(selectedState);

				// A second StateListDrawable instance is built so that this view and the selection
				// view each keep their own pressed state.
				StateListDrawable selectedStateLast = new StateListDrawable();
				selectedStateLast.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color));
				selectedStateLast.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));

				wrapper.getSujetLastPosteurText().setBackgroundDrawable(selectedStateLast);
				wrapper.getSujetLastPosteurText().setOnClickListener(OnLastPosteurClick);

				wrapper.getSujetView().setBackgroundColor(color);
			} else
				wrapper = (SujetWrapper) convertView.getTag(R.id.KEYS_0);

			Sujet sujet = (Sujet) itemsObjects.get(position);

			wrapper.getPosterText().setText(sujet.getPosteur());
			wrapper.getSujetText().setText(sujet.getTitre());
			wrapper.getSujetNBMessageText().setText(String.valueOf(sujet.getNbMessages()));

			wrapper.getSujetLastPosteurText().setText(sujet.getLastPosteur());
			// Stores the position as a string so OnLastPosteurClick can find which topic this row
			// shows.
			wrapper.getSujetLastPosteurText().setTag("" + position);

            // Requests the poster's avatar resized to 48x48 dip for the current screen density.
            wrapper.getSujetView().initializeView(Utils.getUrlResizeDip(sujet.getPosteurIMG(), 48, 48, mContext));

			wrapper.getImportantView().setVisibility(sujet.isSticky() ? View.VISIBLE : View.GONE);
			wrapper.getClosedView().setVisibility(sujet.isClosed() ? View.VISIBLE : View.GONE);

			// INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
			// the icon shows.
			wrapper.getFavIcon().setVisibility(sujet.isFav() ? View.VISIBLE : View.INVISIBLE);
			wrapper.getParticipatedIcon().setVisibility(sujet.isParticipated() ? View.VISIBLE : View.INVISIBLE);

			wrapper.getParticipatedIcon().setColorFilter(ColorManager.getColor(ColorManager.MAIN,mContext), PorterDuff.Mode.SRC_ATOP);
			wrapper.getFavIcon().setColorFilter(ColorManager.getColor(ColorManager.MAIN,mContext), PorterDuff.Mode.SRC_ATOP);

			// Selected means fully read; enabled covers partly read or read, so a disabled icon
			// marks an unread topic.
			wrapper.getReadIcon().setSelected(sujet.isRead());
			wrapper.getReadIcon().setEnabled(sujet.isPartiallyRead() || sujet.isRead());


			// Unread topics get the main accent tint, and the filter is cleared once read; a
			// recycled row needs both branches.
			if (!sujet.isRead()) {
				wrapper.getReadIcon().setColorFilter(ColorManager.getColor(ColorManager.MAIN,mContext), PorterDuff.Mode.SRC_ATOP);
			} else {
				wrapper.getReadIcon().setColorFilter(null);
			}

			break;
		default:
			break;
		}
		return convertView;
	}

    /**
     * One listener instance serves every topic row and finds its topic through the view tag set in
     * getView.
     */
    private View.OnClickListener OnLastPosteurClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Parses the position string stored by getView; it indexes itemsObjects as it is at
            // click time.
            int pos = Integer.parseInt((String) v.getTag());

            if (itemsObjects.get(pos) instanceof Sujet)
                synchronized(itemsObjects.get(pos)) {
                    // Opens the topic's messages with the adapter's style, and "last" set to true
                    // asks for the last message.
                    mContext.startActivity(new Intent(mContext, ActivityMessagesSujet.class).putExtra("sujet", (Sujet) itemsObjects.get(pos)).putExtra("type", sujetStyle).putExtra("last", true));
                }
        }
    };

	/**
	 * Copies the new list and redraws; the accent color computed in the constructor is kept.
	 */
	public void setItemsObjects(List<? extends Object> list) {
		itemsObjects = new ArrayList<Object>(list);

		notifyDataSetChanged();
	}
}
