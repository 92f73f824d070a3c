package mivevo.instapicaso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.magic.Utils;
import mivevo.instapicaso.stubs.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What runs and tests share: the content server pointed to by the app, waiting on the app's
 * background work, and screenshots.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the content server and points both of the app's addresses at it. */
    public static ContentServer startServer() throws java.io.IOException {
        ContentServer server = new ContentServer().start();
        AppControl.URL = server.catalogueUrl();
        Utils.Url = server.magicUrl();
        return server;
    }

    /** Lets the main looper, AsyncTasks and image loads run until nothing more is pending. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes what the activity shows as target/<name>.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
