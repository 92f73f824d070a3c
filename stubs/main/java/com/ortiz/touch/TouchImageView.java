// Stand-in for the TouchImageView library, which is not available here: a small ImageView that
// fits its image into the view, pans with one finger and pinch-zooms with two.
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    // These are null while ImageView's constructor runs, which may already set a drawable.
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;

    // Zoom relative to the fitted image, 1 meaning fitted.
    private float zoom = 1.0f;

    // Last touch point of the panning finger.
    private float lastX;
    private float lastY;
    private boolean moved;

    // A setZoom that arrived before this view had a size; applied once it has one.
    private boolean hasPendingZoom;
    private float pendingZoom;
    private float pendingCenterX;
    private float pendingCenterY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        hasPendingZoom = false;
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        hasPendingZoom = false;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (hasPendingZoom) {
            hasPendingZoom = false;
            applyZoom(pendingZoom, pendingCenterX, pendingCenterY);
        } else {
            fitImage();
        }
    }

    /**
     * Copies the other view's zoom and pan onto this one. The image point at the centre of the
     * other view is put at the centre of this view, so the two match even if their sizes differ.
     */
    public void setZoom(TouchImageView other) {
        float centerX = 0.5f;
        float centerY = 0.5f;
        Drawable otherDrawable = other.getDrawable();
        Matrix inverse = new Matrix();
        if (otherDrawable != null && other.getWidth() > 0 && other.getHeight() > 0
                && otherDrawable.getIntrinsicWidth() > 0 && otherDrawable.getIntrinsicHeight() > 0
                && other.matrix.invert(inverse)) {
            float[] point = {other.getWidth() / 2f, other.getHeight() / 2f};
            inverse.mapPoints(point);
            centerX = point[0] / otherDrawable.getIntrinsicWidth();
            centerY = point[1] / otherDrawable.getIntrinsicHeight();
        }
        if (getWidth() > 0 && getHeight() > 0) {
            applyZoom(other.zoom, centerX, centerY);
        } else {
            hasPendingZoom = true;
            pendingZoom = other.zoom;
            pendingCenterX = centerX;
            pendingCenterY = centerY;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (dx != 0 || dy != 0) {
                        moved = true;
                        matrix.postTranslate(dx, dy);
                        clampPan();
                        setImageMatrix(matrix);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Carry on panning from the finger that stays down, without a jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            }
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    // Resets to the fitted image: scaled to fit inside the view and centred.
    private void fitImage() {
        if (matrix == null) {
            return;
        }
        zoom = 1.0f;
        matrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float imageWidth = drawable.getIntrinsicWidth();
            float imageHeight = drawable.getIntrinsicHeight();
            float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            matrix.setScale(scale, scale);
            matrix.postTranslate((viewWidth - imageWidth * scale) / 2f,
                    (viewHeight - imageHeight * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    // Fits the image, zooms it and moves the image point (centerX, centerY), given as fractions
    // of the image size, to the view centre as far as the pan limits allow.
    private void applyZoom(float newZoom, float centerX, float centerY) {
        fitImage();
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float midX = getWidth() / 2f;
        float midY = getHeight() / 2f;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        matrix.postScale(zoom, zoom, midX, midY);
        float[] point = {centerX * drawable.getIntrinsicWidth(), centerY * drawable.getIntrinsicHeight()};
        matrix.mapPoints(point);
        matrix.postTranslate(midX - point[0], midY - point[1]);
        clampPan();
        setImageMatrix(matrix);
    }

    // Moves the image back so that it covers the area the fitted image takes up.
    private void clampPan() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float fitScale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
        float fittedLeft = (getWidth() - imageWidth * fitScale) / 2f;
        float fittedTop = (getHeight() - imageHeight * fitScale) / 2f;
        float fittedRight = fittedLeft + imageWidth * fitScale;
        float fittedBottom = fittedTop + imageHeight * fitScale;

        RectF shown = new RectF(0, 0, imageWidth, imageHeight);
        matrix.mapRect(shown);
        float dx = 0;
        float dy = 0;
        if (shown.left > fittedLeft) {
            dx = fittedLeft - shown.left;
        } else if (shown.right < fittedRight) {
            dx = fittedRight - shown.right;
        }
        if (shown.top > fittedTop) {
            dy = fittedTop - shown.top;
        } else if (shown.bottom < fittedBottom) {
            dy = fittedBottom - shown.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            float factor = newZoom / zoom;
            zoom = newZoom;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            clampPan();
            setImageMatrix(matrix);
            return true;
        }
    }
}
