package com.quaritra.compliance.android.listeners;

import com.quaritra.compliance.android.database.entities.Group;

import java.util.List;

/**
 * Callback interface whose single method receives a list of Group entities.
 */
public interface OnGroupsSyncedListener {
    void onGroupsSyncFinished(List<Group> groups);
}
