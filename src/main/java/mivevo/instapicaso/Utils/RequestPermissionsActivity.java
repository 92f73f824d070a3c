package mivevo.instapicaso.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks for the storage permissions the app needs and, once they are granted, opens again the
 * screen that sent the user here.
 */
public class RequestPermissionsActivity extends Activity {
	static final String PREVIOUS_INTENT = "previous_intent";
	static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int REQUEST_CODE = 1;

	/**
	 * Returns true, having started this screen and finished the caller, when a storage
	 * permission is missing.
	 */
	public static boolean startPermissionActivity(Activity activity) {
		if (!hasMissingPermissions(activity)) {
			return false;
		}
		Intent intent = new Intent(activity, RequestPermissionsActivity.class);
		intent.putExtra(PREVIOUS_INTENT, activity.getIntent());
		activity.startActivity(intent);
		activity.finish();
		return true;
	}

	static boolean hasMissingPermissions(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		for (String permission : PERMISSIONS) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && savedInstanceState == null) {
			requestPermissions(PERMISSIONS, REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			Intent previous = getIntent().getParcelableExtra(PREVIOUS_INTENT);
			if (previous != null) {
				startActivity(previous);
			}
		}
		finish();
	}
}
