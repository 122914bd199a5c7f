/*
 * Supplies pages to a ViewPager-style host from an array of titles. Position 0 is a
 * DownloadFragment, position 1 a SearchFragment, and every later position a ProfileFragment, each
 * built with the title at the same index. The page count is the array length, so four titles would
 * give a second ProfileFragment.
 */
package com.valdatro.fastqingbuts.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valdatro.fastqingbuts.fragment.DownloadFragment;
import com.valdatro.fastqingbuts.fragment.ProfileFragment;
import com.valdatro.fastqingbuts.fragment.SearchFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    public String[] tabTitles;

    public ViewPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed; the other
        // pages go no further than started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        tabTitles = titles;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The title is read first, so a position beyond the array throws before any fragment is
        // built.
        String title = tabTitles[position];

        if (position == 0) {
            // Download
            return DownloadFragment.newInstance(title);
        } else if (position == 1) {
            // Search
            return SearchFragment.newInstance(title);
        } else {
            // Profile
            return ProfileFragment.newInstance(title);
        }
    }
}
