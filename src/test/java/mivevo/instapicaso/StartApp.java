/*
 * A single test boots the app from the launcher screen: it builds SplashActivity, waits past its
 * delay, builds Home from the intent that Splash started, and prints the screenshot paths. The
 * server is held in a field so that the @After method can stop it once the test ends.
 */
package mivevo.instapicaso;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import mivevo.instapicaso.stubs.ContentServer;
import mivevo.instapicaso.stubs.MediaStoreStub;
import mivevo.instapicaso.stubs.PhoneStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the content server on 127.0.0.1, a phone with two albums and
 * storage granted, then the launcher screen, followed to Home. Screenshots land in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    ContentServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // Started before the splash is built, so that every screen after it can reach the server.
        server = AppRun.startServer();
        MediaStoreStub media = MediaStoreStub.register();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Three tinted photos in the Camera and Family albums under DCIM, giving the phone its two
        // albums.
        media.addPhoto(new File(dcim, "Camera"), "beach.jpg", Color.rgb(30, 136, 229), 640, 480);
        media.addPhoto(new File(dcim, "Camera"), "forest.jpg", Color.rgb(67, 160, 71), 480, 640);
        media.addPhoto(new File(dcim, "Family"), "party.jpg", Color.rgb(229, 57, 53), 640, 640);
        PhoneStub.grantStorage(RuntimeEnvironment.getApplication());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.screenshot(splash.get(), "splash");
        // The 5500 ms settle must cover the splash's delay, or no next activity has been started
        // yet.
        AppRun.settle(5500);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        AppRun.settle(200);
        // The splash is captured a second time here, and only the paths of these two final
        // captures are printed.
        System.out.println("Started " + next.getComponent().getClassName() + "; screenshots: "
                + AppRun.screenshot(splash.get(), "splash").getPath() + ", "
                + AppRun.screenshot(home, "home").getPath());
    }
}
