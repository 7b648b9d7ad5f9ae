/*
 * Signs a user in with Google Sign-In and builds a User for a LoginCallBackInterface. onCreate
 * must run first to keep the activity and listener and to build a client that asks for the email.
 * startSignIn launches the sign-in activity with REQUEST_CODE_SIGN_IN, and the host must forward
 * onActivityResult, which turns the returned intent into an account task for handleSignInResult.
 * That method reports a failed task as an error; for an account with an email it posts the built
 * User back through a Handler to the thread that received the result.
 */
package com.ldf.clubandroid.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ldf.forummodule.dao.User;

import java.util.List;

public class GoogleConnect extends GenericConnect {

    private static final int REQUEST_CODE_SIGN_IN = 1;
    /**
     * Results with this code go through the same path as sign-in results.
     */
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

    private FragmentActivity mActivity;
    private LoginCallBackInterface mCallBackInterface;
    private GoogleSignInClient mGoogleSignInClient;
    private List<Permissions> mPerms;
    /**
     * Needs a thread with a Looper, because it creates the Handler that delivers results; a null
     * account reports nothing to the listener.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which the catch
            // below reports as a generic error.
            final GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            final Handler handler = new Handler();
            if(account != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String email = account.getEmail();
                        if(email == null) {
                            // Posted through the handler like onCompleted.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCallBackInterface.onError("Impossible de trouver une adresse e-mail.");
                                }
                            });
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                User user = new User();
                                user.setUid(account.getId());
                                user.setEmail(email);
                                // Spaces are stripped from the display name, e.g. "Mary Ann"
                                // becomes "MaryAnn"; a missing name leaves the pseudo null.
                                user.setPseudoDisplay(account.getDisplayName() !=null ? account.getDisplayName().replace(" ", "") : null);
                                user.setFirstName(account.getGivenName());
                                user.setLastName(account.getFamilyName());
                                // Every Google user gets gender code 0.
                                user.setGender(0);
                                mCallBackInterface.onCompleted(user);
                            }
                        });
                    }
                }).start();
            }
        } catch (ApiException e) {
            mCallBackInterface.onError("Impossible de se connecter au compte Google.");
        }
    }

    @Override
    public void startSignIn() {
        // Clears the last signed-in account before launching the intent, so the account choice is
        // made again.
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onCreate(FragmentActivity _activity, Bundle savedInstanceState, LoginCallBackInterface _callbackInter, List<Permissions> perms) {
        mActivity = _activity;
        mPerms = perms;
        mCallBackInterface = _callbackInter;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client is tied to this activity and must exist before startSignIn is called.
        mGoogleSignInClient = GoogleSignIn.getClient(_activity, gso);
    }

    @Override
    public void sendToApiDone() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored.
        if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
}
