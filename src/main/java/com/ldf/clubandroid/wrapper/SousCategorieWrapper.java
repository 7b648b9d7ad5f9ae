/*
 * Gives lazy, cached access to the child views of one sub-category row. Each getter runs
 * findViewById on the row's view only while its field is still null, so a missing id is looked up
 * again on every call.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.netmums.chat.R;

/**
 * Caches the label, initial, colour square, "all topics" marker and selection view of one
 * sub-category row (item_sous_categorie).
 */
public class SousCategorieWrapper {

	private View baseView = null;

	private View selView = null;
	private TextView sousCategorieText = null;
	private TextView logoText = null;
	private View sousCategorieView = null;
	private View indexView = null;

	public SousCategorieWrapper(View base) {
		this.baseView = base;
	}

	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.sous_categorie_sel_view);
		}
		return selView;
	}

	public TextView getSousCategorieText() {
		if (sousCategorieText == null) {
			sousCategorieText = (TextView) baseView.findViewById(R.id.sous_categorie_text);
		}
		return sousCategorieText;
	}

	/**
	 * The initial is a TextView found under the logo view's id; the cast fails if that id is bound
	 * to another view type.
	 */
	public TextView getSousCategorieLogoText() {
		if (logoText == null) {
			logoText = (TextView) baseView.findViewById(R.id.sous_categorie_logo_view);
		}
		return logoText;
	}

	public View getSousCategorieView() {
		if (sousCategorieView == null) {
			sousCategorieView = baseView.findViewById(R.id.sous_categorie_view);
		}
		return sousCategorieView;
	}

	public View getIndexView() {
		if (indexView == null) {
			indexView = baseView.findViewById(R.id.sous_categorie_index_view);
		}
		return indexView;
	}
}
