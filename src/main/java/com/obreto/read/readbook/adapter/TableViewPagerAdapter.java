/*
 * Supplies a ViewPager with fragments from one list and a title for each page from a parallel
 * list, both read by position.
 */
package com.obreto.read.readbook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a TabLayout + ViewPager pair: one fragment per tab, titled for setupWithViewPager.
 */
public class TableViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;
    private List<String> titleList;

    public TableViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same index as fragments, so titleList needs at least as many entries as
        // fragmentList or this throws IndexOutOfBoundsException.
        return titleList.get(position);
    }
}
