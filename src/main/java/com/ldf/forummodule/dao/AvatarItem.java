/*
 * Serializable avatar record made of an integer id and four image strings, tns0 to tns3, built
 * from a JSON object. Missing keys leave the id at 0 and each string empty rather than null, so
 * after JSON construction the getters return non-null strings unless a setter later stores null.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;

import org.json.JSONObject;

public class AvatarItem implements Serializable {

    private static final long serialVersionUID = 8538075566719375797L;
    private int id;
    private String tns0;
    private String tns1;
    private String tns2;
    private String tns3;


    public int getId() {
        return id;
    }

    public String getTns0() {
        return tns0;
    }


    public String getTns1() {
        return tns1;
    }

    public String getTns2() {
        return tns2;
    }

    public String getTns3() {
        return tns3;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setTns0(String url) {
        this.tns0= url;
    }


    public void setTns1(String tns1) {
        this.tns1 = tns1;
    }


    public void setTns2(String tns2) {
        this.tns2 = tns2;
    }

    public void setTns3(String tns3) {
        this.tns3 = tns3;
    }

    public AvatarItem(JSONObject object) {
        this.id = object.optInt("id", 0);
        this.tns0 = object.optString("tns0", "");
        this.tns1 = object.optString("tns1", "");
        this.tns2 = object.optString("tns2", "");
        this.tns3 = object.optString("tns3","");
    }
}
