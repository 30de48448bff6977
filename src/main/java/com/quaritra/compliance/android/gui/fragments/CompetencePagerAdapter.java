/*
 * Supplies the competence table pages to a ViewPager: each position becomes a
 * CompetenceTableFragment, and CompetenceService gives the page count.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaritra.compliance.android.services.CompetenceService;

public class CompetencePagerAdapter extends FragmentStatePagerAdapter {

    Context context;

    CompetencePagerAdapter(FragmentManager fm, Context context) {
        // Only the visible page is resumed while off-screen pages stay started, and the state
        // adapter may destroy those pages and later recreate them from saved state.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        return CompetenceTableFragment.getFragment(context, position);
    }

    // Returns the number of pages
    @Override
    public int getCount() {
        return CompetenceService.getPageColumn(context);
    }


}
