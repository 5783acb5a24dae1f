package com.dravorix.shineu.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Pages a fixed set of views over and over: page n shows views[n % views.length], so a few cards
 * serve any number of pages.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	private V[] views;

	public CalendarViewAdapter(V[] views) {
		super();
		this.views = views;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		// The view may still sit on an earlier page that used the same card.
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Large enough that the pager never runs out of pages.
	 */
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * A card serves every page with the same index modulo the card count, so a page leaving the
	 * pager takes its card along only when none of the pages the pager keeps (the current one and
	 * its off-screen neighbours) shows that card.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (container instanceof ViewPager) {
			ViewPager pager = (ViewPager) container;
			int current = pager.getCurrentItem();
			int limit = pager.getOffscreenPageLimit();
			int last = (int) Math.min((long) getCount() - 1, (long) current + limit);
			for (int page = Math.max(0, current - limit); page <= last; page++) {
				if (page != position && views[page % views.length] == object) {
					return;
				}
			}
		}
		container.removeView((View) object);
	}

	public V[] getAllItems() {
		return views;
	}
}
