/*
 * Turns the answer's stored link into a tappable label under the text answer's content. The
 * constructor parses answerValues once into the hyperlink field. createView then adds an
 * underlined blue TextView when parsing succeeded, and a tap calls openLink, which hands the url
 * to the system as a view intent.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.json.entities.Hyperlink;
import com.quaritra.compliance.android.parsers.HyperlinkParser;
import com.google.common.base.Strings;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Shows the link held in answerValues ({"Title":..,"Url":..}); a tap opens it in another app. It
 * holds no value and stays usable when the audit is read-only.
 */
public class HyperlinkAnswerView extends TextAnswerView {

    /**
     * Null when answerValues was missing or malformed; createView then adds no link.
     */
    private Hyperlink hyperlink;

    public HyperlinkAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question,
                               final AuditBundle bundle) {
        super(context, answer, question, bundle);
        try {
            hyperlink = HyperlinkParser.parse(answer.answerValues);
        } catch (JSONException | NullPointerException e) {
            Timber.w(e, "malformed hyperlink %s", answer.answerValues);
        }
    }

    @Override
    protected View createView() {
        LinearLayout layout = getLinearLayout(super.createView());
        if (hyperlink == null) {
            return layout;
        }

        TextView link = new TextView(context);
        // A null or empty title falls back to the url, so an entry with only a url still shows
        // readable text.
        link.setText(Strings.isNullOrEmpty(hyperlink.title) ? hyperlink.url : hyperlink.title);
        link.setTextSize(TEXT_SIZE);
        link.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark, context.getTheme()));
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(v -> openLink());
        layout.addView(link);
        return layout;
    }

    private void openLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hyperlink.url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the url, so the user gets a toast instead of a crash.
            Toast.makeText(context, R.string.applicationNotFound, Toast.LENGTH_LONG).show();
        }
    }
}
