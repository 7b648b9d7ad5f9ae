/*
 * Builds one TextView tab per page title of a ViewPager inside a horizontally scrolling row and
 * keeps the highlight in step with the pager. setViewPager registers this view as the pager's page
 * listener and rebuilds the tabs. A tap on a tab sets the pager's current item; the resulting
 * onPageSelected restyles the tabs and scrolls the chosen one into view. Every page callback is
 * also passed on to the listener from setOnPageChangeListener, when one is set.
 */
package com.ldf.clubandroid.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;

/**
 * Row of tabs, one per page title of a ViewPager. A tap shows its page; the selected tab takes the
 * forum colour. Page events are relayed to the listener given to setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private LinearLayout tabsLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsLayout = new LinearLayout(context);
		addView(tabsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		// Detaching from the previous pager stops its page changes from moving these tabs.
		if (viewPager != null)
			viewPager.removeOnPageChangeListener(this);
		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		tabsLayout.removeAllViews();
		// The pager must already have an adapter. Its count and titles are read only here, so
		// later adapter changes need another call.
		PagerAdapter adapter = pager.getAdapter();
		int pad = Utils.convertDpToPixel(12, getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
			// Weight 1 spreads any spare width evenly when the tabs together are narrower than the
			// view.
			tabsLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Styles the starting page directly, since registering the listener fires no
		// onPageSelected for it.
		selectTab(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabsLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
			tab.setBackgroundColor(i == position ? ColorManager.getColor(ColorManager.MAIN, getContext()) : Color.TRANSPARENT);
			// The selected tab's left edge is scrolled to the view's left edge.
			if (i == position)
				smoothScrollTo(tab.getLeft(), 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
