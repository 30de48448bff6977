/*
 * Captures a handwritten signature as the answer to an audit question by adding a drawing canvas
 * and a Clear button below the view built by the parent class. The constructor fixes the canvas
 * size from the display metrics. Screens whose diagonal is at least 6.5 inches get 60% of the
 * display width; other screens get the display width minus a fifth of the density value. The
 * height is always half the width. Each finger lift renders the canvas into a bitmap, stores it
 * through SignatureProvider and records a marker value. Clearing wipes the canvas, the stored
 * path, the answer value and the stored image.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.providers.SignatureProvider;
import com.quaritra.compliance.android.gui.views.CanvasView;
import com.quaritra.compliance.android.utils.Bitmaps;

public class SignatureAnswerView extends TextAnswerView {

    private final CanvasView canvasView;
    private final Button clearButton;
    private Context context;
    private final int signatureActualWidth;
    private final int signatureActualHeight;

    public SignatureAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question, final AuditBundle bundle) {
        super(context, answer, question, bundle);
        this.context = context;
        canvasView = new CanvasView(context);
        clearButton = new Button(context);


        // The display helpers cast the context to Activity, so this view must be built with an
        // Activity context. Example: a 1080 px wide phone at 480 dpi gives 1080 - 96 = 984 x 492
        // px, and a 1600 px wide tablet gives 960 x 480 px.
        int displayWidth = getDisplayWidthInPixels(context);
        if(isTablet(context)){
        	 signatureActualWidth = (int) Math.round(displayWidth * 0.6);
        }else{
        	// A fifth of the density in dots per inch is roughly a fifth of an inch in pixels,
        	// taken off as horizontal margin; at 420 dpi this removes 84 px.
        	signatureActualWidth = displayWidth - (int) Math.round(
        			((double)getDisplayDensityDPI(context)*0.2));
        }
        signatureActualHeight =  (int) Math.round( signatureActualWidth * 0.5);
    }

    @Override
    public void resetValue() {
        canvasView.clear();

        answer.localPath = null;
        saveValue(null);

        SignatureProvider.delete(answer);
    }

    @Override
    public void applyReadOnly() {
        canvasView.setEnabled(false);
        clearButton.setVisibility(View.GONE);
    }

    @Override
    protected View createView() {
        int widgetsSpacing = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);

        LinearLayout linearLayout = getLinearLayout(super.createView());

        canvasView.setBackgroundResource(R.color.signature_background);
        canvasView.setPaint(getPaint());
        canvasView.setOnTouchListener(save);
        // When no signature has been stored, the load result is null and scale passes the null
        // through unchanged; otherwise the old image is fitted to the computed canvas size.
        canvasView.drawBitmap(scale(SignatureProvider.load(answer)));

        LinearLayout.LayoutParams canvasViewLayoutParams = new LinearLayout.LayoutParams(signatureActualWidth, signatureActualHeight);
        canvasViewLayoutParams.bottomMargin = widgetsSpacing;
        linearLayout.addView(canvasView, canvasViewLayoutParams);
        
        clearButton.setText(R.string.commonClear);
        clearButton.setOnClickListener(clear);
        LinearLayout.LayoutParams clearButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(clearButton, clearButtonLayoutParams);

        return linearLayout;
    }

    private Paint getPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.signature_pen_width));

        return paint;
    }

    /**
     * Renders the whole canvas view, background colour included, into an ARGB_8888 bitmap of the
     * view's current size. The provider returns the local path where the image is kept. The
     * literal "signature" only marks the question as answered; the image itself is reached through
     * localPath.
     */
    private void save() {
        Bitmap bmp = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvasView.draw(canvas);
        answer.localPath = SignatureProvider.save(answer, bmp);

        saveValue("signature");

    }

    /**
     * Saves once per stroke, on ACTION_UP. Returning false leaves the event unconsumed, so the
     * canvas view's own touch handling still receives every event and keeps drawing.
     */
    private final View.OnTouchListener save = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                save();
            }

            return false;
        }
    };

    private final View.OnClickListener clear = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetValue();
        }
    };

    private Bitmap scale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            return Bitmaps.scaleToFit(bitmap, signatureActualWidth, signatureActualHeight);
        }
    }

    /**
     * Estimates the diagonal in inches as sqrt((w/dpi)^2 + (h/dpi)^2). Example: 1200 x 1920 px at
     * 240 dpi gives sqrt(25 + 64) ≈ 9.4 and counts as a tablet; 1080 x 1920 px at 480 dpi gives
     * about 4.6 and does not.
     */
    private boolean isTablet(Context context) {
        Activity activity = (Activity)context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        double x = Math.pow(dm.widthPixels / (double) dm.densityDpi, 2);
        double y = Math.pow(dm.heightPixels / (double) dm.densityDpi, 2);

        double screenInches = Math.sqrt(x + y);
        return screenInches >= 6.5;
    }


    private int getDisplayWidthInPixels(Context context){
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
       return dm.widthPixels;
    }

    private int getDisplayDensityDPI(Context context){
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.densityDpi;
    }
}
