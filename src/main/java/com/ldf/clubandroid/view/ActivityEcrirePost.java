/*
 * An Android screen for writing a forum topic, a reply, a new private message, a private-message
 * reply or a blog note, with the kind chosen by the "type_post" intent extra. onCreate reads the
 * extras, sets the matching parent object, shows or hides the title field and registers
 * broadCastReceiver for the outcome broadcasts. The send button checks the fields and opens a
 * confirmation dialog, and sendConfirmation passes the text to the ConnexionManager post method
 * for the current type. The screen closes only when broadCastReceiver gets a success action, so an
 * error leaves the draft in place for another try.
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
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.dialog.DialogConfirmPostClose;
import com.ldf.clubandroid.dialog.DialogConfirmPostSend;
import com.ldf.clubandroid.dialog.DialogLinkFragment;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.AmazonManager;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.HashMap;
import java.util.Map;

public class ActivityEcrirePost extends MasterApplication {

	/** Images */
	private static final int IMAGE_PICK = 123;

	/**
	 * Request codes for the picture and smiley pickers; onActivityResult treats both the same way,
	 * appending the "data" string extra to the body.
	 */
	private static final int SMILEY_PICK = 321;

	/**
	 * Only one of these four parent fields is set, depending on type; a blog note sets none of
	 * them, so code reading a parent must first check type.
	 */
	private Sujet parentSujet;
	private SousCategorie parentSousCategorie;
	private MPThread mpThread;
	private String destinataires;
	private int type;

	private EditText titreView;
	private EditText textView;

	private String tag, tagEnd, tagLevel;

	/**
	 * The type values are read from the "type_post" extra, which defaults to TYPE_NOUVEAU_SUJET
	 * (0) when it is absent.
	 */
	public static final int TYPE_NOUVEAU_SUJET = 0;

	/** On repond a un sujet */
	public static final int TYPE_REPONSE = 1;
	/** On ecrit un message privé */
	public static final int TYPE_NOUVEAU_MESSAGE_PRIVE = 2;
	/** On repond a un message privé */
	public static final int TYPE_MESSAGE_PRIVE = 3;
	/** On ecrit une note de blog */
	public static final int TYPE_BLOG = 4;

	/**
	 * Set Toolbar
	 * @param title
	 */
	private void initActionBar(String title) {
		// The title passed in is chosen per type in onCreate, for example the reply prefix
		// followed by the topic title.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(MethodsUtils.getHeaderIcon(this,
				getResources()));
	}

	/**
	 * Les boutons de la fenetre
	 */
	private void initButtons() {
		// Image
		findViewById(R.id.ecrire_post_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Chosen pictures come back through onActivityResult with IMAGE_PICK and
						// are appended as text to the end of the body.
						startActivityForResult(new Intent(ActivityEcrirePost.this, ActivitySelectPicture.class),
								IMAGE_PICK);
					}
				});
		// Link
		findViewById(R.id.ecrire_post_link).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog's output does not come back here directly; it arrives as the
						// "link_add" broadcast, which broadCastReceiver appends to the body.
						DialogLinkFragment.newInstance().show(
								getSupportFragmentManager(), "DialogLink");
					}
				});
		// Smiley
		findViewById(R.id.ecrire_post_smiley).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(ActivityEcrirePost.this, ActivitySelectSmiley.class), SMILEY_PICK);
					}
				});
		// Annuler
		findViewById(R.id.ecrire_post_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The draft is discarded without asking only when both fields are exactly
						// empty; any text, even spaces, brings up the close confirmation.
						// onBackPressed and the home item use the same test.
						if ("".equals(titreView.getText().toString())
								&& "".equals(textView.getText().toString())) {
							finish();
						} else {
							DialogConfirmPostClose.newInstance(ActivityEcrirePost.this).show(
									getSupportFragmentManager(),
									"DialogPostClose");
						}
					}
				});
		// Envoyer
		findViewById(R.id.ecrire_post_send).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Types that show a title need both title and body, with no trimming, so a
						// title of just spaces passes. Reply types check only the trimmed body, so
						// a reply of just spaces is refused.
						if (type == TYPE_NOUVEAU_MESSAGE_PRIVE
								|| type == TYPE_NOUVEAU_SUJET || type == TYPE_BLOG) {
							if ("".equals(titreView.getText().toString())
									|| "".equals(textView.getText().toString())) {
								Toast.makeText(ActivityEcrirePost.this,
										R.string.postWriteErrorField,
										Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							if ("".equals(textView.getText().toString().trim())) {
								Toast.makeText(ActivityEcrirePost.this,
										R.string.postWriteErrorEmpty,
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// Nothing is sent here; the dialog receives the type, and the post itself
						// is made by sendConfirmation.
						DialogConfirmPostSend.newInstance(ActivityEcrirePost.this, type).show(
								getSupportFragmentManager(), "DialogPostSend");
					}
				});
	}

	private void initViewColors() {
		findViewById(R.id.ecrire_post_bar).setBackgroundColor(
				ColorManager.getColor(ColorManager.MAIN, this));
	}

	/**
	 * Envoie le suivi utilisateur Amazon
	 * 
	 * @param pStatus
	 * @param type 0 : sujet, 1 : reponse
	 */
	public void amazonTag(String pStatus, int type) {
		// The call is made only for a logged-in user with the tracking flag on. A new topic takes
		// its forum id and subcategory id from parentSousCategorie. Any other type walks up from
		// parentSujet and sends the category id, so the method needs parentSujet to be set, which
		// sendConfirmation ensures by calling it only for topics and replies.
		if (ConnexionManager.isConnected() && Constant.TAG_AMAZON) {
			User mUser = ConnexionManager.getUser();
			int postCount = mUser.getNbPost();
			int idMember = mUser.getIdUser();
			String sessionHash = mUser.getHash();
			AmazonManager.sendUserTracking((type == TYPE_NOUVEAU_SUJET) ? parentSousCategorie
					.getParentCategorie().getParentForum().getIdForum()
					: parentSujet.getParentSousCategorie().getParentCategorie()
							.getParentForum().getIdForum(),
					(type == TYPE_NOUVEAU_SUJET) ? parentSousCategorie.getId() : parentSujet
							.getParentSousCategorie().getParentCategorie()
							.getId(), "topics", pStatus, postCount, idMember,
					mUser.getPseudoToUse(), mUser.getEncryptedEmail(),
					sessionHash);
		}
	}

	/**
	 * Called from onResume, so the screen is tagged every time it comes back to the foreground,
	 * not just once.
	 */
	public synchronized void manageTag() {
		BatchHelper.tagScreen(BatchConstant.TAG_ECRIRE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned string is appended at the end of the body, wherever the cursor is, and is
		// ignored if the extra is missing.
		if (requestCode == IMAGE_PICK && resultCode == RESULT_OK) {
			final String mDataIntent = data.getStringExtra("data");
			if (textView != null && mDataIntent != null)
				textView.append(mDataIntent + "");
		}

        if (requestCode == SMILEY_PICK && resultCode == RESULT_OK) {
            final String mDataIntent = data.getStringExtra("data");
            if (textView != null && mDataIntent != null)
                textView.append(mDataIntent + "");
        }

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back follows the same empty-fields rule as the cancel button, so a non-empty draft is never
	 * dropped without the confirmation dialog.
	 */
	@Override
	public void onBackPressed() {

		if ("".equals(titreView.getText().toString())
				&& "".equals(textView.getText().toString())) {
			super.onBackPressed();
		} else {
			DialogConfirmPostClose.newInstance(ActivityEcrirePost.this).show(
					getSupportFragmentManager(), "DialogPostClose");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance finishes at once and returns before the receiver is registered, so
		// drafts are not carried over a recreation.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.act_ecrire_post);
		type = getIntent().getIntExtra("type_post", TYPE_NOUVEAU_SUJET);
		final String textPost = getIntent().getStringExtra("text_post");
		tag = getIntent().getStringExtra("tag_post");
		tagEnd = getIntent().getStringExtra("tag_post_end");
		tagLevel = getIntent().getStringExtra("tag_level_post");
		titreView = (EditText) findViewById(R.id.ecrire_post_titre);
		textView = (EditText) findViewById(R.id.ecrire_post_text);
		String titre = "";
		// Nouveau sujet
		if (type == TYPE_NOUVEAU_SUJET) {
			parentSousCategorie = (SousCategorie) getIntent()
					.getSerializableExtra("parent_post");
			// For a new topic the "text_post" extra fills the title; for both reply types it fills
			// the body instead.
			titreView.setText((textPost == null) ? "" : textPost);
			titreView.setVisibility(View.VISIBLE);
			titre = getString(R.string.messageHeaderTopic);
			// Reponse dans un sujet
		} else if (type == TYPE_REPONSE) {
			textView.setText((textPost == null) ? "" : textPost);
			parentSujet = (Sujet) getIntent().getSerializableExtra("parent_post");
			titreView.setVisibility(View.GONE);
			titre = getString(R.string.messageHeaderAnswerTo)
					+ parentSujet.getTitre();
			// Nouveau message privé
		} else if (type == TYPE_NOUVEAU_MESSAGE_PRIVE) {
			// The "parent_post" extra carries a different type in each mode: SousCategorie, Sujet,
			// a recipients String or MPThread. Casting it to the wrong class would throw, so the
			// sender must match it to "type_post".
			destinataires = (String) getIntent().getSerializableExtra("parent_post");
			titreView.setVisibility(View.VISIBLE);
			titre = getString(R.string.messageHeaderPublic);
			// Reponse dans un message privé
		} else if (type == TYPE_MESSAGE_PRIVE) {
			textView.setText((textPost == null) ? "" : textPost);
			mpThread = (MPThread) getIntent().getSerializableExtra("parent_post");
			titreView.setVisibility(View.GONE);
			titre = getString(R.string.messageHeaderPrivate);
			// Nouvelle note de blog
		} else if (type == TYPE_BLOG) {
			titreView.setVisibility(View.VISIBLE);
			titre = getString(R.string.messageHeaderNote);
		}
		// Puts the cursor after any prefilled body text so the user keeps typing from the end.
		textView.setSelection(textView.getText().length());
		final IntentFilter broadFilter = new IntentFilter(
				"netmums-postmessage-ok");
		broadFilter.addAction("netmums-postmessage-err");
		broadFilter.addAction("netmums-posttopic-ok");
		broadFilter.addAction("netmums-posttopic-err");
		broadFilter.addAction("netmums-postmessageprive-ok");
		broadFilter.addAction("netmums-postmessageprive-err");
		broadFilter.addAction("netmums-postmpthread-ok");
		broadFilter.addAction("netmums-postmpthread-err");
		broadFilter.addAction("netmums-postnoteblog-ok");
		broadFilter.addAction("netmums-postnoteblog-err");
		broadFilter.addAction("netmums-link_add");
		broadFilter.addAction("post_sent");
		// RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver, and the
		// flag is required for runtime receivers on recent Android versions.
		ContextCompat.registerReceiver(this, broadCastReceiver, broadFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		// Init de la barre d'actions
		initActionBar(titre);
		// On init les boutons
		initButtons();
	}

	/**
	 * Every "-ok" action shows a success toast and closes the screen. Every "-err" action only
	 * shows a toast, keeping the text for a retry.
	 */
	public BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("netmums-postmpthread-ok".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleSend,
						Toast.LENGTH_SHORT).show();
				finish();
			} else if ("netmums-postmpthread-err".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleError,
						Toast.LENGTH_SHORT).show();
			} else if ("netmums-postnoteblog-ok".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageNoteSend, Toast.LENGTH_SHORT).show();
				finish();
			} else if ("netmums-postnoteblog-err".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageNoteError, Toast.LENGTH_SHORT).show();
			} else if ("netmums-postmessageprive-ok".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleSend,
						Toast.LENGTH_SHORT).show();
				finish();
			} else if ("netmums-postmessageprive-err"
					.equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleError,
						Toast.LENGTH_SHORT).show();
			} else if ("netmums-postmessage-ok".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleSend,
						Toast.LENGTH_SHORT).show();
				finish();
			} else if ("netmums-postmessage-err".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleError,
						Toast.LENGTH_SHORT).show();
			} else if ("netmums-posttopic-ok".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageTopicSend,
						Toast.LENGTH_SHORT).show();
				// The analytics event reads titles up the chain from parentSousCategorie, which is
				// set only for TYPE_NOUVEAU_SUJET, so it relies on this action arriving only after
				// a new topic was posted.
				Map<String, String> properties = new HashMap<String, String>();
				properties.put(BatchConstant.EVENT_KEY_ACTION,
						BatchConstant.EVENT_CONTENU_ACTION_CREATE_POST);
				properties.put(BatchConstant.EVENT_KEY_FORUM,
						parentSousCategorie.getParentCategorie()
								.getParentForum().getTitre());
				properties.put(BatchConstant.EVENT_KEY_CATEGORY,
						parentSousCategorie.getParentCategorie().getTitre());
				properties.put(BatchConstant.EVENT_KEY_SUB_CATEGORY,
						parentSousCategorie.getTitre());
				BatchHelper.tagEvent(BatchConstant.EVENT_CONTENU, properties);
				finish();
				// finish() only schedules the close, so the refresh request is still broadcast
				// after it.
				sendBroadcast(new Intent("netmums-need-message-sujet-refresh"));
			} else if ("netmums-posttopic-err".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageTopicError, Toast.LENGTH_SHORT)
						.show();
			} else if ("netmums-link_add".equals(intent.getAction())) {
				if (textView != null)
					textView.append(intent
							.getStringExtra("texte_link") + "");
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The catch is needed because onCreate can return before registering the receiver, in
		// which case unregisterReceiver throws IllegalArgumentException.
		try {
			unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled, but true is returned for every item, so no menu item
		// reaches the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			if ("".equals(titreView.getText().toString())
					&& "".equals(textView.getText().toString())) {
				finish();
			} else {
				DialogConfirmPostClose.newInstance(ActivityEcrirePost.this).show(
						getSupportFragmentManager(), "DialogPostClose");
			}
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		manageTag();

		// The action bar, status bar and bar colours are applied again on every resume so that a
		// colour change made elsewhere shows up.
		getSupportActionBar().setBackgroundDrawable(
				MethodsUtils.getActionBarBackground(this, getResources()));
		// Window.setStatusBarColor exists only from API 21 (Lollipop).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}
		initViewColors();
	}

	/**
	 * Each branch reads the current field text and calls the matching ConnexionManager method. The
	 * screen does not close here; it closes only when broadCastReceiver later gets a success
	 * action. Topic and reply posts also send the tracking call with status "post", and every
	 * branch records a click tag.
	 */
	public void sendConfirmation() {
		if (type == TYPE_NOUVEAU_SUJET) {
			ConnexionManager.getInstance(this).postNewTopic(parentSousCategorie,
					titreView.getText().toString(),
					textView.getText().toString());
			Bundle params = new Bundle();
			params.putString("idCat", parentSousCategorie.getId());
			params.putString("idForum", parentSousCategorie
					.getParentCategorie().getParentForum().getId());
			amazonTag("post", TYPE_NOUVEAU_SUJET);
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("Forum",
					"Envoyer_Nouveau_Sujet");
		} else if (type == TYPE_REPONSE) {
			ConnexionManager.getInstance(this).postMessageSujet(parentSujet,
					textView.getText().toString());
			Bundle params = new Bundle();
			params.putString("idCat", parentSujet.getParentSousCategorie()
					.getParentCategorie().getId());
			params.putString("idForum", parentSujet.getParentSousCategorie()
					.getParentCategorie().getParentForum().getId());
			amazonTag("post", TYPE_REPONSE);
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("Forum",
					"Envoyer_Message");
		} else if (type == TYPE_MESSAGE_PRIVE) {
			// Replies to a private thread send only the body, since the title field is hidden for
			// this type.
			ConnexionManager.getInstance(this).postMessagePrive(mpThread,
					textView.getText().toString());
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("MP",
					"Envoyer_Message");
		} else if (type == TYPE_NOUVEAU_MESSAGE_PRIVE) {
			// A new private thread sends the recipients string taken from "parent_post" in
			// onCreate, together with the title and the body.
			ConnexionManager.getInstance(this).postNewMessagePriveThread(
					destinataires, titreView.getText().toString(),
					textView.getText().toString());
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("MP",
					"Envoyer_Nouveau_Message");
		} else if (type == TYPE_BLOG) {
			// Ecrire un nouvel article
			ConnexionManager.getInstance(ActivityEcrirePost.this).postNewNoteBlog(
					titreView.getText().toString(),
					textView.getText().toString());
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("Compte",
					"Envoyer_Nouveau_Article");
		}
	}
}
