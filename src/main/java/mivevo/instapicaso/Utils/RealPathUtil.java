package mivevo.instapicaso.Utils;

import android.app.Activity;
import android.net.Uri;

/**
 * Turns a MediaStore image URI into the file URI that Universal Image Loader loads.
 */
public class RealPathUtil {

	public static String getPath(Activity activity, Uri uri) {
		return "file://" + AppControl.getPath(uri, activity);
	}
}
