/*
 * An event with no payload, distinguished from others only by type.
 */
package com.quaritra.compliance.android.events;

public class ImageCapturedEvent {
    public ImageCapturedEvent() {
    }
}
