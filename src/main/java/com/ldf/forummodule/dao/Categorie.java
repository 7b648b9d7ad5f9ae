/*
 * Category model inside a Forum that owns its subcategories, keyed by id, and the flagged topics
 * of each subcategory. Constructors build it from an id, as the default category of a forum, or
 * from a JSON resource; each either derives the API url through createUrlApi or copies the forum's
 * API url. updateFromJSONSousCategories reads a subcategory listing, pushes colour and forum id
 * back into the parent Forum and adds one SousCategorie per resource. Topics are written by
 * initSujetDrapeauxIfNeeded and read back as a sorted copy; the topic methods are synchronized on
 * the instance.
 */
package com.ldf.forummodule.dao;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.ldf.forummodule.R;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.manager.ForumManager;
import com.ldf.forummodule.utils.ColorGenerator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categorie implements Serializable, Comparable<Categorie> {

    private static final long serialVersionUID = 6731206307646146945L;
    private Forum parent;
    private int nbSousCategories;
    private String url;
    private int order;
    private String titre;
    private String urlLogo;
    private String id;
    private int color;
    private String webUrl;
    private Map<String, SousCategorie> listSousCategories;
    /**
     * Subcategory id, then page number, then topic id, mapping to the topic; LinkedHashMap keeps
     * insertion order, and only page 0 is ever created in this class.
     */
    private LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, Sujet>>> listSujetsDrapeaux;

    public Categorie(String pID, Forum parent) {
        this.parent = parent;
        this.id = pID;
        listSousCategories = new HashMap<>();
        listSujetsDrapeaux = new LinkedHashMap<>();
        createUrlApi(null);
    }

    /**
     * With no href, an href without /forums/, or an href whose forum id matches the parent's, the
     * url is ForumManager.URL_CATEGORIES with the forum id filled in and this category id
     * appended. When the href names another forum, the href itself is used with one trailing slash
     * removed: ".../forums/7/categories/3/" under parent forum "5" gives
     * ".../forums/7/categories/3". The parent must not be null.
     */
    private void createUrlApi(String pHrefCategory) {
        String idForum = parent.getId();

        if (pHrefCategory != null) {
            try {
                idForum = pHrefCategory.split("/forums/")[1].split("/")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!parent.getId().equals(idForum)) {
            this.url = pHrefCategory.endsWith("/") ? pHrefCategory.substring(0, pHrefCategory.length() - 1) : pHrefCategory;
        } else {
            this.url = ForumManager.URL_CATEGORIES.replace("__ID_FORUM__", idForum) + this.id;
        }
    }

    public void updateFromJSONSousCategories(Context pContext, JSONObject pObject) throws JSONException {
        JSONArray mRessources = pObject.getJSONArray("resources");
        int nbResources = mRessources.length();
        int cpt = 0;
        if (nbResources > 1) {
            cpt++;
        }
        if (nbResources > 0) {
            try {
                // read the second resource when there is more than one
                JSONObject parentLink = mRessources.optJSONObject(cpt).optJSONObject("links").optJSONObject("category");
                if (parentLink != null) {
                    // A title that is already known is kept; only a null title is filled from
                    // links.category.
                    if (titre == null) {
                        titre = parentLink.optString("title");
                    }
                }

                String tmp = mRessources.getJSONObject(cpt).getJSONObject("links").getJSONObject("forum").getString
                        ("color");
                int couleur = Config.COLOR_DEFAULT;
                // The literal text "null" keeps COLOR_DEFAULT; any other text that
                // Color.parseColor rejects throws into the catch before the parent's colour is
                // set.
                if (tmp != null && !tmp.equals("null")) {
                    couleur = Color.parseColor(tmp);
                }
                parent.setColor(couleur);
                // A forum id of "0" is replaced by links.forum.id_forum from the same resource,
                // turned into text.
                if (parent.getIdForum().equals("0")) {
                    parent.setIdForum(mRessources.getJSONObject(cpt).getJSONObject("links").getJSONObject("forum").getInt
                            ("id_forum") + "");
                }
                // The category colour is derived once, from the forum colour and the title, and
                // only while it is still 0.
                if (this.color == 0) {
                    this.color = ColorGenerator.stringColor(couleur, titre);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The context-built SousCategorie with 0 is added before the listed ones, which receive i
        // + 1, so the first resource gets 1.
        addSousCategorie(new SousCategorie(pContext, 0, this));

        for (int i = 0; i < nbResources; i++) {
            addSousCategorie(new SousCategorie(i + 1, this, mRessources.getJSONObject(i)));
        }
    }

    /**
     * Gives an uncoloured subcategory this category's colour, then stores it by id unless an equal
     * one is already there; returns whether the map changed. A different object with the same id
     * replaces the stored one.
     */
    public boolean addSousCategorie(SousCategorie pSousCategorie) {
        if (pSousCategorie.getColor() == 0) {
            pSousCategorie.setColor(this.color);
        }

        if (pSousCategorie.equals(listSousCategories.get(pSousCategorie.getId()))) {
            return false;
        }
        listSousCategories.put(pSousCategorie.getId(), pSousCategorie);
        return true;
    }

    public Categorie() {
    }

    /**
     * Default category mirroring the forum: it shares the forum's id, web url and API url, takes
     * its title from a string resource and always adds the context-built SousCategorie with 0.
     */
    public Categorie(Context pContext, int pOrdre, Forum pParent) {
        this.parent = pParent;
        this.nbSousCategories = 0;
        this.order = pOrdre;
        this.id = pParent.getId();
        this.webUrl = pParent.getWebUrl();
        this.urlLogo = "";
        this.titre = pContext.getString(R.string.categoryDefaultTitle);
        listSousCategories = new HashMap<>();
        listSujetsDrapeaux = new LinkedHashMap<>();
        this.color = ColorGenerator.stringColor(pParent.getColor(), titre);
        this.url = pParent.getUrlAPI();
        addSousCategorie(new SousCategorie(pContext, 0, this));
    }

    public Categorie(Context pContext, int pOrdre, Forum parent, JSONObject pObject) {
        this(pContext, pOrdre, parent, pObject, null);
    }

    public Categorie(Context pContext, int pOrdre, Forum pParent, JSONObject pObject, String pIdSousCategorie) {
        this.parent = pParent;
        this.order = pOrdre;
        // The id may be null here; it is recovered from the href below, but only when
        // links.category exists.
        this.id = pObject.optString("id", null);
        this.urlLogo = pObject.optString("img");
        this.titre = pObject.optString("name");
        this.webUrl = pObject.optString("web_url");
        listSousCategories = new HashMap<>();
        listSujetsDrapeaux = new LinkedHashMap<>();
        nbSousCategories = pObject.optInt("number_of_subcategories", 0);

        String tmpHref = null;
        try {
            tmpHref = pObject.optString("href");
        } catch (NullPointerException e) {
            tmpHref = "";
            e.printStackTrace();
        }

        // Requires a links object; without it optJSONObject returns null and the next call throws.
        JSONObject parentLink = pObject.optJSONObject("links").optJSONObject("category");
        if (parentLink != null) {
            if (titre == null || titre.equals("")) {
                this.titre = parentLink.optString("title", this.titre);
            }
            if (this.id == null && tmpHref != null) {
                try {
                    // E.g. an href ".../categories/42/topics" gives id "42"; a failed split leaves
                    // the id null.
                    this.id = tmpHref.split("categories/")[1].split("/")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        createUrlApi(tmpHref);

        // The default subcategory is added only when the server reports none; otherwise this
        // constructor adds no subcategory.
        if (nbSousCategories == 0) {
            addSousCategorie(new SousCategorie(pContext, 0, this));
        }

        // With a subcategory id, the same JSON is also read as that subcategory's page 0 of
        // topics.
        if (pIdSousCategorie != null) {
            initSujetDrapeauxIfNeeded(pIdSousCategorie, pObject);
        }
    }

    /**
     * Creates the subcategory's page map only if it is missing, but replaces page 0 with an empty
     * map on every call, then adds each resource as a Sujet at its index. Any error is printed and
     * stops the loop, keeping the topics added before it.
     */
    public synchronized void initSujetDrapeauxIfNeeded(String pIDSousCategorie, JSONObject pObject) {
        try {
            JSONArray mResources = pObject.getJSONArray("resources");
            int nombreSujets = mResources.length();
            if (listSujetsDrapeaux.get(pIDSousCategorie) == null) {
                listSujetsDrapeaux.put(pIDSousCategorie, new LinkedHashMap<Integer, LinkedHashMap<String, Sujet>>());
            }
            listSujetsDrapeaux.get(pIDSousCategorie).put(0, new LinkedHashMap<String, Sujet>());
            for (int i = 0; i < nombreSujets; i++) {
                Sujet tmp = new Sujet(i, pIDSousCategorie, 0, listSousCategories.get(id), mResources.getJSONObject(i));
                addSujet(pIDSousCategorie, 0, tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The subcategory and its page map must already exist, as created by
     * initSujetDrapeauxIfNeeded, or this throws NullPointerException. Returns false when an equal
     * topic is already stored under the same id; a different topic with that id replaces it.
     */
    public synchronized boolean addSujet(String pIDSousCategorie, int pNumPage, Sujet pSujet) {
        Map<String, Sujet> tmpMapSujet = listSujetsDrapeaux.get(pIDSousCategorie).get(pNumPage);
        if (pSujet.equals(tmpMapSujet.get(pSujet.getId()))) {
            return false;
        } else {
            tmpMapSujet.put(pSujet.getId(), pSujet);

            return true;
        }
    }

    @Override
    public int compareTo(@NonNull Categorie another) {
        // Ties return 1, never 0, so a TreeSet of categories keeps entries with the same order
        // rather than merging them.
        return order < another.getOrder() ? -1 : 1;
    }

    public int getColor() {
        return this.color;
    }

    public String getId() {
        return this.id;
    }

    public SortedSet<SousCategorie> getListSousCategories() {
        if (listSousCategories != null) {
            // A new TreeSet each call, sorted by SousCategorie's ordering; changing it does not
            // change the map.
            return new TreeSet<>(listSousCategories.values());
        } else {
            return new TreeSet<>();
        }
    }

    public synchronized SortedSet<Sujet> getListSujetsDrapeaux(String pIDSousCategorie) {
        if (listSujetsDrapeaux.get(pIDSousCategorie) != null && listSujetsDrapeaux.get(pIDSousCategorie).get(0) != null) {
            // Page 0 is cloned before iterating, so the returned TreeSet is built from a snapshot
            // and sorted by Sujet's ordering; other pages are never returned.
            LinkedHashMap<String, Sujet> tmp = (LinkedHashMap<String, Sujet>) listSujetsDrapeaux.get(pIDSousCategorie)
                    .get
                            (0).clone();
            TreeSet<Sujet> retour = new TreeSet<>();
            for (Map.Entry<String, Sujet> entry : tmp.entrySet()) {
                retour.add(entry.getValue());
            }
            return retour;
        } else {
            return new TreeSet<>();
        }
    }

    public int getNbSousCategories() {
        return this.nbSousCategories;
    }

    public int getOrder() {
        return this.order;
    }

    public Forum getParentForum() {
        return parent;
    }

    public SousCategorie getSousCategorie(String pSousCategorie) {
        return listSousCategories.get(pSousCategorie);
    }

    public String getTitre() {
        return titre;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUrlLogo() {
        return this.urlLogo;
    }

    public String getWebUrl() {
        return this.webUrl;
    }

    public void setColor(int pColor) {
        // The passed colour is not stored as is but mixed with the current title through
        // ColorGenerator, so when both change, set the title first.
        this.color = ColorGenerator.stringColor(pColor, titre);
    }

    public void setNbSousCategories(int nbSousCategories) {
        this.nbSousCategories = nbSousCategories;
    }

    public void setTitle(String pTitle) {
        this.titre = pTitle;
    }

    @Override
    public boolean equals(Object obj) {
        boolean retour = false;
        if (obj instanceof Categorie) {
            Categorie parcours = (Categorie) obj;
            boolean ordreEgaux = order == parcours.getOrder();
            boolean idEgaux = id.equals(parcours.getId());
            boolean logoImgEgaux = urlLogo.equals(parcours.getUrlLogo());
            boolean titresEgaux = titre.equals(parcours.getTitre());
            retour = ordreEgaux && idEgaux && logoImgEgaux && titresEgaux;
        }
        return retour;
    }
}
