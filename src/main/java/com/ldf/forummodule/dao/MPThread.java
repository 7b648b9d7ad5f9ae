/*
 * Represents one private-message thread built from a JSON summary. construct rejects any type
 * other than "thread". It then reads id, title, API URL, last message date, read and closed flags,
 * a participant string with one image, and the message count, using defaults when parts are
 * missing. The colour is derived last, from the main colour and the title. Messages are held
 * separately in a sorted set that setListMessagesPrive fills page by page.
 */
package com.ldf.forummodule.dao;

import android.content.Context;
import android.text.format.DateFormat;

import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.ColorGenerator;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPThread implements Serializable {

    private static final long serialVersionUID = 3633878985605723874L;
    private int id;
    private String titre;
    private int color;
    private boolean isClosed, isRead, has_participated;
    private String urlApi;
    private long lastMessageDate;
    private int nbMessage = 0;
    private String interlocutor;
    private String interlocutorIMG;
    private SortedSet<MessagePrive> listMessagesPrive;
    private MessagePriveType type;
    /**
     * A last_message_date that fails to parse, including the "" for an absent field, leaves
     * lastMessageDate at 0.
     */
    private static SimpleDateFormat formatterToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric id; every other field keeps
     * its default.
     */
    public MPThread(String id) {
        this.id = Integer.parseInt(id);
    }

    public MPThread(Context context, JSONObject jsonThread) throws Forum.UnsupportedOptionsException {
        construct(context, jsonThread);
    }

    /**
     * Public, so it can refill an existing instance, and it leaves listMessagesPrive untouched.
     */
    public void construct(Context context, JSONObject jsonThread) throws Forum.UnsupportedOptionsException {
        if (!jsonThread.optString("type", "").equals("thread")) {
            throw new Forum.UnsupportedOptionsException();
        } else {
            type = MessagePriveType.THREAD;
        }
        // A missing id gives -1.
        id = jsonThread.optInt("id", -1);
        titre = jsonThread.optString("title", "");
        urlApi = jsonThread.optString("href", "");
        try {
            lastMessageDate = (formatterToDate.parse(jsonThread.optString("last_message_date"))).getTime();
        } catch (ParseException e2) {
            e2.printStackTrace();
            lastMessageDate = 0;
        }
        setClosed(jsonThread.optBoolean("is_closed", false));
        isRead = jsonThread.optBoolean("is_read", false);
        has_participated = jsonThread.optBoolean("has_participated", false);
        interlocutor = "";
        try {
            JSONArray jsonInterlocutors = jsonThread.optJSONArray("participants");
            // Participants are joined in order, so A, B and C give "A, B, C". Only the first
            // participant's tns1 is read, and each later one resets interlocutorIMG to "". With
            // two or more participants the image is therefore empty.
            if (jsonInterlocutors != null && jsonInterlocutors.length() != 0) {
                int k = 0;
                for (int l = 0; l < jsonInterlocutors.length(); l++) {
                    String participantPseudo = jsonInterlocutors.optJSONObject(l).optString("title");
                    if (k > 0) {
                        interlocutor += ", " + participantPseudo;
                        interlocutorIMG = "";
                    } else {
                        interlocutor = participantPseudo;
                        interlocutorIMG = jsonInterlocutors.optJSONObject(l).optString("tns1");
                    }
                    k++;
                }
            } else {
                // With no participants, the author from links is used instead. A missing links or
                // author object throws, and both fields are reset to "".
                interlocutor = jsonThread.optJSONObject("links").optJSONObject("author").optString("title");
                interlocutorIMG = jsonThread.optJSONObject("links").optJSONObject("author").optString("tns1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            interlocutor = "";
            interlocutorIMG = "";
        }
        try {
            // Defaults to 1 when the count or its links are missing.
            nbMessage = jsonThread.optJSONObject("links").optJSONObject("messages").optInt("count", 1);
        } catch (Exception e) {
            e.printStackTrace();
            nbMessage = 1;
        }
        // Must come after the titre assignment, since the colour is computed from it.
        color = ColorGenerator.stringColor(ColorManager.getColor(ColorManager.MAIN, context), titre);
    }

    public int getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public String getInterlocutor() {
        return interlocutor;
    }

    public String getInterlocutorIMG() {
        return interlocutorIMG;
    }

    public long getLastMessageDate() {
        return lastMessageDate;
    }

    /**
     * The quoted slashes print literally, giving day/month/four-digit year; 0 gives "".
     */
    public String getLastMessageDateString() {
        if (lastMessageDate > 0)
            return DateFormat.format("dd'/'MM'/'yyyy", lastMessageDate).toString();
        return "";
    }

    /**
     * Before any page is loaded this returns a new empty set that is not stored.
     */
    public SortedSet<MessagePrive> getListMessagePrive() {
        if (listMessagesPrive == null)
            return new TreeSet<>();
        return listMessagesPrive;
    }

    public int getNbMessage() {
        return nbMessage;
    }

    public String getTitre() {
        return titre;
    }

    public MessagePriveType getType() {
        return type;
    }

    public String getUrlAPI() {
        return urlApi;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setClosed(boolean closed) {
        this.isClosed = closed;
    }

    public void setIs_read(boolean isRead) {
        this.isRead = isRead;
    }

    public void setListMessagesPrive(SortedSet<MessagePrive> listMessagesPrive_source, int page) {
        // page 1 replaces the current messages, any other page appends to them
        SortedSet<MessagePrive> listeFinal = (page == 1) ? new TreeSet<>() : getListMessagePrive();
        listeFinal.addAll(listMessagesPrive_source);
        listMessagesPrive = listeFinal;
    }

    enum MessagePriveType {THREAD}
}
