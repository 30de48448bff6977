/*
 * Payload-free event; receivers can tell it apart only by its type.
 */
package com.quaritra.compliance.android.events;

public class AudioCapturedEvent {
    public AudioCapturedEvent() {
    }
}
