/*
 * Thin wrappers around FragmentManager transactions, plus a guard for dialogs the system
 * re-creates. Both replace helpers commit with commitAllowingStateLoss, so they do not throw after
 * the activity has saved its state, but a change made then can be lost if that saved state is
 * restored.
 */
package com.quaritra.compliance.android.gui.utils;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class Fragments {

    public static void replace(FragmentManager fragmentManager, int containerId,
                               Fragment fragment, String newName) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The newName tag lets the fragment be found again later by tag.
        transaction.replace(containerId, fragment, newName).commitAllowingStateLoss();
    }

    public static void replaceAddingToBackStack(FragmentManager fragmentManager, int containerId,
                                                Fragment fragment, String newName) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // newName also names the back stack entry, so popping by that name returns to the state
        // before this replace.
        transaction.replace(containerId, fragment, newName).addToBackStack(newName).commitAllowingStateLoss();
    }

    /**
     * Closes a dialog that the system re-created (rotation, process restore) without the state its
     * caller handed it; called from the dialog's onCreate.
     */
    public static void dismissIfRecreated(DialogFragment dialog, Bundle savedInstanceState) {
        // A non-null saved state is taken as the sign of re-creation. Turning off showsDialog
        // before dismissing keeps the fragment from showing its dialog window.
        if (savedInstanceState != null) {
            dialog.setShowsDialog(false);
            dialog.dismiss();
        }
    }
}
