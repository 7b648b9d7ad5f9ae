package com.ldf.clubandroid.custom;

import android.content.Context;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Spinner that starts on the entry equal to its prompt instead of the first entry, so building
 * the list does not report a choice the user never made.
 */
public class NoDefaultSpinner extends Spinner {

	public NoDefaultSpinner(Context context) {
		super(context);
	}

	/**
	 * The prompt must be set before the adapter for the matching entry to be preselected.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		// If several entries equal the prompt, the last one stays selected. Passing false selects
		// without animation.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (String.valueOf(adapter.getItem(i)).equals(String.valueOf(getPrompt()))) {
				setSelection(i, false);
			}
		}
	}
}
