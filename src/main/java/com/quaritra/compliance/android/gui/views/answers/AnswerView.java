/*
 * Base for one audit answer's editor: it keeps the answer, its question and the audit bundle, and
 * builds the widget once on demand. Values a subclass records go through saveValue, which stores
 * the value on the answer, notifies the registered listener, then has the bundle recolor the
 * question's section. Subclasses supply createView, resetValue and applyReadOnly, and may override
 * setDefaultValue, whose default does nothing.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.utils.Commons;

public abstract class AnswerView {
    protected final Context context;
    protected final AuditAnswerWrapper answer;
    protected final AuditBundle bundle;
    private final AuditQuestion question;
    protected OnAnswerValueChangedListener listener;
    private View view;

    public AnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        this.context = context;
        this.answer = answer;
        this.bundle = bundle;
        this.question = question;
    }

    public abstract void resetValue();

    public abstract void applyReadOnly();

    /**
     * Full width and wrapped height, with widgets_spacing on top, left and right and the smaller
     * widgets_spacing_small below.
     */
    public RadioGroup.LayoutParams getLayoutParams() {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        int c = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
        params.topMargin = c;
        params.leftMargin = c;
        params.rightMargin = c;

        c = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);
        params.bottomMargin = c;
        return params;

    }

    /**
     * Builds the widget on the first call and returns the same instance afterwards, so createView
     * runs at most once per AnswerView.
     */
    public View getView() {
        if (view == null) {
            view = createView();
        }

        return view;
    }

    protected abstract View createView();

    public void setOnAnswerValueChangedListener(OnAnswerValueChangedListener listener) {
        this.listener = listener;
    }

    protected void saveValue(String value) {
        // A null value is stored as an empty string, so callers can pass null to clear the answer.
        answer.setAnswerValue(value != null ? value : "");

        if (listener != null) {
            listener.onAnswerValueChanged(answer);
        }

        // Section recoloring comes after the listener call and uses the question passed to the
        // constructor.
        bundle.markSectionColor(question.getSection());
    }

    protected String formatAnswerText() {
        return Commons.getMandatoryString(answer.answerText, answer.isMandatory);
    }

    /**
     * Wraps the given view in a new vertical LinearLayout, with widgets_spacing as its bottom
     * margin.
     */
    protected LinearLayout getLinearLayout(View view) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = spacing;
        container.addView(view, layoutParams);
        return container;
    }

    public void setDefaultValue() {
    }

    public interface OnAnswerValueChangedListener {
        void onAnswerValueChanged(AuditAnswerWrapper answer);
    }

    public interface EditedOutsideView {
        void onEditedOutside();
    }

    /**
     * Two answer views are equal when they have the same class, equal answers and equal widgets;
     * getView must have built the view on both sides first.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AnswerView that = (AnswerView) o;

        if (answer.equals(that.answer) == false)
            return false;
        return view.equals(that.view);

    }

    @Override
    public int hashCode() {
        int result = answer.hashCode();
        result = 31 * result + view.hashCode();
        return result;
    }

    /**
     * Target of Gson parsing of an answer's defaultValue JSON in subclasses; the field names must
     * match the JSON keys exactly.
     */
    protected class DefaultValue {
        String AdditionalInfo;
        int DefaultValueType;
    }
}
