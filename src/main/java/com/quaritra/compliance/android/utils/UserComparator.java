package com.quaritra.compliance.android.utils;

import com.quaritra.compliance.android.database.entities.User;

import java.util.Comparator;

/**
 * Orders users by "firstName lastName" (the text of the competence table's user column),
 * ignoring case.
 */
public class UserComparator implements Comparator<User> {

    @Override
    public int compare(User u1, User u2) {
        return getName(u1).compareToIgnoreCase(getName(u2));
    }

    private static String getName(User user) {
        return user.firstName + " " + user.lastName;
    }
}
