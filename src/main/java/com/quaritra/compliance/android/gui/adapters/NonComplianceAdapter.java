/*
 * Lists the non-compliances that apply to the current question or finding, behind a fixed blank
 * entry at position 0. update picks its query from the constructor arguments or, failing those,
 * from what the shared bundle holds, and then stores the result back in the bundle. Every
 * position-based method goes through getItemAtPosition, which shifts positions by one to make room
 * for the blank entry.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.NonCompliance;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.helpers.NonComplianceHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

public class NonComplianceAdapter extends ChainedBaseAdapter {

    /**
     * Set when a query returns nothing and a "nothing here" entry has been added in its place.
     */
    public boolean isEmptyItems;
    /**
     * Shown at position 0 with id -2 and empty text, and shared by all instances.
     */
    private final static NonCompliance DEFAULT_VALUE = new NonCompliance() {{
        this.nonComplianceId = -2L;
        this.nonComplianceText = "";
    }};
    private List<NonCompliance> values;
    private Long questionId;
    private long categoryId;
    Context context;


    public NonComplianceAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        values = new ArrayList<>();
        // context is assigned before update because the empty-result branch reads a string
        // resource through it.
        this.context = context;
        update();
    }

    public NonComplianceAdapter(Context context, DataBundle dataBundle, Long questionId, long categoryId) {
        super(context, dataBundle);
        this.questionId = questionId;
        this.categoryId = categoryId;
        this.context = context;
        update();
    }

    @Override
    public int getCount() {
        // One more than values for the blank entry: three loaded items give a count of 4.
        return values.size() + 1;
    }

    public List<NonCompliance> getValues() {
        return values;
    }

    @Override
    public Object getItem(int position) {
        return getItemAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return getItemAtPosition(position).nonComplianceId;
    }

    @Override
    public void update() {
        AuditQuestion question;

        Finding finding = FindingHelper.getObjectFromBundle(dataBundle);

        // Source order: an explicit question id wins; otherwise an audit question in the bundle;
        // otherwise templates without a question when a question object is present; otherwise
        // every non-compliance.
        if (questionId == null) {
            question = AuditQuestionHelper.getObjectFromBundle(dataBundle);
            if (question == null) {
                if (QuestionHelper.getObjectFromBundle(dataBundle) == null) {
                    values = NonComplianceHelper.getInstance().queryForAll();
                } else {
                    values = NonComplianceHelper.getInstance().getTemplatesWithoutQuestion(finding);
                }
            } else {
                values = NonComplianceHelper.getInstance().select(question, finding);
            }
        }
        else{
            values = NonComplianceHelper.getInstance().getByQuestionIdAndCategory(questionId, categoryId);
        }

        // An empty result becomes a one-item list holding the "nothing here" text, so the count is
        // 2, not 1.
        if (values.size() == 0)
        {
            isEmptyItems = true;
            NonCompliance nonCompliance = new NonCompliance();
            nonCompliance.nonComplianceText = context.getResources().getString(R.string.nothingHere);
            values.add(nonCompliance);
        }
        NonComplianceHelper.putListToBundle(dataBundle, values);
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) inflater.inflate(resource, parent, false);
        }
        textView.setText(getItemAtPosition(position).nonComplianceText);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    private NonCompliance getItemAtPosition(int position) {
        // Position 0 returns the blank entry; position 2 returns values.get(1).
        return position == 0 ? DEFAULT_VALUE : Iterables.get(values, position - 1);
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
