package com.jallatro.integratedtfmobileapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): `mvn -q test -Dtest=AppStart -Dmaven.test.redirectTestOutputToFile=false`. Robolectric plays the phone; the backend stand-in
 * runs on this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        JallatroApp app = Device.launch();
        System.out.println("---- visible screen ----");
        System.out.print(Device.visibleText(app.getWindow().getDecorView()));
        System.out.println("---- screenshot: " + Device.screenshot(app, "main-screen").getAbsolutePath());
    }
}
