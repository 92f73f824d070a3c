/*
 * Keeps at most one progress dialog in a static field. showLoading dismisses any earlier one
 * first, and hideLoading may be called when nothing is showing.
 */
package mivevo.instapicaso.Utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog for long work on a screen.
 */
public class CDialog {
	private static ProgressDialog dialog;

	public static void showLoading(Context context) {
		hideLoading();
		dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void hideLoading() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
