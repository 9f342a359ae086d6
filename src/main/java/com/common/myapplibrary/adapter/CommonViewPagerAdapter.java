/*
 * Hands a ViewPager a fixed list of fragments through FragmentPagerAdapter, with page order given
 * by list order.
 */
package com.common.myapplibrary.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter: page i is list[i].
 */
public class CommonViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> list;

    /**
     * The one-argument FragmentPagerAdapter constructor is deprecated in androidx, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    public CommonViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of failing here.
        return list == null ? 0 : list.size();
    }
}
