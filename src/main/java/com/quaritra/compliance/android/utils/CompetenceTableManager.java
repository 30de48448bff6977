package com.quaritra.compliance.android.utils;

import android.os.Handler;
import android.os.Looper;

import com.quaritra.compliance.android.gui.fragments.CompetenceTableFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pages of the competence table vertically aligned: when one page stops scrolling
 * (after storing the position in CompetenceService), every registered page scrolls to it.
 */
public class CompetenceTableManager {

    private final List<CompetenceTableFragment> fragments = new ArrayList<CompetenceTableFragment>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void registerFragmentObserver(CompetenceTableFragment fragment) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void unregisteredFragmentObserver(CompetenceTableFragment fragment) {
        fragments.remove(fragment);
    }

    /**
     * Aligns a new page to the stored position once its list exists (called before the page's
     * view is created, so the alignment is posted).
     */
    public void setStartScrollPosition(final CompetenceTableFragment fragment) {
        handler.post(fragment::onScroll);
    }

    public void onFragmentScrolled() {
        for (CompetenceTableFragment fragment : new ArrayList<CompetenceTableFragment>(fragments)) {
            fragment.onScroll();
        }
    }
}
