/*
 * Caches five children of one row view, each located by id under baseView on first access and
 * reused afterwards.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netmums.chat.R;

public class CategorieWrapper {

    private View baseView = null;

	private View categorieView = null;
	private TextView categorieText = null;
    private TextView logoText = null;
    private ImageView categorieImageView = null;
	
	private View selView = null;

	public CategorieWrapper(View base) {
		this.baseView = base;
	}

	public ImageView getCategorieImageView() {
		if (categorieImageView == null) {
			// Only the subtree of baseView is searched, so an id present elsewhere in the window
			// is not found here.
			categorieImageView = (ImageView) baseView.findViewById(R.id.categorie_image_view);
		}
		return categorieImageView;
	}
	
	public TextView getCategorieLogoText() {
		if (logoText == null) {
			// The logo text is a TextView under categorie_logo_view, while the image comes from
			// categorie_image_view; the two getters cache separately.
			logoText = (TextView) baseView.findViewById(R.id.categorie_logo_view);
		}
		return logoText;
	}
	
	public TextView getCategorieText() {
		if (categorieText == null) {
			categorieText = (TextView) baseView.findViewById(R.id.categorie_text);
		}
		return categorieText;
	}
	
	public View getCategorieView() {
		if (categorieView == null) {
			categorieView = baseView.findViewById(R.id.categorie_view);
		}
		return categorieView;
	}
	
	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.categorie_sel_view);
		}
		return selView;
	}
}
