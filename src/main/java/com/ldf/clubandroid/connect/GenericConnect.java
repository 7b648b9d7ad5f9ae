/*
 * Defines what a social sign-in provider offers a host activity: onCreate is called first with the
 * listener and requested extras, lifecycle events and activity results are forwarded, and
 * startSignIn begins a login whose outcome reaches the LoginCallBackInterface.
 */
package com.ldf.clubandroid.connect;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

public abstract class GenericConnect {

    /**
     * Optional extra data a caller can ask for; FacebookConnect turns these into additional read
     * permissions.
     */
    public enum Permissions {PERMISSION_CONTACTS, PERMISSION_BIRTHDATE}

    public abstract void onCreate(FragmentActivity _activity, Bundle savedInstanceState, LoginCallBackInterface _callbackInter, List<Permissions> perms);

    public abstract void startSignIn();

    public abstract void sendToApiDone();

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
