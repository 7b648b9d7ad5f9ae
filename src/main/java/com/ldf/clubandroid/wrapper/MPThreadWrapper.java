/*
 * Caches an AvatarView, four text views and a selection view from one base view, each found by id
 * the first time its getter runs and returned from its field afterwards. Callers reach the date
 * text through getmpThreadDateText, whose casing differs from the other getters.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.netmums.chat.R;

public class MPThreadWrapper {
    
    private View baseView = null;

	private AvatarView mpThreadView = null;
	private TextView mpThreadInterlocutorText = null;
	private TextView mpThreadTitreText = null;
	private TextView mpThreadDateText = null;
	private TextView mpThreadNBMessageText = null;	
	
	/**
	 * No initializer, but as an instance field it begins null, so getSelView performs the lookup
	 * on its first call.
	 */
	private View mpThreadSelView;

	public MPThreadWrapper(View base) {
		this.baseView = base;
	}

	/**
	 * The interlocutor text comes from R.id.mp_thread_text.
	 */
	public TextView getMPThreadInterlocutorText() {
        if (mpThreadInterlocutorText == null) {
            mpThreadInterlocutorText = (TextView) baseView.findViewById(R.id.mp_thread_text);
        }
        return mpThreadInterlocutorText;
    }    

	public TextView getMPThreadNBMessageText() {
        if (mpThreadNBMessageText == null) {
            // The NB message text is read from mp_thread_nb_message_text; a missing id keeps the
            // field null and the search repeats.
            mpThreadNBMessageText = (TextView) baseView.findViewById(R.id.mp_thread_nb_message_text);
        }
        return mpThreadNBMessageText;
    }
	
    /**
     * The title is read from R.id.mp_thread_content_text.
     */
    public TextView getMPThreadTitreText() {
        if (mpThreadTitreText == null) {
            mpThreadTitreText = (TextView) baseView.findViewById(R.id.mp_thread_content_text);
        }
        return mpThreadTitreText;
    }
	
	public AvatarView getMPThreadView() {
		if (mpThreadView == null) {
			// The cast to AvatarView throws ClassCastException if mp_thread_view has another type,
			// before the field is assigned.
			mpThreadView = (AvatarView) baseView.findViewById(R.id.mp_thread_view);
		}
		return mpThreadView;
	}
	
	public View getSelView() {
		if (mpThreadSelView == null) {
			mpThreadSelView = baseView.findViewById(R.id.mp_thread_sel_view);
		}
		return mpThreadSelView;
	}

    public TextView getmpThreadDateText() {
        if (mpThreadDateText == null) {
            mpThreadDateText = (TextView) baseView.findViewById(R.id.mp_thread_date_text);
        }
        return mpThreadDateText;
    }
}
