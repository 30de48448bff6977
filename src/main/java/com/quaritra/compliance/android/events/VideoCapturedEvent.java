/*
 * A payload-free event recognised solely by its class type.
 */
package com.quaritra.compliance.android.events;

public class VideoCapturedEvent {
    public VideoCapturedEvent() {
    }
}
