// Stand-in for the phone's gallery app and storage permission dialogs, for runs and tests only.
// It answers as the user would: grants or denies storage, and picks a photo in the gallery.
package mivevo.instapicaso.stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public final class PhoneStub {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PhoneStub() {
    }

    /** The user allows storage access. */
    public static void grantStorage(Application app) {
        shadowOf(app).grantPermissions(STORAGE);
    }

    /** The user refuses storage access. */
    public static void denyStorage(Application app) {
        shadowOf(app).denyPermissions(STORAGE);
    }

    /**
     * The user picks a photo in the gallery that activity opened with
     * startActivityForResult(ACTION_PICK, requestCode): the activity gets RESULT_OK and the uri.
     * The pick request is consumed, so it no longer shows as the next started activity.
     */
    public static void answerPick(Activity activity, int requestCode, Uri picked) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
        if (request == null) {
            throw new IllegalStateException("no activity was started for a result");
        }
        if (request.requestCode != requestCode
                || !Intent.ACTION_PICK.equals(request.intent.getAction())) {
            throw new IllegalStateException("last request was not a pick with code "
                    + requestCode + ": " + request);
        }
        shadow.getNextStartedActivityForResult();
        if (shadow.peekNextStartedActivity() == request.intent) {
            shadow.getNextStartedActivity();
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
