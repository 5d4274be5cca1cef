/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds the view for a
 * position to the container and returns that view as the page key. isViewFromObject compares keys
 * by identity, and destroyItem removes the same view. No view is created here, so the views'
 * content and listeners belong to the caller.
 */
package com.obtetec.mbc.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.model.mGetBannerList_item;

import java.util.List;

/**
 * Pages of a banner pager: one ready-made view (an ImageView) per page. A tap on a banner is
 * handled by the click listener the caller put on its view.
 */
public class Adapter_home_banner extends PagerAdapter {
	private List<View> mListViews;

	public Adapter_home_banner(List<View> listViews) {
		mListViews = listViews;
	}

	/**
	 * Activity_Home's form. Its banner views already carry their link handling (by linkType), so
	 * the banner list and the activity are not needed here.
	 */
	public Adapter_home_banner(List<View> listViews, List<mGetBannerList_item> bannerList, Activity activity) {
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		// Read on every call, so the pager sees the list's current size once notified of a change.
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A view cannot be added while it still has a parent, so each view can serve only one page
		// at a time.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// by object, not by position: ViewPagerThread.quit() empties the list first
		container.removeView((View) object);
	}
}
