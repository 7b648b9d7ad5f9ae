/*
 * Shows a cancelable horizontal progress dialog for a transfer, on a 0 to 100 scale, and records
 * whether the user asked to cancel. The cancel flag and the Handler are static, so every instance
 * shares them. Each new instance resets the flag to false and replaces the handler. A cancel
 * request is only recorded here, never acted on; it has to be read through isCancelAsked.
 */
package com.ldf.clubandroid.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ldf.forummodule.custom.CustomProgressDialog;
import com.ldf.forummodule.dialog.DialogProgressFragmentAbs;
import com.netmums.chat.R;

public class DialogProgressFragment extends DialogProgressFragmentAbs {

    /**
     * Set by the cancel button or by onCancel; it is cleared only by the constructor or by an
     * explicit setCancelAsked(false).
     */
    private static boolean cancelAsked;
    private static Handler uiHandler;

    public DialogProgressFragment() {
        // Handler() binds to the looper of the thread running the constructor, so the instance
        // must be created on the UI thread for getHandler to post to it.
        uiHandler = new Handler();
        setCancelAsked(false);
    }

    public Handler getHandler() {
        return uiHandler;
    }

    public boolean isCancelAsked() {
        return cancelAsked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back cancels the transfer like the cancel button.
        setCancelAsked(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog progressDialog;

        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.setIcon(R.drawable.ic_notification);
        progressDialog.setTitle(R.string.transferProgressTitle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // The button only sets the flag; as an AlertDialog button, it also closes the dialog by
        // default.
        progressDialog.setButton(getString(R.string.transferProgressCancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setCancelAsked(true);
                    }
                });
        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setCancelAsked(boolean cancelAsked) {
        DialogProgressFragment.cancelAsked = cancelAsked;
    }
}
