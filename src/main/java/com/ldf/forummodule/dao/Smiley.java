/*
 * Maps one smiley's BB code to its image URL, read from JSON; a missing key reads as "".
 */
package com.ldf.forummodule.dao;

import org.json.JSONObject;

public class Smiley {
	private String url;
	private String codeBB;

	public Smiley(JSONObject json){
		url = json.optString("url");
		codeBB = json.optString("code");
	}

	public String getCodeBB() {
		return codeBB;
	}

	public String getUrlImg() {
		return url;
	}
}
