package com.ldf.lamosel.model;

/**
 * The event of the events feed: its title, web app URL, two icons, whether it shows and where.
 */
public class EvenementItem {

	private String title, urlWebApp, image, image2;
	private boolean active;
	private int position;

	/**
	 * Leaves every field null, false or 0.
	 */
	public EvenementItem() {
	}

	public EvenementItem(String title, String urlWebApp, String image, String image2, boolean active, int position) {
		this.title = title;
		this.urlWebApp = urlWebApp;
		this.image = image;
		this.image2 = image2;
		this.active = active;
		this.position = position;
	}

	public boolean getActive() {
		return active;
	}
}
