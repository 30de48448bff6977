/*
 * Shows the questions of one audit section as a scrolling list page. createInstance hands in the
 * audit bundle, the section and the parent PerformAuditFragment. onAttach builds an
 * AuditQuestionAdapter from them and registers it on the application event bus, onCreateView binds
 * it to a freshly inflated ListView, and onDestroy unregisters it. The parent drives the page
 * through refresh, refreshQuestions and scrollToQuestion. These fields are set only by
 * createInstance, so an instance rebuilt through the empty constructor has no section and removes
 * itself on attach.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.gui.adapters.AuditQuestionAdapter;

import timber.log.Timber;

public class SectionFragment extends RegisteredFragment {

    private static final String TAG = SectionFragment.class.getSimpleName();

    private AuditQuestionAdapter adapter;
    private ListView sectionListView;
    private AuditQSection section;
    /**
     * Parent screen passed through to the adapter; set only by createInstance.
     */
    private PerformAuditFragment performAuditFragment;
    private AuditBundle bundle;
    /**
     * Scroll position, as the first visible row and its top offset, applied once in onCreateView
     * when savedScrollY is set.
     */
    private Integer savedIndex;
    private Integer savedScrollY;

    public SectionFragment() {
        /* Required empty public constructor. */
    }

    public static SectionFragment createInstance(AuditBundle bundle, AuditQSection section,
                                                    PerformAuditFragment performAuditFragment) {
        SectionFragment fragment = new SectionFragment();
        fragment.bundle = bundle;
        fragment.section = section;
        fragment.performAuditFragment = performAuditFragment;

        Timber.i("SectionFragment " + section.qSectionName + ": SectionFragment created");

        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Detaching and reattaching the now visible page destroys and recreates its view, so
            // onCreateView runs again and the list is rebuilt from the adapter with current data.
            getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only logs: section, bundle and parent are not written to outState, so a fragment
        // recreated from saved state comes back with these fields null.
        Timber.i("SectionFragment " + section.qSectionName + ": onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        if (section == null) {
            // Re-created without its section: an empty one stands in until it is removed; the pager makes it anew.
            section = new AuditQSection();
            // super.onAttach must run before the fragment manager is used; returning early leaves
            // adapter null, which refresh, refreshQuestions and onDestroy check for.
            super.onAttach(context);
            getParentFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        Timber.i("SectionFragment " + section.qSectionName + ": onAttach()");
        super.onAttach(context);

        adapter = new AuditQuestionAdapter((FragmentActivity) context, bundle, section, performAuditFragment, sectionListView);
        // Registered here and unregistered only in onDestroy, so the adapter keeps receiving bus
        // events across view recreations.
        CmoApplication.getInstance().getEventBus().register(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.i("SectionFragment " + section.qSectionName + ": onCreateView()");
        sectionListView = (ListView) inflater.inflate(R.layout.fragment_section, container, false);
        sectionListView.setAdapter(adapter);

        if (savedScrollY != null) {
            // Cleared after use so a later onCreateView, such as one caused by setUserVisibleHint,
            // does not jump back to the same spot.
            getSectionListView().setSelectionFromTop(savedIndex, savedScrollY);
            savedIndex = null;
            savedScrollY = null;
        }

        return sectionListView;
    }

    @Override
    protected String getFragmentTag() {
        // The section id makes the tag distinct per page, e.g. id 7 gives "SectionFragment7".
        return TAG + section.auditQSectionId;
    }

    @Override
    public void onDestroy() {
        Timber.i("SectionFragment " + section.qSectionName + ": onDestroy()");
        if (adapter != null) {
            CmoApplication.getInstance().getEventBus().unregister(adapter);
        }
        super.onDestroy();
    }

    public ListView getSectionListView() {
        return this.sectionListView;
    }

    public void refreshQuestions() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    public void scrollToQuestion(int questionIndex) {
        if (sectionListView != null) {
            // The adapter maps the question index to the list row to scroll to.
            int index = adapter.getQuestionIndex(questionIndex);
            sectionListView.smoothScrollToPosition(index);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public AuditQSection getSection() {
        return section;
    }

    void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
