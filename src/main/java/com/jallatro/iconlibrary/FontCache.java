package com.jallatro.iconlibrary;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    private static HashMap<String, Typeface> mapFonts = new HashMap<>();

    /**
     * Loads a font from the assets once and hands out the same Typeface afterwards.
     */
    public static synchronized Typeface get(String strAssetName, Context context) {
        Typeface objTypeface = mapFonts.get(strAssetName);
        if (objTypeface == null) {
            objTypeface = Typeface.createFromAsset(context.getAssets(), strAssetName);
            mapFonts.put(strAssetName, objTypeface);
        }
        return objTypeface;
    }
}
