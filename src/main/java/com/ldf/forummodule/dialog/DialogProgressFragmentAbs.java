/*
 * Progress dialog whose subclasses report whether a cancel was asked and supply a Handler.
 */
package com.ldf.forummodule.dialog;

import android.os.Handler;

public abstract class DialogProgressFragmentAbs extends DialogFragment {

    private Handler handler;

    public abstract boolean isCancelAsked();

    public abstract Handler getHandler();

}
