package com.quaritra.compliance.android;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Where the app keeps its files. Sync work files and the database are in the internal files
 * directory; attachments, documents, logos and other media are in the app's directory on the
 * external storage. The external directories are null when Android gives no external files directory.
 */
public class StorageService {
    private static final String ATTACHMENTS = "attachments";
    private static final String ATTACH_BACKUP = "attachments_backup";
    private static final String DOCUMENTS = "documents";
    private static final String LOGO = "logo";
    private static final String HEAT_MAPS = "heatmaps";
    private static final String SIGNATURES = "signatures";
    private static final String VIMEO = "vimeo";
    private static final String LOGS = "logs";

    private static StorageService instance;

    private StorageService() {
    }

    public static synchronized StorageService getInstance() {
        if (instance == null) {
            instance = new StorageService();
        }
        return instance;
    }

    /**
     * The running application, read on each use.
     */
    private static Context getContext() {
        return CmoApplication.getInstance();
    }

    /**
     * Sync work files and the database.
     */
    public File getFilesDir() {
        return getContext().getFilesDir();
    }

    /**
     * Directory of the numbered item files of one sync module.
     */
    public File getModuleDir(String moduleName) {
        File dir = new File(getFilesDir(), moduleName);
        createIfNotExists(dir);
        return dir;
    }

    public File getAttachmentsDir() {
        return getExternalDir(ATTACHMENTS);
    }

    public File getAttachBackupDir() {
        return getExternalDir(ATTACH_BACKUP);
    }

    public File getDocumentsDir() {
        return getExternalDir(DOCUMENTS);
    }

    public File getLogoDir() {
        return getExternalDir(LOGO);
    }

    public File getHeatMapsDir() {
        return getExternalDir(HEAT_MAPS);
    }

    public File getSignaturesDir() {
        return getExternalDir(SIGNATURES);
    }

    public File getVimeoDir() {
        return getExternalDir(VIMEO);
    }

    /**
     * A new file for the camera; null when no storage is available.
     */
    public File newImageFile() throws IOException {
        return newMediaFile(Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
    }

    /**
     * A new file for the video camera; null when no storage is available.
     */
    public File newVideoFile() {
        return newMediaFile(Environment.DIRECTORY_MOVIES, "VID_", ".mp4");
    }

    /**
     * A new file for the audio recorder; null when no storage is available.
     */
    public File newAudioFile() {
        return newMediaFile(Environment.DIRECTORY_MUSIC, "AUD_", ".3gp");
    }

    /**
     * Captured images are written to the external storage, so the original can be kept in the
     * gallery.
     */
    public boolean isImageSavedAtLocal() {
        return isExternalStorageAvailable();
    }

    /**
     * Creates the directory with its parents; null is ignored.
     */
    public void createIfNotExists(File dir) {
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Timber.w("cannot create directory %s", dir.getPath());
        }
    }

    /**
     * A new, empty log file with that name.
     */
    public File createLogFile(String name) throws IOException {
        File dir = getExternalDir(LOGS);
        if (dir == null) {
            dir = new File(getFilesDir(), LOGS);
            createIfNotExists(dir);
        }
        File file = new File(dir, name);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create log file " + file.getPath());
        }
        return file;
    }

    private File newMediaFile(String type, String prefix, String extension) {
        if (!isExternalStorageAvailable()) {
            return null;
        }
        File dir = getContext().getExternalFilesDir(type);
        if (dir == null) {
            return null;
        }
        createIfNotExists(dir);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, prefix + timeStamp + extension);
    }

    private File getExternalDir(String name) {
        File root = getContext().getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        File dir = new File(root, name);
        createIfNotExists(dir);
        return dir;
    }

    private static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
