/*
 * Styles the base view's background at construction, then lazily caches its nbCom text and
 * layoutAddCom view.
 */
package com.ldf.clubandroid.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ldf.forummodule.manager.ColorManager;
import com.netmums.chat.R;

public class BoutonWrapper {
    
    private View baseView = null;
	
	private View selView = null;
	private TextView comView = null;

	public BoutonWrapper(View base, Context context) {
		this.baseView = base;
		// Runs eagerly, unlike the getters: the base must already contain layoutAddCom_color, or
		// findViewById yields null and this line throws.
		baseView.findViewById(R.id.layoutAddCom_color).setBackgroundDrawable(ColorManager.getStateListMain(context));
	}
    
	public TextView getNbComView() {
		if (comView == null) {
			comView = (TextView) baseView.findViewById(R.id.nbCom);
		}
		return comView;
	}

	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.layoutAddCom);
		}
		return selView;
	}
}
