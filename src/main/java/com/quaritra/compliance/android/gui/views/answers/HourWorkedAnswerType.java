/*
 * Edits an hours-worked answer through a button that opens a list of hours types and a decimal
 * text field. Both widgets edit one HoursWorked value, read from the answer's JSON in the
 * constructor. Every change calls store, which saves the JSON, or null when both parts are empty.
 * store then creates, updates or deletes the AuditeeHoursWorked row keyed by the answer id.
 * resetValue clears the value, both widgets and the row together.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditeeHoursWorked;
import com.quaritra.compliance.android.database.entities.HoursType;
import com.quaritra.compliance.android.database.helpers.AuditeeHoursWorkedHelper;
import com.quaritra.compliance.android.database.helpers.HoursTypeHelper;
import com.quaritra.compliance.android.gui.adapters.HourTypeAdapter;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import timber.log.Timber;

/**
 * Hours worked: an hours type picked from the list and a number of hours. The value is stored as
 * JSON, {"HoursTypeID":"...","Hours":7.5}; until both are given it holds the part given, so a row
 * built again reads it back. Once both are given the hours are also recorded for the event's
 * auditee as an AuditeeHoursWorked row, uploaded with the auditees.
 */
public class HourWorkedAnswerType extends TextAnswerView {

    /**
     * Created in the constructor rather than in createView, so resetValue and applyReadOnly can
     * reach them whenever they are called.
     */
    private final Button typeButton;
    private final EditText hoursText;
    private final Gson gson = new Gson();
    /**
     * Never null, because parse falls back to an empty HoursWorked.
     */
    private HoursWorked value;

    public HourWorkedAnswerType(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question,
                                final AuditBundle bundle) {
        super(context, answer, question, bundle);
        typeButton = new Button(context);
        hoursText = new EditText(context);
        value = parse(answer.getAnswerValue());
    }

    /**
     * An empty or null value, malformed JSON, or JSON that parses to null all give an empty
     * HoursWorked. Only malformed JSON is logged.
     */
    private HoursWorked parse(String json) {
        if (!Strings.isNullOrEmpty(json)) {
            try {
                HoursWorked parsed = gson.fromJson(json, HoursWorked.class);
                if (parsed != null) {
                    return parsed;
                }
            } catch (JsonSyntaxException e) {
                Timber.w("malformed hours worked value %s", json);
            }
        }
        return new HoursWorked();
    }

    @Override
    protected View createView() {
        // The type button and the hours field are appended, in that order, to the layout returned
        // here.
        LinearLayout layout = getLinearLayout(super.createView());

        typeButton.setText(getTypeName());
        typeButton.setOnClickListener(v -> pickType());
        layout.addView(typeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        hoursText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (value.hours != null) {
            // Shown as a Double, so 7.5 reads "7.5" and 8 reads "8.0". The text is set before the
            // watcher is added, so filling the field does not call store.
            hoursText.setText(String.valueOf(value.hours));
        }
        hoursText.addTextChangedListener(watcher);
        layout.addView(hoursText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private String getTypeName() {
        if (value.hoursTypeId != null) {
            // Looked up in the database on each call; an id with no matching row shows the prompt
            // instead.
            HoursType type = HoursTypeHelper.getInstance().queryForId(value.hoursTypeId);
            if (type != null) {
                return type.name;
            }
        }
        return context.getString(R.string.pickValue);
    }

    private void pickType() {
        final HourTypeAdapter adapter = new HourTypeAdapter(context);
        // The adapter is filled before the dialog shows it.
        adapter.update();
        adapter.notifyDataSetChanged();
        FilterDialog.show((FragmentActivity) context, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HoursType type = (HoursType) parent.getItemAtPosition(position);
                // Picking a type keeps any hours already entered.
                value.hoursTypeId = type.hoursTypeId;
                typeButton.setText(type.name);
                store();
            }
        });
    }

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Empty text clears the hours. So does text that Double cannot parse, such as "."
                // or "7,5".
                value.hours = s.length() == 0 ? null : Double.valueOf(s.toString());
            } catch (NumberFormatException e) {
                value.hours = null;
            }
            store();
        }
    };

    private void store() {
        boolean complete = value.hoursTypeId != null && value.hours != null;
        // Gson leaves out null fields by default, so a type alone is saved as
        // {"HoursTypeID":"..."} and 7.5 hours alone as {"Hours":7.5}.
        saveValue(value.hoursTypeId != null || value.hours != null ? gson.toJson(value) : null);
        // Runs after the value is saved, on every keystroke and every pick.
        storeHoursWorked(complete);
    }

    /**
     * One row per answer, under the answer's id; an incomplete or cleared answer removes it.
     */
    private void storeHoursWorked(boolean complete) {
        Audit audit = bundle.getAudit();
        // Without an audit or an auditee id, no row is written or deleted.
        if (audit == null || Strings.isNullOrEmpty(audit.auditeeId)) {
            return;
        }
        if (!complete) {
            // When either part is missing, any row written earlier for this answer is removed.
            AuditeeHoursWorkedHelper.getInstance().deleteById(answer.auditAnswerId);
            return;
        }
        AuditeeHoursWorked hoursWorked = new AuditeeHoursWorked();
        // Reusing the answer's id as the row id gives each answer at most one row, which
        // createOrUpdate replaces in place.
        hoursWorked.auditeeHoursWorkedId = answer.auditAnswerId;
        hoursWorked.auditeeId = audit.auditeeId;
        hoursWorked.hoursTypeId = value.hoursTypeId;
        hoursWorked.hours = value.hours;
        // The hours are dated to the audit's date, and the modified time is set to now.
        hoursWorked.periodDate = audit.auditDate;
        hoursWorked.modifiedDateTime = new Date();
        AuditeeHoursWorkedHelper.getInstance().createOrUpdate(hoursWorked);
    }

    @Override
    public void resetValue() {
        value = new HoursWorked();
        typeButton.setText(R.string.pickValue);
        // The watcher is removed around setText so clearing the field does not call store; the
        // single store call below handles it.
        hoursText.removeTextChangedListener(watcher);
        hoursText.setText("");
        hoursText.addTextChangedListener(watcher);
        // With both parts null, this saves null and deletes the row.
        store();
    }

    @Override
    public void applyReadOnly() {
        // Only the widgets are disabled; the stored value and the row stay as they are.
        typeButton.setEnabled(false);
        hoursText.setEnabled(false);
    }

    /**
     * Field names map to the JSON keys "HoursTypeID" and "Hours". A null field means that part has
     * not been given.
     */
    private static class HoursWorked {
        @SerializedName("HoursTypeID")
        String hoursTypeId;
        @SerializedName("Hours")
        Double hours;
    }
}
