package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.google.common.base.Strings;

/**
 * Answer picked from a set of values. The view is the answer label (with the guidance icon when
 * there is guidance) above the widget from getAnswerView(); a click on that widget goes to
 * onValueClicked(), except for adapter views (spinners), which report their own selection.
 */
public abstract class SelectableAnswerView extends AnswerView {

    public SelectableAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    @Override
    protected View createView() {
        final LinearLayout view = getLinearLayout(createLabel());

        View answerView = getAnswerView();
        // An AdapterView throws on setOnClickListener; it reports its selection by itself.
        if (!(answerView instanceof AdapterView)) {
            answerView.setOnClickListener(v -> onValueClicked());
        }
        view.addView(answerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        onViewCreated();
        return view;
    }

    /**
     * The answer text, preceded by the guidance icon when the answer has guidance.
     */
    private View createLabel() {
        final TextView text = new TextView(context);
        text.setText(formatAnswerText());
        if (Strings.isNullOrEmpty(answer.guidanceInfo) || answer.guidanceInfo.equals(" ")) {
            return text;
        }

        final LinearLayout label = new LinearLayout(context);
        label.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(0, 0, 10, 0);

        final ImageView imageIcon = new ImageView(context);
        imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
        imageIcon.setOnClickListener(v -> new AlertDialogs().confirmationDialog(
                context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context));
        label.addView(imageIcon, params);
        label.addView(text, params);
        return label;
    }

    /**
     * Shows a newly chosen value. Nothing to show here; views with a value label override this.
     */
    protected void publishValue(String value) {
    }

    /**
     * The widget that shows and picks the value.
     */
    protected abstract View getAnswerView();

    /**
     * The widget from getAnswerView() was clicked.
     */
    protected abstract void onValueClicked();

    /**
     * Called once the view is built.
     */
    protected abstract void onViewCreated();
}
