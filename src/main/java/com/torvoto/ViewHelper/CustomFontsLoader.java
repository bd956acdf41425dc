package com.torvoto.ViewHelper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's fonts from assets once and keeps them.
 */
public class CustomFontsLoader {
    /** By index: 0 is Roboto Regular. */
    private static final String[] FONT_PATHS = {"fonts/Roboto-Regular.ttf"};
    private static final Typeface[] fonts = new Typeface[FONT_PATHS.length];

    /**
     * fontIdentifier indexes FONT_PATHS and must be 0..length-1. Synchronized so a font is created
     * only once even when two threads ask together.
     */
    public static synchronized Typeface getTypeface(Context context, int fontIdentifier) {
        if (fonts[fontIdentifier] == null) {
            fonts[fontIdentifier] = Typeface.createFromAsset(context.getAssets(), FONT_PATHS[fontIdentifier]);
        }
        return fonts[fontIdentifier];
    }
}
