/*
 * A placeholder answer view that inflates the unsupported_answer layout and takes no input, so
 * read-only and reset have nothing to do.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;

/**
 * Displays an unsupported view.
 */
public class UnsupportedAnswerView extends AnswerView {

    private Context context;
    private LinearLayout view;

    public UnsupportedAnswerView(final Context context, final AuditAnswerWrapper answer,
            final AuditQuestion question, final AuditBundle bundle) {
        super(context, answer, question, bundle);
        this.context = context;
    }

    @Override
    protected View createView() {
        // Inflating with a null parent means the XML root's layout params are not applied. The
        // cast requires the layout's root element to be a LinearLayout.
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.unsupported_answer, null);
        return view;
    }

    @Override
    public void applyReadOnly() {
        //not used
    }

    @Override
    public void resetValue() {
        //not used
    }
}
