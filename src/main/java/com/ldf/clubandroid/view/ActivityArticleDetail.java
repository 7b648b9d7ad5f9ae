/*
 * Shows one blog article with its HTML body, vote and view counts, date and comments in a
 * pull-to-refresh list. onCreate reads the article and pseudo from the intent, registers a
 * receiver for this article's load results and for view/vote results, then asks UserManager for
 * page 1. The article field is replaced by every launchArticleGetting return and is shared by the
 * receiver, the click listeners and refreshData. Load results arrive as broadcasts: the receiver
 * stops the refresh indicator and either rebuilds the list through refreshData or switches to the
 * error layout.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.R;
import com.ldf.clubandroid.adapter.CommentaireAdapter;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.custom.TouchListView;
import com.ldf.clubandroid.dialog.DialogCommentaireFragment;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Classe géant l'affichage d'un article : vu, voté, titre, contenu HTML et commentaires
 */
public class ActivityArticleDetail extends MasterApplication {

	/**
	 * Reference time passed to getDateString when the date text is built in refreshData.
	 */
	private Calendar calendar;
	/**
	 * Replaced by the return value of each launchArticleGetting call, so listeners must read this
	 * field rather than keep their own copy.
	 */
	private BlogItem article;
	private String pseudo;
	private String userTag;
	private TouchListView listView;
	// The attacher instance
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	/**
	 * A pull asks again for page 1 and redraws with refresh=true, which keeps only the HTML and
	 * the comment button until the broadcast delivers the comments.
	 */
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {

		@Override
		public void onRefreshStarted(View view) {
			article = UserManager.getInstance(ActivityArticleDetail.this).launchArticleGetting(article, pseudo, 1);
			refreshData(0, true);
		}
	};

	/**
	 * Remplace l'icone HOME par une icone retour et affiche le titre de l'article
	 */
	private void initActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setTitle(article.getTitle());
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Intialise le tirage vers le bas pour réactualiser
	 */
	private void initPullToRefresh() {
		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerTransformer = new HeaderTransformer(ColorManager.getColor(ColorManager.MAIN, this));
		// We can now create the PullToRefreshAttacher to begin
		mPullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher.get(this, options);
		mPullToRefreshAttacher.addRefreshableView(listView, onRefreshListener);
		// The custom list forwards its touches to the attacher, which is how a pull on this list
		// starts a refresh.
		listView.setCustomTouchListener(mPullToRefreshAttacher);
	}

	/**
	 * @param loadingError
	 *            true pour une erreur de chargement, false pour une liste vide
	 */
	private void showInfo(boolean loadingError) {
		// The list stays visible while the header is hidden, so the error text shows in place of
		// the article.
		findViewById(R.id.loader).setVisibility(View.GONE);
		findViewById(R.id.headerLayout).setVisibility(View.GONE);
		findViewById(R.id.sepHeader).setVisibility(View.GONE);
		findViewById(R.id.erreurLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.listviewArticleDetail).setVisibility(View.VISIBLE);
		if (loadingError) {
			((TextView) findViewById(R.id.textErreur)).setText(R.string.articleDetailErrorLoading);
			CommentaireAdapter adapter = (CommentaireAdapter) ((ListView) findViewById(R.id.listviewArticleDetail)).getAdapter();
			if (adapter != null) {
				// On a load error the adapter gets an empty list and a count of 0, so stale
				// comments are not left under the error message.
				adapter.setList(new ArrayList<Object>(), 0);
			}
		} else {
			((TextView) findViewById(R.id.textErreur)).setText(R.string.articleDetailErrorEmpty);
		}
	}

	/**
	 * Gère l'affichage du contenu : liste + header
	 * 
	 */
	private void showListView() {
		findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.sepHeader).setVisibility(View.VISIBLE);
		findViewById(R.id.loader).setVisibility(View.GONE);
		findViewById(R.id.erreurLayout).setVisibility(View.GONE);
		findViewById(R.id.listviewArticleDetail).setVisibility(View.VISIBLE);
	}

	/**
	 * Gère l'affichage du chargement : masque la liste et le header
	 * 
	 */
	private void showLoad() {
		findViewById(R.id.headerLayout).setVisibility(View.GONE);
		findViewById(R.id.sepHeader).setVisibility(View.GONE);
		findViewById(R.id.loader).setVisibility(View.VISIBLE);
		findViewById(R.id.erreurLayout).setVisibility(View.GONE);
		findViewById(R.id.listviewArticleDetail).setVisibility(View.GONE);
	}

	/**
	 * Envoie le tag d'écran du détail d'article
	 */
	public void manageTag() {
		BatchHelper.tagScreen(BatchConstant.TAG_BLOG_DETAILS);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Pass on the ActionBarPullToRefresh configuration change
		mPullToRefreshAttacher.onConfigurationChanged(newConfig);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity closes instead of restoring, so every field is only ever filled
		// from the launching intent.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.act_article_detail);
		calendar = Calendar.getInstance();
		article = (BlogItem) getIntent().getSerializableExtra("article");
		pseudo = getIntent().getStringExtra("pseudo");
		// With no pseudo in the intent, the connected user's pseudo is used. When nobody is
		// connected, the screen closes.
		if (pseudo == null) {
			if (ConnexionManager.isConnected()) {
				pseudo = ConnexionManager.getUser().getPseudoToUse();
			} else {
				finish();
				return;
			}
		}
		userTag = getIntent().getStringExtra("user_tag");
		listView = (TouchListView) findViewById(R.id.listviewArticleDetail);
		// The load actions carry the article's special id, so only responses for this article
		// reach the receiver; the view/vote actions are shared by all articles.
		IntentFilter intentFilter = new IntentFilter("netmums-blog-ok-" + article.getIdSpecial());
		intentFilter.addAction("netmums-blog-err-" + article.getIdSpecial());
		intentFilter.addAction("netmums-viewvote-err");
		intentFilter.addAction("netmums-viewvote-ok");
		// The receiver runs on the main thread after onCreate returns, so the attacher and list
		// view exist before any broadcast is handled.
		ContextCompat.registerReceiver(this, broadCastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		initPullToRefresh();
		initActionBar();
		article = UserManager.getInstance(this).launchArticleGetting(article, pseudo, 1);

		// When the article already has an href, its current data is drawn at once (HTML and button
		// only) and a view is reported (isVote false) with the current view count.
		if (article.getHref() != null) {
			refreshData(0, true);
			ConnexionManager.getInstance(this).sendViewVote(article.getId(), false, article.getHref(), article.getVues());
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// onCreate can finish before registering (recreated activity or no pseudo and nobody
			// connected); unregistering a receiver that was never registered throws
			// IllegalArgumentException, which this catch absorbs.
			unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so the menu event is always consumed here.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		manageTag();
		// Background and status colour are reapplied on each resume from the current palette.
		getSupportActionBar().setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}
	}

	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any received broadcast, success or error, stops the pull-to-refresh indicator.
			mPullToRefreshAttacher.setRefreshComplete();
			if (intent.getAction().contains("netmums-blog-ok")) {
				showListView();
				// The comment count defaults to 0 and goes to the one-argument refreshData, which
				// appends the loaded comments.
				int nbComment = intent.getIntExtra("count", 0);
				refreshData(nbComment);
				// Resets the title from the article that was just loaded.
				initActionBar();

			} else if (intent.getAction().contains("netmums-blog-err")) {
				showInfo(true);
			} else if (intent.getAction().equals("netmums-viewvote-ok")) {
				// The new total comes in "nombre"; isVote picks whether it is the vote count or
				// the view count.
				int nombre = intent.getIntExtra("nombre", 0);
				if (intent.getBooleanExtra("isVote", false)) {
					article.setVote(nombre);
					// The plural suffix is empty for counts of 0 or 1 and "s" otherwise, e.g. 3
					// gives "3 … s".
					article.setHasVoted(true);
					((TextView) findViewById(R.id.nbVote)).setText(String.format(getString(R.string.articleDetailVote), article.getVote(), article.getVote() <= 1 ? "" : "s"));
				} else {
					article.setVues(nombre);
					((TextView) findViewById(R.id.nbVues)).setText(String.format(getString(R.string.articleDetailView), article.getVues(), article.getVues() <= 1 ? "" : "s"));
				}

			} else if (intent.getAction().equals("netmums-viewvote-err")) {
				// Only a failed vote re-enables the plus button, which was disabled when the vote
				// was sent; a failed view report changes nothing.
				if (intent.getBooleanExtra("isVote", false))
					findViewById(R.id.plusButton).setEnabled(true);
			}
		}
	};
	/**
	 * The "Bouton" marker opens the comment dialog for a connected user. The "Footer" item loads
	 * the next page of comments (the call without a page number) unless the adapter is already
	 * loading, then shows its progress.
	 */
	private AdapterView.OnItemClickListener OnListViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (parent.getItemAtPosition(position).equals("Bouton")) {
				if (ConnexionManager.isConnected()) {
					DialogCommentaireFragment fragment = DialogCommentaireFragment.newInstance();
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", article);
					bundle.putString("title", article.getTitle());
					bundle.putString("pseudo", pseudo);
					fragment.setArguments(bundle);
					fragment.show(getSupportFragmentManager(), "Commentaires");
				} else {
					Toast.makeText(ActivityArticleDetail.this, R.string.connexionRequise, Toast.LENGTH_SHORT).show();
				}
			} else if (parent.getItemAtPosition(position).equals("Footer")) {
				if (listView.getAdapter() != null && !((CommentaireAdapter) listView.getAdapter()).isLoading()) {
					article = UserManager.getInstance(ActivityArticleDetail.this).launchArticleGetting(article, pseudo);
					((CommentaireAdapter) listView.getAdapter()).notifyProgress();
				}
			}
		}
	};

	/**
	 * Used by the success broadcast: refresh=false, so the loaded comments are added to the list.
	 */
	protected void refreshData(int comment){
		refreshData(comment, false);
	}
	/**
	 * Initialise l'adpater si ce n'est pas fait et actualise la liste de commentaire
	 * 
	 * @param comment
	 */
	protected void refreshData(int comment, boolean refresh) {
		// Rows are built in a fixed order: index 0 is the article HTML, index 1 is the "Bouton"
		// marker, then the comments only when refresh is false. Two comments give four rows with
		// refresh false and two rows with refresh true.
		List<Object> list = new ArrayList<Object>();
		list.add(article.getHtml());
		list.add("Bouton");
		if(!refresh)
		for (int i = 0; i < article.getListCom().size(); i++)
			list.add(article.getListCom().get(i));
		// The adapter and item listener are created once; later calls only hand a new list, count
		// and flag to the same adapter.
		if (listView.getAdapter() == null) {
			CommentaireAdapter adapter = new CommentaireAdapter(this, list, comment, refresh);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(OnListViewClickListener);
		} else
			((CommentaireAdapter) listView.getAdapter()).setList(list, comment, refresh);

		((TextView) findViewById(R.id.nbVote)).setText(String.format(getString(R.string.articleDetailVote), article.getVote(), article.getVote() > 1 ? "s" : ""));
		((TextView) findViewById(R.id.nbVues)).setText(String.format(getString(R.string.articleDetailView), article.getVues(), article.getVues() <= 1 ? "" : "s"));
		((TextView) findViewById(R.id.date)).setText(article.getDateString(this, calendar));
		// The plus button is enabled only while the user has not voted, and its click listener is
		// set again on each refresh.
		findViewById(R.id.plusButton).setEnabled(!article.isHasVoted());
		findViewById(R.id.plusButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ConnexionManager.isConnected()) {
					// Disabled before sending so a second tap cannot send another vote; the vote
					// broadcasts update the count or re-enable the button.
					findViewById(R.id.plusButton).setEnabled(false);
					ConnexionManager.getInstance(ActivityArticleDetail.this).sendViewVote(article.getId(), true, article.getHref(), article.getVote());
				} else {
					Toast.makeText(ActivityArticleDetail.this, R.string.connexionRequise, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
