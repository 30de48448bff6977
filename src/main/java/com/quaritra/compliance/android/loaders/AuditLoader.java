/*
 * Finds or creates an AuditBundle fragment held in the given fragment's child fragment manager. An
 * existing bundle is reused without reloading. A new one gets the audit id as its AuditID argument
 * and the parent fragment as its target. It then loads audit, workflow data and sections on the
 * calling thread before being added. Both cases end by handing the bundle to
 * AuditStructureService.
 */
package com.quaritra.compliance.android.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.services.AuditStructureService;

public class AuditLoader {
    public final static String TAG = AuditLoader.class.getSimpleName();
    private final AuditBundle bundle;

    public AuditLoader(String auditId, Fragment fragment) {
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        AuditBundle bundle = (AuditBundle) childFragmentManager.findFragmentByTag(AuditBundle.TAG);

        // When a bundle already exists, load is skipped and the auditId argument is ignored.
        if (bundle == null) {
            Bundle arguments = new Bundle();
            arguments.putString("AuditID", auditId);

            bundle = new AuditBundle();
            bundle.setArguments(arguments);
            bundle.setTargetFragment(fragment.getParentFragment(), 0);
            load(bundle);
            // commitNow adds the bundle at once, so the next findFragmentByTag on this manager
            // finds it.
            childFragmentManager.beginTransaction().add(bundle, AuditBundle.TAG).commitNow();
        }

        this.bundle = bundle;
        AuditStructureService.getInstance().onAuditLoaded(this.bundle);
    }

    public AuditBundle getBundle() {
        return bundle;
    }

    /**
     * The audit is loaded first, ahead of workflow data and sections.
     */
    public void load(AuditBundle bundle) {
        bundle.loadAudit();
        bundle.loadWorkflowData();
        bundle.loadSections();
    }
}
