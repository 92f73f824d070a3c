package mivevo.instapicaso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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

    /** The app's static state as a new process has it. */
    public static void newProcess() {
        AppControl.DOWNLOAD_IMAGES = null;
        AppControl.SERVER_CALL = 0;
        AppControl.SELECTED = 0;
        AppControl.COUNT = 0;
        AppControl.PRIORITIES.clear();
        AppControl.HORIZONTAL_LIST.clear();
        LibraryListAndGridViewFragment.mAdapter = null;
        Utils.pth = null;
        Utils.originalBits = null;
        Utils.selectedImageUri = null;
    }

    /**
     * Starts the content server and points both of the app's addresses at it, in a new process.
     */
    public static ContentServer startServer() throws java.io.IOException {
        newProcess();
        ContentServer server = new ContentServer().start();
        AppControl.URL = server.catalogueUrl();
        Utils.Url = server.magicUrl();
        return server;
    }

    /**
     * Lets the app run for millis, in real time (AsyncTasks, image loads) and on the main
     * looper's clock (posted and delayed work).
     */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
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
