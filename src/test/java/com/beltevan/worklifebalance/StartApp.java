/*
 * A smoke run with no assertions: it fails only if starting the service or the launcher screen, or
 * writing the screenshot, throws, and its printed line names the screen and the image file.
 */
package com.beltevan.worklifebalance;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: the launcher screen of the manifest with the app's service, then
 * writes what it shows to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.startService();
        Activity screen = AppHost.launch().get();
        System.out.println("Started " + screen.getClass().getSimpleName() + ", screen at "
                + AppHost.screenshot(screen, "start").getAbsolutePath());
    }
}
