package com.torneren.smartscale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.scalelibrary.StandInScale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Host part: plays the phone for the app. The device declares Bluetooth LE, the adapter is on and
 * the text-to-speech engine answers its init. It creates nothing the app should create itself.
 */
public final class Host {

    private Host() {}

    /** Launches MainMenuActivity as a phone's launcher, or with a VIEW intent for a file. */
    public static MainMenuActivity launch(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class);
        if (file == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.fromFile(file));
        }
        return launch(intent, true);
    }

    public static MainMenuActivity launch(Intent intent, boolean bluetoothLe) {
        return launch(intent, bluetoothLe, true);
    }

    /** bluetoothOn false: the adapter is off when the app starts. */
    public static MainMenuActivity launch(Intent intent, boolean bluetoothLe, boolean bluetoothOn) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        waitForSetUp(activity);
        return activity;
    }

    /** The set-up runs 300 ms after onCreate on a timer thread, then on the main looper. */
    private static void waitForSetUp(MainMenuActivity activity) {
        for (int i = 0; i < 100 && activity.findViewById(R.id.mainFlipper) == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null) {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The scale delivers one reading: it advertises (a saved address needs no scan), takes the
     * app's connection and time, then sends the reading; each step's messages run on the main looper.
     */
    public static void measure(StandInScale scale, float weightKg, int impedance, long timeMillis) {
        scale.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        scale.acceptConnection();
        shadowOf(Looper.getMainLooper()).idle();
        scale.sendReading(weightKg, impedance, timeMillis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An opened file is saved in the background while the import overlay shows; waits until it hides. */
    public static void waitForImport(MainMenuActivity activity) throws InterruptedException {
        View overlay = activity.findViewById(R.id.importData);
        for (int i = 0; i < 200 && overlay.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Runs what the app has posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int shownChild(MainMenuActivity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.mainFlipper)).getDisplayedChild();
    }

    /** Which flipper child shows, then the texts a person sees on it. */
    public static String describe(MainMenuActivity activity) {
        return describe(activity, shownChild(activity));
    }

    /** The texts of one flipper child, shown or not. */
    public static String describe(MainMenuActivity activity, int child) {
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.mainFlipper);
        ViewGroup screen = (ViewGroup) flipper.getChildAt(child);
        StringBuilder out = new StringBuilder("screen: child " + child + " (" + screen.getClass().getSimpleName()
                + (child == flipper.getDisplayedChild() ? ")\n" : ", not shown)\n"));
        for (int i = 0; i < screen.getChildCount(); i++) {
            collectTexts(screen.getChildAt(i), out);
        }
        return out.toString();
    }

    /** The texts of the dialog in front, or nothing when none shows. */
    public static String describeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder out = new StringBuilder("dialog:\n");
        collectTexts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the window into a PNG; needs Robolectric's native graphics. */
    public static void screenshot(MainMenuActivity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
