/*
 * Builds a vertical layout holding a gray rule and, below it, an optional bold heading from the
 * answer text. resetValue and applyReadOnly do nothing because the view has no input.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.google.common.base.Strings;

/**
 * A separator between answers: a thin horizontal rule, with the answer text as a sub-heading when
 * there is one. It holds no value.
 */
public class LineBreakAnswerView extends AnswerView {

    public LineBreakAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question,
                               final AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        View line = new View(context);
        line.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        // Full width and 2 pixels high; this raw pixel height is not scaled by screen density.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        // The small spacing dimension puts a gap between the previous answer and the rule.
        lineParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);
        layout.addView(line, lineParams);

        // The null check comes first, so trim is never called on null; text made only of spaces,
        // e.g. "   ", adds no heading.
        if (!Strings.isNullOrEmpty(answer.answerText) && !answer.answerText.trim().isEmpty()) {
            TextView text = new TextView(context);
            text.setText(answer.answerText);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            // The heading spans the full width and takes only the height its text needs.
            layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    @Override
    public void resetValue() {
        //no value
    }

    @Override
    public void applyReadOnly() {
        //nothing to edit
    }
}
