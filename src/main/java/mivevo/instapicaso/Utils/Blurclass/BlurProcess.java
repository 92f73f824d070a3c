package mivevo.instapicaso.Utils.Blurclass;

import android.graphics.Bitmap;

interface BlurProcess {

    /**
     * Method which manipulates blur radius and performs blur process on bitmap
     *
     * @param src    original bitmap
     * @param radius blur radius
     * @return processed bitmap
     */
    Bitmap blur(Bitmap src, float radius);
}
