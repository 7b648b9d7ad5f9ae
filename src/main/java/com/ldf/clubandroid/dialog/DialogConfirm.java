/*
 * Builds an alert with the app name as title, the message resource from the arguments, and yes/no
 * buttons. Both buttons go to one click listener, which passes on whether yes was pressed.
 * newInstance stores the message in the arguments so that it survives recreation.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.netmums.chat.R;

/**
 * Asks a yes/no question (a string resource) and tells the listener the answer.
 */
public class DialogConfirm extends DialogFragment {

    private OnOptionChoosedListener listener;

    public interface OnOptionChoosedListener {
        void onOptionChoosed(boolean success);
    }

    /**
     * message is a string resource id, not text.
     */
    public static DialogConfirm newInstance(int message) {
        final DialogConfirm dialog;
        final Bundle arguments;

        dialog = new DialogConfirm();
        arguments = new Bundle();
        arguments.putInt("message", message);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setOnOptionChoosedListener(OnOptionChoosedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Closing the dialog with back or an outside tap presses neither button, so the listener
        // hears nothing.
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is not kept in the arguments, so a recreated dialog only closes.
                if (listener != null)
                    listener.onOptionChoosed(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_notification)
                .setTitle(R.string.app_name)
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(R.string.yes, onClick)
                .setNegativeButton(R.string.no, onClick)
                .create();
    }
}
