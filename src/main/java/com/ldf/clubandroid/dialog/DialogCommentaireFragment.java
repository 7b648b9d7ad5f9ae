/*
 * Shows a text box in an alert dialog and sends its trimmed text as a comment to the comment link
 * of the photo or blog item in the arguments. The outcome arrives as a broadcast, listened to for
 * the fragment's whole life. On success the fragment asks again for page 1 of the item's comments
 * and closes; on error it only shows a toast and stays open, so the text can be sent again. The
 * arguments must carry "item", "pseudo" and "title"; newInstance sets none of them, so the caller
 * does.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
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
import androidx.core.content.ContextCompat;

import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;
import com.netmums.chat.R;

/**
 * Writes a comment on the photo or article of the "item" argument (owner "pseudo"). Once stored,
 * the first page of its comments is read again, which refreshes the screen that lists them.
 */
public class DialogCommentaireFragment extends DialogFragment {

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action received is the error action, the only other one registered.
            if (ConnexionManager.NOTIF_SEND_COMMENT_OK.equals(intent.getAction())) {
                Object item = getArguments().getSerializable("item");
                String pseudo = getArguments().getString("pseudo");
                // The item must be a Photo or a BlogItem; anything that is not a Photo is cast to
                // BlogItem.
                if (item instanceof Photo) {
                    UserManager.getInstance(context).launchPhotoCommentGetting((Photo) item, pseudo, 1);
                } else {
                    UserManager.getInstance(context).launchArticleGetting((BlogItem) item, pseudo, 1);
                }
                // The state-loss variant is used because the broadcast can arrive after the
                // activity has saved its state.
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(context, R.string.messageSimpleError, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static DialogCommentaireFragment newInstance() {
        return new DialogCommentaireFragment();
    }

    private void send(EditText commentaire) {
        String text = commentaire.getText().toString().trim();
        // Text made only of whitespace also counts as empty, because it is trimmed first. The
        // dialog stays open.
        if (text.isEmpty()) {
            Toast.makeText(getActivity(), R.string.postWriteErrorEmpty, Toast.LENGTH_SHORT).show();
            return;
        }
        Object item = getArguments().getSerializable("item");
        // Nothing closes the dialog here; it waits for the OK broadcast.
        ConnexionManager.getInstance(getActivity()).sendComment(text,
                item instanceof Photo ? ((Photo) item).getHrefComment() : ((BlogItem) item).getComHref());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_SEND_COMMENT_OK);
        filter.addAction(ConnexionManager.NOTIF_SEND_COMMENT_ERR);
        // The receiver is registered in onCreate and removed in onDestroy, so a reply that arrives
        // while the dialog is stopped is still handled. NOT_EXPORTED limits it to this app's
        // broadcasts.
        ContextCompat.registerReceiver(requireActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        requireActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout's root must be the EditText itself, since the inflated view is cast directly.
        final EditText commentaire = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_commentaire, null);
        // A null positive listener still shows the button; its real click handler is attached in
        // onShow.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_notification)
                .setTitle(getArguments().getString("title"))
                .setView(commentaire)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.send, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Set here so that the dialog stays open until the server has the comment.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        send(commentaire);
                    }
                });
            }
        });
        return alertDialog;
    }
}
