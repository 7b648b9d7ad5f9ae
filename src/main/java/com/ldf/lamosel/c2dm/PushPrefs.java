package com.ldf.lamosel.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings: registration id, account, the opt-in screen last shown and whether it was asked.
 */
public class PushPrefs {

	public static SharedPreferences get(Context context) {
		// Renaming this file loses the stored registration id and opt-in state.
		return context.getSharedPreferences("lamosel_push", Context.MODE_PRIVATE);
	}
}
