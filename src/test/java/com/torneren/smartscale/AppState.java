/*
 * Puts the app's static state back between Robolectric tests by reflection. reset nulls the cached
 * singletons, tears down the scale processor, writes its static flags back to their starting
 * values and empties the stored Google Fit points. set writes one static field by name, whatever
 * its access. A renamed field fails at once with IllegalStateException instead of letting state
 * leak into the next test.
 */
package com.torneren.smartscale;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryApi;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.scalelibrary.ScaleProcessor;
import com.torneren.smartscale.ui.typeface.TypefaceHolder;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's singletons outlive one Robolectric test in the same JVM; tests put them back here.
 */
public final class AppState {

    private AppState() {}

    public static void reset() {
        set(SmartScalePreferences.class, "instance", null);
        set(Localizer.class, "localizer", null);
        set(TypefaceHolder.class, "mTypefaceHolder", null);
        // Runs before the flags are written, so whatever it does to them is overwritten by the
        // values below.
        ScaleProcessor.destroyScaleProcessor();
        set(ScaleProcessor.class, "isScanning", false);
        set(ScaleProcessor.class, "isSaveScales", true);
        set(ScaleProcessor.class, "isSendSavedMeasurement", false);
        set(ScaleProcessor.class, "isActivityOpen", false);
        set(ScaleProcessor.class, "mBluetoothGatt", null);
        set(ScaleProcessor.class, "mScaleProcessorCallback", null);
        set(ScaleProcessor.class, "connectTime", 0L);
        // the Play services stand-in asks for sign-in once a run and keeps its points for the run
        set(GoogleApiClient.class, "signInAsked", false);
        try {
            // The list is read from the object at Fitness.HistoryApi, so points inserted by one
            // test are gone for the next.
            Field stored = HistoryApi.class.getDeclaredField("stored");
            stored.setAccessible(true);
            ((List<?>) stored.get(Fitness.HistoryApi)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Class<?> owner, String field, Object value) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            // A null target means only static fields can be written this way.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
