/*
 * Caches Typeface objects built from the asset font files listed in AppParameters.TYPEFACES,
 * creating every entry on the first lookup.
 */
package com.mivivio.support.controller._library.util;

import android.content.Context;
import android.graphics.Typeface;

import com.mivivio.support.controller.app.AppParameters;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtil {

    private static HashMap<String, Typeface> TTFs = null;
    private static boolean fontsLoaded = false;

    public static Typeface getTypeface(Context context, String typefaceName) {
        if (!fontsLoaded) {
            loadFonts(context);
        }
        // A name that is absent from TYPEFACES gives null. Later calls reuse the static map and
        // ignore the context.
        return TTFs.get(typefaceName);
    }

    private static void loadFonts(Context context) {
        TTFs = new HashMap<>();

        for (Map.Entry<String, String> typeFace : AppParameters.TYPEFACES.entrySet()) {
            String typeKey = typeFace.getKey();
            String TTFName = typeFace.getValue();
            TTFs.put(typeKey, Typeface.createFromAsset(context.getAssets(), TTFName));
        }
        fontsLoaded = true;
    }

}
