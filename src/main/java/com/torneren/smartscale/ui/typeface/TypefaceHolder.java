/*
 * Loads three Open Sans faces from the app's assets once and hands the same Typeface objects to
 * every caller through a lazily created shared instance.
 */
package com.torneren.smartscale.ui.typeface;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceHolder {

    private Typeface light;
    private Typeface regular;
    private Typeface medium;

    private static TypefaceHolder mTypefaceHolder;

    private TypefaceHolder(Context context) {
        light = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        regular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        // The medium face comes from the Semibold file.
        medium = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
    }

    public static TypefaceHolder getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored once the instance
        // exists.
        if (mTypefaceHolder == null) {
            mTypefaceHolder = new TypefaceHolder(context);
        }
        return mTypefaceHolder;
    }

    public Typeface getLight() {
        return light;
    }

    public Typeface getRegular() {
        return regular;
    }

    public Typeface getMedium() {
        return medium;
    }
}
