/*
 * Serializable friend entry holding a display pseudo, an image URL and a rewritten pseudo. The
 * JSON constructor reads title, tns1 and pseudo_rewritten; the three-string constructor sets only
 * the pseudo and the image.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;

import org.json.JSONObject;

public class Ami implements Serializable {
    private static final long serialVersionUID = -3136232805197696456L;
    private String pseudoDisplay;
    private String urlImage;
    private String pseudoRewritten;

    public Ami(JSONObject pObject) {
        pseudoDisplay = pObject.optString("title");
        urlImage = pObject.optString("tns1");
        // Falls back to the display pseudo when pseudo_rewritten is missing, so {"title":"Ann"}
        // gives "Ann" for both fields.
        pseudoRewritten = pObject.optString("pseudo_rewritten", pseudoDisplay);
    }

    public String getPseudo() {
        return pseudoDisplay;
    }

    public String getPseudoRewritten() {
        return pseudoRewritten;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setPseudo(String pPseudo) {
        this.pseudoDisplay = pPseudo;
    }

    public void setPseudoRewritten(String pseudoRewritten) {
        this.pseudoRewritten = pseudoRewritten;
    }

    public void setUrlImage(String pUrlImage) {
        this.urlImage = pUrlImage;
    }

    public Ami(String pID, String pPseudo, String pUrlImage) {
        super();
        this.pseudoDisplay = pPseudo;
        this.urlImage = pUrlImage;
    }

}
