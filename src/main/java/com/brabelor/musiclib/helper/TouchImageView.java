/*
 * Keeps a single Matrix on the image and changes it three ways. fitImage resets it to a centred
 * fit whenever the bitmap or the view size changes. zoomTo scales it around a focus point, and
 * one-finger moves translate it. Each change after the fit ends in keepInside, which corrects the
 * translation. The zoom field records the scale relative to the fit, and canScrollHorizontally
 * reads it.
 */
package com.brabelor.musiclib.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms by pinch or double tap, up to maxZoom, and pans while zoomed. At zoom 1
 * the image is fitted to the view and horizontal swipes are left to the ViewPager.
 */
public class TouchImageView extends ImageView {

    /**
     * The only transform on the image; it builds up across fits, zooms and pans until fitImage
     * overwrites it.
     */
    private Matrix matrix = new Matrix();
    /**
     * Scale relative to the fitted image, not the absolute matrix scale; zoomTo keeps it within
     * 1..maxZoom.
     */
    private float zoom = 1f;
    private float maxZoom = 3f;
    /**
     * Last touch point; the next ACTION_MOVE pans by the distance from here.
     */
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only with ScaleType.MATRIX.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the last event, so it multiplies the running
                // zoom: zoom 2 and factor 1.1 ask for 2.2.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From any zoom above 1 this returns to the fit; from the fit it goes straight to
                // maxZoom at the tap point.
                zoomTo(zoom > 1f ? 1f : maxZoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * Leaves the current matrix alone; a zoom above a lowered maximum is clamped on the next
     * zoomTo.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0; onSizeChanged calls this again once the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio: a 200x100 image in a 400x400 view scales by 2 to 400x200,
        // with 100 px above and below.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // The fit becomes the new baseline, and any earlier zoom or pan is discarded.
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(1f, Math.min(newZoom, maxZoom));
        // The matrix already holds the old zoom, so only the ratio is applied: from 2 to 3 the
        // factor is 1.5. At 3 with maxZoom 3, a pinch asking for 3.3 is clamped to 3, giving
        // factor 1.
        float factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        // Scaling around the focus can pull an edge inside the view.
        keepInside();
    }

    // The image's bounds on screen under the current matrix
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        // Callers reach this only after checking that a drawable is set.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    // Centres the image where it is smaller than the view, else keeps the view covered
    private void keepInside() {
        RectF bounds = imageBounds();
        float dx = 0, dy = 0;
        // Narrower than the view: the image is centred. In a 400-wide view, bounds 300 wide at
        // left 20 give dx = 50 - 20 = 30. Wider than the view: a left edge at 10 gives dx -10, and
        // a right edge at 380 gives dx 20.
        if (bounds.width() <= getWidth()) {
            dx = (getWidth() - bounds.width()) / 2 - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2 - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, including plain pans, so each can track its own gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed, with one finger, and not in the middle of a pinch.
                if (zoom > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue from the finger that stays down
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
        }
        // Every other action, ACTION_DOWN included, records the point so the next move has a
        // start.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // At the fit this returns false, so a parent can take horizontal swipes.
        if (zoom <= 1f || getDrawable() == null) {
            return false;
        }
        RectF bounds = imageBounds();
        // Scrolling left is possible while the left edge is off screen (left < 0), and scrolling
        // right while the right edge is past the view width.
        return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
    }
}
