/*
 * Gives lazy, cached access to eight children of one row view: five text views, a logo image and
 * two plain views. Each getter searches baseView by id only while its field is null, so the layout
 * must contain the id for the cache to take effect.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netmums.chat.R;

public class BlogWrapper {
    
    private View baseView = null;

	private TextView letterView = null;
	private TextView titleView = null;
    private TextView dateView = null;
	private TextView descriptionView = null;
	private TextView forumView = null;
    
	private ImageView logoView = null;
	
	private View categorieView = null;	
	private View selView = null;

	public BlogWrapper(View base) {
		this.baseView = base;
	}

	public View getCategorieView() {
        if (categorieView == null) {
        	categorieView = baseView.findViewById(R.id.categorieView);
        }
        return categorieView;
	}
	
    public TextView getDateView() {
    	if (dateView == null) {
    		// The cast assumes blog_date is a TextView; any other type throws ClassCastException
    		// here and the field stays null.
    		dateView = (TextView) baseView.findViewById(R.id.blog_date);
    	}
        return dateView;
	}
    
	public TextView getDescriptionView() {
		if (descriptionView == null) {
			descriptionView = (TextView) baseView.findViewById(R.id.blog_description);
		}
		return descriptionView;
	}
	
	/**
	 * The forum field is filled from R.id.blog_category, not from an id named after forum.
	 */
	public TextView getForumView() {
		if (forumView == null) {
			forumView = (TextView) baseView.findViewById(R.id.blog_category);
		}
		return forumView;
	}
	
    /**
     * The letter text comes from categorieLogoText, an id separate from the logoPost image
     * returned by getLogoView.
     */
    public TextView getLetterView() {
    	if (letterView == null) {
    		letterView = (TextView) baseView.findViewById(R.id.categorieLogoText);
    	}
        return letterView;
	}
    
	public ImageView getLogoView() {
		if (logoView == null) {
			logoView = (ImageView) baseView.findViewById(R.id.logoPost);
		}
		return logoView;
	}    

	public View getSelView() {
		if (selView == null) {
			selView = baseView.findViewById(R.id.blogSelView);
		}
		return selView;
	}

	public TextView getTitleView() {
		if (titleView == null) {
			titleView = (TextView) baseView.findViewById(R.id.blog_titre);
		}
		return titleView;
	}
}
