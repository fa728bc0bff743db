/*
 * Turns two parallel lists into pager pages. The page count comes from the fragment list alone,
 * and each position looks up both its fragment and its title at the same index. Both lists are
 * kept by reference, not copied, so the adapter reads whatever they hold at the time it is asked.
 */
package com.evvadex.d9000.control;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over the given fragments; the title at each index names the page at the same index.
 */
public class PagerTabAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public PagerTabAdapter(FragmentManager fm, Context context, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read by the same position as fragments, so a titles list shorter than the
        // fragments list throws IndexOutOfBoundsException for the extra pages.
        return titles.get(position);
    }
}
