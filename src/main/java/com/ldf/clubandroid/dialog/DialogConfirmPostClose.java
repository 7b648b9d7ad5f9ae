/*
 * Confirms closing by wrapping DialogConfirm with the close message; a yes finishes the activity
 * passed in, and a no leaves it open.
 */
package com.ldf.clubandroid.dialog;

import android.app.Activity;

import com.netmums.chat.R;

public class DialogConfirmPostClose {

    public static DialogConfirm newInstance(Activity activity) {
        final DialogConfirm dialog;

        dialog = DialogConfirm.newInstance(R.string.dialogConfirmPostClose);
        dialog.setOnOptionChoosedListener(new DialogConfirm.OnOptionChoosedListener() {

            @Override
            public void onOptionChoosed(boolean success) {
                if (success) {
                    activity.finish();
                }
            }
        });
        return dialog;
    }
}
