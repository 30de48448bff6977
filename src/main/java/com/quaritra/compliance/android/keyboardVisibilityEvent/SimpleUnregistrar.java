/*
 * Removes a global layout listener from an activity's root view tree observer when asked. It holds
 * both the activity and the listener only through weak references, so this object does not keep
 * them alive. The constructor is package-private.
 */
package com.quaritra.compliance.android.keyboardVisibilityEvent;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class SimpleUnregistrar implements Unregistrar {

    private WeakReference<Activity> mActivityWeakReference;
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> mOnGlobalLayoutListenerWeakReference;

    SimpleUnregistrar(Activity activity, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {

        this.mActivityWeakReference = new WeakReference<>(activity);
        this.mOnGlobalLayoutListenerWeakReference = new WeakReference<>(onGlobalLayoutListener);
    }

    @Override
    public void unregister() {
        Activity activity = mActivityWeakReference.get();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = mOnGlobalLayoutListenerWeakReference.get();

        // If either the activity or the listener has already been garbage collected, nothing is
        // removed.
        if (activity != null && onGlobalLayoutListener != null) {
            View activityRoot = KeyboardVisibilityEvent.getActivityRoot(activity);

            activityRoot.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        // Clearing both references makes later unregister calls do nothing.
        mActivityWeakReference.clear();
        mOnGlobalLayoutListenerWeakReference.clear();
    }
}
