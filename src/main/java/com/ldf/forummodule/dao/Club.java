/*
 * Serializable container of forums keyed by forum id, filled from a JSON listing where each
 * resource becomes a Forum built with its index. addForum skips a forum equal to the one stored
 * under its id and otherwise stores or replaces it; getListForums returns a new TreeSet copy
 * sorted by Forum's ordering.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Club implements Serializable {

    private static final long serialVersionUID = 2615971996600782182L;

    private Map<String, Forum> listForums;

    public boolean addForum(Forum pForum) {
        if (pForum.equals(listForums.get(pForum.getId()))) {
            return false;
        }
        listForums.put(pForum.getId(), pForum);
        return true;
    }

    public SortedSet<Forum> getListForums() {
        return new TreeSet<>(listForums.values());
    }

    public Club() {
        listForums = new HashMap<>();
    }

    public void updateFromJSONClub(JSONObject pObject) throws JSONException {
        JSONArray mRessources = pObject.getJSONArray("resources");
        int nbResources = mRessources.length();
        for (int i = 0; i < nbResources; i++) {
            addForum(new Forum(i, mRessources.getJSONObject(i)));
        }
    }

}
