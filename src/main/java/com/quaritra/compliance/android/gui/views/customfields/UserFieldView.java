/*
 * Lets the user pick one person for a custom field whose option values are role ids. getView
 * gathers the users holding those roles, sorts them by first name, places an empty-id default
 * entry first, and shows them in a spinner that is built once. Choosing an entry stores that
 * user's id, or an empty string for the default. getSelection reads userList, which is only filled
 * inside getView.
 */
package com.quaritra.compliance.android.gui.views.customfields;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserRole;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.database.helpers.UserRoleHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserFieldView extends MultipleValuesFieldView {
    private Spinner spinner;
    /**
     * Spinner entries in display order. A position in this list equals the spinner position, which
     * both the listener and getSelection rely on.
     */
    private List<CustomFieldUser> userList;
    public UserFieldView(CustomFieldItem customFieldItem, DataBundle dataBundle, View parent) {
        super(customFieldItem, dataBundle, parent);
    }

    @Override
    protected View getView(Context context) {
        if(spinner == null) {
            userList = getUserList(getPossibleValues());
            sortByFirstName(userList);
            // The default entry is inserted after sorting so that it stays at position 0 and never
            // reaches the comparator, since its firstName is unset.
            userList.add(0,getDefaultUser(context));

            ArrayAdapter<CustomFieldUser> spinnerArrayAdapter = new ArrayAdapter<CustomFieldUser>(context, android.R.layout.simple_spinner_item, userList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner = new Spinner(context);
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setSelection(getSelection());
            spinner.setEnabled(enabled);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    CustomFieldUser user = userList.get(pos);
                    setCustomFieldValue(user.userId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            int width = context.getResources().getInteger(R.integer.form_row_value_weight);
            setLayoutParams(spinner, width, context);
        }

        return spinner;
    }

    private int getSelection() {
        String value = getSavedValue();

        if(!Strings.isNullOrEmpty(value)) {
            // A saved id that matches no entry, or no saved value, falls back to position 0, the
            // default entry.
            for(int i=0; i< userList.size(); i++) {
                if (userList.get(i).userId.equals(value))
                    return i;
            }
        }

        return 0;
    }

    private void sortByFirstName(List<CustomFieldUser> userList) {
        Collections.sort(userList, new Comparator<CustomFieldUser>() {
            @Override
            public int compare(CustomFieldUser user1, CustomFieldUser user2) {
                // Lowercasing makes the order case-insensitive, so "bob" sorts before "Carl".
                return user1.firstName.toLowerCase().compareTo(user2.firstName.toLowerCase());
            }
        });
    }

    private CustomFieldUser getDefaultUser(Context context){
        CustomFieldUser user = new CustomFieldUser();
        // An empty id lines up with getSelection, which treats an empty saved value as position 0.
        user.userId = "";
        user.userName = context.getString(R.string.actionsScreenFilterAllUsers);
        return user;
    }

    private List<CustomFieldUser> getUserList(String[] userRoleIds) {
        List<CustomFieldUser> customFieldUsers = new ArrayList<CustomFieldUser>();
        List<UserRole> userRoles = new ArrayList<UserRole>() ;
        User user;
        CustomFieldUser customFieldUser;
        // Roles are collected for every id first, so a user holding several of the listed roles
        // gets one entry per matching role.
        for (String roleId: userRoleIds) {
            userRoles.addAll(UserRoleHelper.getInstance().getUserRoleBySpecificRolesIds(roleId));
        }

        for(UserRole role: userRoles){
            user = UserHelper.getInstance().getUserById(role.userId);
            // Role links whose user is not found are skipped.
            if(user!=null) {
                customFieldUser = new CustomFieldUser();
                customFieldUser.userId = user.userId + "";
                customFieldUser.firstName = user.firstName;
                // The label reads "First Last(login)" when a login name exists, otherwise "First
                // Last".
                if(!Strings.isNullOrEmpty(user.loginName)) {
                    customFieldUser.userName = user.firstName + " " + user.lastName + "(" + user.loginName + ")";
                }else {
                    customFieldUser.userName = user.firstName + " " + user.lastName ;
                }
                customFieldUsers.add(customFieldUser);
            }
        }
        return customFieldUsers;
    }
    private class CustomFieldUser {
        String firstName;
        String userId;
        String userName;

        @Override
        public String toString() {
            return userName;
        }
    }
}
