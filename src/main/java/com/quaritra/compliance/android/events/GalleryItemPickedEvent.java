/*
 * Event carrying a path string, stored in a final field and returned unchanged.
 */
package com.quaritra.compliance.android.events;

public class GalleryItemPickedEvent {

    private final String path;

    public GalleryItemPickedEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
