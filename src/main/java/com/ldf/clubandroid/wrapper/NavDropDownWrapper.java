/*
 * Holds one breadcrumb row's view and finds each child by id on its first request, keeping it so
 * later calls skip findViewById. A lookup that finds nothing stays null and is retried on the next
 * call. The TextView cast throws if the id names another kind of view.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.netmums.chat.R;

/**
 * Caches the text, depth indicator and padded root of one breadcrumb row.
 */
public class NavDropDownWrapper {

	private View baseView = null;

	private TextView dropDownText = null;
	private View dropDownIndicator = null;
	private View dropDownRootView = null;

	public NavDropDownWrapper(View base) {
		this.baseView = base;
	}

	public View getBaseView() {
		return baseView;
	}

	public TextView getDropDownText() {
		if (dropDownText == null) {
			dropDownText = (TextView) baseView.findViewById(R.id.nav_dropdown_text);
		}
		return dropDownText;
	}

	public View getDropDownIndicator() {
		if (dropDownIndicator == null) {
			dropDownIndicator = baseView.findViewById(R.id.nav_dropdown_indicator);
		}
		return dropDownIndicator;
	}

	public View getDropDownRootView() {
		if (dropDownRootView == null) {
			dropDownRootView = baseView.findViewById(R.id.nav_dropdown_root);
		}
		return dropDownRootView;
	}
}
