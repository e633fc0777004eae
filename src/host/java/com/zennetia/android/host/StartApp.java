package com.zennetia.android.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;

/**
 * Starts the app under Robolectric, its host here (README: the start command): runs the MAIN
 * activity with the phone's part done and the stand-in server in this process, follows the app to the first screen that waits for the
 * user, prints that screen's texts and saves its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.setUp(StubServer.start(0).port());
        Activity screen = Phone.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Phone.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        Phone.savePicture(screen, "target/start.png");
        System.out.println("Picture: target/start.png");
    }
}
