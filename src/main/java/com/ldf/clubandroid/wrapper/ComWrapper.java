/*
 * Binds to one row view by finding its avatar, date, user and text children on first use and
 * caching each in a field.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.netmums.chat.R;

public class ComWrapper {
    
    /**
     * Root of every lookup here; fixed by the constructor, so cached children always belong to
     * this one view.
     */
    private View baseView = null;

	private AvatarView avatarView = null;
	private TextView userView = null;
	private TextView dateView = null;
	private TextView descriptionView = null;
	
	public ComWrapper(View base) {
		this.baseView = base;
	}

	public AvatarView getAvatarView() {
		if (avatarView == null) {
			avatarView = (AvatarView) baseView.findViewById(R.id.avatarCom);
		}
		return avatarView;
	}
	
	public TextView getDateView() {
        if (dateView == null) {
            dateView = (TextView) baseView.findViewById(R.id.dateCom);
        }
        return dateView;
	}
	
	/**
	 * The user name is read from R.id.userCom.
	 */
	public TextView getUserView() {
        if (userView == null) {
            userView = (TextView) baseView.findViewById(R.id.userCom);
        }
        return userView;
	}
	
	public TextView getDescriptionView() {
		if (descriptionView == null) {
			// The description field is filled from R.id.textCom; if that id is absent the field
			// stays null and each call searches again.
			descriptionView = (TextView) baseView.findViewById(R.id.textCom);
		}
		return descriptionView;
	}
}
