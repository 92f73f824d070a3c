/*
 * Produces a bitmap of an exact size filled by the source, scaled and centred. Note that newHeight
 * comes before newWidth in the parameters.
 */
package mivevo.instapicaso.magic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class AdjustBitmap {

    /**
     * Scales source to cover newWidth x newHeight and cuts off the overflow evenly on both sides.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        // Takes the larger ratio so both sides are covered. For example, 400x200 into 100x100
        // gives scale max(0.25, 0.5) = 0.5, so the source is drawn at 200x100 with left -50 and
        // top 0.
        float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }
}
