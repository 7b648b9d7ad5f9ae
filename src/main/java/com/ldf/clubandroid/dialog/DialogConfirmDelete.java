/*
 * Asks the user to confirm removing a photo and, on yes, passes the photo's href to the parent
 * FragmentComptePhotos through removePhoto. The href is carried in the fragment arguments, so it
 * is restored along with the fragment, and the dialog acts only when it was shown as a child of
 * that fragment.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ldf.clubandroid.view.FragmentComptePhotos;
import com.netmums.chat.R;

public class DialogConfirmDelete extends DialogFragment {

    public static DialogConfirmDelete newInstance(String href) {
        final DialogConfirmDelete dialog;
        final Bundle arguments;

        dialog = new DialogConfirmDelete();

        arguments = new Bundle();
        arguments.putString("href", href);
        dialog.setArguments(arguments);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_notification)
                .setTitle(R.string.dialogConfirmDeleteTitle)
                .setMessage(R.string.dialogConfirmDelete)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a FragmentComptePhotos parent can take the removal; with any other
                        // parent, or none, yes removes nothing and the fragment's dismiss is not
                        // called here.
                        if (getParentFragment() != null
                                && getParentFragment() instanceof FragmentComptePhotos) {
                            ((FragmentComptePhotos) getParentFragment()).removePhoto(getArguments().getString("href"));
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
