/*
 * An EditText whose typeface comes from the first FontTextView styleable attribute, loaded from
 * assets under fonts/. Loaded Typefaces are kept in a static map shared by every instance, so each
 * font file is read once. In the layout editor the assets are skipped and the text size is halved
 * instead.
 */
package com.ldf.clubandroid.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ldf.clubandroid.view.R;

import java.util.HashMap;

public class FontEditText extends EditText {
	private static HashMap<String,Typeface> listFont =new HashMap<String,Typeface>();


	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
			String fontName = typedArray.getString(0);
			if(listFont.get(fontName)==null) listFont.put(fontName,Typeface.createFromAsset(context.getAssets(), "fonts/"+fontName));
			setTypeface(listFont.get(fontName));
			typedArray.recycle();
		} else 
			setTextSize(getTextSize()/2);
	}

}
