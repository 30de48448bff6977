package com.quaritra.compliance.android.keyboardVisibilityEvent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, by watching the visible frame of the activity's
 * root view.
 */
public class KeyboardVisibilityEvent {

    /**
     * The keyboard counts as open when it hides more than this share of the root height.
     */
    private static final double KEYBOARD_MIN_HEIGHT_RATIO = 0.15;

    private KeyboardVisibilityEvent() {
    }

    /**
     * The listener stays registered until the activity is gone.
     */
    public static void setEventListener(final Activity activity, final KeyboardVisibilityEventListener listener) {
        registerEventListener(activity, listener);
    }

    /**
     * The listener is told the current state once right away, then on every change.
     */
    public static Unregistrar registerEventListener(final Activity activity, final KeyboardVisibilityEventListener listener) {
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        }

        final View activityRoot = getActivityRoot(activity);

        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            private boolean wasOpened = false;

            @Override
            public void onGlobalLayout() {
                boolean isOpen = isKeyboardVisible(activity);

                if (isOpen == wasOpened) {
                    // keyboard state has not changed
                    return;
                }

                wasOpened = isOpen;

                listener.onVisibilityChanged(isOpen);
            }
        };
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        return new SimpleUnregistrar(activity, layoutListener);
    }

    public static boolean isKeyboardVisible(Activity activity) {
        Rect r = new Rect();

        View activityRoot = getActivityRoot(activity);

        activityRoot.getWindowVisibleDisplayFrame(r);

        int screenHeight = activityRoot.getRootView().getHeight();
        int heightDiff = screenHeight - r.height();

        return heightDiff > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
    }

    static View getActivityRoot(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
