/*
 * Serializable album model built either from a name and owner pseudo or from a JSON resource. The
 * JSON constructor reads id, title and the accessibility flag at the top level, and the photo
 * count and href from links.photos; the pseudo is passed in, not read from the JSON. The photo
 * list is set only through setListePhotos; neither constructor fills it.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlbumPhoto implements Serializable {

    private static final long serialVersionUID = -3136232805197696456L;
    private String id;
    private String nom;
    private int totalCount;
    private List<Photo> listePhotos;
    private String url;
    private boolean isAccessible;
    private String pseudo;

    public String getId() {
        return id;
    }

    public List<Photo> getListePhotos() {
        // While the list is unset this returns a fresh empty list, so items added to that result
        // are not kept in the album.
        return listePhotos == null ? new ArrayList<Photo>() : listePhotos;
    }

    public String getNom() {
        return nom;
    }

    public String getPseudo() {
        return pseudo;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setListePhotos(List<Photo> listePhotos) {
        this.listePhotos = listePhotos;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AlbumPhoto(String pNom, String pPseudo) {
        this.nom = pNom;
        this.pseudo = pPseudo;
    }

    public AlbumPhoto(JSONObject pObject, String pPseudo) {
        this.id = pObject.optString("id");
        this.nom = pObject.optString("title");

        // Requires links and links.photos in the JSON: optJSONObject yields null when either is
        // missing and the chained call then throws NullPointerException; a missing count gives 0.
        this.totalCount = pObject.optJSONObject("links").optJSONObject("photos").optInt("count", 0);
        this.url = pObject.optJSONObject("links").optJSONObject("photos").optString("href");
        this.pseudo = pPseudo;
        // An album counts as not accessible when the flag is absent.
        this.isAccessible = pObject.optBoolean("accessible", false);
    }

}
