/*
 * Connects the fragment's legend view to showLegend through a debouncing click listener, and lets
 * unbind remove that listener again. The constructor runs on the UI thread with the inflated view,
 * and unbind can succeed only once.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class CompetenceFragment_ViewBinding implements Unbinder {
    private View legendView;
    private CompetenceFragment target;

    @UiThread
    public CompetenceFragment_ViewBinding(final CompetenceFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the source view has no legend view, naming showLegend in the message.
        view = Utils.findRequiredView(source, R.id.legend, "method 'showLegend'");
        this.legendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.showLegend();
            }
        });
    }

    @Override
    public void unbind() {
        // A second call throws, because the first call already cleared the target.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            this.legendView.setOnClickListener(null);
            this.legendView = null;
        }
    }
}
