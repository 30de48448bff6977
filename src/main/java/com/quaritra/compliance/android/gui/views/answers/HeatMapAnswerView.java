package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.activities.HeatMapFragment;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Heat-map answer. The value holds the placed points as "x y;x y". The button opens
 * HeatMapFragment in the audit screen's container; it stores the new value and posts the answer on
 * the bus, and the question list then redraws this answer.
 */
public class HeatMapAnswerView extends TextAndButtonAnswerView {

    public HeatMapAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question,
                             final AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    @Override
    protected String getAnswerText() {
        return formatAnswerText();
    }

    /**
     * The number of points placed, or the prompt when there are none.
     */
    @Override
    protected String getButtonText() {
        int count = parsePoints(answer.getAnswerValue()).size();
        return count > 0 ? String.valueOf(count) : context.getString(R.string.pickValue);
    }

    @Override
    protected void onButtonClicked() {
        HeatMapFragment.replaceWithFragment(((FragmentActivity) context).getSupportFragmentManager(), bundle.getAudit(),
                answer, parsePoints(answer.getAnswerValue()), R.id.container);
    }

    static ArrayList<PointF> parsePoints(String value) {
        ArrayList<PointF> points = new ArrayList<>();
        if (Strings.isNullOrEmpty(value)) {
            return points;
        }
        for (String point : Splitter.on(';').trimResults().omitEmptyStrings().split(value)) {
            String[] xy = point.split(" ");
            try {
                points.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                Timber.w("malformed heat map point %s", point);
            }
        }
        return points;
    }

    @Override
    public void resetValue() {
        saveValue("");
        publishValue(context.getString(R.string.pickValue));
    }

    @Override
    public void onClick(View v) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo),
                answer.guidanceInfo, context);
    }
}
