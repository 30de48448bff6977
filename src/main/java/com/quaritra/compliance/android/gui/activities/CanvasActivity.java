package com.quaritra.compliance.android.gui.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.events.FileModifiedEvent;
import com.quaritra.compliance.android.gui.views.CanvasView;
import com.quaritra.compliance.android.utils.Bitmaps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

/**
 * Lets the user draw over the image given as EXTRA_DRAWABLE_URI (a file Uri). Save writes the
 * annotated image over the same file, in its own format and size, and returns RESULT_OK; cancel
 * or back returns RESULT_CANCELED and leaves the file alone.
 */
public class CanvasActivity extends FragmentActivity {

    public static final String EXTRA_DRAWABLE_URI = "com.quaritra.compliance.android.intent.extra.DRAWABLE_URI";

    private static final int QUALITY = 90;

    private File imageFile;
    private Bitmap.CompressFormat format;
    private int imageWidth;
    private int imageHeight;

    private FrameLayout canvasHolder;
    private CanvasView canvasView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);

        Uri uri = getIntent().getParcelableExtra(EXTRA_DRAWABLE_URI);
        imageFile = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
        if (imageFile == null || !imageFile.exists()) {
            Toast.makeText(this, R.string.mediaImageAnnotateFileNotFound, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String path = imageFile.getName().toLowerCase(Locale.US);
        format = Bitmaps.getFormat(path.substring(path.lastIndexOf('.') + 1));

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), bounds);
        imageWidth = bounds.outWidth;
        imageHeight = bounds.outHeight;
        if (format == null || imageWidth <= 0 || imageHeight <= 0) {
            Toast.makeText(this, R.string.mediaImageAnnotateFileNotFound, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setContentView(createContentView());
        // the image is fitted once the holder knows its size
        canvasHolder.post(this::loadImage);
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        canvasHolder = new FrameLayout(this);
        canvasHolder.setBackgroundColor(Color.DKGRAY);
        canvasView = new CanvasView(this);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.signature_pen_width));
        paint.setColor(Color.RED);
        canvasView.setPaint(paint);
        root.addView(canvasHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        Button clear = new Button(this);
        clear.setText(R.string.commonClear);
        clear.setOnClickListener(v -> loadImage());
        Button save = new Button(this);
        save.setText(R.string.commonDone);
        save.setOnClickListener(v -> save());
        buttons.addView(cancel);
        buttons.addView(clear);
        buttons.addView(save);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Decodes the image no larger than the holder needs, fits it to the holder and shows it with
     * no strokes on it.
     */
    private void loadImage() {
        int maxWidth = Math.max(1, canvasHolder.getWidth());
        int maxHeight = Math.max(1, canvasHolder.getHeight());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (imageWidth / (options.inSampleSize * 2) >= maxWidth && imageHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(imageFile.getPath(), options);
        if (decoded == null) {
            Toast.makeText(this, R.string.mediaImageAnnotateFileNotFound, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Bitmap fitted = Bitmaps.scaleToFit(decoded, maxWidth, maxHeight);

        canvasView.clear();
        canvasView.drawBitmap(fitted);
        if (canvasView.getParent() == null) {
            canvasHolder.addView(canvasView);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fitted.getWidth(), fitted.getHeight(), Gravity.CENTER);
        canvasView.setLayoutParams(params);
    }

    /**
     * The drawing is scaled back to the image's own size and written over the file.
     */
    private void save() {
        if (canvasView.getWidth() <= 0 || canvasView.getHeight() <= 0) {
            return;
        }
        Bitmap drawn = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(drawn));
        Bitmap result = Bitmap.createScaledBitmap(drawn, imageWidth, imageHeight, true);
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            result.compress(format, QUALITY, out);
        } catch (IOException e) {
            Timber.e(e, "cannot save annotated image %s", imageFile.getPath());
            Toast.makeText(this, R.string.mediaImageAnnotateFileNotFound, Toast.LENGTH_LONG).show();
            return;
        }
        CmoApplication.getInstance().getEventBus().post(new FileModifiedEvent(imageFile));
        setResult(Activity.RESULT_OK);
        finish();
    }
}
