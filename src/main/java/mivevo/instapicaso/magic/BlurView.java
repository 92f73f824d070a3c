package mivevo.instapicaso.magic;

import android.graphics.Bitmap;

import mivevo.instapicaso.Utils.Blurclass.StackBlurManager;

/**
 * Blur of an effect layer, through the app's StackBlurManager.
 */
public class BlurView {

    /**
     * The source is never changed, so canReuseInBitmap makes no difference here.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        StackBlurManager blurManager = new StackBlurManager(sentBitmap);
        blurManager.process(radius);
        return blurManager.returnBlurredImage();
    }
}
