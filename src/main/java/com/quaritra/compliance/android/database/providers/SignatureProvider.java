package com.quaritra.compliance.android.database.providers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.utils.Bitmaps;
import com.google.common.base.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Persists signatures captured for audit answers to the device filesystem.
 *
 * Only the path to the signature is stored with the answer.
 */
public class SignatureProvider {
    private static final int SIGNATURE_HEIGHT = 300;
    private static final int SIGNATURE_WIDTH = 600;
    private static final int BITMAP_QUALITY = 100;
    private static final Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

    /**
     * Save bitmap to the device in background
     * @return path to the file, empty if there is no place to store it
     */
    public static String save(final AuditAnswerWrapper answer, final Bitmap bitmap) {
        final String path = prepareFilePath(answer);
        // An empty string, not null, tells the caller there is nowhere to store signatures.
        if (path == null) {
            Timber.tag(CmoApplication.TAG).w("unable to save signatures file");
            return "";
        }

        // The file is written on the background executor, so the returned path may not exist yet.
        // A load right after save can find no file and return null.
        CmoApplication.getInstance().getBackgroundExecutor().submit(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(new File(path));
                    prepareBitmapForSave(bitmap).compress(format, BITMAP_QUALITY, out);
                } catch (FileNotFoundException e) {
                    Timber.tag(CmoApplication.TAG).w("unable to save signature for %s", answer.answerId);
                    e.printStackTrace();
                } finally {
                    try {
                        // out stays null when the file couldn't be opened, so close is skipped.
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return path;
    }

    public static boolean delete(AuditAnswer answer) {
        final String path = answer.localPath;
        // A null localPath returns false. File.delete also returns false when the file doesn't
        // exist.
        if (path == null) {
            return false;
        }

        File toDelete = new File(path);
        return toDelete.delete();
    }

    /**
     * @return bitmap saved earlier, null if not
     */
    public static Bitmap load(AuditAnswerWrapper answer) {
        String filePath = answer.localPath;
        // A null or empty path returns null without touching the filesystem. decodeFile also
        // returns null if the file can't be decoded.
        return Strings.isNullOrEmpty(filePath) ? null : BitmapFactory.decodeFile(filePath);
    }

    /**
     * The file is named after the answer id.
     * @return path to possible file, null if no place to store the file
     */
    private static String prepareFilePath(AuditAnswerWrapper answer) {
        File signaturesFolder = StorageService.getInstance().getSignaturesDir();
        if (signaturesFolder == null) {
            return null;
        }

        // The extension is the enum name, so answerId 42 gives "<signaturesDir>/42.PNG".
        return signaturesFolder.getPath() + "/" + answer.answerId + "." + format.toString();
    }

    /**
     * Scale bitmap to fit SIGNATURE_WIDTH x SIGNATURE_HEIGHT
     */
    private static Bitmap prepareBitmapForSave(Bitmap bitmap) {
        // Scales the bitmap to fit within 600 by 300 before it is compressed.
        return Bitmaps.scaleToFit(bitmap, SIGNATURE_WIDTH, SIGNATURE_HEIGHT);
    }
}
