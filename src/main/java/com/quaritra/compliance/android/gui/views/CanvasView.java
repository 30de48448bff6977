package com.quaritra.compliance.android.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand drawing surface. An optional bitmap is drawn first, at the top left, and the strokes
 * drawn by touch go over it. A disabled view ignores touches.
 */
public class CanvasView extends View {

    private final List<Path> paths = new ArrayList<>();
    private Path currentPath;
    private Paint paint;
    private Bitmap bitmap;

    public CanvasView(Context context) {
        super(context);
        setPaint(new Paint());
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaint(new Paint());
    }

    /**
     * Style and width come from the given paint; the colour is black unless the paint sets
     * another. Anti-aliasing and round joins are always on.
     */
    public void setPaint(Paint paint) {
        this.paint = new Paint(paint);
        if (paint.getColor() == 0 || paint.getColor() == Color.BLACK) {
            this.paint.setColor(Color.BLACK);
        }
        this.paint.setAntiAlias(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        invalidate();
    }

    /**
     * Null draws nothing under the strokes.
     */
    public void drawBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Drops the strokes and the bitmap.
     */
    public void clear() {
        paths.clear();
        currentPath = null;
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // a tap without a move still leaves a dot
                currentPath.lineTo(x + 0.1f, y + 0.1f);
                paths.add(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                currentPath = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
