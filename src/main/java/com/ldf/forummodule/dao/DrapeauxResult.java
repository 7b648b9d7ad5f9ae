/*
 * Collects Sujet objects across pages of a JSON listing, together with the href of the next page.
 * The constructor loads the first page; each add call appends that page's resources and overwrites
 * the next-page href, which becomes an empty string when the key is absent.
 */
package com.ldf.forummodule.dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrapeauxResult {

    private List<Sujet> mResults;
    private String mNextPageHref;

    public String getNextPageHref() {
        return mNextPageHref;
    }

    public List<Sujet> getSujets() {
        return mResults;
    }

    public DrapeauxResult(JSONObject pJSONSujets) throws JSONException {
        mNextPageHref = pJSONSujets.optString("next_page_href");
        JSONArray sujetsJSON = pJSONSujets.getJSONArray("resources");
        mResults = new ArrayList<>();
        for (int i = 0; i < sujetsJSON.length(); i++) {
            mResults.add(new Sujet(sujetsJSON.getJSONObject(i)));
        }
    }

    /**
     * A missing resources array throws JSONException after the next-page href has already been
     * replaced.
     */
    public void add(JSONObject pMoreJSONSujets) throws JSONException {
        mNextPageHref = pMoreJSONSujets.optString("next_page_href");
        JSONArray sujetsJSON = pMoreJSONSujets.getJSONArray("resources");
        for (int i = 0; i < sujetsJSON.length(); i++) {
            mResults.add(new Sujet(sujetsJSON.getJSONObject(i)));
        }
    }

}
