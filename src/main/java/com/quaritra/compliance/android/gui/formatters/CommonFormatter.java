package com.quaritra.compliance.android.gui.formatters;

import android.widget.TextView;

public class CommonFormatter {
    /**
     * Formats an {@code int} as {@link String} and sets it to the given {@code TextView}
     *
     * @param view {@code TextView} that will get its text set.
     * @param value {@code int} that needs to be displayed into the {@code TextView}.
     */
    public static void formatIntegerTextView(TextView view, int value) {
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource ID.
        view.setText(String.valueOf(value));
    }
}
