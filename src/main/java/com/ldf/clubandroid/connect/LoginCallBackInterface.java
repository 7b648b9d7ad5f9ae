/*
 * Receives a sign-in outcome: either a built user or an error message.
 */
package com.ldf.clubandroid.connect;

import com.ldf.forummodule.dao.User;

public interface LoginCallBackInterface {
    void onCompleted(User user);
    void onError(String err);
}
