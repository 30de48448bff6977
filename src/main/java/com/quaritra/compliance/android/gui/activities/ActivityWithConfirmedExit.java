package com.quaritra.compliance.android.gui.activities;

/**
 * An activity that asks before leaving (SaveAuditDialog) and is told here once the user has
 * confirmed.
 */
public interface ActivityWithConfirmedExit {

    /**
     * Back was pressed and the user confirmed leaving.
     */
    void onBackPressedConfirmed();

    /**
     * A navigation item was clicked and the user confirmed leaving.
     */
    void onItemClickConfirmed();
}
