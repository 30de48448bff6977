package com.quaritra.compliance.android.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public final class Bitmaps {

    private Bitmaps() {
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits the box.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Compression format for a file extension (case-insensitive, without the dot), or null when
     * the extension is not a supported image format.
     */
    public static Bitmap.CompressFormat getFormat(String extension) {
        if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)) {
            return Bitmap.CompressFormat.JPEG;
        }
        if ("png".equalsIgnoreCase(extension)) {
            return Bitmap.CompressFormat.PNG;
        }
        return null;
    }
}
