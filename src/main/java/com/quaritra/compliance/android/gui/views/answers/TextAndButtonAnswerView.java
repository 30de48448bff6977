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
import com.google.common.base.Strings;

/**
 * Text answer view with guidance info and button
 */
public abstract class TextAndButtonAnswerView extends ButtonAnswerView implements View.OnClickListener {

    public TextAndButtonAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question,
            final AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    @Override
    protected View createView() {
        //LayoutParams for the button
        final LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final LinearLayout parent = new LinearLayout(context);
        //set horizontal orientation
        parent.setOrientation(LinearLayout.HORIZONTAL);

        //LayoutParams for icon and text views
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        //center
        params.gravity = Gravity.CENTER_VERTICAL;
        //set margins
        params.setMargins(10, 0, 10, 0);

        //create text view and set text
        final TextView text = new TextView(context);
        text.setText(getAnswerText());
        //check guidance info - don't add ImageView if empty
        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
            //create the info icon
            final ImageView imageIcon = new ImageView(context);
            //set the info icon image
            imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
            //add views
            parent.addView(imageIcon, params);
            //set the info click listener
            imageIcon.setOnClickListener(this);
        }
        parent.addView(text, params);

        //wrap in container view
        final LinearLayout view = getLinearLayout(parent);
        //create button view
        super.createView(getButtonText());
        //add button to view
        view.addView(button, parentParams);

        return view;
    }

    /**
     * @return Text displayed alongside button
     */
    protected abstract String getAnswerText();

    /**
     * @return text to display on button
     */
    protected abstract String getButtonText();
}
