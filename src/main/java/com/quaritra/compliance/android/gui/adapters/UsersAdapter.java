/*
 * Backs a filterable picker of users, optionally headed by a shared "all users" entry with id -1.
 * update() reads the Group and Auditee from the DataBundle and loads the matching users. It then
 * checks that the user stored in the bundle is still among them, and replaces it when not. Both
 * setUsers overloads end in one path: a name-sorted copy in usersList with the default prepended,
 * and a copy of that in filtered. DataFilter rebuilds filtered from usersList by case-insensitive
 * match while keeping the default first.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsersAdapter extends ChainedBaseAdapter {

    private List<User> filtered;
    private List<User> usersList;
    private Map<Long, User> users;
    /**
     * Static, so every instance shares one default User. Its label comes from the context passed
     * when it is first created.
     */
    private static User defaultUser;
    /**
     * Read whenever setUsers and the filter run. Constructors run after this initializer and
     * already use true, so changing it takes effect on the next update().
     */
    private boolean showDefaultUser = true;

    public UsersAdapter(Context applicationContext, DataBundle dataBundle) {
        super(applicationContext, dataBundle);
        setUsers(new HashMap<Long, User>());
    }

    /**
     * Built this way, users stays null, so selectValidUser leaves the bundle untouched.
     */
    public UsersAdapter(Context applicationContext, List<User> users) {
        super(applicationContext, null);
        setUsers(users);
    }

    public static User getDefaultUser(Context context) {
        if(defaultUser == null) {
            defaultUser = new User();
            defaultUser.userId = -1L;
            defaultUser.firstName = context.getString(R.string.actionsScreenFilterAllUsers);
        }

        return defaultUser;
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(int i) {
        return filtered.get(i);
    }

    @Override
    public long getItemId(int i) {
        return filtered.get(i).userId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Filter getFilter() {
        return new DataFilter();
    }

    @Override
    public void update() {
        UserHelper userHelper = UserHelper.getInstance();

        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);

        if(auditee == null) {
            // Without an auditee in the bundle, a fixed auditee id string is passed to the query
            // in its place.
            setUsers(userHelper.getUsersByGroupAndAuditee(group.groupId, "7743cf90-dd11-4be9-b915-41cc047bc062"));
        } else {
            setUsers(userHelper.getUsersByGroupAndAuditee(group.groupId, auditee.auditeeId));
        }

        // Must follow setUsers, because it checks against the map that call just stored.
        selectValidUser();
    }

    public void setShowDefaultUser(boolean showDefaultUser) {
        this.showDefaultUser = showDefaultUser;
    }

    @Override
    protected View createViewFromResource(int position, View view, ViewGroup parent, int resource) {
        TextView textView;

        if (view == null) {
            textView = (TextView) inflater.inflate(resource, parent, false);
        } else {
            textView = (TextView) view;
        }

        textView.setText(filtered.get(position).toString());

        return textView;
    }

    /**
     * Keeps the map for id lookups in selectValidUser, then continues with its values as a list.
     */
    private UsersAdapter setUsers(Map<Long,User> users) {
        this.users = users;
        return setUsers(new ArrayList<User>(users.values()));
    }

    private UsersAdapter setUsers(List<User> users) {
        // Copying means later changes to the caller's list do not reach the adapter.
        this.usersList = new ArrayList<>(users);
        Collections.sort(usersList, new NameComparator());
        if(showDefaultUser) {
            usersList.add(0, getDefaultUser(context));
        }
        filtered = new ArrayList<>(this.usersList);

        return this;
    }

    /**
     * For example, if the bundle's user has id 42 and 42 is not in users, the default (id -1) is
     * stored instead, or null when showDefaultUser is false.
     */
    private void selectValidUser() {
        User actionUser = UserHelper.getObjectFromBundle(dataBundle);
        if (users != null) {
            User filterUser = users.get(actionUser.userId);
            if (filterUser == null && showDefaultUser) {
                filterUser = getDefaultUser(context);
            }

            UserHelper.putObjectToBundle(dataBundle, filterUser);
        }
    }

    public class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String str = constraint.toString().toLowerCase();
            List<User> tempList = new ArrayList<>();
            int i=0;
            if(showDefaultUser) {
                // Takes index 0 because setUsers put the default there under the same flag.
                tempList.add(usersList.get(0));
                i=1;
            }

            for(; i<usersList.size(); i++) {
                if(usersList.get(i).toString().toLowerCase().contains(str)) {
                    tempList.add(usersList.get(i));
                }
            }

            FilterResults results = new FilterResults();
            results.values = tempList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filtered = (List<User>) filterResults.values;
            notifyDataSetChanged();
        }
    }

}
