/*
 * Builds a multi-choice list from the possible users, checks each one that the earlier selection
 * contains, and reports the result to the listener when a button is pressed. The setters have to
 * run before the dialog is created, because onCreateDialog reads both lists once to build its
 * arrays. One checked array is shared by the item clicks and the OK handler, so OK sees every
 * toggle made while the dialog was open.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice list of users. The selected users given beforehand are checked; OK hands the checked
 * users to the listener, cancel hands back the users selected beforehand.
 */
public class BasicUsersMultiChoiceDialogFragment extends DialogFragment {

    /**
     * Both lists start empty, so a dialog created without setter calls shows no rows.
     */
    private List<User> possibleUsers = new ArrayList<>();
    private List<User> selectedUsers = new ArrayList<>();
    private OnItemsSelectedListener listener;

    public BasicUsersMultiChoiceDialogFragment() {
    }

    public void setPossibleUsers(List<User> possibleUsers) {
        this.possibleUsers = possibleUsers;
    }

    public void setSelectedUserList(List<User> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public void setListener(OnItemsSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // names and checked line up with possibleUsers by index; checked uses contains, so it
        // relies on User equality. Possible users A, B, C with selection B give checked {false,
        // true, false}.
        final CharSequence[] names = new CharSequence[possibleUsers.size()];
        final boolean[] checked = new boolean[possibleUsers.size()];
        for (int i = 0; i < possibleUsers.size(); i++) {
            User user = possibleUsers.get(i);
            names[i] = user.firstName + " " + user.lastName;
            checked[i] = selectedUsers.contains(user);
        }

        // The builder shows checked as the starting state, and each tap writes back into that same
        // array.
        return new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.commonOk, (dialog, which) -> {
                    // Users are collected in possibleUsers order, not in the order they were
                    // tapped.
                    List<User> users = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            users.add(possibleUsers.get(i));
                        }
                    }
                    if (listener != null) {
                        listener.onItemsSelected(users);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Cancel returns the list given to setSelectedUserList, unaffected by any taps
                    // in the dialog.
                    if (listener != null) {
                        listener.onSelectionCancel(selectedUsers);
                    }
                })
                .create();
    }

    public interface OnItemsSelectedListener {
        void onItemsSelected(List<User> users);

        void onSelectionCancel(List<User> users);
    }
}
