/*
 * consumeResult is the single entry point. It drops results that are not OK, then maps the request
 * code to an event posted on the application's EventBus. For a gallery pick, it first turns the
 * Uri into a local path through getLocalPath. For Uris that are not file Uris, getLocalPath takes
 * a display name from queryDisplayName and streams the content into a fresh folder under the
 * activity's cache directory. The constructor's activity supplies that cache directory, while the
 * context argument supplies the ContentResolver.
 */
package com.quaritra.compliance.android.gui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.events.AudioCapturedEvent;
import com.quaritra.compliance.android.events.GalleryItemPickedEvent;
import com.quaritra.compliance.android.events.ImageCapturedEvent;
import com.quaritra.compliance.android.events.VideoCapturedEvent;
import com.google.common.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import timber.log.Timber;

/**
 * Turns the results of the capture and pick screens into events on the application bus:
 * 101 image, 102 video, 103 audio, 104 gallery item (with a readable local path). Other request
 * codes and results other than OK are ignored. Subscribers run inside the post.
 */
public class MediaHandler {

    /**
     * The capture and pick screens must be started with these codes; any other code reaches the
     * default branch and posts nothing.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 101;
    public static final int REQUEST_VIDEO_CAPTURE = 102;
    public static final int REQUEST_AUDIO_CAPTURE = 103;
    public static final int REQUEST_GALLERY_PICK = 104;

    /**
     * Used only for its cache directory, in getLocalPath.
     */
    private final Activity activity;

    public MediaHandler(Activity activity) {
        this.activity = activity;
    }

    public void consumeResult(int requestCode, int resultCode, Intent data, Context context) {
        // Returns before the bus is even fetched, so a cancelled or failed result posts no event.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        EventBus eventBus = CmoApplication.getInstance().getEventBus();
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                eventBus.post(new ImageCapturedEvent());
                break;
            case REQUEST_VIDEO_CAPTURE:
                eventBus.post(new VideoCapturedEvent());
                break;
            case REQUEST_AUDIO_CAPTURE:
                eventBus.post(new AudioCapturedEvent());
                break;
            case REQUEST_GALLERY_PICK:
                if (data == null || data.getData() == null) {
                    Timber.w("gallery pick without data");
                    return;
                }
                // getLocalPath returns null when the copy fails, so the event can then carry a
                // null path.
                eventBus.post(new GalleryItemPickedEvent(getLocalPath(context, data.getData())));
                break;
            default:
                break;
        }
    }

    /**
     * A file Uri gives its own path. Any other Uri is copied into the cache directory under its
     * display name (in a folder of its own, so names cannot clash); null when it cannot be read.
     */
    private String getLocalPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = queryDisplayName(resolver, uri);
        // Falls back to the final part of the last path segment, so a segment of "images/1234"
        // gives "1234"; a Uri with no path segments gives "picked".
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "picked";
        }
        // A random UUID folder per pick lets two items with the same display name sit side by
        // side. If mkdirs fails, no path is returned.
        File dir = new File(activity.getCacheDir(), "picked/" + UUID.randomUUID());
        if (!dir.mkdirs()) {
            Timber.w("cannot create %s", dir.getPath());
            return null;
        }
        // getName() keeps only the last component of the name, so "a/b.jpg" is written as b.jpg
        // directly inside dir.
        File target = new File(dir, new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream; only the bytes
            // actually read are written from each chunk.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            Timber.e(e, "cannot copy picked item %s", uri);
            return null;
        }
        return target.getPath();
    }

    private String queryDisplayName(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Reads the DISPLAY_NAME column of the first row. A null or empty cursor falls through
            // to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Timber.w(e, "no display name for %s", uri);
        }
        return null;
    }
}
