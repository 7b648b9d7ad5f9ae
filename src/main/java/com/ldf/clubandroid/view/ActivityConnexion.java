/*
 * Signs a user in from a login and password form. On tap, the button hashes the trimmed password
 * with Utils.getHash using Constant.HASH_TYPE, swaps the form for a loader, hides the keyboard and
 * calls ConnexionManager.signIn. The outcome arrives later as one of two broadcast actions that
 * onCreate registers: success records a Batch event and closes the screen, while failure records
 * an event, brings back the form and shows a toast. The receiver is unregistered in onDestroy, and
 * every onResume records the login screen with Batch.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ActivityConnexion extends MasterApplication {
    // On va fermé l'ecran de connextion en cas de reussite
    private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("netmums-connexion".equals(intent.getAction())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_SUCCEED);
                BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, params);
                finish();
            } else if ("netmums-errorconnexion".equals(intent.getAction())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_FAILED);
                BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, params);
                // This undoes the loader/form swap made by the validate click, so the user can
                // edit and retry; on success the swap is never undone because the activity
                // finishes.
                findViewById(R.id.loader).setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                Toast.makeText(ActivityConnexion.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // Cache le clavier soft
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is made with each field's window token, and flag 0 means no extra hide
        // conditions.
        inputManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.connexion_login_text)).getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.connexion_password_text)).getWindowToken(), 0);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.se_connecter));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
        }
        actionBar.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
    }

    public void manageTag() {
        BatchHelper.tagScreen(BatchConstant.TAG_LOGIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, the screen closes before the receiver is registered,
        // which onDestroy has to tolerate.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.act_connexion);

            // Gestion des couleurs
            View childColor = findViewById(R.id.connexion_valider_color);
            // The validate button's background comes from the state list built from the main
            // palette colour.
            childColor.setBackgroundDrawable(ColorManager.getStateListMain(this));

            IntentFilter filter = new IntentFilter();
            filter.addAction("netmums-connexion");
            filter.addAction("netmums-errorconnexion");
            // The receiver is registered before the button can start a sign-in, so the result
            // broadcasts have a listener. RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from
            // being delivered to it.
            ContextCompat.registerReceiver(this, broadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            View child = findViewById(R.id.connexion_valider_button);
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String login = ((EditText) findViewById(R.id.connexion_login_text)).getText().toString().trim();
                    // Both fields are trimmed, so a password " abc " is hashed as "abc". getBytes
                    // uses the platform default charset.
                    String pass = ((EditText) findViewById(R.id.connexion_password_text)).getText().toString().trim();
                    String hashPass = Utils.getHash(pass.getBytes(), Constant.HASH_TYPE);
                    // The form stays hidden until a result broadcast arrives.
                    findViewById(R.id.loader).setVisibility(View.VISIBLE);
                    findViewById(R.id.scrollView).setVisibility(View.GONE);
                    hideKeyboard();
                    ConnexionManager.getInstance(ActivityConnexion.this).signIn(new User(login, hashPass));
                    TagHelper.getInstance(ActivityConnexion.this).pushATClic("Compte", "Connexion");
                }
            });
            // Account creation opens over this screen; its success also sends netmums-connexion,
            // which closes this one.
            findViewById(R.id.connexion_create_account).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ActivityConnexion.this, ActivityCreateAccount.class));
                }
            });
            initActionBar();
        }
    }

    @Override
    protected void onDestroy() {

        // UnRegister BroadCastReceiver
        try {
            // unregisterReceiver throws if the receiver was never registered, as happens after the
            // early finish on restored state; the catch absorbs that case.
            unregisterReceiver(broadCastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returning true for every item marks any selection as handled, even one other than home.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on each resume, returning to the screen records it again.
        manageTag();
    }
}
