/*
 * Signs a user in through the Facebook SDK and turns the returned profile into a User for a
 * LoginCallBackInterface. onCreate must run first: it stores the activity, listener and requested
 * permissions and registers a login callback. The host then forwards onActivityResult so the SDK
 * can deliver the login result. startSignIn raises hasFacebookBeenClicked and asks for read
 * permissions; a successful login calls loadMe, which fetches the profile in a one-request batch
 * and hands a User or an error message to the listener. The flag, cleared when the batch
 * completes, decides whether the User is delivered.
 */
package com.ldf.clubandroid.connect;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ldf.forummodule.dao.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnect extends GenericConnect {

    private FragmentActivity mActivity;
    private LoginCallBackInterface mCallBackInterface;
    private CallbackManager mCallbackManager;
    private List<Permissions> mPerm;
    /**
     * Set by startSignIn and cleared by the batch callback in loadMe; a built profile reaches
     * onCompleted only while it is set.
     */
    private boolean hasFacebookBeenClicked;
    private static SimpleDateFormat format = new SimpleDateFormat(
            "MM'/'dd'/'yyyy", Locale.FRANCE);

    /**
     * Requests the current account's profile with the token the SDK holds after login; it is
     * called only from the login success callback registered in onCreate.
     */
    private void loadMe() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the request failed; the listener is told so.
                        if (object == null) {
                            mCallBackInterface.onError("Impossible de se connecter au compte Facebook.");
                            return;
                        }
                        try {
                            String email = object.getString("email");
                            if (email == null) {
                                mCallBackInterface.onError("Impossible de trouver une adresse e-mail.");
                                return;
                            }

                            User user = new User();
                            user.setUid(object.getString("id"));
                            user.setEmail(email);
                            // The display pseudo is the full name with every space removed, e.g.
                            // "Mary Ann Lee" becomes "MaryAnnLee".
                            user.setPseudoDisplay(object.getString("name").replaceAll(" ", ""));
                            user.setFirstName(object.getString("first_name"));
                            user.setLastName(object.getString("last_name"));

                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            String token = accessToken.getToken();
                            user.setFbAccessToken(token);

                            // Gender code: "male" gives 0; any other value, or a missing field
                            // (which defaults to "female"), gives 1.
                            user.setGender(object.optString("gender", "female").equals("male") ? 0 : 1);
                            // A profile loaded without a startSignIn-initiated login in progress
                            // is built but not delivered.
                            if (hasFacebookBeenClicked)
                                mCallBackInterface.onCompleted(user);
                        } catch (final JSONException e) {
                            // getString throws when a field is absent, so a missing id, name,
                            // first_name, last_name or email ends here and reaches the listener as
                            // the exception message.
                            e.printStackTrace();
                            mCallBackInterface.onError(e.getMessage());
                        }

                    }
                });

        Bundle parameters = new Bundle();
        // The Graph API returns only the fields listed here; birthday is requested but not copied
        // into the User.
        parameters.putString("fields", "email,name,first_name,last_name,id,gender,birthday");
        request.setParameters(parameters);
        GraphRequestBatch batch = new GraphRequestBatch(request);
        batch.addCallback(new GraphRequestBatch.Callback() {
            @Override
            public void onBatchCompleted(GraphRequestBatch graphRequests) {
                // Runs once the batch has finished, so a later profile load not preceded by
                // startSignIn delivers nothing.
                hasFacebookBeenClicked = false;
            }
        });
        batch.executeAsync();
    }

    @Override
    public void onCreate(FragmentActivity _activity, Bundle savedInstanceState, LoginCallBackInterface _callbackInter, List<Permissions> perm) {
        mActivity = _activity;
        mCallBackInterface = _callbackInter;
        mPerm = perm;
        // The SDK is initialised before the callback manager and LoginManager are used below.
        FacebookSdk.sdkInitialize(mActivity);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loadMe();
                    }

                    // A cancelled login reports nothing to the listener and leaves
                    // hasFacebookBeenClicked set.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException ex) {
                        mCallBackInterface.onError(ex.getMessage());
                    }
                });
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
        // Forwarding is what lets the login result reach the callback registered in onCreate;
        // before onCreate the call is ignored.
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startSignIn() {
        hasFacebookBeenClicked = true;
        List<String> perms = new ArrayList<>();
        // email is always requested, and each Permissions entry adds its mapping, e.g.
        // [PERMISSION_BIRTHDATE, PERMISSION_CONTACTS] gives email, user_birthday, user_friends; a
        // duplicated entry adds its string twice.
        perms.add("email");
        if (mPerm != null) {
            for (int i = 0; i < mPerm.size(); i++) {
                if (mPerm.get(i).equals(Permissions.PERMISSION_BIRTHDATE)) {
                    perms.add("user_birthday");
                } else if (mPerm.get(i).equals(Permissions.PERMISSION_CONTACTS)) {
                    perms.add("user_friends");
                }
            }
        }
        // The outcome arrives later through onActivityResult, not from this call.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, perms);
    }

}
