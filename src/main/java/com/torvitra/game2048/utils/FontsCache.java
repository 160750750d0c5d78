/*
 * Caches Typeface objects loaded from assets, keyed by asset path, and applies one to chosen
 * TextViews under a root view. getTypeFace is synchronized, so the shared static map is touched by
 * one thread at a time.
 */
package com.torvitra.game2048.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.torvitra.game2048.MainActivity;

import java.util.HashMap;

public class FontsCache {


	private static final HashMap<String, Typeface> typeFaces = new HashMap<String, Typeface>();


	public static synchronized Typeface getTypeFace(AssetManager am, String assetFont) {
		Typeface tf = typeFaces.get(assetFont);
		// A null result is not stored, so a later call retries the load.
		if (tf==null) {
			tf = Typeface.createFromAsset(am, assetFont);
			if (tf!=null) {
				typeFaces.put(assetFont, tf);
			}
		}
	    return tf;
	}

    /**
     * Fixa el font als textViews que apareixen en la relació "idViews" en la "rootView".
     * 
     * 
     */
	public static void setTextViewFont(MainActivity mainActivity, View rootView, int[] idViews, String typeFaceName) {
	    if (idViews!=null && idViews.length>0) {
			final Typeface typeFace = getTypeFace(mainActivity.getAssets(), typeFaceName);
			if (typeFace!=null) {
				for(int cont1=0; cont1<idViews.length; cont1++)  {
					final View view = rootView.findViewById(idViews[cont1]);
					// Ids missing under rootView, or on views that are not TextViews, are skipped.
					if (view!=null && view instanceof TextView) {
				       ((TextView)view).setTypeface(typeFace);
					}
				}
			}
	    }
	}	
	


}
