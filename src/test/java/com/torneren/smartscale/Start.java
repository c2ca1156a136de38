package com.torneren.smartscale;

import com.torneren.smartscale.scalelibrary.StandInScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Locale;

/**
 * The start command (see README): launches the app on the Robolectric host, prints the screen
 * it shows (and the main screen after a reading or an import, and an open dialog) and writes
 * target/screen.png. -Dstart.file=PATH opens a file with the app;
 * -Dstart.reading=WEIGHT_KG,IMPEDANCE[,AGE_SECONDS] has the stand-in scale deliver that reading;
 * -Dstart.locale=LANG_COUNTRY sets the device's language and gives its engine that voice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String file = System.getProperty("start.file");
        String reading = System.getProperty("start.reading");
        String locale = System.getProperty("start.locale");
        if (locale != null && !locale.isEmpty()) {
            String[] parts = locale.split("_");
            Locale.setDefault(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
            ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        }
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(file == null || file.isEmpty() ? null : new File(file));
        if (reading != null && !reading.isEmpty()) {
            String[] parts = reading.split(",");
            long ageSeconds = parts.length > 2 ? Long.parseLong(parts[2].trim()) : 0;
            Host.measure(scale, Float.parseFloat(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    System.currentTimeMillis() - ageSeconds * 1000);
        }
        boolean opened = file != null && !file.isEmpty();
        if (opened) {
            Host.waitForImport(activity);
        }
        System.out.println(Host.describe(activity));
        if ((opened || reading != null && !reading.isEmpty()) && Host.shownChild(activity) != 0) {
            // the data shows on the main screen, which the first run keeps behind the set-up
            System.out.println(Host.describe(activity, 0));
        }
        System.out.print(Host.describeDialog());
        File png = new File("target/screen.png");
        Host.screenshot(activity, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
