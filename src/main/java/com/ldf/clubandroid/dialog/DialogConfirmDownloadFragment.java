/*
 * Asks the user to confirm a picture download and, on yes, only broadcasts an intent with the
 * NOTIF_DOWNLOAD_START action; no download starts here. Although the class extends DialogConfirm,
 * newInstance returns a plain DialogConfirm, not an instance of this class.
 */
package com.ldf.clubandroid.dialog;

import android.content.Intent;

import com.netmums.chat.R;

public class DialogConfirmDownloadFragment extends DialogConfirm {

    public static final String NOTIF_DOWNLOAD_START = "netmums-notif-image-download-start";

    public static DialogConfirm newInstance() {
        final DialogConfirm dialog;

        dialog = DialogConfirm.newInstance(R.string.dialogConfirmDownloadPicture);
        dialog.setOnOptionChoosedListener(new DialogConfirm.OnOptionChoosedListener() {

            @Override
            public void onOptionChoosed(boolean success) {
                if (success) {
                    dialog.getActivity()
                            .sendBroadcast(new Intent(NOTIF_DOWNLOAD_START));
                }
            }
        });
        return dialog;
    }
}
