/*
 * Dialog for picking several users as involved parties, with the user list filtered by a job-title
 * spinner and a role spinner. The constructor builds both spinner adapters before the view holder,
 * because the holder binds them to the spinners and reads their initial selections to create the
 * user list adapter. Changing either spinner later pushes the new id into the list adapter and
 * refreshes it. OK hands the adapter's checked users to the listener and closes the dialog, while
 * Cancel only closes it.
 */
package com.quaritra.compliance.android.gui.popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.JobTitle;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.android.gui.adapters.JobTitleAdapter;
import com.quaritra.compliance.android.gui.adapters.PartyInvolvedAdvancedModeAdapter;
import com.quaritra.compliance.android.gui.adapters.SpecificRoleAdapter;
import com.quaritra.compliance.android.gui.listeners.PartyInvolvedDialogListener;

import java.util.List;

public class AddPartyInvolvedAdvancedModePopup extends Dialog {
    private PartyInvolvedAdvancedModeAdapter partyInvolvedAdvancedModeAdapter;
    private JobTitleAdapter jobTitleAdapter;
    private SpecificRoleAdapter specificRoleAdapter;
    private PartyInvolvedDialogListener dialogListener;
    private ViewHolder viewHolder;

    private AdvancedSettingsForPartyInvolved advancedSettings;
    private Audit audit;
    private List<User> selectedUsers;

    public AddPartyInvolvedAdvancedModePopup(Context context, PartyInvolvedDialogListener dialogListener, AdvancedSettingsForPartyInvolved advancedSettings, Audit audit, List<User> selectedUsers) {
        super(context);
        this.dialogListener = dialogListener;
        this.audit = audit;
        this.advancedSettings = advancedSettings;
        this.selectedUsers = selectedUsers;
        this.specificRoleAdapter = new SpecificRoleAdapter(context);
        this.jobTitleAdapter = new JobTitleAdapter(context, null);
        // Must come after the two adapter assignments: ViewHolder reads jobTitleAdapter and
        // specificRoleAdapter and assigns partyInvolvedAdvancedModeAdapter while it is being
        // constructed.
        viewHolder = new ViewHolder(context);
        setTitle(context.getResources().getString(R.string.titlePartyInvolvedPopup));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree was already inflated and wired in the constructor, so it is only attached
        // here.
        setContentView(viewHolder.root);
    }

    /**
     * A non-static inner class, so it can reach the dialog's adapters and fields and can call
     * dismiss().
     */
    private class ViewHolder {
        private final View root;
        private final Spinner jobTitle;
        private final Spinner userRole;
        private final ListView users;
        private final Button cancel;
        private final Button ok;

        private ViewHolder(Context context) {
            root = LayoutInflater.from(context).inflate(R.layout.party_involved_advanced_mode_popup, null);

            jobTitle = (Spinner) root.findViewById(R.id.job_title);
            jobTitle.setAdapter(jobTitleAdapter);
            userRole = (Spinner) root.findViewById(R.id.user_role);
            userRole.setAdapter(specificRoleAdapter);
            users = (ListView) root.findViewById(R.id.users_list);
            // Seeds the list adapter with the items each spinner selects right after setAdapter.
            // Both adapters must therefore hold at least one item, otherwise getSelectedItem
            // returns null and reading its id throws.
            partyInvolvedAdvancedModeAdapter = new PartyInvolvedAdvancedModeAdapter(context, audit, ((JobTitle) jobTitle.getSelectedItem()).jobTitleId, ((SpecificRole) userRole.getSelectedItem()).specificRoleId, advancedSettings, selectedUsers);
            users.setAdapter(partyInvolvedAdvancedModeAdapter);
            userRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                // skips the initial selection callback fired when the spinner is laid out
                boolean firstTime=true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(!firstTime) {
                        // Only the role id changes here; the job-title id keeps its last value, so
                        // the list stays filtered by both spinners.
                        partyInvolvedAdvancedModeAdapter.setSpecificRoleId(((SpecificRole) specificRoleAdapter.getItem(position)).specificRoleId);
                        partyInvolvedAdvancedModeAdapter.notifyDataSetChanged();
                    }else{
                        firstTime=false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            jobTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // skips the initial selection callback fired when the spinner is laid out
                boolean firstTime=true;
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(!firstTime){
                        // Only the job-title id changes here; the role id keeps its last value, so
                        // both filters still apply.
                        partyInvolvedAdvancedModeAdapter.setJobTitleId(((JobTitle)jobTitleAdapter.getItem(position)).jobTitleId);
                        partyInvolvedAdvancedModeAdapter.notifyDataSetChanged();
                    }else {
                        firstTime=false;

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            cancel = (Button) root.findViewById(R.id.cancel);
            cancel.setOnClickListener(v -> {
                dismiss();
            });
            ok = (Button) root.findViewById(R.id.ok);
            ok.setOnClickListener(v -> {
                // Unlike the simple popup, OK is never blocked, and whatever getCheckedUsers
                // returns is passed on before the dialog closes.
                dialogListener.refreshPartyInvolvedAdvancedMode(partyInvolvedAdvancedModeAdapter.getCheckedUsers());
                dismiss();
            });
        }
    }
}
