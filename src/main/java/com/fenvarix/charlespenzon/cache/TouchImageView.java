/*
 * Drives one Matrix that every gesture edits in place and then applies with setImageMatrix. A new
 * bitmap or a new view size resets the matrix to the fitted state with zoom 1. Pinches scale about
 * the fingers' focus, one-finger moves translate, and keepInside runs after each change. zoom
 * records the scale relative to the fitted picture.
 */
package com.fenvarix.charlespenzon.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers (from fitting the view up to the
 * maximum zoom) and dragged with one. The picture starts fitted and centred.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    /**
     * This value is relative to the fitted size. setMaxZoom only limits later pinches and does not
     * shrink a zoom that is already higher.
     */
    private float maxZoom = 3f;
    private float zoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        // With the MATRIX scale type, ImageView draws using the matrix passed to setImageMatrix.
        // Any other scale type would ignore that matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is recomputed from the clamped zoom so the matrix scales by exactly
                // what zoom records. For example, at zoom 2.5 with maxZoom 3, a factor of 1.4 asks
                // for 3.5. That is held at 3, and the matrix scales by 3 / 2.5 = 1.2.
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * factor));
                factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                setImageMatrix(matrix);
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the detector first so it can follow pinches.
                scaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Panning happens only with one finger and no pinch in progress. last is
                        // still updated below, so a drag after a pinch starts from the current
                        // point instead of jumping.
                        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                            keepInside();
                            setImageMatrix(matrix);
                        }
                        last.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Continue dragging from whichever finger stays down.
                        int index = event.getActionIndex() == 0 ? 1 : 0;
                        last.set(event.getX(index), event.getY(index));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resizing also covers a bitmap set before layout, when fitImage returned early because
        // the size was 0.
        fitImage();
    }

    /** Scales the picture to fit the view and centres it (zoom 1). */
    private void fitImage() {
        Drawable d = getDrawable();
        // The method leaves the matrix unchanged before layout and for drawables with no intrinsic
        // size, such as colours, which report -1.
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /** Keeps the picture over the view: centred where it is smaller, edge to edge where larger. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = 0, dy = 0;
        // Example: in a view 1000 wide, a picture 800 wide with its left edge at 50 gets dx =
        // (1000 - 800) / 2 - 50 = 50, so its left edge moves to 100. A picture 1500 wide with its
        // left edge at 20 gets dx = -20.
        if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2 - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < getWidth()) dx = getWidth() - r.right;
        if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2 - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
        // The method only edits the matrix. Each caller applies it afterwards with setImageMatrix.
        matrix.postTranslate(dx, dy);
    }
}
