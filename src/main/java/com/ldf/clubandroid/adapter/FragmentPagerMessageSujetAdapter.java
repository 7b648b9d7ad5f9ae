/*
 * Pages through a topic's messages: each page is a new FragmentPageMessagesSujet given the topic,
 * a 1-based page number and the tag, and the page count comes from the constructor or setMaxPage.
 */
package com.ldf.clubandroid.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ldf.clubandroid.view.FragmentPageMessagesSujet;
import com.ldf.forummodule.dao.Sujet;

public class FragmentPagerMessageSujetAdapter extends FragmentPagerAdapter {

    private int maxPage = 1;
    private Sujet sujet;
    private String tag;

    public FragmentPagerMessageSujetAdapter(FragmentManager fm, Sujet sujet, int numberOfItems, String tag){
        super(fm);
        this.maxPage = numberOfItems;
        this.sujet = sujet;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return maxPage;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentPageMessagesSujet fragment = new FragmentPageMessagesSujet();
        // Pager positions start at 0 and page numbers at 1, so position 0 loads page 1.
        return fragment.setData(sujet,position + 1,tag);
    }

    /**
     * Does not notify the pager; the caller must call notifyDataSetChanged for the new count to
     * take effect.
     */
    public void setMaxPage(int maxPage){
        this.maxPage = maxPage;
    }
}
