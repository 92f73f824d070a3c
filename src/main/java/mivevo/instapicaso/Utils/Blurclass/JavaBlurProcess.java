package mivevo.instapicaso.Utils.Blurclass;

import android.graphics.Bitmap;

/**
 * Box blur run twice in each direction (close to a Gaussian), on the pixels in plain Java.
 */
class JavaBlurProcess implements BlurProcess {

	@Override
	public Bitmap blur(Bitmap src, float radius) {
		int r = Math.round(radius);
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		if (r > 0) {
			int[] buffer = new int[w * h];
			for (int pass = 0; pass < 2; pass++) {
				blurLines(pixels, buffer, w, h, r, 1, w);
				blurLines(buffer, pixels, h, w, r, w, 1);
			}
		}
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * Averages each pixel with its r neighbours on both sides along lines of the given length;
	 * step moves along a line and lineStep from one line to the next. Edges repeat the end pixel.
	 */
	private static void blurLines(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
		int window = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[start + clamp(i, length) * step];
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
				int p = in[start + clamp(i + r + 1, length) * step];
				int q = in[start + clamp(i - r, length) * step];
				a += (p >>> 24) - (q >>> 24);
				red += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
				g += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
				b += (p & 0xff) - (q & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
