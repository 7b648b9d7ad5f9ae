package com.ldf.lamosel.gallery;

import java.io.Serializable;

public class ImageArticle implements Serializable {

	private static final long serialVersionUID = -5864034195250156678L;

	private Image image;
	private Image image_small;
	private String name = "";
	private String category = "";

	private String comment = "";
	private String big_comment = "";

	public ImageArticle(String pCategory, String pThumb, String pThumbSmall, String pComment, String pBigComment) {
		constructImageArticle("", pCategory, pThumb, pThumbSmall, pComment, pBigComment, "", "");
	}

	public ImageArticle(String pCategory, String pThumb, String pThumbSmall, String pComment, String pBigComment, String pCopyright) {
		constructImageArticle("", pCategory, pThumb, pThumbSmall, pComment, pBigComment, pCopyright, "");
	}

	public ImageArticle(String pName, String pCategory, String pThumb, String pThumbSmall, String pComment, String pBigComment, String pCopyright) {
		constructImageArticle(pName, pCategory, pThumb, pThumbSmall, pComment, pBigComment, pCopyright, "");
	}

	public ImageArticle(String pName, String pCategory, String pThumb, String pThumbSmall, String pComment, String pBigComment, String pCopyright, String pVideo) {
		constructImageArticle(pName, pCategory, pThumb, pThumbSmall, pComment, pBigComment, pCopyright, pVideo);
	}

	/**
	 * A null comment or long comment keeps the "" default, which is the value GalleryPhotos tests
	 * to decide whether to show the description panel. An empty video URL matches neither video
	 * check in Image, so the type then comes from the thumbnail alone.
	 */
	public void constructImageArticle(String pName, String pCategory, String pThumb, String pThumbSmall, String pComment, String pBigComment, String pCopyright, String pVideo) {
		this.name = pName;
		this.category = pCategory;
		this.image = new Image(pThumb, pCopyright, pVideo);
		this.image_small = new Image(pThumbSmall, pCopyright, pVideo);
		if (pComment != null) {
			this.comment = pComment;
		}
		if (pBigComment != null) {
			this.big_comment = pBigComment;
		}
	}

	public String getBigComment() {
		return this.big_comment;
	}

	public String getCategory() {
		return this.category;
	}

	public String getComment() {
		return this.comment;
	}

	public Image getImage() {
		return this.image;
	}

	public String getName() {
		return this.name;
	}

	public Image getSmallImage() {
		return this.image_small;
	}
}
