package mivevo.instapicaso.Utils.Blurclass;

import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap; the original is kept and the last result is returned on request.
 */
public class StackBlurManager {
	private final Bitmap image;
	private Bitmap result;
	private final BlurProcess blurProcess;

	public StackBlurManager(Bitmap image) {
		this.image = image;
		this.result = image;
		this.blurProcess = new JavaBlurProcess();
	}

	public Bitmap process(int radius) {
		result = blurProcess.blur(image, radius);
		return result;
	}

	public Bitmap returnBlurredImage() {
		return result;
	}
}
