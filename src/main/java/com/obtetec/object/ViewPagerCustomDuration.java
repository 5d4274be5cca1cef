/*
 * Replaces ViewPager's private scroller, by reflection, with a Scroller subclass that stretches
 * each scroll's duration by a factor. ViewPager's own interpolator is kept, so only the timing
 * changes. The swap happens once, in the constructor. setScrollDurationFactor then changes the
 * factor on that one scroller for every scroll started afterwards.
 */
package com.obtetec.object;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page-change animation can be slowed down: setScrollDurationFactor(10) makes
 * the automatic banner slide ten times longer, 1 restores the normal speed.
 */
public class ViewPagerCustomDuration extends ViewPager {
	private ScrollerCustomDuration mScroller = null;

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInitViewPager();
	}

	/**
	 * Puts our own Scroller into ViewPager's private mScroller, keeping ViewPager's interpolator.
	 */
	private void postInitViewPager() {
		try {
			// Relies on ViewPager's private field names. If either field is missing, the catch
			// leaves mScroller null, and setScrollDurationFactor then does nothing.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			// sInterpolator is static, hence get(null). Reusing it keeps the easing identical to
			// ViewPager's own.
			mScroller = new ScrollerCustomDuration(getContext(),
					(Interpolator) interpolator.get(null));
			scroller.set(this, mScroller);
		} catch (Exception e) {
			// the pager then keeps its own scroller and normal speed
			mScroller = null;
		}
	}

	/**
	 * Multiplies the duration of every later page scroll by factor.
	 */
	public void setScrollDurationFactor(double factor) {
		if (mScroller != null)
			mScroller.setScrollDurationFactor(factor);
	}

	static class ScrollerCustomDuration extends Scroller {
		/**
		 * 1 leaves ViewPager's requested durations unchanged.
		 */
		private double mScrollFactor = 1;

		public ScrollerCustomDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setScrollDurationFactor(double factor) {
			mScrollFactor = factor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: a 300 ms scroll with factor 10 lasts 3000 ms. The cast truncates, so a
			// factor of 0.5 on 333 ms gives 166 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
		}
	}
}
