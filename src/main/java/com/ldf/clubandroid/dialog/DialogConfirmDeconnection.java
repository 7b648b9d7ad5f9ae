/*
 * Builds a logout confirmation by reusing DialogConfirm with the logout message. A yes answer
 * signs the user out through ConnexionManager, then records the action with TagHelper and with a
 * BatchHelper event whose action key is the logout value; a no answer does nothing.
 */
package com.ldf.clubandroid.dialog;

import android.app.Activity;

import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.manager.ConnexionManager;
import com.netmums.chat.R;

import java.util.HashMap;
import java.util.Map;

public class DialogConfirmDeconnection {

    public static DialogConfirm newInstance(Activity activity) {
        final DialogConfirm dialog;

        dialog = DialogConfirm.newInstance(R.string.dialogConfirmLogout);
        dialog.setOnOptionChoosedListener(new DialogConfirm.OnOptionChoosedListener() {

            @Override
            public void onOptionChoosed(boolean success) {
                if (success) {
                    // The sign-out uses the activity the dialog is attached to, while the tagging
                    // below uses the activity passed to newInstance.
                    ConnexionManager.getInstance(dialog.getActivity()).signOut();
                    TagHelper.getInstance(activity).pushATClic("Compte", "Déconnexion");
                    //batch
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGOUT);

                    //batch
                    BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, map);
                }
            }
        });

        return dialog;
    }
}
