package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.netmums.chat.R;

/**
 * Wraps only the category label, read from R.id.categorie_text.
 */
public class DrapeauCategorieWrapper {

    private View baseView = null;

	private TextView categorieView = null;
	
	public DrapeauCategorieWrapper(View base) {
		this.baseView = base;
	}

	/**
	 * Named for a subject, but returns the category text view.
	 */
	public TextView getSujetText() {
		if (categorieView == null) {
			categorieView = (TextView) baseView.findViewById(R.id.categorie_text);
		}
		return categorieView;
	}
}
