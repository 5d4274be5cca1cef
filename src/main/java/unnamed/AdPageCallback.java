/*
 * Drives a ViewPager2 through one Runnable on a main-thread Handler. Each run moves to the next
 * page, wrapping with the modulo, and posts itself again INTERVAL later. start and stop cancel and
 * repost that same Runnable, so at most one run is pending. onPageSelected sends an ad_log for
 * every page shown, whether the timer or a swipe reached it.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.obtetec.gettaxi.TaxiApp;

/**
 * Turns the ad pager on by itself every five seconds from its start, round to the first page
 * after the last, and logs each page shown (ad_log) on the page the pager is on.
 */
public class AdPageCallback extends ViewPager2.OnPageChangeCallback {
	static final long INTERVAL = 5000;
	private final ViewPager2 pager;
	private final AdPagerAdapter adapter;
	private final String page, action;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Example: with 3 ads on page 2, (2 + 1) % 3 gives 0, so the pager returns to the
			// first page.
			pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getItemCount());
			handler.postDelayed(this, INTERVAL);
		}
	};

	public AdPageCallback(TaxiApp app, ViewPager2 pager, AdPagerAdapter adapter, String page, String action) {
		this.pager = pager;
		this.adapter = adapter;
		this.page = page;
		this.action = action;
		handler.postDelayed(next, INTERVAL);
	}

	/** Scrolls on from the page shown. */
	public void start(int currentItem) {
		// Cancelling first keeps repeated start calls from stacking extra runs.
		stop();
		handler.postDelayed(next, INTERVAL);
	}

	public void stop() {
		handler.removeCallbacks(next);
	}

	@Override
	public void onPageSelected(int position) {
		// Logged on a pool thread so the page change does not wait on the network. The action is
		// the one fixed for this callback.
		new AdTask.LogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adapter.getItem(position).getId(), page, action);
	}
}
