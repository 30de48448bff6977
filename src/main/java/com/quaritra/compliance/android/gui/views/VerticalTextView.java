/*
 * Shows a TextView turned on its side. onMeasure measures the text with the width and height specs
 * swapped and then swaps the result. onDraw rotates the canvas before drawing the text layout.
 * rotateText chooses the direction and asks for a new layout and draw.
 */
package com.quaritra.compliance.android.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn turned by 90 degrees. rotateText(1) reads bottom to top, any other value top to
 * bottom. Width and height are swapped when measuring.
 */
public class VerticalTextView extends TextView {

    private boolean topDown = false;

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rotateText(int direction) {
        topDown = direction != 1;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with 100 px wide and 300 px tall available, the text is laid out as if it
        // had 300 px of width, and the measured size is then reported swapped.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        if (topDown) {
            // Turning 90 degrees clockwise about the origin would move the text to negative x, so
            // shifting by the width first brings it back into view.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            // Turning by -90 degrees would move the text above the top, so shifting down by the
            // height first keeps it in view.
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // The padding is applied in the turned frame, as TextView does before drawing its layout.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }
}
