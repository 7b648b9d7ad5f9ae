/*
 * Lets the user report a forum message with a free-text reason. Send calls
 * ForumManager.notifyBadPost and shows an indeterminate progress dialog, and a broadcast receiver
 * waits for the netmums-signaler_ok or netmums-signaler_err action to end that wait. On ok, the
 * report dialog closes with a toast; on err, it stays open with an error toast so the user can
 * retry. The receiver is registered on the first send and unregistered in onDismiss.
 */
package com.ldf.clubandroid.dialog;

import androidx.core.content.ContextCompat;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.manager.ForumManager;
import com.netmums.chat.R;

public class DialogSignalerPost extends DialogFragment {

    private MessageSujet item;
    private BroadcastReceiver receiver;
    private AlertDialog alertDialog;
    private EditText editText;
    private ProgressDialog progressDialog;
    /**
     * isProcessing blocks a second send while one is waiting for its result; isReceiverRegisered
     * records whether unregisterReceiver is needed.
     */
    private boolean isProcessing, isReceiverRegisered;

    public DialogSignalerPost() {
        super();
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The broadcast can arrive after the fragment is detached, and in that case the
                // result is dropped.
                if (getActivity() == null)
                    return;

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                isProcessing = false;
                // Any action other than the ok one, which with this filter means
                // netmums-signaler_err, counts as a failure; isProcessing was already cleared, so
                // send works again.
                if (intent.getAction().equals("netmums-signaler_ok")) {
                    Toast.makeText(getActivity(),
                            R.string.reportPostSend, Toast.LENGTH_SHORT).show();
                    dismiss();
                } else
                    Toast.makeText(getActivity(),
                            R.string.reportPostError, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public static DialogSignalerPost newInstance(MessageSujet item) {
        final DialogSignalerPost dialog;
        final Bundle arguments;

        dialog = new DialogSignalerPost();
        arguments = new Bundle();
        arguments.putSerializable("item", item);
        dialog.setArguments(arguments);
        return dialog;
    }

    private void positiveClik() {
        // Repeated taps while waiting for a result return here without sending a second report.
        if (isProcessing)
            return;
        isProcessing = true;
        IntentFilter filter;

        filter = new IntentFilter("netmums-signaler_ok");
        filter.addAction("netmums-signaler_err");
        // The receiver is registered once per shown dialog, and later sends reuse that
        // registration. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (!isReceiverRegisered) {
            ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            isReceiverRegisered = true;
        }
        if (!progressDialog.isShowing())
            progressDialog.show();

        // The reason is sent exactly as typed and may be empty.
        ForumManager.getInstance(getActivity()).notifyBadPost(item, editText.getText().toString());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v;
        AlertDialog.Builder builder;
        // onCreateDialog runs each time the dialog is built, so the item, the progress dialog and
        // both flags are rebuilt here for every new dialog.
        item = (MessageSujet) getArguments().getSerializable("item");
        isProcessing = false;
        isReceiverRegisered = false;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.reportPostMessage));
        v = LayoutInflater.from(getActivity()).inflate(R.layout.status_layout, null);
        editText = v.findViewById(R.id.editStatus);
        builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_notification)
                .setTitle(getString(R.string.title_signaler))
                .setView(v);
        builder.setNegativeButton(R.string.cancel, null);
        // A null listener here, plus the one set in onShow, keeps the dialog open after send until
        // the ok broadcast arrives.
        builder.setPositiveButton(R.string.send, null);
        alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        positiveClik();
                    }
                });
            }
        });
        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregistering needs the activity as its context. An IllegalArgumentException from a
        // receiver that was already removed is caught and logged. The flags are cleared even
        // without an activity, so a later send registers again.
        if (isReceiverRegisered && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
        }
        isReceiverRegisered = false;
        isProcessing = false;
    }
}
