/*
 * Shows the current user's private-message threads in a list. Fetches go through the
 * ConnexionManager singleton and their results come back as broadcasts. A fetch starts from
 * onResume, from pull-to-refresh, from the end-of-list row, or after a message is posted or
 * deleted. The success broadcast calls refreshData, which reads the thread list held on the user
 * and either builds the adapter once or gives it the new list and page. The receiver is registered
 * in onViewCreated and unregistered in onDestroyView, so results are handled only while a view
 * exists.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.adapter.MPThreadAdapter;
import com.ldf.clubandroid.custom.AnimationCategoriesAdapter;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.manager.ConnexionManager;
import com.nhaarman.listviewanimations.BaseAdapterDecorator;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FragmentMPThread extends MasterBannerFragment {

    private MPThreadAdapter adapter;
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
    /**
     * This receiver is the only path by which fetch and delete results reach the screen, for the
     * five actions added to the filter in onViewCreated.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the view is destroyed or the fragment is detached, and
            // every branch below uses the view or the activity, so it returns early.
            if ((getView() == null) || (getActivity() == null)) {
                return;
            }

            // On success the spinner is stopped and the "count" extra, 0 when absent, is passed to
            // refreshData as the page number.
            if (intent.getAction().equals("netmums-mpthread-ok")) {
                if (mPullToRefreshAttacher != null)
                    mPullToRefreshAttacher.setRefreshComplete();
                refreshData(intent.getIntExtra("count", 0));
            } else if (intent.getAction().equals("netmums-mpthread-err")) {
                // On failure the error panel replaces the loader, the adapter's list is emptied
                // inside showInfo, and then the spinner is stopped.
                showInfo(true);
                if (mPullToRefreshAttacher != null)
                    mPullToRefreshAttacher.setRefreshComplete();
            } else if ("netmums-postmessageprive-ok".equals(intent
                    .getAction())) {
                //relancer l'affichage
                if (mPullToRefreshAttacher != null)
                    mPullToRefreshAttacher.setRefreshing(true);
                // After a private message is posted, the list is fetched again with the
                // no-argument overload, with the pull-to-refresh spinner shown while it runs.
                ConnexionManager.getInstance(getActivity())
                        .launchMPThreadGetting();
            } else if (intent.getAction().equals("netmumsremove-message-ok")) {
                // After a deletion the list is reloaded from page 1 and a confirmation toast is
                // shown, both posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConnexionManager.getInstance(getActivity()).launchMPThreadGetting(1);
                        Toast.makeText(getContext(), R.string.deleteMessageConfirmed, Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (intent.getAction().equals("netmumsremove-message-err")) {
                // A failed deletion only shows a toast, and the list is left as it was.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.errorDeleteMessageOccured, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    // Lorsqu'on clic sur la listview
    private AdapterView.OnItemClickListener OnListViewClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getView() == null) {
                return;
            }

            // On récupère l'objet mpthread cliquée
            final MPThread mpThread = (MPThread) parent.getItemAtPosition(position);

            // A null item is the end-of-list row. The isLoading check keeps repeated taps from
            // starting parallel fetches, and notifyProgress lets the adapter show progress before
            // the next page arrives.
            if (mpThread == null) {
                // si on a cliqué sur le bouton de fin de liste, on recharge la
                // liste
                if (adapter != null && !adapter.isLoading()) {
                    adapter.notifyProgress();
                    ConnexionManager.getInstance(getActivity())
                            .launchMPThreadGetting();
                }
            } else {
                // Any other item opens ActivityMessagePrive with the tapped thread in the
                // "mpthread" extra.
                getActivity().startActivity(new Intent(
                        getActivity(),
                        ActivityMessagePrive.class).putExtra("mpthread", mpThread));
            }
        }
    };

    /**
     * A long press handles the end-of-list row the same way as a tap. On a thread it opens a
     * confirmation dialog, and the result of a deletion returns through the remove-message
     * broadcasts handled above.
     */
    private AdapterView.OnItemLongClickListener OnListViewLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position
                , long id) {
            if (getView() == null) {
                return false;
            }

            // On récupère l'objet mpthread cliquée
            final MPThread mpThread = (MPThread) parent.getItemAtPosition(position);

            if (mpThread == null) {

                // si on a cliqué sur le bouton de fin de liste, on recharge la
                // liste
                if (adapter != null && !adapter.isLoading()) {
                    adapter.notifyProgress();
                    ConnexionManager.getInstance(getActivity())
                            .launchMPThreadGetting();
                }
            } else {

                // La boîte est recréée pour supprimer le message cliqué
                alertDialog = MethodsUtils.createRemoveMessageDialogBuilder(getActivity())
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Deletion starts only on OK. The list is reloaded when the
                                // success broadcast arrives, not here.
                                ConnexionManager.getInstance(getContext()).launchMessagePriveRemoving
                                        (mpThread);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
            }
            // Returning true consumes the long press, so the click listener does not also open the
            // thread for the same touch.
            return true;
        }

    };

    /**
     * Holds the most recent delete dialog, which is replaced on each long press.
     */
    @Nullable
    private AlertDialog alertDialog = null;

    /**
     * Pull-to-refresh shows the loader and reloads from page 1, the same request onResume makes.
     */
    private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
        @Override
        public void onRefreshStarted(View view) {
            showLoad();
            ConnexionManager.getInstance(getActivity()).launchMPThreadGetting(1);
        }
    };

    /**
     * The attacher belongs to the host activity, so the cast assumes a GlobalClubDrawer.
     * Registration is skipped when the activity returns null. getView() must already exist, which
     * is why this is called from onViewCreated.
     */
    private void initPullToRefresh() {
        mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity()).getmPullToRefreshAttacher();
        if (mPullToRefreshAttacher != null) {
            mPullToRefreshAttacher.addRefreshableView(getView().findViewById(R.id.mp_thread_listview),
                    onRefreshListener);
        }
    }

    /**
     * With error true it shows the loading-error text and empties the adapter. With false it shows
     * the no-private-message text. The list stays visible in both cases.
     */
    private void showInfo(boolean error) {
        getView().findViewById(R.id.loader).setVisibility(View.GONE);
        getView().findViewById(R.id.erreurLayout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.mp_thread_listview).setVisibility(View.VISIBLE);
        if (error) {
            ((TextView) getView().findViewById(R.id.textErreur)).setText(R.string.albumLoadingError);
            if (adapter != null) {
                adapter.setList(new ArrayList<MPThread>(), 0);
            }
        } else {
            ((TextView) getView().findViewById(R.id.textErreur)).setText(R.string.privateMessageNone);
        }
    }

    /**
     * Used when the fetched list has at least one thread.
     */
    private void showListView() {
        getView().findViewById(R.id.loader).setVisibility(View.GONE);
        getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.mp_thread_listview).setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the list and the error panel while a fetch runs.
     */
    private void showLoad() {
        getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.mp_thread_listview).setVisibility(View.GONE);
    }

    /**
     * Records this screen under the messages tag and is called on every resume.
     */
    public void manageTag() {
        BatchHelper.tagScreen(BatchConstant.TAG_MESSAGES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clearing the adapter makes refreshData build a new one bound to the new ListView instead
        // of reusing one tied to a destroyed view.
        this.adapter = null;
        return inflater.inflate(R.layout.fra_messages_mail, container, false);
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered. It is caught and printed so that teardown still reaches super.
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Recharge les messages privés.
        if ((getView() != null) && (getActivity() != null)) {
            final ListView mpThreadListView = (ListView) getView().findViewById(R.id.mp_thread_listview);
            final ListAdapter listAdapter = mpThreadListView.getAdapter();
            // The loader is shown only while no adapter is attached. On later resumes the old list
            // stays visible while page 1 is fetched again.
            if (listAdapter == null) {
                showLoad();
            }
            ConnexionManager.getInstance(getActivity()).launchMPThreadGetting(1);
        }
        super.onResume();
        manageTag();
        setCustomTagKey("AdSense");
        reloadPub();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These five actions must match the ones tested in the receiver. RECEIVER_NOT_EXPORTED
        // means only broadcasts from this app are delivered.
        final IntentFilter intf = new IntentFilter("netmums-mpthread-ok");
        intf.addAction("netmums-mpthread-err");
        intf.addAction("netmumsremove-message-ok");
        intf.addAction("netmumsremove-message-err");
        intf.addAction("netmums-postmessageprive-ok");
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intf, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs after the receiver is registered and the view exists, because initPullToRefresh
        // looks up the list view through getView().
        initPullToRefresh();
    }

    /**
     * Rafraichi les données de la vue
     */
    protected void refreshData(int page) {
        // The threads are read from the user object held by ConnexionManager, not from the
        // broadcast. An empty list shows the no-message panel, but the adapter is still created or
        // updated below.
        final List<MPThread> listMPThread = ConnexionManager.getUser().getListMPThread();
        if (listMPThread.isEmpty()) {
            showInfo(false);
        } else {
            showListView();
        }
        // The first call after each onCreateView builds the adapter and attaches both listeners.
        // Later calls only pass the list and page. For example, a success broadcast with count 2
        // after tapping the end-of-list row calls setList(list, 2).
        if (adapter == null) {
            adapter = new MPThreadAdapter(getActivity(),
                    ConnexionManager.getUser().getListMPThread(), page);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // On API 14 and above the adapter is wrapped in an animating decorator. The
                // decorator is given the ListView before being set as its adapter.
                BaseAdapterDecorator decorator = new AnimationCategoriesAdapter(adapter);
                decorator.setAbsListView((ListView) getView().findViewById(R.id.mp_thread_listview));
                ((ListView) getView().findViewById(R.id.mp_thread_listview)).setAdapter(decorator);
            } else {
                ((ListView) getView().findViewById(R.id.mp_thread_listview)).setAdapter(adapter);
            }
            ((ListView) getView().findViewById(R.id.mp_thread_listview)).setOnItemClickListener(OnListViewClick);
            ((ListView) getView().findViewById(R.id.mp_thread_listview)).setOnItemLongClickListener(
                    OnListViewLongClick);
        } else {
            // Passes the same list object read above, together with the page from the broadcast.
            adapter.setList(listMPThread, page);
        }
    }
}
