/*
 * Shows one private message thread, taken from the "mpthread" intent extra, as a list with a
 * fast-reply bar and pull-to-refresh at the bottom. onCreate registers a receiver for five local
 * actions and asks ConnexionManager for page 1. Results arrive as broadcasts: a loaded page
 * rebuilds or updates the adapter from the thread's sorted message set, and a successful post
 * reloads from page 1. compteur, needRefreshAdapter and hasToScrollBottom are shared between the
 * listeners and the receiver and decide which page is asked for, whether the adapter is replaced
 * and whether the list jumps to its end.
 */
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

public class ActivityMessagePrive extends MasterApplication {
	/**
	 * Stays null until the first loaded page, and is replaced whenever needRefreshAdapter is set.
	 */
	private MessagePriveAdapterBis adapter;
	/**
	 * Page number of the latest request. It is set to 1 on create, on refresh and after a post,
	 * raised by the load-more row, and then overwritten by the "page" extra of each result (1 when
	 * missing).
	 */
	private int compteur;
	private PullToRefreshBottomAttacher mPullToRefreshAttacher;
	private ListView messagePriveListView;
	private View messagesPrive_fastPostBar;
	private MPThread mpThread;
	/**
	 * When true, the next refreshData builds a new adapter instead of calling setList, and then
	 * clears the flag.
	 */
	private boolean needRefreshAdapter;
	/**
	 * Opens the full editor with the fast-bar text already filled in and passes along the thread
	 * and the tag extras the editor needs.
	 */
	private View.OnClickListener plusBarClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(ActivityMessagePrive.this, ActivityEcrirePost.class);
			i.putExtra("type_post", ActivityEcrirePost.TYPE_MESSAGE_PRIVE);
			i.putExtra("parent_post", mpThread);
			i.putExtra("text_post", ((EditText) messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_edit)).getText().toString());
			i.putExtra("tag_post", "LoggedUser::Messages");
			i.putExtra("tag_post_end", "::Ecrire");
			i.putExtra("tag_level_post", "205");
			startActivity(i);
		}
	};
	/**
	 * canSend blocks a second post until "netmums-postmessageprive-ok" or "-err" arrives and sets it
	 * back to true.
	 */
	private boolean canSend = true;
	/**
	 * Text is trimmed first, so input of only spaces becomes "" and nothing is sent.
	 */
	private View.OnClickListener sendBarClick = new View.OnClickListener() {
		@Override
		public synchronized void onClick(View v) {
			// Flood
			String content = ((EditText) messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_edit)).getText().toString().trim();
			if (content.equals("")) {
				return;
			}
			if (canSend) {
				canSend = false;
				ConnexionManager.getInstance(ActivityMessagePrive.this).postMessagePrive(mpThread, content);
			}
		}
	};
	/**
	 * A null item marks the load-more row. Tapping it asks for the next page, for example compteur
	 * 1 becomes 2, and shows progress in the adapter.
	 */
	private AdapterView.OnItemClickListener OnListViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getItemAtPosition(position) == null) {
				compteur++;
				if (adapter != null) {
					adapter.notifyProgress();
				}
				ConnexionManager.getInstance(ActivityMessagePrive.this).launchMessagesPriveGetting(mpThread, compteur);
			}
		}
	};
	private boolean hasToScrollBottom = true; // A faire descendre au démarrage de l'activité
	/**
	 * A pull reloads from page 1 into a new adapter and allows the list to scroll to the bottom
	 * again.
	 */
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			//Permet de descendre le widget de fast post si activé
			hasToScrollBottom = true;
			needRefreshAdapter = true;
			compteur = 1;
			ConnexionManager.getInstance(ActivityMessagePrive.this).launchMessagesPriveGetting(mpThread, compteur);			
		}
	};
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action bar and fast bar are rebuilt from mpThread, so the title and the bar's
			// visibility follow the thread as it is now.
			if (intent.getAction().equals("netmums-messagesprive-ok")) {
				compteur = intent.getIntExtra("page", 1);

				initActionBar();
				// totalPage defaults to 0 when it is missing.
				refreshData(intent.getIntExtra("totalPage", 0));
				initViewColors();
				initFastBar();

				mPullToRefreshAttacher.setRefreshComplete();

				// This event is tagged on every successful load.
				final Map<String, String> eventParameters = new HashMap<String, String>();
				eventParameters.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_MESSAGE_ACTION_SEND_MESSAGE);

				BatchHelper.tagEvent(BatchConstant.EVENT_MESSAGE, eventParameters);

			} else if (intent.getAction().equals("netmums-messagesprive-err")) {
				compteur = intent.getIntExtra("page", 1);
				mPullToRefreshAttacher.setRefreshComplete();
			} else if ("netmums-postmessageprive-ok".equals(intent.getAction())) {
				// The spinner is turned on here because no pull started this reload.
				mPullToRefreshAttacher.setRefreshing(true);
				needRefreshAdapter = true;
				compteur = 1;
				ConnexionManager.getInstance(ActivityMessagePrive.this).launchMessagesPriveGetting(mpThread, compteur);

				((EditText) messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_edit)).setText("");
				// Sending is allowed again only after the reload is launched and the field is
				// cleared.
				canSend = true;

				Toast.makeText(ActivityMessagePrive.this, R.string.messageSimpleSend, Toast.LENGTH_SHORT).show();
			} else if ("netmums-postmessageprive-err".equals(intent.getAction())) {
				// After a failed post the text stays in the fast bar and can be sent again.
				canSend = true;
			} else if ("contentLoaded".equals(intent.getAction())) {
				// Jumps to the end so the newest messages are visible, unless a touch has turned
				// auto-scroll off.
				if (hasToScrollBottom) {
					messagePriveListView.setSelection(messagePriveListView.getCount());
				}
			}
		}
	};
	/**
	 * Built on the first delete request and reused afterwards.
	 */
	@Nullable
	private AlertDialog alertDialog = null;

	/**
	 * Large screens keep their layout. On smaller ones, landscape hides the action bar and the
	 * fast bar, while portrait shows the bar again only for a known thread that is still open.
	 */
	private void changeConfig(Configuration newConfig) {
		if (Utils.isLarge(this)) {
			return;
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getSupportActionBar().hide();
			if (messagesPrive_fastPostBar != null) {
				messagesPrive_fastPostBar.setVisibility(View.GONE);
			}
		} else {
			getSupportActionBar().show();
			if (messagesPrive_fastPostBar != null) {
				if (mpThread != null && !mpThread.isClosed()) {
					messagesPrive_fastPostBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setTitle(mpThread.getTitre());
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
		messagesPrive_fastPostBar = findViewById(R.id.messages_prive_fast_post_bar);
		// A null thread also gets a visible, working bar.
		if (mpThread == null || !mpThread.isClosed()) {
			messagesPrive_fastPostBar.setVisibility(View.VISIBLE);
			messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_plus).setOnClickListener(plusBarClick);
			messagesPrive_fastPostBar.findViewById(R.id.messages_prive_fast_post_send).setOnClickListener(sendBarClick);
		} else {
			messagesPrive_fastPostBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The bottom attacher's header is coloured with MAIN, and the list forwards its touches to the
	 * attacher.
	 */
	private void initPullToRefresh() {
		// little trick to override coloring
		PullToRefreshAttacher.Options ops = new PullToRefreshAttacher.Options();
		ops.headerTransformer = new HeaderTransformer(ColorManager.getColor(ColorManager.MAIN, this));

		mPullToRefreshAttacher = PullToRefreshBottomAttacher.get(this, ops);
		mPullToRefreshAttacher.addRefreshableView(messagePriveListView, onRefreshListener, true);
		((TouchListView) messagePriveListView).setCustomTouchListener(mPullToRefreshAttacher);
		
		/*
		 * Hack to solve conflict with bottom scroll to control auto-scroll to
		 * bottom after refresh
		 */
		mPullToRefreshAttacher.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Any touch stops the automatic scroll to the bottom. Returning false lets the
				// touch carry on normally.
				hasToScrollBottom = false;
				return false;
			}
		});
	}

	private void initViewColors() {
		findViewById(R.id.messages_prive_fast_post_bar).setBackgroundColor(ColorManager.getColor(ColorManager.MAIN, this));
	}

	/**
	 * Does nothing until the list view, the thread and its message set exist. nbPages is used only
	 * when a new adapter is built; otherwise setList gets compteur.
	 */
	private void refreshData(int nbPages) {
		if (messagePriveListView != null && mpThread != null && mpThread.getListMessagePrive() != null) {
			SortedSet<MessagePrive> messages = mpThread.getListMessagePrive();

			if (adapter == null || needRefreshAdapter) {
				needRefreshAdapter = false;

				adapter = new MessagePriveAdapterBis(this, messages, nbPages);
				messagePriveListView.setAdapter(adapter);
				messagePriveListView.setOnItemClickListener(OnListViewItemClick);
			} else {
				adapter.setList(messages, compteur);
			}
		}
	}

	private void showDeleteDialog(){
		if(alertDialog == null){
			alertDialog = MethodsUtils.createRemoveMessageDialogBuilder(this).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removal is launched and the screen closes without waiting for the
							// result.
							ConnexionManager.getInstance(ActivityMessagePrive.this).launchMessagePriveRemoving(mpThread);
							dialog.dismiss();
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
		mPullToRefreshAttacher.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
		changeConfig(newConfig);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			finish();
		}else{
			setContentView(R.layout.act_messages_prive);
			mpThread = (MPThread) getIntent().getSerializableExtra("mpthread");
			messagePriveListView = (ListView) findViewById(R.id.messages_prive_listview);
	
			IntentFilter intentFilter = new IntentFilter("netmums-messagesprive-ok");
			intentFilter.addAction("netmums-messagesprive-err");
			intentFilter.addAction("netmums-postmessageprive-ok");
			intentFilter.addAction("netmums-postmessageprive-err");
			intentFilter.addAction("contentLoaded");
			// The receiver is registered before the first request, so its result broadcast is not
			// missed, and it is not exported to other apps.
			ContextCompat.registerReceiver(this, broadCastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	
			needRefreshAdapter = true;
			compteur = 1;
			ConnexionManager.getInstance(this).launchMessagesPriveGetting(mpThread, compteur);
			initActionBar();
			initViewColors();
			initFastBar();
			initPullToRefresh();
			// Applies the starting orientation, because onConfigurationChanged only runs on later
			// changes.
			changeConfig(getResources().getConfiguration());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.message_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// A restored instance finishes without registering, so unregistering then throws, and the
		// catch lets onDestroy continue.
		try {
			unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.deleteMessage:
			showDeleteDialog();
			break;
		case android.R.id.home:
			finish();
			break;
		}
		
		// Returns true for every item, handled or not.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		manageTag();
	}
}
