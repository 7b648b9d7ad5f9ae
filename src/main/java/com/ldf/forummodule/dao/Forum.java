/*
 * Holds one forum's metadata, parsed from a JSON object, and two category stores. listCategories
 * is keyed by category id and filled by updateFromJSONForum through addCategorie.
 * listCategoriesDrapeaux groups categories by drapeau, then by page position, then by title, and
 * is filled by updateFromJSONDrapeaux through addCategorieDrapeaux. Readers get fresh TreeSet
 * copies in Categorie's own ordering, so callers never iterate the live maps.
 * updateFromJSONDrapeaux must load a page before addCategorieDrapeaux is used for that drapeau and
 * position, because only it creates the nested maps.
 */
package com.ldf.forummodule.dao;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.ldf.forummodule.config.Config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forum implements Serializable, Comparable<Forum> {

    private static final long serialVersionUID = -2761318167738597821L;
    private String id;
    private String urlAPI;
    private String webUrl;
    private String idForum = "0";
    private int order;
    private int color;
    private String titre;
    /**
     * Keyed by Categorie.getId(), so a second category with the same id replaces the first.
     */
    private Map<String, Categorie> listCategories;
    /**
     * Nested as drapeau, then page position, then category title; getListCategoriesDrapeaux clones
     * the inner LinkedHashMaps.
     */
    private Map<String, LinkedHashMap<Integer, LinkedHashMap<String, Categorie>>> listCategoriesDrapeaux;
    /**
     * Null until the first setResultsCountDrapeaux call creates it.
     */
    private LinkedHashMap<String, Integer> listCountDrapeaux;

    /**
     * Leaves order and color at 0, idForum at "0", and titre and listCategoriesDrapeaux null, so
     * only the plain category methods work on this instance.
     */
    public Forum(String id) {
        this.id = id;
        listCategories = new HashMap<>();
    }

    /**
     * order is the position the caller passes in, and it drives compareTo and equals. Missing
     * string fields become "" through optString.
     */
    public Forum(int order, JSONObject jsonForum) {
        this.order = order;
        this.id = jsonForum.optString("id");
        this.webUrl = jsonForum.optString("web_url");
        try {
            // getInt throws JSONException when id_forum is absent or not numeric. The trace is
            // printed and idForum keeps "0".
            this.idForum = "" + jsonForum.getInt("id_forum");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String color = jsonForum.optString("color", null);
        // optString gives the literal text "null" for a JSON null and Java null for a missing
        // field, so both are tested; either falls back to the default colour.
        if (color != null && !color.equals("null"))
            this.color = Color.parseColor(color);
        else
            this.color = Config.COLOR_DEFAULT;
        this.titre = jsonForum.optString("name");
        this.urlAPI = jsonForum.optString("href");
        listCategories = new HashMap<>();
        listCategoriesDrapeaux = new HashMap<>();
    }

    private int getOrder() {
        return order;
    }

    /**
     * The forum colour is copied onto the category before the duplicate check, so it is applied
     * even when false is returned. False means an equal Categorie already sits under the same id.
     * A different one with that id replaces it and true is returned.
     */
    public boolean addCategorie(Categorie categorie) {
        categorie.setColor(color);
        if (categorie.equals(listCategories.get(categorie.getId())))
            return false;
        listCategories.put(categorie.getId(), categorie);
        return true;
    }

    /**
     * Keyed by title rather than id, so of two unequal categories sharing a title on one page only
     * the later is kept. Throws NullPointerException if the drapeau or position map was never
     * created.
     */
    public boolean addCategorieDrapeaux(String drapeau, int position, Categorie categorie) {
        Map<String, Categorie> pageCategories = listCategoriesDrapeaux.get(drapeau).get(position);
        if (categorie.equals(pageCategories.get(categorie.getTitre())))
            return false;
        pageCategories.put(categorie.getTitre(), categorie);
        return true;
    }

    /**
     * Compares order, id, color and titre only; categories are ignored. titre must be non-null on
     * this side.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        if (object instanceof Forum) {
            Forum forum = (Forum) object;
            isEqual = order == (forum.getOrder()) &&
                    id.equals(forum.getId()) &&
                    color == (forum.getColor()) &&
                    titre.equals(forum.getTitre());
        }
        return isEqual;
    }

    public Categorie getCategorie(String id) {
        return listCategories.get(id);
    }

    public int getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public String getIdForum() {
        return idForum;
    }

    public SortedSet<Categorie> getListCategories() {
        return new TreeSet<>(listCategories.values());
    }

    /**
     * Returns an empty set when that drapeau or position has not been loaded.
     */
    public synchronized SortedSet<Categorie> getListCategoriesDrapeaux(String drapeau, int position) {
        //dupliquer la liste pour eviter les erreurs de ConcurrentModification
        if (listCategoriesDrapeaux.get(drapeau) == null || listCategoriesDrapeaux.get(drapeau).get(position) == null) {
            return new TreeSet<>();
        }
        LinkedHashMap<String, Categorie> liste = (LinkedHashMap<String, Categorie>) listCategoriesDrapeaux.get(drapeau).get(position).clone();
        SortedSet<Categorie> result = new TreeSet<>();
        for (Map.Entry<String, Categorie> entry : liste.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }

    /**
     * Falls back to 1 when no count is stored for the drapeau, the same default
     * setResultsCountDrapeaux uses for a missing results_count.
     */
    public int getResultsCountDrapeaux(String drapeau) {
        if (listCountDrapeaux == null || listCountDrapeaux.get(drapeau) == null)
            return 1;
        return listCountDrapeaux.get(drapeau);
    }

    public String getTitre() {
        return titre;
    }

    public String getUrlAPI() {
        return urlAPI;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIdForum(String idForum) {
        this.idForum = idForum;
    }

    public void setResultsCountDrapeaux(JSONObject jsonCategorie, String drapeau) {
        if (listCountDrapeaux == null)
            listCountDrapeaux = new LinkedHashMap<>();
        listCountDrapeaux.put(drapeau, jsonCategorie.optInt("results_count", 1));
    }

    public void setTitre(String title) {
        this.titre = title;
    }

    /**
     * Each call puts a new empty map at this position, so reloading a page drops its earlier
     * categories and leaves other positions alone. The index k given to Categorie counts from 0
     * within this page. The results count is read from the same JSON object.
     */
    public void updateFromJSONDrapeaux(Context context, String drapeau, int position, JSONObject jsonForum) throws JSONException {
        JSONArray jsonListCategories = jsonForum.getJSONArray("resources");
        if (listCategoriesDrapeaux.get(drapeau) == null) {
            listCategoriesDrapeaux.put(drapeau, new LinkedHashMap<>());
        }
        listCategoriesDrapeaux.get(drapeau).put(position, new LinkedHashMap<>());
        int size = jsonListCategories.length();
        for (int k = 0; k < size; k++) {
            JSONObject jsonCategorie = jsonListCategories.getJSONObject(k);
            Categorie categorie = new Categorie(context, k, this, jsonCategorie, drapeau);
            addCategorieDrapeaux(drapeau, position, categorie);
        }
        setResultsCountDrapeaux(jsonForum, drapeau);
    }

    /**
     * Categories already held are kept; new ones are added or replace those with the same id. When
     * resources is non-empty, the title comes from links.forum of the last resource, and so does
     * the colour, but only if it is still 0. If that lookup throws, the trace is printed and both
     * keep their values. An empty list adds one placeholder Categorie with index 0.
     */
    public void updateFromJSONForum(Context context, JSONObject jsonForum) throws JSONException {
        JSONArray jsonListCategories = jsonForum.getJSONArray("resources");
        int size = jsonListCategories.length();
        //On ajoute les categories
        if (size > 0) {
            int i = jsonListCategories.length() - 1;
            try {
                if (color == 0) {
                    String sCouleur = jsonListCategories.getJSONObject(i).getJSONObject("links").getJSONObject("forum").getString("color");
                    if (sCouleur != null && !sCouleur.equals("null"))
                        this.color = Color.parseColor(sCouleur);
                    else
                        this.color = Config.COLOR_DEFAULT;
                }
                titre = jsonListCategories.getJSONObject(i).getJSONObject("links").getJSONObject("forum").getString("title");
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        } else
            addCategorie(new Categorie(context, 0, this));
        for (int i = 0; i < size; i++) {
            JSONObject jsonCategorie = jsonListCategories.getJSONObject(i);
            Categorie categorie = new Categorie(context, i, this, jsonCategorie);
            addCategorie(categorie);
        }
    }

    /**
     * Returns -1 or 1 and never 0. In a TreeSet, forums with equal order are therefore all kept,
     * and each newly added one is placed after the existing ones.
     */
    @Override
    public int compareTo(@NonNull Forum forum) {
        if (order < forum.getOrder())
            return -1;
        return 1;
    }

    /**
     * Thrown by the LiveItem and MPThread JSON constructors when an entry's type is not one they
     * handle.
     */
    public static class UnsupportedOptionsException extends Exception {

        public UnsupportedOptionsException() {
            super();
        }

    }
}
