/*
 * Collects a link text and an address and returns them as a [url=...]...[/url] snippet, broadcast
 * under NOTIF_ADD_LINK in the extra texte_link. The send button's listener is replaced once the
 * dialog is shown, so a failed check shows a toast and keeps the dialog open. Cancel closes the
 * dialog through AlertDialog's default button handling.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.netmums.chat.R;

public class DialogLinkFragment extends DialogFragment {

    public static final String NOTIF_ADD_LINK = "netmums-link_add";

    public static DialogLinkFragment newInstance() {
        return new DialogLinkFragment();
    }

    private void positiveClik(EditText texteLink, EditText lienLink) {
        final String texte, lien;
        final String message;

        texte = texteLink.getText().toString();
        lien = lienLink.getText().toString();

        if (!"".equals(texte) && !"".equals(lien) && !lien.equals("http://")) {
            message = "[url=" + lien + "]" + texte + "[/url]";
            getActivity().sendBroadcast(new Intent(NOTIF_ADD_LINK).putExtra("texte_link", message));
            dismiss();
        } else {
            Toast.makeText(getActivity(), R.string.linkEditionErrorField, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view;
        final EditText texteLink, lienLink;
        final AlertDialog alertDialog;

        view = LayoutInflater.from(getActivity())
                .inflate(R.layout.link_layout, null);
        texteLink = view.findViewById(R.id.texteLink);
        lienLink = view.findViewById(R.id.lienLink);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_notification)
                .setTitle(R.string.linkEditionTitle)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.send, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog has been shown, which is why
                // the listener is set in onShow.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                positiveClik(texteLink, lienLink);
                            }
                        });
            }
        });
        return alertDialog;
    }
}
