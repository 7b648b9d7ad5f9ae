/*
 * Picks a confirmation message from the ecrirePost kind and, when the user confirms, calls
 * sendConfirmation on the given ActivityEcrirePost.
 */
package com.ldf.clubandroid.dialog;

import com.ldf.clubandroid.view.ActivityEcrirePost;
import com.netmums.chat.R;

public class DialogConfirmPostSend {

    public static DialogConfirm newInstance(ActivityEcrirePost activity, int ecrirePost) {
        final DialogConfirm dialog;
        int message;

        // 0: new topic, 1: new answer, 2/3: new message, 4: new blog
        if (ecrirePost == 0)
            message = R.string.dialogConfirmNewTopic;
        else if (ecrirePost == 1)
            message = R.string.dialogConfirmNewAnswer;
        else if (ecrirePost == 3 || ecrirePost == 2)
            message = R.string.dialogConfirmNewMessage;
        else if (ecrirePost == 4)
            message = R.string.dialogConfirmNewBlog;
        else
            message = R.string.dialogConfirmTitle;

        // Any kind outside 0 to 4 falls back to the generic string: 5 or -1, for example, shows
        // dialogConfirmTitle.
        dialog = DialogConfirm.newInstance(message);
        dialog.setOnOptionChoosedListener(new DialogConfirm.OnOptionChoosedListener() {

            @Override
            public void onOptionChoosed(boolean success) {
                if (success) {
                    activity.sendConfirmation();
                }
            }
        });
        return dialog;
    }
}
