/*
 * Pages through one member's blog feed using UserManager broadcasts. onViewCreated takes the
 * pseudo and the owner flag from the parent, so the parent must be a FragmentCompte. It then
 * registers the receiver and requests page 1. Each reply rereads the member's whole cached feed
 * and either creates the BlogAdapter or hands it the new list; a tap on the null row asks for
 * more.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.BlogAdapter;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.UserManager;

import java.util.List;

/**
 * The blog articles of the FragmentCompte member, page by page; a tap opens the article.
 */
public class FragmentCompteBlog extends FragmentTitled {

	private String pseudo;
	private boolean isMasterUser;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (getView() == null || getActivity() == null) return;
			boolean error = UserManager.NOTIF_FEED_BLOG_ERR.equals(intent.getAction());
			// The feed is read for both OK and ERR replies, and the error layout also opens when
			// the feed is empty.
			List<BlogItem> articles = UserManager.getInstance(getActivity()).getUser(pseudo).getFeedBlog();
			getView().findViewById(R.id.loader).setVisibility(View.GONE);
			getView().findViewById(R.id.erreurLayout).setVisibility(error || articles.isEmpty() ? View.VISIBLE : View.GONE);
			((TextView) getView().findViewById(R.id.textErreur)).setText(error ? R.string.blogErrorLoading : R.string.blogErrorEmpty);
			ListView list = (ListView) getView().findViewById(R.id.mp_thread_listview);
			// On error the adapter keeps its earlier items; only the error layout and the
			// blogErrorLoading text change.
			if (error) {
				return;
			} else if (list.getAdapter() == null) {
				// The reply's "count" extra, 0 when absent, goes to the adapter along with the
				// list, both on creation and on update.
				list.setAdapter(new BlogAdapter(getActivity(), articles, intent.getIntExtra("count", 0)));
			} else {
				((BlogAdapter) list.getAdapter()).setList(articles, intent.getIntExtra("count", 0));
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BlogItem article = (BlogItem) parent.getItemAtPosition(position);
			BlogAdapter adapter = (BlogAdapter) parent.getAdapter();
			// The null item is the "more" row.
			if (article != null) {
				startActivity(new Intent(getActivity(), ActivityArticleDetail.class).putExtra("article", article)
						.putExtra("pseudo", pseudo).putExtra("user_tag", isMasterUser ? "LoggedUser" : "User"));
			} else if (!adapter.isLoading()) {
				adapter.notifyProgress();
				UserManager.getInstance(getActivity()).launchFeedBlogGetting(pseudo);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_compte_post, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pseudo = ((FragmentCompte) getParentFragment()).getPseudo();
		isMasterUser = ((FragmentCompte) getParentFragment()).isMasterUser();
		IntentFilter filter = new IntentFilter(UserManager.NOTIF_FEED_BLOG_OK);
		filter.addAction(UserManager.NOTIF_FEED_BLOG_ERR);
		ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		((ListView) view.findViewById(R.id.mp_thread_listview)).setOnItemClickListener(onItemClick);
		UserManager.getInstance(getActivity()).launchFeedBlogGetting(pseudo, 1);
	}

	@Override
	public void onDestroyView() {
		// Registered in onViewCreated, so each view gets exactly one register and unregister pair.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public String getTitle() {
		return CustomApp.getInstance().getString(R.string.blogTitle);
	}

	@Override
	public String getMasterUserTitle() {
		return CustomApp.getInstance().getString(R.string.blogMyTitle);
	}

	@Override
	public int getHeight() {
		return 0;
	}
}
