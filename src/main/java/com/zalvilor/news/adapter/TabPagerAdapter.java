/*
 * Holds tab fragments and their titles in two parallel lists, so index i of one list matches index
 * i of the other.
 */
package com.zalvilor.news.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Appends to both lists at once to keep them aligned; it does not notify the adapter, so calls
     * made after the pager is attached need notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment, String title) {

        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles.get(position);
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }
}
