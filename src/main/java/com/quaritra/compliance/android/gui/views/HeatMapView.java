/*
 * Draws a heat-map bitmap scaled to fit inside the padding, with a pin bitmap at each point, and,
 * when editable, lets taps add or remove points. Points are kept in image pixel coordinates.
 * updateMatrix rebuilds the image-to-view matrix and its inverse from the current size and bitmap,
 * and both onDraw and onTouchEvent call it before mapping anything. A tap is handled on ACTION_UP:
 * a hit on a pin removes that point, and otherwise the tap is mapped back into image pixels and
 * added if it falls on the image.
 */
package com.quaritra.compliance.android.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a heat-map image fitted to the view and a pin at each point. Points are kept in the
 * image's own pixel coordinates, so they stay put on any screen size. When editable, a tap on a
 * pin removes it and a tap elsewhere on the image adds one. The list given to setPoints is the one
 * changed.
 */
public class HeatMapView extends View {

    /**
     * Kept by reference, so adds and removes change the caller's own list. Null draws no pins and
     * ignores touches.
     */
    private ArrayList<PointF> points = new ArrayList<>();
    private Bitmap heatMapBitmap;
    private Bitmap pinBitmap;
    private boolean editable;

    private final Matrix imageToView = new Matrix();
    private final Matrix viewToImage = new Matrix();

    public HeatMapView(Context context) {
        super(context);
    }

    public HeatMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPoints(ArrayList<PointF> points) {
        this.points = points;
        invalidate();
    }

    public void setHeatMapBitMap(Bitmap bitmap) {
        this.heatMapBitmap = bitmap;
        requestLayout();
        invalidate();
    }

    public void setPinBitMap(Bitmap bitmap) {
        this.pinBitmap = bitmap;
        invalidate();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Scale and offset that fit the whole image in the view, centred.
     */
    private void updateMatrix() {
        imageToView.reset();
        // With no bitmap, or before the first layout gives a size, the matrix stays the identity,
        // so points are read as view coordinates.
        if (heatMapBitmap != null && getWidth() > 0 && getHeight() > 0) {
            RectF src = new RectF(0, 0, heatMapBitmap.getWidth(), heatMapBitmap.getHeight());
            RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            // CENTER keeps the aspect ratio. For example, a 1000x500 image in a 500x500 view
            // without padding is scaled by 0.5 to 500x250 and moved down by 125.
            imageToView.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // The inverse turns tap positions back into image pixels for new points.
        imageToView.invert(viewToImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateMatrix();
        if (heatMapBitmap != null) {
            canvas.drawBitmap(heatMapBitmap, imageToView, null);
        }
        if (pinBitmap != null && points != null) {
            float[] xy = new float[2];
            for (PointF point : points) {
                xy[0] = point.x;
                xy[1] = point.y;
                // Maps the point in place into view coordinates, reusing one array for every pin.
                imageToView.mapPoints(xy);
                // the pin's tip (bottom centre) marks the point
                canvas.drawBitmap(pinBitmap, xy[0] - pinBitmap.getWidth() / 2f, xy[1] - pinBitmap.getHeight(), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable || !isEnabled() || points == null) {
            return false;
        }
        // Claiming the DOWN makes the rest of the gesture, including the UP, come to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Moves are consumed but ignored, so a drag counts as a tap at the position where it is
        // released.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Rebuilt here so the hit test and the inverse mapping match the current size and bitmap
        // rather than those of the last draw.
        updateMatrix();

        PointF hit = findPinAt(event.getX(), event.getY());
        if (hit != null) {
            points.remove(hit);
        } else {
            float[] xy = {event.getX(), event.getY()};
            viewToImage.mapPoints(xy);
            // The bounds are inclusive, from 0 to the bitmap's width and height. With no heat map
            // the identity mapping is used and any tap is accepted.
            if (heatMapBitmap == null
                    || (xy[0] >= 0 && xy[1] >= 0 && xy[0] <= heatMapBitmap.getWidth() && xy[1] <= heatMapBitmap.getHeight())) {
                points.add(new PointF(xy[0], xy[1]));
            }
        }
        invalidate();
        // Reports the tap as a click, so click listeners and accessibility services see it.
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private PointF findPinAt(float x, float y) {
        if (pinBitmap == null) {
            return null;
        }
        float[] xy = new float[2];
        // Searching from last to first means that where pins overlap, the one drawn on top is
        // removed.
        for (int i = points.size() - 1; i >= 0; i--) {
            PointF point = points.get(i);
            xy[0] = point.x;
            xy[1] = point.y;
            imageToView.mapPoints(xy);
            float left = xy[0] - pinBitmap.getWidth() / 2f;
            float top = xy[1] - pinBitmap.getHeight();
            // The box matches the drawn pin: pin-wide and centred on the point, reaching pin-high
            // above it and ending at the point itself.
            if (x >= left && x <= left + pinBitmap.getWidth() && y >= top && y <= xy[1]) {
                return point;
            }
        }
        return null;
    }
}
