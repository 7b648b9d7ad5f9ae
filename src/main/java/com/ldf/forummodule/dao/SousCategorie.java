/*
 * Holds one sub-category of a Categorie and caches its topics per type and per page. A constructor
 * fixes the API URL through createUrlApi: it is the parent URL alone for the entry that represents
 * a category with no sub-categories, and otherwise the parent URL plus the sub-category id.
 * updateFromJSONSousCategories then replaces one page of Sujet objects, fills in titles, ids and
 * colors still unset on the parent Categorie and its forum, and records the results count.
 * getListSujets and getSujet read that cache. Methods that touch listSujets are synchronized on
 * the instance, so a page load and a read do not interleave.
 */
package com.ldf.forummodule.dao;

import android.content.Context;
import android.graphics.Color;

import com.ldf.forummodule.R;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.utils.ColorGenerator;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SousCategorie implements Serializable, Comparable<SousCategorie> {

    private static final long serialVersionUID = 5046111855764745175L;
    /**
     * Position among sibling sub-categories; compareTo sorts by it and equals compares it.
     */
    private int order;
    private Categorie parent;
    private String id, titre, urlApi;
    private String webUrl, urlLogo;
    private boolean isSousCateEmpty;// used for categories with no sub-categories
    private String href;
    /**
     * 0 is treated as unset by updateFromJSONSousCategories, which then derives it from the forum
     * color and the title.
     */
    private int color;

    // listSujets : type -> page number -> (Sujet ID -> Sujet)
    private LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, Sujet>>> listSujets;
    // results count per type
    private LinkedHashMap<String, Integer> listCount;


    /**
     * Builds a sub-category known only by its id. titre stays null until
     * updateFromJSONSousCategories or setTitle fills it. Because isSousCateEmpty is still false
     * here, urlApi becomes the parent URL plus /subcategories/ and the id.
     */
    public SousCategorie(String id, Categorie parent) {
        this.id = id;
        this.parent = parent;
        this.listSujets = new LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, Sujet>>>();
        this.listCount = new LinkedHashMap<String, Integer>();
        this.createUrlApi(null);

        this.color = ColorGenerator.stringColor(parent.getParentForum().getColor(), this.titre);
    }

    // create API url to use to fetch topics
    private void createUrlApi(String hrefSousCategorie) {
        String baseUrl = parent.getUrl();
        // When href points to a different forum or category id, that id is swapped into the parent
        // URL. Example: parent .../forums/1/categories/2 and href .../forums/3/categories/4/...
        // give .../forums/3/categories/4.
        if (hrefSousCategorie != null) {
            try {
                String forumId = baseUrl.split("/forums/")[1].split("/")[0];
                String othForumId = hrefSousCategorie.split("/forums/")[1].split("/")[0];
                String catId = baseUrl.split("/categories/")[1].split("/")[0];
                String othCatId = hrefSousCategorie.split("/categories/")[1].split("/")[0];
                if (!forumId.equals(othForumId)) {
                    baseUrl = baseUrl.replace("/" + forumId + "/", "/" + othForumId + "/");
                }
                if (!catId.equals(othCatId)) {
                    baseUrl = baseUrl.replace("categories/" + catId, "categories/" + othCatId);
                }
            } catch (Exception e) {
                // A URL or href with no /forums/ or /categories/ segment makes a split index fail.
                // All splits run before any replace, so baseUrl then stays the parent URL.
                e.printStackTrace();
            }
        }
        // isSousCateEmpty must be set before this runs. A later setSousCateEmpty call does not
        // recompute urlApi.
        if (this.isSousCateEmpty)
            this.urlApi = baseUrl;
        else
            this.urlApi = baseUrl + "/subcategories/" + this.id;
    }

    /**
     * Precondition: the map for type and pageNum must already exist, as
     * updateFromJSONSousCategories creates it. The topic is stored and true is returned when no
     * entry has its id, or when the stored one differs in id, author image, title or message count
     * per Sujet.equals. Otherwise the stored topic is kept and false is returned.
     */
    public synchronized boolean addSujet(String type, int pageNum, Sujet newSujet) {
        boolean doesntExistYet = false;

        Map<String, Sujet> sujets = this.listSujets.get(type).get(pageNum);
        Sujet sujet = sujets.get(newSujet.getId());

        if (!newSujet.equals(sujet)) { // if doesn't exist yet
            sujets.put(newSujet.getId(), newSujet);
            doesntExistYet = true;
        }
        return doesntExistYet;
    }

    /**
     * Equal when order, id and title all match. A null titre on this instance throws
     * NullPointerException.
     */
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object instanceof SousCategorie) {
            SousCategorie sousCategorie = (SousCategorie) object;

            if (this.order == sousCategorie.getOrder()
                    && this.id.equals(sousCategorie.getId())
                    && this.titre.equals(sousCategorie.getTitre())) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    public int getColor() {
        return this.color;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Returns a new sorted set on each call, empty when the type or page was never loaded. The
     * page map is shallow-copied first, so the set is built from a snapshot sorted by topic order
     * and then by id.
     */
    public synchronized SortedSet<Sujet> getListSujets(String type, int pageNum) {
        if (this.listSujets.get(type) == null || this.listSujets.get(type).get(pageNum) == null) {
            return new TreeSet<Sujet>();
        } else {
            LinkedHashMap<String, Sujet> map = (LinkedHashMap<String, Sujet>) this.listSujets.get(type).get(pageNum).clone();

            // Sujet.compareTo returns 0 only for the same id, so the TreeSet keeps every topic, even
            // two with the same order.
            SortedSet<Sujet> sorted = new TreeSet<Sujet>();
            for (Map.Entry<String, Sujet> entry : map.entrySet()) {
                sorted.add(entry.getValue());
            }

            return sorted;
        }
    }


    public int getOrder() {
        return this.order;
    }

    public Categorie getParentCategorie() {
        return this.parent;
    }


    /**
     * Defaults to 1 when nothing was recorded for type, the same default setResultsCount uses when
     * results_count is absent.
     */
    public int getResultsCount(String type) {
        int resultsCount = 1; // 1 by default
        if (this.listCount != null && this.listCount.get(type) != null) {
            resultsCount = this.listCount.get(type);
        }
        return resultsCount;
    }

    /**
     * Returns null when the type, page or topic id is unknown.
     */
    public synchronized Sujet getSujet(String type, int pageNum, String subjectId) {
        return this.listSujets.get(type) == null || this.listSujets.get(type).get(pageNum) == null ? null : this.listSujets.get(type).get(pageNum).get(subjectId);
    }

    public String getTitre() {
        return this.titre;
    }

    /**
     * @return the UrlApi
     */
    public String getUrlApi() {
        return this.urlApi;
    }

    public String getUrlLogo() {
        return this.urlLogo;
    }

    /**
     * @return the webUrl
     */
    public String getWebUrl() {
        return this.webUrl;
    }

    /**
     * @return whether this stands in for a category without sub-categories
     */
    public boolean isSousCateEmpty() {
        return this.isSousCateEmpty;
    }

    public void setColor(int color) {
        this.color = color;
    }


    /**
     * Stores results_count from a page response under type, or 1 when the key is absent. listCount
     * is created here when null, because the JSON constructor never allocates it.
     */
    public void setResultsCount(JSONObject object, String type) {
        if (this.listCount == null) this.listCount = new LinkedHashMap<String, Integer>();
        this.listCount.put(type, object.optInt("results_count", 1));
    }

    public void setSousCateEmpty(boolean isEmpty) {
        this.isSousCateEmpty = isEmpty;
    }

    /**
     * Recomputes color from the new title and the parent category color, whereas the constructors
     * seed it from the forum color.
     */
    public void setTitle(String newtitle) {
        this.titre = newtitle;
        this.color = ColorGenerator.stringColor(this.parent.getColor(), this.titre);
    }

    /**
     * Loads one page of topics. The page map is replaced, so reloading a page drops its earlier
     * topics. Failures while reading metadata are caught so the topics still load, but a malformed
     * resource in the loop throws JSONException to the caller.
     */
    public synchronized void updateFromJSONSousCategories(String type, int pageNum, JSONObject object) throws JSONException {

        JSONArray array = object.getJSONArray("resources");
        int length = array.length();

        if (this.listSujets.get(type) == null) {
            this.listSujets.put(type, new LinkedHashMap<Integer, LinkedHashMap<String, Sujet>>());
        }
        this.listSujets.get(type).put(pageNum, new LinkedHashMap<String, Sujet>());
        // set subcat title if necessary
        try {
            // Metadata comes from the second resource when there are two or more, and from the
            // first otherwise. For example, length 3 gives k 1 and length 1 gives k 0.
            int k = (length <= 1) ? 0 : 1;
            if (length > 0) {
                JSONObject linksSubCate = array.optJSONObject(k).optJSONObject("links").optJSONObject("subcategory");
                JSONObject linksCate = array.optJSONObject(k).optJSONObject("links").optJSONObject("category");
                // Parent and own titles are filled only while still null. The own titre is set
                // before the color below is derived from it.
                if (linksCate != null && this.parent.getTitre() == null)
                    this.parent.setTitle(linksCate.optString("title"));
                if (linksSubCate != null && this.titre == null)
                    this.titre = linksSubCate.optString("title");
                // set forum and category color if necessary
                int color = Config.COLOR_DEFAULT;
                // getString yields the text "null" for a JSON null, which is handled as no color
                // and leaves Config.COLOR_DEFAULT.
                String colStr = array.getJSONObject(k).getJSONObject("links").getJSONObject("forum").getString("color");
                if (colStr != null && !colStr.equals("null")) {
                    // An unparsable color throws here, and the outer catch then skips the forum id
                    // and color updates below.
                    color = Color.parseColor(colStr);
                }


                // Forum id "0" and color 0 mark values not yet known. Each is filled once from a
                // response and kept on later pages.
                if (this.parent.getParentForum().getIdForum().equals("0")) {// parent forum's id is not set
                    this.parent.getParentForum().setIdForum(array.getJSONObject(k).getJSONObject("links").getJSONObject("forum").getInt("id_forum") + "");
                }
                if (this.parent.getParentForum().getColor() == 0)
                    this.parent.getParentForum().setColor(color);
                if (this.parent.getColor() == 0)
                    this.parent.setColor(color);
                if (this.color == 0)
                    this.color = ColorGenerator.stringColor(color, this.titre);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < length; i++) {
            // Each topic's order is its index in the resources array, so getListSujets returns
            // topics in the API's order.
            Sujet newSujet = new Sujet(i, type, pageNum, this, array.getJSONObject(i));
            this.addSujet(type, pageNum, newSujet);
        }
        this.setResultsCount(object, type);
    }

    /*
     *  Orders sub-categories by their order
     */
    @Override
    public int compareTo(SousCategorie another) {
        // Returns -1 when this order is smaller and 1 otherwise, so two sub-categories never
        // compare as 0, even with the same order.
        int retval = -1;
        if (this.order >= another.getOrder()) {
            retval = 1;
        }
        return retval;
    }

    // For Empty sub categories page title & content
    public SousCategorie(Context context, int order, Categorie parentCate) {
        this.parent = parentCate;
        this.isSousCateEmpty = true;
        // its necessary for it to equals Other
        this.order = order;
        this.id = parentCate.getId();
        this.webUrl = parentCate.getWebUrl();
        this.urlLogo = parentCate.getUrlLogo();


        // title
        if (parentCate.getNbSousCategories() == 0) {
            this.titre = parentCate.getTitre();
        } else {
            this.titre = context.getString(R.string.subCategoryDefaultTitle);
        }

        this.listSujets = new LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, Sujet>>>();
        this.listCount = new LinkedHashMap<String, Integer>();
        this.color = ColorGenerator.stringColor(parentCate.getParentForum().getColor(), this.titre);
        this.createUrlApi(null);
    }

    /**
     * Builds from a sub-category JSON entry. listCount is left null here and is created by
     * setResultsCount on first use.
     */
    public SousCategorie(int order, Categorie parentCate, JSONObject souscate) {
        this.parent = parentCate;
        this.order = order;
        this.id = souscate.optString("id");
        this.urlLogo = souscate.optString("img");
        this.titre = souscate.optString("name");
        this.listSujets = new LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, Sujet>>>();
        this.color = ColorGenerator.stringColor(parentCate.getParentForum().getColor(), this.titre);

        String hrefSousCategorie = null;
        try {
            // optString returns an empty string rather than null for a missing href. createUrlApi
            // then fails its split, logs it and keeps the parent URL.
            hrefSousCategorie = souscate.optString("href");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            hrefSousCategorie = "";
        }
        this.createUrlApi(hrefSousCategorie);
    }

}
