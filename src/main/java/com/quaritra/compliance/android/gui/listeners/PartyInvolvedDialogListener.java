/*
 * Receives the results of the party-involved popups: the simple popup passes one user and an
 * involvement type, which may be null, and the advanced popup passes a set of users.
 */
package com.quaritra.compliance.android.gui.listeners;

import com.quaritra.compliance.android.database.entities.InvolvementType;
import com.quaritra.compliance.android.database.entities.User;

import java.util.Set;

public interface PartyInvolvedDialogListener {
    void refreshPartyInvolvedSimpleMode(User user, InvolvementType involvementType);
    void refreshPartyInvolvedAdvancedMode(Set<User> users);

}
