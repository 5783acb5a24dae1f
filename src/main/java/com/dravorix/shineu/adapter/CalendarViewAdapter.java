/*
 * Serves a fixed array of prebuilt views as pages. Each page's key object is the view itself: it
 * is added to the container when created and removed when destroyed. getAllItems gives callers the
 * same array, so they can reach the cards directly.
 */
package com.dravorix.shineu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages the calendar cards, one page per card: HealthCalendar shows today's month on card 0 and
 * the next month on card 1, and slides the card of the page it turns to.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	private V[] views;

	public CalendarViewAdapter(V[] views) {
		super();
		this.views = views;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views[position]);
		return views[position];
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is enough to match a page to its
		// object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public V[] getAllItems() {
		return views;
	}
}
