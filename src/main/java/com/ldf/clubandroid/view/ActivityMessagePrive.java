package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.adapter.MessagePriveAdapterBis;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.custom.TouchListView;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.MessagePrive;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshBottomAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Private message thread screen: loads pages of messages, lets the user reply through a fast post
 * bar and refreshes through pull to refresh from the bottom.
 */
public class ActivityMessagePrive extends MasterApplication {
	private MessagePriveAdapterBis adapter;
	/**
	 * compteur is the current page number; it is reset to 1 on each full reload and overwritten by
	 * the "page" extra of each result broadcast.
	 */
	private int compteur;
	private PullToRefreshBottomAttacher mPullToRefreshAttacher;
	private ListView messagePriveListView;
	private View messagesPrive_fastPostBar;
	private MPThread mpThread;
	private boolean needRefreshAdapter;
	private View.OnClickListener plusBarClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(ActivityMessagePrive.this, ActivityEcrirePost.class);
			i.putExtra("type_post", ActivityEcrirePost.TYPE_MESSAGE_PRIVE);
			i.putExtra("parent_post", ActivityMessagePrive.this.mpThread);
			i.putExtra("text_post", ((EditText) ActivityMessagePrive.this.messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_edit)).getText().toString());
			i.putExtra("tag_post", "LoggedUser::Messages");
			i.putExtra("tag_post_end", "::Ecrire");
			i.putExtra("tag_level_post", "205");
			ActivityMessagePrive.this.startActivity(i);
		}
	};
	/**
	 * canSend blocks a second post until "netmums-postmessageprive-ok" or "-err" arrives and sets it
	 * back to true.
	 */
	private boolean canSend = true;
	private View.OnClickListener sendBarClick = new View.OnClickListener() {
		@Override
		public synchronized void onClick(View v) {
			// Flood
			String content = ((EditText) ActivityMessagePrive.this.messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_edit)).getText().toString().trim();
			// Text that is empty after trimming is never sent and leaves canSend untouched.
			if (content.equals("")) {
				return;
			}
			if (ActivityMessagePrive.this.canSend) {
				ActivityMessagePrive.this.canSend = false;
				ConnexionManager.getInstance(ActivityMessagePrive.this).postMessagePrive(ActivityMessagePrive.this.mpThread, content);
			}
		}
	};
	private AdapterView.OnItemClickListener OnListViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null item at the clicked position is the "load more" row: the next page is
			// requested and the adapter shows progress.
			if (parent.getItemAtPosition(position) == null) {
				ActivityMessagePrive.this.compteur++;
				if (ActivityMessagePrive.this.adapter != null) {
					ActivityMessagePrive.this.adapter.notifyProgress();
				}
				ConnexionManager.getInstance(ActivityMessagePrive.this).launchMessagesPriveGetting(ActivityMessagePrive.this.mpThread, ActivityMessagePrive.this.compteur);
			}
		}
	};
	private boolean hasToScrollBottom = true; // A faire descendre au démarrage de l'activité
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			//Permet de descendre le widget de fast post si activé
			ActivityMessagePrive.this.hasToScrollBottom = true;
			// needRefreshAdapter makes refreshData build a new adapter instead of appending, so
			// the list restarts at page 1.
			ActivityMessagePrive.this.needRefreshAdapter = true;
			ActivityMessagePrive.this.compteur = 1;
			ConnexionManager.getInstance(ActivityMessagePrive.this).launchMessagesPriveGetting(ActivityMessagePrive.this.mpThread, ActivityMessagePrive.this.compteur);			
		}
	};
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("netmums-messagesprive-ok")) {
				ActivityMessagePrive.this.compteur = intent.getIntExtra("page", 1);

				// The action bar, colours and fast bar are rebuilt on every loaded page because
				// the thread title and closed state may change.
				ActivityMessagePrive.this.initActionBar();
				ActivityMessagePrive.this.refreshData(intent.getIntExtra("totalPage", 0));
				ActivityMessagePrive.this.initViewColors();
				ActivityMessagePrive.this.initFastBar();

				// The refresh indicator must be stopped on both the ok and the err results, or it
				// keeps spinning.
				ActivityMessagePrive.this.mPullToRefreshAttacher.setRefreshComplete();

				final Map<String, String> eventParameters = new HashMap<String, String>();
				eventParameters.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_MESSAGE_ACTION_SEND_MESSAGE);

				BatchHelper.tagEvent(BatchConstant.EVENT_MESSAGE, eventParameters);

			} else if (intent.getAction().equals("netmums-messagesprive-err")) {
				ActivityMessagePrive.this.compteur = intent.getIntExtra("page", 1);
				ActivityMessagePrive.this.mPullToRefreshAttacher.setRefreshComplete();
			} else if ("netmums-postmessageprive-ok".equals(intent.getAction())) {
				ActivityMessagePrive.this.mPullToRefreshAttacher.setRefreshing(true);
				ActivityMessagePrive.this.needRefreshAdapter = true;
				ActivityMessagePrive.this.compteur = 1;
				ConnexionManager.getInstance(ActivityMessagePrive.this).launchMessagesPriveGetting(ActivityMessagePrive.this.mpThread, ActivityMessagePrive.this.compteur);

				((EditText) ActivityMessagePrive.this.messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_edit)).setText("");
				ActivityMessagePrive.this.canSend = true;

				Toast.makeText(ActivityMessagePrive.this, R.string.messageSimpleSend, Toast.LENGTH_SHORT).show();
			} else if ("netmums-postmessageprive-err".equals(intent.getAction())) {
				// After a failed post the text stays in the fast bar and can be sent again.
				ActivityMessagePrive.this.canSend = true;
			} else if ("contentLoaded".equals(intent.getAction())) {
				// hasToScrollBottom is cleared by any touch on the list, so a user who scrolled is
				// not pulled back to the bottom.
				if (ActivityMessagePrive.this.hasToScrollBottom) {
					ActivityMessagePrive.this.messagePriveListView.setSelection(ActivityMessagePrive.this.messagePriveListView.getCount());
				}
			}
		}
	};
	@Nullable
	private AlertDialog alertDialog = null;

	private void changeConfig(Configuration newConfig) {
		// On large screens the action bar and fast bar stay as they are in every orientation.
		if (Utils.isLarge(this)) {
			return;
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getSupportActionBar().hide();
			if (this.messagesPrive_fastPostBar != null) {
				this.messagesPrive_fastPostBar.setVisibility(View.GONE);
			}
		} else {
			getSupportActionBar().show();
			if (this.messagesPrive_fastPostBar != null) {
				// In portrait the fast bar is shown again only for a known thread that is still
				// open.
				if (this.mpThread != null && !this.mpThread.isClosed()) {
					this.messagesPrive_fastPostBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setTitle(this.mpThread.getTitre());
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setHomeButtonEnabled(true);
		supportActionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}

		supportActionBar.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
		supportActionBar.setDisplayShowHomeEnabled(true);
		supportActionBar.setDisplayUseLogoEnabled(true);
	}

	private void initFastBar() {
		this.messagesPrive_fastPostBar = findViewById(R.id.messages_prive_fast_post_bar);
		// A null thread is treated as open, so the fast bar is shown.
		if (this.mpThread == null || !this.mpThread.isClosed()) {
			this.messagesPrive_fastPostBar.setVisibility(View.VISIBLE);
			this.messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_plus).setOnClickListener(this.plusBarClick);
			this.messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_send).setOnClickListener(this.sendBarClick);
		} else {
			this.messagesPrive_fastPostBar.setVisibility(View.GONE);
		}
	}

	private void initPullToRefresh() {
		// little trick to override coloring
		PullToRefreshAttacher.Options ops = new PullToRefreshAttacher.Options();
		ops.headerTransformer = new HeaderTransformer(ColorManager.getColor(ColorManager.MAIN, this));

		this.mPullToRefreshAttacher = PullToRefreshBottomAttacher.get(this, ops);
		this.mPullToRefreshAttacher.addRefreshableView(messagePriveListView, this.onRefreshListener, true);
		((TouchListView) messagePriveListView).setCustomTouchListener(mPullToRefreshAttacher);
		
		/*
		 * Hack to solve conflict with bottom scroll to control auto-scroll to
		 * bottom after refresh
		 */
		this.mPullToRefreshAttacher.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hasToScrollBottom = false;
				// Returning false lets the touch continue to the list and the pull to refresh
				// handling.
				return false;
			}
		});
	}

	private void initViewColors() {
		this.findViewById(R.id.messages_prive_fast_post_bar).setBackgroundColor(ColorManager.getColor(ColorManager.MAIN, this));
	}

	private void refreshData(int nbPages) {
		if (this.messagePriveListView != null && this.mpThread != null && this.mpThread.getListMessagePrive() != null) {
			SortedSet<MessagePrive> item = this.mpThread.getListMessagePrive();

			// The adapter is replaced on the first load and after a refresh or a new post;
			// otherwise the loaded list is passed with the current page.
			if (this.adapter == null || this.needRefreshAdapter) {
				this.needRefreshAdapter = false;

				this.adapter = new MessagePriveAdapterBis(this, item, nbPages);
				this.messagePriveListView.setAdapter(this.adapter);
				this.messagePriveListView.setOnItemClickListener(this.OnListViewItemClick);
			} else {
				this.adapter.setList(item, this.compteur);
			}
		}
	}

	private void showDeleteDialog(){
		// The dialog is built once and shown again on later menu clicks.
		if(alertDialog == null){
			alertDialog = MethodsUtils.createRemoveMessageDialogBuilder(this).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ConnexionManager.getInstance(ActivityMessagePrive.this).launchMessagePriveRemoving(mpThread);
							dialog.dismiss();
							// The removal request is launched and the screen closes without
							// waiting for its result.
							finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		}
		
		alertDialog.show();
	}

	public void manageTag() {
		BatchHelper.tagScreen(BatchConstant.TAG_MESSAGE_DETAILS);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The attacher is built in onCreate, which only runs on a fresh launch; restored instances
		// finish before reaching it.
		this.mPullToRefreshAttacher.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
		this.changeConfig(newConfig);
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A restored instance is closed instead of rebuilt, since the thread extra and the
		// receivers are only set up on a fresh launch.
		if(savedInstanceState != null){
			finish();
		}else{
			this.setContentView(R.layout.act_messages_prive);
			this.mpThread = (MPThread) getIntent().getSerializableExtra("mpthread");
			this.messagePriveListView = (ListView) this.findViewById(R.id.messages_prive_listview);
	
			IntentFilter intentFilter = new IntentFilter("netmums-messagesprive-ok");
			intentFilter.addAction("netmums-messagesprive-err");
			intentFilter.addAction("netmums-postmessageprive-ok");
			intentFilter.addAction("netmums-postmessageprive-err");
			intentFilter.addAction("contentLoaded");
			// The receiver has to be registered before the first page request so its result
			// broadcast is not missed.
			ContextCompat.registerReceiver(this, this.broadCastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	
			this.needRefreshAdapter = true;
			this.compteur = 1;
			ConnexionManager.getInstance(this).launchMessagesPriveGetting(this.mpThread, this.compteur);
			this.initActionBar();
			this.initViewColors();
			this.initFastBar();
			this.initPullToRefresh();
			this.changeConfig(getResources().getConfiguration());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.message_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistering can throw if registration never happened, for example when a restored
			// instance finished early.
			this.unregisterReceiver(this.broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.deleteMessage:
			this.showDeleteDialog();
			break;
		case android.R.id.home:
			this.finish();
			break;
		}
		
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.manageTag();
	}
}
