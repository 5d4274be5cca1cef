/*
 * Blocks both touch paths while paging is off. The pager neither takes a touch from its children
 * nor handles one itself, so swipes do nothing. setCurrentItem does not go through these methods,
 * so code can still turn the pages.
 */
package com.obtetec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose pages a swipe can turn only while paging is enabled. */
public class NonSwipeableViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
