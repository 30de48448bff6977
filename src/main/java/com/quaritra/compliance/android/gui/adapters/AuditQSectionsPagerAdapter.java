package com.quaritra.compliance.android.gui.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.gui.fragments.SectionFragment;
import com.quaritra.compliance.android.gui.utils.AuditViewPager;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SectionFragment page per visible section of the audit, in tree order (the same order and
 * positions as the sections list). Pages are identified by their section, so they survive
 * sections being added or hidden; getItem returns the live page of a position.
 */
public class AuditQSectionsPagerAdapter extends FragmentPagerAdapter {

    private static final int NO_POSITION = -1;

    private final FragmentManager fragmentManager;
    private final AuditViewPager viewPager;
    private final PerformAuditFragment performAuditFragment;
    private final Map<String, SectionFragment> fragments = new HashMap<>();
    private AuditBundle auditBundle;
    private List<AuditQSection> sections = new ArrayList<>();
    private int savedCurrentPosition = NO_POSITION;

    @SuppressWarnings("deprecation")
    public AuditQSectionsPagerAdapter(FragmentManager fragmentManager, AuditBundle auditBundle, AuditViewPager viewPager,
                                      PerformAuditFragment performAuditFragment) {
        // The default behaviour calls setUserVisibleHint, which SectionFragment refreshes on.
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        this.performAuditFragment = performAuditFragment;
        this.auditBundle = auditBundle;
        loadSections();
    }

    private void loadSections() {
        sections = Lists.newArrayList(Iterables.filter(auditBundle.getAuditSectionsList(), auditBundle.ACTIVE_SECTION));
    }

    @Override
    public void notifyDataSetChanged() {
        loadSections();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        AuditQSection section = sections.get(position);
        return section.getPositionName() + " " + section.qSectionName;
    }

    /**
     * The page already in the fragment manager when there is one, so callers get the live page.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        AuditQSection section = sections.get(position);
        Fragment added = fragmentManager.findFragmentByTag(makeFragmentName(getItemId(position)));
        if (added instanceof SectionFragment) {
            fragments.put(section.auditQSectionId, (SectionFragment) added);
            return added;
        }
        SectionFragment fragment = fragments.get(section.auditQSectionId);
        if (fragment == null) {
            fragment = SectionFragment.createInstance(auditBundle, section, performAuditFragment);
            fragments.put(section.auditQSectionId, fragment);
        }
        return fragment;
    }

    /**
     * Stable per section, so a page keeps its fragment when positions shift.
     */
    @Override
    public long getItemId(int position) {
        return sections.get(position).auditQSectionId.hashCode();
    }

    private String makeFragmentName(long id) {
        // the tag FragmentPagerAdapter gives its pages
        return "android:switcher:" + viewPager.getId() + ":" + id;
    }

    /**
     * The page at the saved position is kept as it is; every other page is rebuilt.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (savedCurrentPosition != NO_POSITION && savedCurrentPosition < sections.size() && object instanceof SectionFragment
                && ((SectionFragment) object).getSection() == sections.get(savedCurrentPosition)) {
            return savedCurrentPosition;
        }
        return POSITION_NONE;
    }

    /**
     * Null for a position outside the sections.
     */
    public AuditQSection getAuditQSection(int position) {
        if (position < 0 || position >= sections.size()) {
            return null;
        }
        return sections.get(position);
    }

    /**
     * Position of the section made from the template section qSectionId, or -1.
     */
    public int getQSectionIndex(int qSectionId) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).qSectionId == qSectionId) {
                return i;
            }
        }
        return -1;
    }

    public void scrollToMandatoryQuestionNotAnswered(int questionId) {
        int position = viewPager.getCurrentItem();
        if (position < sections.size()) {
            ((SectionFragment) getItem(position)).scrollToQuestion(questionId);
        }
    }

    public void refreshAdapter(AuditBundle auditBundle) {
        this.auditBundle = auditBundle;
        notifyDataSetChanged();
    }

    public void refreshCurrentSection() {
        int position = viewPager.getCurrentItem();
        if (position < sections.size()) {
            ((SectionFragment) getItem(position)).refreshQuestions();
        }
    }

    public void setSavedCurrentPosition(int savedCurrentPosition) {
        this.savedCurrentPosition = savedCurrentPosition;
    }

    public void resetSavedSectionPosition() {
        this.savedCurrentPosition = NO_POSITION;
    }

    /**
     * Removes the pages from the fragment manager.
     */
    public void cleanUp() {
        if (fragmentManager.isDestroyed()) {
            fragments.clear();
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (SectionFragment fragment : fragments.values()) {
            if (fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        fragments.clear();
    }
}
