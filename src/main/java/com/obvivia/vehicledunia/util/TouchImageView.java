/*
 * matrix is the single transform between the image and the view. fitImage resets it to fit-centre
 * with zoom 1 whenever the drawable or the view size changes. onScale multiplies it around the
 * pinch focus with zoom clamped between 1 and maxZoom, and a drag translates it while zoomed.
 * After each change fixTranslation pulls the image back inside the view. zoom is the scale
 * relative to the fitted size, and it decides both dragging and whether the parent may take the
 * touch.
 */
package com.obvivia.vehicledunia.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image and lets the user pinch-zoom it up to setMaxZoom and drag it
 * while zoomed. Not zoomed, it leaves drags to its parent (a pager).
 */
public class TouchImageView extends ImageView {
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    private float maxZoom = 3f;
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, zoom 2.5 with a pinch factor of 1.5 would reach 3.75. It is clamped
                // to 3, so the matrix is scaled by 3 / 2.5 = 1.2.
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below can stop dragging during a
        // pinch.
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue the drag from the finger that stays down.
                int other = index == 0 ? 1 : 0;
                // index is the finger being lifted, so the other of the first two pointers becomes
                // the drag anchor.
                last.set(event.getX(other), event.getY(other));
                break;
            case MotionEvent.ACTION_MOVE:
                // At zoom 1 the image fits the view, so drags do not move it.
                if (!scaleDetector.isInProgress() && zoom > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                }
                // last is updated even when nothing moves, so the first drag after a pinch starts
                // from the current finger position without a jump.
                last.set(event.getX(), event.getY());
                break;
        }
        if (getParent() != null) {
            // While zoomed the parent may not intercept, so drags pan the image; at zoom 1 the
            // parent gets them.
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Every event is consumed, so the gesture stream keeps coming to this view.
        return true;
    }

    /**
     * Called from the super constructor too, before the fields are set.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Refitting resets zoom, so a new image or a size change drops any zoom level.
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else keeps its edges out of
     * the view.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(fix(rect.left, rect.right, getWidth()), fix(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    /**
     * For example, in a 1000-wide view an image spanning 100..700 is smaller, so it moves by 100
     * to 200..800. A wider image at 50..1550 moves by -50. One at -600..900 moves by 100, so its
     * right edge meets 1000.
     */
    private static float fix(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
