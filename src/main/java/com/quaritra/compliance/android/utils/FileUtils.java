package com.quaritra.compliance.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaritra.compliance.android.StorageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy and delete for single files and whole directory trees, and the stored logos.
 */
public class FileUtils {

    /**
     * Copies a file to the target file, or a directory with all its content into the target
     * directory (created when missing; existing files are overwritten).
     */
    public void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("cannot create directory " + target.getPath());
            }
            File[] children = source.listFiles();
            if (children == null) {
                throw new IOException("cannot list directory " + source.getPath());
            }
            for (File child : children) {
                copy(child, new File(target, child.getName()));
            }
        } else {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create directory " + parent.getPath());
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }

    /**
     * Deletes a file, or a directory with all its content. True when nothing is left.
     */
    public boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * The logo stored under that file name in the logo directory, or null when it is missing or
     * cannot be decoded.
     */
    public Bitmap getLogo(String name) {
        File logoDir = StorageService.getInstance().getLogoDir();
        if (logoDir == null) {
            return null;
        }
        File logo = new File(logoDir, name);
        if (!logo.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(logo.getPath());
    }
}
