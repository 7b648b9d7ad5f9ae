/*
 * Serves a list of titled fragments to a view pager, taking each tab title from either the
 * master-user title or the regular title depending on the flag given at construction.
 */
package com.ldf.clubandroid.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ldf.clubandroid.abs.FragmentTitled;

import java.util.ArrayList;
import java.util.List;

public class FragmentTitledPagerAdapter extends FragmentStatePagerAdapter {
    private List<FragmentTitled> fragments;
    private boolean isMasterUser = false;

    public FragmentTitledPagerAdapter(FragmentManager fm, List<FragmentTitled> fragments) {
        super(fm);
        // Copied, so removePlus changes only the adapter's own list and not the caller's.
        this.fragments = new ArrayList<>(fragments);
    }

    public FragmentTitledPagerAdapter(FragmentManager fm, List<FragmentTitled> fragments, boolean isMasterUser){
        this(fm,fragments);
        this.isMasterUser = isMasterUser;
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return isMasterUser
               ? fragments.get(position).getMasterUserTitle()
               : fragments.get(position).getTitle();
    }

    /**
     * Drops the first page and refreshes the pager; on an empty list, remove(0) throws
     * IndexOutOfBoundsException.
     */
    public void removePlus() {
        fragments.remove(0);
        this.notifyDataSetChanged();
    }

    @Override
    public FragmentTitled getItem(int position) {
        // Positions past the end yield null instead of throwing.
        if (position < getCount()) {
            return fragments.get(position);
        } else {
            return null;
        }
    }
}
