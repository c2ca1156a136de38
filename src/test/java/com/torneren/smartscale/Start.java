package com.torneren.smartscale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): launches the app on the Robolectric host, prints the screen
 * it shows and writes target/screen.png. -Dstart.file=PATH opens a file with the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String file = System.getProperty("start.file");
        MainMenuActivity activity = Host.launch(file == null || file.isEmpty() ? null : new File(file));
        System.out.println(Host.describe(activity));
        File png = new File("target/screen.png");
        Host.screenshot(activity, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
