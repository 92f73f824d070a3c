/*
 * Shows a bitmap through a Matrix that the user can pan with one finger and zoom with two,
 * optionally clipped to the shape of a mask bitmap. setImageBitmap turns gesture handling on,
 * marks the fit as stale and requests layout. setFrame then scales the image to cover the view and
 * sets the lowest allowed zoom, while later layouts keep the current pan and zoom. handleTouch
 * changes the shared matrix and follows each change with constrainTranslation, which keeps the
 * view covered or the image centered. onDraw draws the mask into an offscreen layer and then draws
 * the image over it with SRC_IN.
 */
package mivevo.instapicaso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class EditingMaskImageView extends ImageView implements View.OnTouchListener {

    /**
     * Position of the previous drag event in view pixels; each move pans by the difference and
     * then stores the new position.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * True from the moment a second finger touches down until the pointers drop back; while set,
     * moves zoom rather than pan.
     */
    private boolean isPinching;
    /**
     * Finger distance at the previous pinch event, so each move scales by the change since the
     * last one.
     */
    private float lastSpan;
    private int viewHeight;
    private int viewWidth;
    private int imageHeight;
    private int imageWidth;
    /**
     * Cover scale computed in setFrame; setImageBitmap sets it to -1 so the next layout refits the
     * new image.
     */
    private float fitScale;
    /**
     * Lowest scale that scaleAround allows, equal to the cover scale, so zooming out never shows
     * empty edges; maxScale caps zooming in at 100.
     */
    private float minScale;
    private float maxScale;
    /**
     * Translation limits for constrainTranslation; setFrame resets both to 0, the view's top-left
     * corner.
     */
    private int baseY;
    private int baseX;
    private Matrix matrix;
    /**
     * Reused buffer for Matrix.getValues, so reading the scale or translation allocates nothing.
     */
    private float[] matrixValues;
    private Boolean scaled;
    private Boolean touchEnabled;
    /**
     * Set by setImageBitmap; until then handleTouch ignores gestures and setFrame refits on every
     * layout.
     */
    private Boolean maskEnabled;
    private Bitmap maskBitmap;


    public EditingMaskImageView(Context context) {
        super(context);
        init();
    }

    public EditingMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditingMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all constructors; initMatrix reads the drawable's size, which the super
     * constructor may already have set from XML attributes.
     */
    public void init() {
        maxScale = 100f;
        matrixValues = new float[9];
        scaled = false;
        touchEnabled = true;
        maskEnabled = false;
        initMatrix();
    }

    /**
     * Euclidean distance between (x0, y0) and (x1, y1); the arguments are grouped by axis, not by
     * point.
     */
    private float distance(float x0, float x1, float y0, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * MATRIX scale type makes the view draw with the image matrix. The new Matrix drops any
     * earlier pan and zoom, and the stored size stays unchanged when no drawable is set.
     */
    private void initMatrix() {
        setScaleType(ScaleType.MATRIX);
        matrix = new Matrix();
        Drawable d = getDrawable();
        if (d != null) {
            imageWidth = d.getIntrinsicWidth();
            imageHeight = d.getIntrinsicHeight();
        }
    }

    /**
     * Pinch changes are divided by this length so the same finger movement has the same effect
     * relative to view size; 1080x1920 gives about 2203.
     */
    private float diagonal() {
        return (float) Math.sqrt((viewWidth * viewWidth) + (viewHeight * viewHeight));
    }

    /**
     * Copies all nine values into the shared buffer and returns one, so the result must be read
     * before another call overwrites it.
     */
    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Once the scaling is done and the image is now being translated, the imageView may have extra space on their sides,
     * this function corrects this extra space by finding the needed translation.
     */
    public void constrainTranslation() {
        // h and v are the image's on-screen size. Example: view 1000 wide, image 1200 wide,
        // translateX -300: the lower bound is -200, so it shifts by +100 and the right edge meets
        // the view's.
        int h = (int) (imageWidth * getScale());
        int v = (int) (imageHeight * getScale());

        if (getTranslateX() < baseX - (h - viewWidth)) {
            matrix.postTranslate(baseX - (getTranslateX() + h - viewWidth), 0);
        }
        if (getTranslateX() > baseX) {
            matrix.postTranslate(baseX - getTranslateX(), 0);
        }
        if (getTranslateY() < baseY - (v - viewHeight)) {
            matrix.postTranslate(0, baseY - (getTranslateY() + v - viewHeight));
        }
        if (getTranslateY() > baseY) {
            matrix.postTranslate(0, baseY - getTranslateY());
        }

        // An image narrower than the view ends at translateX 0 after the checks above, so this
        // shift centers it; 800 in 1000 gives 100.
        if (h < viewWidth) {
            matrix.postTranslate((viewWidth - h) / 2, 0);
        }
        if (v < viewHeight) {
            matrix.postTranslate(0, (viewHeight - v) / 2);
        }
        setImageMatrix(matrix);
    }

    /**
     * value is a factor applied on top of the current scale. It is clamped so the result stays at
     * or above minScale: scale 2, minScale 1.5 and value 0.5 become 0.75. The maxScale cap applies
     * only when zooming in.
     */
    public void scaleAround(float value, int x, int y) {
        float sc = getScale();
        if (sc * value < minScale) {
            value = minScale / sc;
        }
        if (value >= 1 && sc * value > maxScale) {
            value = maxScale / sc;
        }
        matrix.postScale(value, value);
        // Scaling is about the view origin, and the shifts are the offset of (x, y) from the view
        // centre times value. Each call in this file passes the centre, so both shifts are zero
        // and the edges are left to constrainTranslation.
        matrix.postTranslate(-(x - viewWidth / 2) * value, 0);
        matrix.postTranslate(0, -(y - viewHeight / 2) * value);
        setImageMatrix(matrix);
    }

    /**
     * Down events, including the second finger's, fall out of the switch into the pan or zoom code
     * below, as moves do; up and other actions return early.
     */
    public void handleTouch(MotionEvent event) {
        if(maskEnabled) {
            int count = event.getPointerCount();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_1_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    if (count < 2) {
                        lastTouchX = (int) event.getX();
                        lastTouchY = (int) event.getY();
                    } else {
                        // Recording the span here makes the first zoom step of a new pinch a
                        // factor of 1.
                        lastSpan = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                        isPinching = true;
                        scaled = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_POINTER_1_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                case MotionEvent.ACTION_UP:
                    // The lifting pointer is still counted.
                    if (event.getPointerCount() <= 2) {
                        isPinching = false;
                    }
                    return;
                default:
                    return;
            }

            /* Scales image */
            if (count >= 2 && isPinching) {
                // The factor is the square of one plus the relative span change. Example: diagonal
                // 2203, span grows by 110 px, ratio about 0.05, factor about 1.1025.
                float span = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                float ratio = (span - lastSpan) / diagonal();
                lastSpan = span;
                float factor = (1 + ratio) * (1 + ratio);
                scaleAround(factor, viewWidth / 2, viewHeight / 2);
                scaled = true;
                constrainTranslation();
            } /* Drags image */
            else if (!isPinching) {
                // Pans by the finger's movement since the last event; the first event after a
                // single-finger down moves nothing.
                int tx = lastTouchX - (int) event.getX();
                int ty = lastTouchY - (int) event.getY();
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
                matrix.postTranslate(-tx, -ty);
                constrainTranslation();
            }
        }
    }

    /**
     * Only equal x and y scales are ever applied, so MSCALE_X stands for both axes.
     */
    protected float getScale() {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    public float getTranslateX() {
        return getMatrixValue(matrix, Matrix.MTRANS_X);
    }

    protected float getTranslateY() {
        return getMatrixValue(matrix, Matrix.MTRANS_Y);
    }


    /**
     * Draws the image clipped to the shape of the mask bitmap, if one is set.
     * @param canvas the image drawing canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = new RectF(0f, 0f, getWidth(), getHeight());

        Drawable d = getDrawable();

        if (maskBitmap != null && d != null) {
            // Set up the paint used for drawing the mask and the image
            Paint paint = ((BitmapDrawable) d).getPaint();
            // The offscreen layer makes SRC_IN combine the image only with the mask, not with what
            // is already on screen. It is cleared to transparent before the mask is drawn.
            int saveCount = canvas.saveLayer(bounds, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);

            // Specifying the custom "masking" bounds for the scaling of the drawn object
            RectF outerRectangle  = new RectF();
            outerRectangle.left = 0;
            outerRectangle.top = 0;
            outerRectangle.right = getWidth();
            outerRectangle.bottom = getHeight();

            // Drawing the bitmap dynamically scaled based on the specified bounds
            canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), outerRectangle, paint);

            // Remember the current transfer mode so it can be restored
            Xfermode xfermode = paint.getXfermode();

            // Use "in" mode so the image is only drawn where the mask is
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            super.onDraw(canvas);

            // Restoring the mode keeps later unmasked draws normal; the white color and anti-alias
            // stay set on the paint.
            paint.setXfermode(xfermode);
            canvas.restoreToCount(saveCount);
        }
        else {        // No mask or no image set: draw the image normally
            super.onDraw(canvas);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Routes listener events to ImageView's own handling, not to handleTouch.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the rest of the gesture coming here; false lets it
        // go to other handlers.
        if (!touchEnabled) {
            return false;
        } else {
            handleTouch(event);
            return true;
        }
    }

    /**
     * Runs when layout gives the view new bounds, before super stores them. Before any bitmap is
     * set it refits on each layout, after a new bitmap it refits once, and otherwise the pan and
     * zoom stay and only minScale follows the new size.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        int offsetY = 0;
        baseX = baseY = 0;
        viewWidth = r - l;
        viewHeight = b - t;

        // The fit covers the view: width first, then height if the width fit leaves a gap.
        // Example: view 1080x1920, image 1000x1000: 1.08 gives only 1080 tall, so 1.92 is used,
        // giving 1920 wide and offsetX (1080 - 1920) / 2 = -420.
        if (!maskEnabled) {
            matrix.reset();

            fitScale = viewWidth / (float) imageWidth;
            int offsetX;
            if ((fitScale * imageHeight) < viewHeight) {
                fitScale = viewHeight / (float) imageHeight;
                matrix.postScale(fitScale, fitScale);
                offsetX = (int) (viewWidth - imageWidth * fitScale) / 2;
            } else {
                matrix.postScale(fitScale, fitScale);
                offsetY = (int) (viewHeight - imageHeight * fitScale) / 2;
                offsetX = 0;
            }
            matrix.postTranslate(offsetX, offsetY);
            setImageMatrix(matrix);
            minScale = fitScale;
            // Leaves the scale at minScale; constrainTranslation then settles the edges.
            scaleAround(1.0f, viewWidth / 2, viewHeight / 2);
            constrainTranslation();
        } else if (fitScale < 0) {
            matrix.reset();

            fitScale = viewWidth / (float) imageWidth;
            if ((fitScale * imageHeight) < viewHeight) {
                fitScale = viewHeight / (float) imageHeight;
                matrix.postScale(fitScale, fitScale);
                // Same cover fit, with the overflow split equally between both sides.
                matrix.postTranslate(-(imageWidth * fitScale - viewWidth) * 0.5f, 0);
            } else {
                matrix.postScale(fitScale, fitScale);
                matrix.postTranslate(0, -(imageHeight * fitScale - viewHeight) * 0.5f);
            }
            setImageMatrix(matrix);
            minScale = fitScale;
            scaleAround(1.0f, viewWidth / 2, viewHeight / 2);
            constrainTranslation();
        } else {
            // Only the lower zoom limit follows the new size; the current matrix is kept.
            minScale = viewWidth / (float) imageWidth;
            if ((minScale * imageHeight) < viewHeight) {
                minScale = viewHeight / (float) imageHeight;
            }
        }
        return super.setFrame(l, t, r, b);
    }

    /**
     * fitScale -1 makes the next setFrame refit. initMatrix runs after super so it reads the new
     * bitmap's size, and it drops the old pan and zoom.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A transparent background leaves the area outside the mask see-through.
        setBackgroundColor(Color.TRANSPARENT);
        maskEnabled = true;

        super.setImageBitmap(bitmap);
        fitScale = -1;
        initMatrix();
        // A bitmap of the old size brings no layout pass of its own.
        requestLayout();
    }

    /**
     * When false, onTouchEvent returns false and no gesture reaches handleTouch.
     */
    public void setIsTouching(Boolean b) {
        touchEnabled = b;
    }

    /**
     * Redraws so the new mask shows at once; null turns masking off.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        invalidate();
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }
}
