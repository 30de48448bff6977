/*
 * Serves as the base for lists of users that can each be ticked with a checkbox. The ticked users
 * live in checkedUsers, taken from the DataBundle list under the key given to the constructor, or
 * created empty when the bundle has none. Checkbox changes add users to that list and remove them
 * from it. setUsers replaces and sorts the displayed users and re-reads the checked list, while
 * updateUsers appends without sorting.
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
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class UsersMultiChoiceAdapter extends ChainedBaseAdapter {
    protected List<User> users;

    List<User> checkedUsers;
    private String checkedKey;

    UsersMultiChoiceAdapter(Context applicationContext, DataBundle dataBundle, String key) {
        super(applicationContext, dataBundle);
        this.checkedKey = key;

        // Starts empty. Real users arrive through setUsers or updateUsers.
        setUsers(new ArrayList<User>());
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return users.get(i).userId;
    }

    @Override
    protected View createViewFromResource(int position, View view, ViewGroup parent, int resource) {
        if(view == null) {
            view = inflater.inflate(R.layout.item_user, parent, false);
        }

        TextView name = (TextView) view.findViewById(R.id.name);
        TextView email = view.findViewById(R.id.email);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checked);

        final User user = users.get(position);
        name.setText(user.toString());
        email.setText(user.email);

        // Clearing the listener first stops a recycled row's old listener, bound to another user,
        // from firing when setChecked updates the box.
        checkBox.setOnCheckedChangeListener(null);
        // contains here and remove in the listener both go through User.equals.
        if(checkedUsers.contains(user)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedUsers.add(user);
                } else {
                    checkedUsers.remove(user);
                }
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void setUsers(List<User> users) {
        this.users = new ArrayList<>(users);
        this.checkedUsers = getCheckedUsers();
        if (this.checkedUsers == null) {
            this.checkedUsers = new ArrayList<>();
        }
        Collections.sort(this.users, new NameComparator());
    }

    public void updateUsers(List<User> users) {
        // Appended users are not sorted and follow the already sorted ones. checkedUsers is left
        // unchanged.
        this.users.addAll(users);
        this.notifyDataSetChanged();
    }

    private List<User> getCheckedUsers() {
        return (List<User>) dataBundle.getList(checkedKey);
    }
}
