/*
 * Shows a forum topic as a ViewPager of message pages, with first, previous, next and last buttons
 * and a "page/total" label kept in step with the current page. The page count starts from the
 * topic's message count and is corrected when a page-loaded broadcast reports the result count.
 * Toggling the favourite goes through ForumManager and returns as a broadcast, which updates the
 * topic and rebuilds the menu. A quick-action popup, anchored on a message view, quotes or reports
 * the message stored in that view's tag.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.actionpopup.QuickAction;
import com.ldf.clubandroid.adapter.FragmentPagerMessageSujetAdapter;
import com.ldf.clubandroid.dialog.DialogSignalerPost;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ForumManager;

/**
 * A topic's messages, one pager page per 35 messages, opened on the last page ("last") or on the
 * page of the last read message ("lastPosition"). The menu replies and toggles the favourite; a
 * message's options quote or report it.
 */
public class ActivityMessagesSujet extends MasterBannerActivity {
	/**
	 * The menu ids and quick-action ids share values but belong to separate id spaces, so they do
	 * not clash.
	 */
	private static final int MENU_REPLY = 1, MENU_FAVORIS = 2, ACTION_QUOTE = 1, ACTION_REPORT = 2;
	private Sujet sujet;
	private int pageTot;
	private ViewPager viewPager;
	private FragmentPagerMessageSujetAdapter adapter;
	private QuickAction quickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pages get their topic from setData, which a restored instance would not have.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.act_messages_sujet);
		// The intent must carry a "sujet"; everything below reads it.
		sujet = (Sujet) getIntent().getSerializableExtra("sujet");
		IntentFilter filter = new IntentFilter(ForumManager.NOTIF_END_REQUEST_MESSAGES_SUJET);
		filter.addAction(ForumManager.NOTIF_FAVORIS_OK);
		filter.addAction(ForumManager.NOTIF_FAVORIS_ERR);
		// The receiver is registered before the pager loads any page and removed in onDestroy.
		ContextCompat.registerReceiver(this, broadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		initActionBar();

		quickAction = new QuickAction(this);
		quickAction.addActionItem(ACTION_QUOTE, getString(R.string.topicQuote));
		quickAction.addActionItem(ACTION_REPORT, getString(R.string.title_signaler));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The anchor view carries its message under KEYS_2. Quoting opens the reply screen
				// filled with the quote text.
				MessageSujet message = (MessageSujet) source.getAnchor().getTag(R.id.KEYS_2);
				if (actionId == ACTION_QUOTE)
					reply(message.getCitationText());
				else
					DialogSignalerPost.newInstance(message).show(getSupportFragmentManager(), "DialogSignalerPost");
			}
		});

		// Until a page is loaded, the count comes from the topic listing.
		pageTot = (sujet.getNbMessages() - 1) / ForumManager.MESSAGE_PER_PAGE + 1;
		// Example for the count above: 35 messages give 34/35 + 1 = 1 page and 36 give 2. With 0
		// messages, -1/35 truncates to 0, which also gives 1.
		adapter = new FragmentPagerMessageSujetAdapter(getSupportFragmentManager(), sujet, pageTot, getIntent().getStringExtra("type"));
		viewPager = (ViewPager) findViewById(R.id.messages_pager);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				initPageNav();
			}
		});
		findViewById(R.id.sujet_first_button).setOnClickListener(pageClickListener);
		findViewById(R.id.sujet_previous_button).setOnClickListener(pageClickListener);
		findViewById(R.id.sujet_next_button).setOnClickListener(pageClickListener);
		findViewById(R.id.sujet_last_button).setOnClickListener(pageClickListener);
		// Positions are 1-based, so position 35 is still on page 1; 0 (nothing read) gives page 1.
		viewPager.setCurrentItem(getIntent().getBooleanExtra("last", false) ? pageTot - 1
				: (getIntent().getIntExtra("lastPosition", 0) - 1) / ForumManager.MESSAGE_PER_PAGE);
		// Called directly because setCurrentItem on page 0 fires no onPageSelected, so the label
		// and buttons would otherwise stay unset.
		initPageNav();
	}

	/**
	 * A topic opened from a link by id gets its title and forum colour from its first page.
	 */
	private void initActionBar() {
		// Needs the full chain from topic through subcategory and category to forum. The forum
		// colour sets the palette used by the action bar background below.
		ColorManager.setPalette(this, sujet.getParentSousCategorie().getParentCategorie().getParentForum().getColor());
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(sujet.getTitre());
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
	}

	public QuickAction getQuickAction() {
		return quickAction;
	}

	private void reply(String textPost) {
		// text_post is null for a plain reply and holds the quote text for a quote.
		startActivity(new Intent(this, ActivityEcrirePost.class).putExtra("type_post", ActivityEcrirePost.TYPE_REPONSE)
				.putExtra("parent_post", sujet).putExtra("text_post", textPost));
	}

	private void initPageNav() {
		// Pager items are 0-based; the label and the button bounds are 1-based.
		int page = viewPager.getCurrentItem() + 1;
		((TextView) findViewById(R.id.sujet_page_text)).setText(page + "/" + pageTot);
		findViewById(R.id.sujet_first_button).setEnabled(page > 1);
		findViewById(R.id.sujet_previous_button).setEnabled(page > 1);
		findViewById(R.id.sujet_next_button).setEnabled(page < pageTot);
		findViewById(R.id.sujet_last_button).setEnabled(page < pageTot);
	}

	private View.OnClickListener pageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int item = viewPager.getCurrentItem();
			// initPageNav disables the buttons at either end, so item stays within 0..pageTot-1.
			// Any view other than the first three counts as the last-page button.
			if (v.getId() == R.id.sujet_first_button)
				item = 0;
			else if (v.getId() == R.id.sujet_previous_button)
				item--;
			else if (v.getId() == R.id.sujet_next_button)
				item++;
			else
				item = pageTot - 1;
			// Moving the pager fires onPageSelected, which refreshes the label and buttons.
			viewPager.setCurrentItem(item);
		}
	};

	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read for every action but used only for the favourite result.
			boolean isFav = intent.getBooleanExtra("isFav", false);
			if (ForumManager.NOTIF_END_REQUEST_MESSAGES_SUJET.equals(intent.getAction())) {
				// A loaded page gives the topic's real message count.
				initActionBar();
				// Example: 70 results give 69/35 + 1 = 2 pages and 71 give 3.
				int nbPages = (sujet.getResultsCount() - 1) / ForumManager.MESSAGE_PER_PAGE + 1;
				if (nbPages != pageTot) {
					pageTot = nbPages;
					// The new maximum and notifyDataSetChanged let the pager add or drop pages.
					adapter.setMaxPage(nbPages);
					adapter.notifyDataSetChanged();
					initPageNav();
				}
			} else if (ForumManager.NOTIF_FAVORIS_OK.equals(intent.getAction())) {
				sujet.setFav(isFav);
				supportInvalidateOptionsMenu();
				Toast.makeText(ActivityMessagesSujet.this, isFav ? R.string.topicFavAdded : R.string.topicFavRemoved, Toast.LENGTH_SHORT).show();
			} else {
				// The only other registered action is the favourite error.
				Toast.makeText(ActivityMessagesSujet.this, R.string.topicFavError, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REPLY, 0, R.string.topicReply).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// The label follows isFav, which is why a favourite result invalidates the menu.
		menu.add(0, MENU_FAVORIS, 0, sujet.isFav() ? R.string.topicFavRemove : R.string.topicFavAdd);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_REPLY)
			reply(null);
		else if (item.getItemId() == MENU_FAVORIS)
			ForumManager.getInstance(this).executeFavoris(!sujet.isFav(), sujet);
		else if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		BatchHelper.tagScreen(BatchConstant.TAG_POSTS);
		reloadPub();
	}

	@Override
	protected void onDestroy() {
		try {
			// Wrapped in a try because a restored instance finishes before registering, and
			// unregistering a receiver that was never registered throws.
			unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
