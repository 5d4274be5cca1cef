/*
 * Sets each page's alpha from its offset. At 0 the page is opaque, at 0.5 it is half transparent,
 * and at a full page or more it is invisible.
 */
package unnamed;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/** Ad pages fade as they slide out. */
public class AdPageTransformer implements ViewPager2.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		page.setAlpha(1 - Math.min(1, Math.abs(position)));
	}
}
