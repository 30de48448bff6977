package com.quaritra.compliance.android.gui;

import java.util.List;

/**
 * Advanced settings of a party-involved answer, read by Gson from answer.advancedSettings. Keys
 * that are missing leave 0, false or null.
 */
public class AdvancedSettingsForPartyInvolved {

    /**
     * 0 adds parties through the simple popup, any other value through the advanced one.
     */
    public int PartyInvolvedMode;

    /**
     * User type passed on to UserHelper.getUsers.
     */
    public int TypeOfUserID;

    /**
     * Involvement types offered; null or empty offers them all.
     */
    public List<Long> InvolvementTypeIDs;

    /**
     * Null counts as 0, which means no limit.
     */
    public Integer MaxPartyInvolved;

    /**
     * Null counts as false.
     */
    public Boolean IsNotRestrictPartyInvolved;

    public AdvancedSettingsForPartyInvolved() {
    }

    public int getMaxPartyInvolved() {
        return MaxPartyInvolved == null ? 0 : MaxPartyInvolved;
    }

    public boolean isNotRestrictPartyInvolved() {
        return IsNotRestrictPartyInvolved != null && IsNotRestrictPartyInvolved;
    }
}
