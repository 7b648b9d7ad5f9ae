/*
 * Shows the profile of the account whose pseudo arrives in the launching Intent, by placing a
 * FragmentCompte in the frame container with that pseudo as its argument. onCreate applies the
 * colour palette, then builds the pull-to-refresh attacher (exposed through its getter), the
 * action bar and finally the fragment. The "new message" menu item stays hidden until
 * setActionBarTitle stores a display name and rebuilds the menu, and it appears only when the
 * logged-in user is not viewing their own pseudo. Choosing it opens ActivityEcrirePost to write a
 * private message to that display name.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class ActivityCompte extends MasterApplication {
    private PullToRefreshAttacher mPullToRefreshAttacher;
    /**
     * pseudo is read from the Intent and is used both for the fragment argument and for the
     * own-profile check; pseudoDisplay stays null until setActionBarTitle runs, which keeps the
     * message item hidden.
     */
    private String pseudo, pseudoDisplay;

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.accountTitle);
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

    private void initFragment() {
        Fragment f = new FragmentCompte();
        Bundle b = new Bundle();
        b.putString("pseudo", pseudo);
        f.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameConteneur, f, "FragmentCompte").commit();
    }

    private void initPullToRefresh() {
        uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options ptrOptions = new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options();
        ptrOptions.headerTransformer = new HeaderTransformer(ColorManager.getColor(ColorManager.MAIN, this));
        mPullToRefreshAttacher = PullToRefreshAttacher.get(this, ptrOptions);
    }

    public PullToRefreshAttacher getmPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance closes instead of rebuilding, so pseudo is only ever read from a
        // fresh Intent.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.act_frame_conteneur);
            pseudo = getIntent().getStringExtra("pseudo");
            // The palette is set before the init calls, which read colours through ColorManager
            // and MethodsUtils.
            ColorManager.setPalette(this);
            // The attacher is built before the fragment transaction is committed, so
            // getmPullToRefreshAttacher already returns it by then.
            initPullToRefresh();
            initActionBar();
            initFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        User user = ConnexionManager.getUser();
        // The check compares the logged-in pseudo with the Intent pseudo, not with pseudoDisplay.
        // For example, logged in as "anna": viewing "anna" shows no item; viewing "bob" shows it
        // only once setActionBarTitle has run.
        if (user != null && user.getPseudoToUse() != null && !user.getPseudoToUse().equals(pseudo) && pseudoDisplay != null) {
            MenuItem mi = menu.add(R.string.action_nouveau_message).setIcon(R.drawable.action_com);
            MenuItemCompat.setShowAsAction(mi, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getTitle().equals(getString(R.string.action_nouveau_message))) {
            Intent intent = new Intent(this, ActivityEcrirePost.class);
            intent.putExtra("type_post", ActivityEcrirePost.TYPE_NOUVEAU_MESSAGE_PRIVE);
            // The recipient is wrapped as a one-element quoted list, e.g. pseudoDisplay "bob"
            // gives ["bob"].
            intent.putExtra("parent_post", "[\"" + pseudoDisplay + "\"]");
            intent.putExtra("tag_post", "LoggedUser::Messages");
            intent.putExtra("tag_post_end", "::Ecrire");
            intent.putExtra("tag_level_post", "205");

            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The own profile's picture chooser (request 122) answers to its host activity.
        if (requestCode == 122 && resultCode == RESULT_OK) {
            MethodsUtils.getPicture(data, true, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The palette is applied again on every resume, not only at creation.
        ColorManager.setPalette(this);
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu run again, now with pseudoDisplay set.
     */
    public void setActionBarTitle(String pseudo) {
        pseudoDisplay = pseudo;
        getSupportActionBar().setTitle(pseudoDisplay);
        supportInvalidateOptionsMenu();
    }
}
