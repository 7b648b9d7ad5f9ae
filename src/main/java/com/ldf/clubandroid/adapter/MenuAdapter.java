/*
 * Binds a list of HideMenuItem entries to menu rows, each drawn either as a full-width image or as
 * an icon with a title. getView reuses the MenuWrapper stored on each recycled view and styles the
 * row from the connection state read through ConnexionManager and from the selected index.
 * setSelectedByTag and getItemMenu both match an item when the given tag contains its URL, so list
 * order decides which item wins when several match. The connected and disconnected text colours
 * are captured once from the first inflated row and reused for every later row.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.dao.HideMenuItem;
import com.ldf.clubandroid.manager.MenuManager;
import com.ldf.clubandroid.wrapper.MenuWrapper;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;
import com.netmums.chat.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<HideMenuItem> itemsMenu;
	/**
	 * Dimensions in the order left, right, top, bottom; getView passes them to setPadding as
	 * indices 0, 2, 1, 3 to match setPadding's left, top, right, bottom order.
	 */
	private float[] paddingMenuView;
	/**
	 * Taken lazily from the first inflated row's text colours; the disconnected list is the same
	 * list with alphaDisconnected applied.
	 */
	private ColorStateList colorConnected, colorDisconnected;
	private int colorNormal, colorSelected;
	/**
	 * Alpha out of 255, about 40 percent, applied to both the icon and the text of login-only
	 * items while logged out.
	 */
	private final int alphaDisconnected = 102;
	private DisplayMetrics metrics;
	/**
	 * Holder of the row last bound; it is reassigned on every getView call, so it only refers to
	 * the current row within that call.
	 */
	private MenuWrapper wrapper = null;
	/**
	 * selected starts at 0, so the first item is drawn selected until setSelectedByTag finds a
	 * match; width is the parent's width recorded when a row is inflated and stays 0 before that.
	 */
	private int selected = 0, width = 0;

	public MenuAdapter(Context context, List<HideMenuItem> itemsMenu) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.itemsMenu = itemsMenu;
		this.metrics = context.getResources().getDisplayMetrics();
		this.paddingMenuView = new float[] { context.getResources().getDimension(R.dimen.paddingLeftMenuView),
				context.getResources().getDimension(R.dimen.paddingRightMenuView),
				context.getResources().getDimension(R.dimen.paddingTopMenuView),
				context.getResources().getDimension(R.dimen.paddingBottomMenuView) };

		this.colorSelected = mContext.getResources().getColor(R.color.menu_background_selected);
		this.colorNormal = mContext.getResources().getColor(R.color.menu_background_unselected);

	}

	@Override
	public int getCount() {
		return itemsMenu.size();
	}

	@Override
	public String getItem(int position) {
		return itemsMenu.get(position).getTitre();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public HideMenuItem getItemAtPosition(int position) {
		return itemsMenu.get(position);
	}

	/**
	 * retourne le premier item dont l'url est contenue dans tag
	 * 
	 * @param tag
	 * @return l'item trouvé, ou null
	 */
	public HideMenuItem getItemMenu(String tag) {
		// Returns the first match in list order; tag must not be null or contains throws.
		for (HideMenuItem item : itemsMenu) {
			if (tag.contains(item.getUrl())) {
				return item;
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_menu, null);
			convertView.setTag(R.id.KEYS_0, wrapper = new MenuWrapper(convertView));
			// Updated only when a new row is inflated, so recycled rows keep using the width
			// recorded at the last inflation.
			width = parent.getWidth();
			// Guarded so the base colours come from the layout's own text colours, before any row
			// has its colour changed further down.
			if (colorConnected == null) {
				this.colorConnected = wrapper.getMenuText().getTextColors();
				this.colorDisconnected = colorConnected.withAlpha(alphaDisconnected);
			}
			wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateList(colorNormal, colorSelected, mContext));
			wrapper.getMessageIndicator().setTextColor(ColorManager.getColorStateList());
			wrapper.getMessageIndicator().setBackgroundDrawable(ColorManager.getStateListMainInverse(mContext));

		} else {
			wrapper = (MenuWrapper) convertView.getTag(R.id.KEYS_0);
		}

		if (itemsMenu.get(position).isFullImage()) {// calcul des paramètres
													// lors de l'affichage si
													// l'item est en
													// pleine image

			wrapper.getMenuText().setVisibility(View.GONE);
			wrapper.getMenuView().setVisibility(View.GONE);
			wrapper.getFullImgView().setVisibility(View.VISIBLE);
			// setLogo returns the bitmap it used, or null, in which case the image's layout size
			// is left unchanged.
			Bitmap image_logo = MenuManager.setLogo(wrapper.getFullImgView(), position == selected, itemsMenu.get(position));

			if (image_logo != null) {
				wrapper.getFullImgView().getLayoutParams().width = width;
				// Keeps the aspect ratio at full parent width: a 200 by 100 image in a 400 px wide
				// list gives 100 × 400 / 200 = 200 px of height.
				wrapper.getFullImgView().getLayoutParams().height = (int) (image_logo.getScaledHeight(metrics) * ((float) width / image_logo.getScaledWidth(metrics)));//selon la largeur de la vue, on defini la hauteur dans le cas ou une image aurai une taille defini et une autre pas
			}

		} else {
			wrapper.getFullImgView().setVisibility(View.GONE);
			wrapper.getMenuText().setVisibility(View.VISIBLE);
			wrapper.getMenuView().setVisibility(View.VISIBLE);

			// The account item shows the user's avatar resized to 48 by 48 with no padding, but
			// only when a user object exists and the session is connected; otherwise it takes the
			// normal icon path.
			if (itemsMenu.get(position).getUrl().equals("netmums://compte") && ConnexionManager.getUser() != null
					&& ConnexionManager.isConnected() ) {
				wrapper.getMenuView().setPadding(0, 0, 0, 0);
				wrapper.getMenuView().initializeView(Utils.getUrlResizeDip(ConnexionManager.getUser().getAvatar(), 48, 48, mContext));
				wrapper.getMessageIndicator().setVisibility(View.GONE);
			} else { // applique les logo au item du menu
				// Hidden first because this view may be recycled from the messages row; only the
				// messages item, while connected, shows the message count.
				wrapper.getMessageIndicator().setVisibility(View.GONE);
				if (itemsMenu.get(position).getUrl().equals("netmums://message") && ConnexionManager.isConnected()) {
					wrapper.getMessageIndicator().setVisibility(View.VISIBLE);
					wrapper.getMessageIndicator().setText(ConnexionManager.getUser().getMessageCount());
				}
				wrapper.getMenuView().setPadding((int) paddingMenuView[0], (int) paddingMenuView[2], (int) paddingMenuView[1],
						(int) paddingMenuView[3]);
				MenuManager.setLogo(wrapper.getMenuView(), position == selected, itemsMenu.get(position));
			}

			// Each branch resets both alpha and text colour, since a recycled view may still carry
			// the dimmed look of another item.
			if (ConnexionManager.isConnected()) {// applique les titres au item du menu si connecter

				wrapper.getMenuText().setText(itemsMenu.get(position).getTitre());
				wrapper.getMenuView().setAlpha(255);
				wrapper.getMenuText().setTextColor(colorConnected);
			} else {// applique les titres au item du menu si non connecter
				{
					wrapper.getMenuText().setText(itemsMenu.get(position).getTitreNonConnecte());
					// Login-only items are dimmed while logged out; other items keep the connected
					// look but show the logged-out title.
					if (itemsMenu.get(position).isConnectionOnly()) {
						wrapper.getMenuView().setAlpha(alphaDisconnected);
						wrapper.getMenuText().setTextColor(colorDisconnected);
					} else {
						wrapper.getMenuView().setAlpha(255);
						wrapper.getMenuText().setTextColor(colorConnected);
					}

				}
			}
		}
		// Drives the background state list set at inflation, so only the row at the selected index
		// is highlighted.
		wrapper.getSelView().setSelected(selected == position);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * permet d'indiquer quel element est sélectionné de manier à le voir s'afficher en tant que tel
	 * 
	 * @param tag
	 */
	public void setSelectedByTag(String tag) {
		// Stops at the first item whose URL the tag contains; if none matches, the selection and
		// the display stay unchanged.
		for (int i = 0; i < itemsMenu.size(); i++) {
			if (tag.contains(itemsMenu.get(i).getUrl())) {
				this.selected = i;
				notifyDataSetChanged();
				return;
			}
		}
	}

}
