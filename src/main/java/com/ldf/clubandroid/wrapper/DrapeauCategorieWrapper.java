/*
 * Looks up the categorie_text TextView under the given view once, then serves the cached instance;
 * CategorieWrapper reads the same id.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.netmums.chat.R;

public class DrapeauCategorieWrapper {

    private View baseView = null;

	private TextView categorieText = null;
	
	public DrapeauCategorieWrapper(View base) {
		this.baseView = base;
	}

	public TextView getCategorieText() {
		if (categorieText == null) {
			categorieText = (TextView) baseView.findViewById(R.id.categorie_text);
		}
		return categorieText;
	}
}
