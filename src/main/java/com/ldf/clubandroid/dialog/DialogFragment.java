/*
 * Base class for the app's dialogs that relaxes the state-loss rules. show commits its add
 * transaction with commitAllowingStateLoss, so showing after the activity has saved its state does
 * not throw, and dismissAllowingStateLoss swallows any exception.
 */
package com.ldf.clubandroid.dialog;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class DialogFragment extends androidx.fragment.app.DialogFragment {

    public DialogFragment() {

    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction;

        transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
