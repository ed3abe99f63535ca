package com.teltario.translator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start here: Robolectric runs only under JUnit, so this opens the launcher activity
 * as the home screen does, lets the system part run what the app starts, and writes a PNG of
 * each window on the screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // The folder is relative to the working directory of the test run. Files of the same name
        // are overwritten on each run.
        for (File file : host.screenshots(new File("target/screens"))) {
            System.out.println("screen: " + file);
        }
    }
}
