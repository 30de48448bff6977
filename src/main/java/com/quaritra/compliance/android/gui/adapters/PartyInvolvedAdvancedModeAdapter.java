/*
 * Lists the users who may be marked as involved parties for an audit, each row with a checkbox,
 * and enforces an optional cap on how many can be checked. The user list comes from UserHelper,
 * filtered by the audit's group and auditee, the settings' user type, a job title and a specific
 * role, and the setters reload it when either filter changes. Checked users live in a set that
 * survives reloads. isReachedMax is recomputed on each checkbox change and disables the unchecked
 * rows once the cap is met.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.gui.AdvancedSettingsForPartyInvolved;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PartyInvolvedAdvancedModeAdapter extends ExtendedBaseAdapter {

    /**
     * Membership relies on User's equals and hashCode; callers read the selection through
     * getCheckedUsers.
     */
    private Set<User> checkedUsers = new HashSet<>();
    private List<User> users;
    private Audit audit;
    private AdvancedSettingsForPartyInvolved advancedSettings;
    private String jobTitleId;
    private Long specificRoleId;
    /**
     * Stays false whenever the settings' maximum is 0, so no cap applies.
     */
    private boolean isReachedMax;

    public PartyInvolvedAdvancedModeAdapter(Context context, Audit audit, String jobTitleId,
                                            Long specificRoleId, AdvancedSettingsForPartyInvolved advancedSettings, List<User> previouslyCheckedUsers) {
        super(context);

        this.audit = audit;
        this.advancedSettings = advancedSettings;
        this.jobTitleId = jobTitleId;
        this.specificRoleId = specificRoleId;
        updateUsers(audit, jobTitleId, specificRoleId, advancedSettings);
        if (previouslyCheckedUsers != null) {
            checkedUsers.addAll(previouslyCheckedUsers);
        }
        // A restored selection already at or above the maximum starts the adapter in the capped
        // state.
        if (advancedSettings.getMaxPartyInvolved() != 0)
            isReachedMax = checkedUsers.size() >= advancedSettings.getMaxPartyInvolved();
    }

    public Set<User> getCheckedUsers() {
        return checkedUsers;
    }

    private void updateUsers(Audit audit, String jobTitleId, Long specificRoleId, AdvancedSettingsForPartyInvolved advancedSettings) {
        UserHelper userHelper = UserHelper.getInstance();
        users = userHelper.getUsers(audit.groupId, audit.auditeeId, advancedSettings.TypeOfUserID, jobTitleId, specificRoleId);
    }

    /**
     * Reloads only the backing list; it does not notify the view itself.
     */
    public void setJobTitleId(String jobTitleId) {
        this.jobTitleId = jobTitleId;
        updateUsers(audit, jobTitleId, specificRoleId, advancedSettings);
    }

    public void setSpecificRoleId(Long specificRoleId) {
        this.specificRoleId = specificRoleId;
        updateUsers(audit, jobTitleId, specificRoleId, advancedSettings);
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View root = convertView;
        if (root == null) {
            root = inflater.inflate(R.layout.item_user, parent, false);
        }
        TextView name = (TextView) root.findViewById(R.id.name);
        TextView email = (TextView) root.findViewById(R.id.email);
        CheckBox checkBox = (CheckBox) root.findViewById(R.id.checked);
        User user = users.get(position);
        name.setText(user.toString());
        email.setText(user.email);
        // Cleared first because a recycled row still holds the listener of its previous user, and
        // setChecked below would otherwise add or remove that user.
        checkBox.setOnCheckedChangeListener(null);
        // Checked rows stay enabled so they can still be unchecked at the cap.
        if (checkedUsers.contains(user)) {
            checkBox.setChecked(true);
            checkBox.setEnabled(true);
        } else {
            checkBox.setChecked(false);
            if (isReachedMax) {
                checkBox.setEnabled(false);
            } else {
                checkBox.setEnabled(true);
            }
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedUsers.add(user);
                } else {
                    checkedUsers.remove(user);
                }
                if (advancedSettings.getMaxPartyInvolved() != 0) {
                    boolean isReachedMax = PartyInvolvedAdvancedModeAdapter.this.isReachedMax;
                    // Notifies only when the capped state flips: with a maximum of 2 and one user
                    // checked, checking a second sets it to true, and the redraw disables every
                    // other unchecked row.
                    PartyInvolvedAdvancedModeAdapter.this.isReachedMax = PartyInvolvedAdvancedModeAdapter.this.checkedUsers.size() >= advancedSettings.getMaxPartyInvolved();
                    if (isReachedMax != PartyInvolvedAdvancedModeAdapter.this.isReachedMax) {
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return root;

    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).userId;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
