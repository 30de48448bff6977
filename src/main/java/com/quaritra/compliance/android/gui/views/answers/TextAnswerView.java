/*
 * Shows an answer's formatted text read-only, optionally with an info icon that opens the guidance
 * text in a dialog. createView decides the shape. When guidanceInfo holds something other than
 * null, empty or a single space, it returns a horizontal row of icon then text, and the icon's
 * click goes to onClick. Otherwise it returns the bare TextView. There is no editable value, so
 * read-only and reset do nothing.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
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
 * Displays an answer as TextView
 */
public class TextAnswerView extends AnswerView implements View.OnClickListener {

    protected static final float TEXT_SIZE = 16;

    public TextAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question,
            final AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    @Override
    protected View createView() {
        //create container and text view with answer text
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView text = new TextView(context);
        // formatAnswerText comes from the superclass, and its result is the only content this view
        // shows.
        text.setText(formatAnswerText());

        //LayoutParams for icon and text views
        final LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //center vertically
        parentParams.gravity = Gravity.CENTER_VERTICAL;
        //set margins
        parentParams.setMargins(0, 0, 10, 0);

        //check guidance info - don't add ImageView if empty
        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
            //create the info icon
            final ImageView imageIcon = new ImageView(context);
            //set the image for info icon
            imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
            //add views
            layout.addView(imageIcon, parentParams);
            // Icon and text share one LayoutParams (wrap content, centred vertically, 10 px right
            // margin), so the icon sits left of the text with a gap.
            layout.addView(text, parentParams);
            //add listener to icon
            imageIcon.setOnClickListener(this);
        } else {
            // Without guidance the unused container is dropped and the TextView itself is
            // returned, so callers get either a TextView or a LinearLayout.
            return text;
        }
        return layout;
    }

    @Override
    public void onClick(final View v) {
        // Shows the guidance text in a confirmation dialog titled by the syncScreenInfo string.
        // This listener is set only on the icon, so it can fire only when guidance exists.
        new AlertDialogs()
                .confirmationDialog(
                        context.getResources().getString(R.string.syncScreenInfo),
                        answer.guidanceInfo, context);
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
