/*
 * Colors the base view's layoutColor background on construction, then exposes the base view itself
 * plus lazily cached loading and plus children.
 */
package com.ldf.clubandroid.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ldf.forummodule.manager.ColorManager;
import com.netmums.chat.R;

public class FooterWrapper {
    
    private View baseView = null;
	
	private TextView plusView = null;
	private View loadView = null;

	public FooterWrapper(View base, Context context) {
		this.baseView = base;
		// Executed before any getter, so the base must contain layoutColor; otherwise the null
		// lookup throws here.
		baseView.findViewById(R.id.layoutColor).setBackgroundDrawable(ColorManager.getStateListMain(context));
	}
    
	public View getBaseView() {
		return baseView;
	}

	public View getLoadingView() {
		if (loadView == null) {
			loadView = baseView.findViewById(R.id.chargementCom);
		}
		return loadView;
	}
	
	public TextView getPlusView() {
		if (plusView == null) {
			plusView = (TextView) baseView.findViewById(R.id.plusCom);
		}
		return plusView;
	}
}
