/*
 * Derives a small palette from one base color and serves it as ints, a text ColorStateList and
 * cached pressed/selected background drawables. setPalette turns the base color into seven entries
 * using fixed HSV shifts and rebuilds the ColorStateList, skipping all work when the same base
 * color is passed again. getColor builds the palette from Config.COLOR_DEFAULT on first use if
 * setPalette has not run. adjust recolors a bitmap by swapping each pixel that match accepts for
 * the MAIN palette color. All state is static and shared by every caller.
 */
package com.ldf.forummodule.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseIntArray;

import com.ldf.forummodule.config.Config;

import java.util.HashMap;

public class ColorManager {
	
	/**
	 * Keys into mapColors; getColor returns 0 for any key outside these seven.
	 */
	public static final int MAIN         = 0;
	public static final int LIGHT        = 1;
	public static final int LIGHT_TRANSPARENT        = 2;
	public static final int SEP_MENU     = 3;
	public static final int MAIN_HUE_1  = 4;
	public static final int MAIN_HUE_2  = 5;
	public static final int MAIN_HUE_3  = 6;
	
	/**
	 * RGB triple that match and adjust treat as the color to replace in bitmaps.
	 */
	private final static int[] FROM_COLOR = {53, 136, 196};
	/**
	 * Strict per-channel bound: a difference of 2 matches, 3 does not.
	 */
	private final static int THRESHOLD = 3;
	
	private static SparseIntArray mapColors;
	/**
	 * Built drawables keyed by the "background/pressed" color values; entries are never removed,
	 * so each distinct pair stays cached.
	 */
	private static HashMap<String, StateListDrawable> mapDrawable;
	/**
	 * Starts at 0 and is compared against the requested base color to decide whether the palette
	 * must be rebuilt.
	 */
	private static int currentColor;
	private static ColorStateList colorStateList;
	
	public static int getColor(int color, Context context){
		
		if(mapColors == null){
			setPalette(context);
		}
		
		return mapColors.get(color, 0);
	}

	public static void setPalette(Context c){
		setPalette(c,Config.COLOR_DEFAULT);
	}	
	
	public static void setPalette(Context c, int currentColor){	
		// Passing the same base color twice keeps the existing palette and ColorStateList.
		if(ColorManager.currentColor == currentColor){
			return;
		}else{
			ColorManager.currentColor = currentColor;
		}

		mapColors = new SparseIntArray();

		// LIGHT is the base color unchanged; every other entry is derived from it.
		mapColors.put(LIGHT, currentColor);
		mapColors.put(LIGHT_TRANSPARENT, getLightTransparentColor(currentColor));
		mapColors.put(MAIN, getMainColor(currentColor));
		mapColors.put(SEP_MENU, getSepMenuColor(currentColor));
		mapColors.put(MAIN_HUE_1, getHue1Color(currentColor));
		mapColors.put(MAIN_HUE_2, getHue2Color(currentColor));
		mapColors.put(MAIN_HUE_3, getHue3Color(currentColor));
	
		// States are checked in order and the empty set matches any state, so it must stay last;
		// pressed or selected text turns white, otherwise it uses MAIN.
		colorStateList = new ColorStateList(
				new int[][]{
						new int[]{ android.R.attr.state_pressed},
						new int[]{ android.R.attr.state_selected},
						new int[0]
				},
				new int[] {
					Color.WHITE,
					Color.WHITE,
					mapColors.get(MAIN)
				}
		);
		
	}
	/** return int color slightly shifted in hue, a little less saturated and darker than basic color **/
	private static int getMainColor(int color_param){
		
		float[] hsv = new float[3];
		Color.colorToHSV(color_param, hsv);
		hsv[0] = hsv[0] + 3;
		hsv[1] = hsv[1] - 0.03f;
		hsv[2] = hsv[2] - 0.15f;
		// Hue wraps once into 0..360 and saturation and value clamp to 0..1, e.g. a hue of 358 + 3
		// = 361 becomes 1 and a value of 0.1 - 0.15 becomes 0.
		hsv[0] = hsv[0] > 360f ? hsv[0] - 360f : (hsv[0] < 0f ? hsv[0] + 360f : hsv[0]);
		hsv[1] = hsv[1] > 1f ? 1f : (hsv[1] < 0f ? 0f : hsv[1]);
		hsv[2] = hsv[2] > 1f ? 1f : (hsv[2] < 0f ? 0f : hsv[2]);
		return Color.HSVToColor(hsv);
	}
	
	private static int getSepMenuColor(int color_param){
		
		float[] hsv = new float[3];
		Color.colorToHSV(color_param, hsv);
		hsv[0] = hsv[0] + 9;
		hsv[1] = hsv[1] - 0.32f;
		hsv[2] = hsv[2] - 0.02f;
		hsv[0] = hsv[0] > 360f ? hsv[0] - 360f : (hsv[0] < 0f ? hsv[0] + 360f : hsv[0]);
		hsv[1] = hsv[1] > 1f ? 1f : (hsv[1] < 0f ? 0f : hsv[1]);
		hsv[2] = hsv[2] > 1f ? 1f : (hsv[2] < 0f ? 0f : hsv[2]);
		return Color.HSVToColor(hsv);
	}
	
	private static int getHue1Color(int color_param){
		
		float[] hsv = new float[3];
		Color.colorToHSV(color_param, hsv);
		hsv[1] = hsv[1] - 0.35f;
		hsv[2] = hsv[2] - 0.02f;

		hsv[0] = hsv[0] > 360f ? hsv[0] - 360f : (hsv[0] < 0f ? hsv[0] + 360f : hsv[0]);
		hsv[1] = hsv[1] > 1f ? 1f : (hsv[1] < 0f ? 0f : hsv[1]);
		hsv[2] = hsv[2] > 1f ? 1f : (hsv[2] < 0f ? 0f : hsv[2]);
		return Color.HSVToColor(hsv);
	}
	

	private static int getHue2Color(int color_param){
		
		float[] hsv = new float[3];
		Color.colorToHSV(color_param, hsv);
		hsv[0] = hsv[0] + 7;
		hsv[1] = hsv[1] - 0.27f;
		hsv[2] = hsv[2] + 0.04f;

		hsv[0] = hsv[0] > 360f ? hsv[0] - 360f : (hsv[0] < 0f ? hsv[0] + 360f : hsv[0]);
		hsv[1] = hsv[1] > 1f ? 1f : (hsv[1] < 0f ? 0f : hsv[1]);
		hsv[2] = hsv[2] > 1f ? 1f : (hsv[2] < 0f ? 0f : hsv[2]);
		return Color.HSVToColor(hsv);
	}
	
	private static int getHue3Color(int color_param){
		
		float[] hsv = new float[3];
		Color.colorToHSV(color_param, hsv);
		// A hue of 5 becomes -7 here and is wrapped to 353 below.
		hsv[0] = hsv[0] - 12;
		hsv[1] = hsv[1] - 0.28f;
		hsv[2] = hsv[2] - 0.19f;

		hsv[0] = hsv[0] > 360f ? hsv[0] - 360f : (hsv[0] < 0f ? hsv[0] + 360f : hsv[0]);
		hsv[1] = hsv[1] > 1f ? 1f : (hsv[1] < 0f ? 0f : hsv[1]);
		hsv[2] = hsv[2] > 1f ? 1f : (hsv[2] < 0f ? 0f : hsv[2]);
		return Color.HSVToColor(hsv);
	}
	
	private static int getLightTransparentColor(int color_param){
		// Keeps the RGB channels and sets alpha to 170 of 255, roughly two-thirds opaque.
		return Color.argb(170, Color.red(color_param), Color.green(color_param), Color.blue(color_param));
	}
	
	public static StateListDrawable getStateListMain(Context ctx){
		
		return getStateList(getColor(MAIN,ctx),ctx.getResources().getColor(android.R.color.white),ctx);
	}
	
	public static StateListDrawable getStateListMainInverse(Context ctx){
		
		return getStateList(ctx.getResources().getColor(android.R.color.white),getColor(MAIN,ctx),ctx);
	}
	
	public static StateListDrawable getStateList(int backgroundColor, int backgroundColorPressed,Context ctx){
		
		if(mapDrawable == null){
			mapDrawable = new HashMap<String, StateListDrawable>();
		}
		
		// Keys use the raw int values, so a palette change adds new keys rather than replacing old
		// ones.
		if(mapDrawable.containsKey(backgroundColor+"/"+backgroundColorPressed)){
			// A fresh drawable from the shared constant state gives each caller its own
			// pressed/selected state while reusing the color data.
			return (StateListDrawable) mapDrawable.get(backgroundColor+"/"+backgroundColorPressed).getConstantState().newDrawable();
		}
		
		StateListDrawable state = new StateListDrawable();
	    // Pressed and selected share one color; the empty state set added last is the fallback.
	    state.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(backgroundColorPressed));
	    state.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(backgroundColorPressed));
	    state.addState(new int[0], new ColorDrawable(backgroundColor));
	    
	    mapDrawable.put(backgroundColor+"/"+backgroundColorPressed, state);
	    
		return (StateListDrawable) state.getConstantState().newDrawable();
	}
	
	
	public static ColorStateList getColorStateList(){
		// Null until setPalette has built a palette, which getColor triggers on first use.
		return colorStateList;
	}
	
	public static boolean match(int pixel){
		// With FROM_COLOR red at 53, red values 51 to 55 pass; alpha is not compared.
		return Math.abs(Color.red(pixel) - FROM_COLOR[0]) < THRESHOLD && Math.abs(Color.green(pixel) - FROM_COLOR[1]) < THRESHOLD && Math.abs(Color.blue(pixel) - FROM_COLOR[2]) < THRESHOLD;
	}
	
	public static SparseIntArray getMapColors(){
		return mapColors;
	}
	
	public static Drawable adjust(Drawable d, Activity context){
		
		int colorToPlace = getColor(MAIN,context);
		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap bm = bd.getBitmap();
		// Copying into a mutable ARGB_8888 bitmap is what allows setPixel below, and it leaves the
		// input bitmap as it was.
		Bitmap newBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
		
		// replace every pixel close to FROM_COLOR with the main palette color
		for(int x = 0; x < newBitmap.getWidth(); x++){
		    for(int y = 0; y < newBitmap.getHeight(); y++){
		    	
		    	int pixel = newBitmap.getPixel(x, y);
		        if(match(pixel)){
		            // Replaces the whole pixel, alpha included, with the MAIN color.
		            newBitmap.setPixel(x, y, colorToPlace);
		        }
		    }
		}
		return new BitmapDrawable(context.getResources(),newBitmap);
	}
	
}
