/*
 * The start command's host part (stubs/, not part of the app): starts the replacement shop
 * server, runs the app from SplashActivity under Robolectric with `shop.host` pointing at the
 * server, follows the activities it starts until MainActivity shows the home screen, prints
 * the screen's text and writes a screenshot PNG (target/screenshots/home.png by default).
 */
package com.taldalix.stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

public class Launcher {

    static String shot = "target/screenshots/home.png";

    public static void main(String[] args) {
        if (args.length > 0) shot = args[0];
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's run inside Robolectric's Android environment. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            Activity main = AppDriver.start();
            System.out.println("Shop server: " + AppDriver.server().base());
            System.out.println("---- " + main.getClass().getSimpleName() + " ----");
            System.out.print(AppDriver.text(main.getWindow().getDecorView()));
            AppDriver.screenshot(main, new File(shot));
            System.out.println("---- screenshot: " + new File(shot).getAbsolutePath());
        }
    }
}
