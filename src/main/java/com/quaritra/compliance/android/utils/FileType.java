package com.quaritra.compliance.android.utils;

/**
 * Kinds of sync work files; {@code toString()} is the file extension with its dot.
 */
public enum FileType {
    /**
     * Module JSON text.
     */
    TEXT(".txt"),
    /**
     * Zipped module data downloaded from the server.
     */
    ZIP(".zip");

    private final String extension;

    FileType(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return extension;
    }
}
