/*
 * Auto-advances a banner ViewPager and keeps a row of indicator dots in step with it. The
 * constructor builds banner ImageViews from a drawable or from image URLs, adds one dot per banner
 * and starts a background thread that posts the current position to ViewHandler every
 * mPagerDuration seconds, and ViewHandler moves the pager on its own thread. Every page selection,
 * manual or automatic, writes its index back into mCurPos, so the counter, the dots and the pager
 * share that state. Touching the pager pauses posting, mInPagerLoopId lets a newer thread retire
 * an older one, and quit() ends the loop and drops the views.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtetec.mbc.adapter.Adapter_home_banner;
import com.obtetec.object.ViewPagerCustomDuration;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewPagerThread {
	private Thread mPagerThread = null;
	
	private ImageView[] mPointImage;
	private List<View> mBannerViews;
	public  int mBannerPosition;
	private int[]				mBannerImage = { R.drawable.banner_home };
	private ViewPagerCustomDuration mBannerPager;
	private Adapter_home_banner mPagerAdapter;
	private int mEllipseRsc;
	private int mEllipseFocusRsc;
	private ViewHandler mViewHandler = null;
	private int mPagerDuration = VIEW_PAGER_DURATION;
	private AtomicInteger mCurPos = new AtomicInteger(0);	
	public static final int VIEW_PAGER_DURATION = 8;
	public static final int VIEW_PAGER_SCROLL_FACTOR = 10;
	private boolean mIsContinue = false;
	private boolean mIsGo = true;
	private int mInPagerLoopId = 0;
	private boolean mLocalBanner=true;
	
	public ViewPagerThread(Activity activity, ImageLoader imageLoader, ViewGroup pagerPoints, ViewPagerCustomDuration pagerBanner, String[] urlImageLink, int ellipseRsc, int ellipseFocusRsc, DisplayImageOptions options) {
		mEllipseRsc = ellipseRsc;
		mEllipseFocusRsc = ellipseFocusRsc;
		// A null or empty URL array falls back to the single built-in drawable.
		mLocalBanner = (urlImageLink==null || urlImageLink.length==0)?true:false;	
		mBannerViews = new ArrayList<View>(); // 广告图片、点view
		if (mLocalBanner) setLocalBanner(activity);
		else  setRemoteBanner(activity, imageLoader, urlImageLink, options);

		ViewGroup.LayoutParams pointLayoutParams = pagerPoints.getLayoutParams();
		int h = pointLayoutParams.height;
	        // Each dot is a square whose side equals the dot container's layout height; the first
	        // starts focused to match position 0.
	        mPointImage = new ImageView[mBannerViews.size()]; //指示点ImageView
		for (int i = 0; i < mBannerViews.size(); i++) {
			ImageView imageViewpoint = new ImageView(activity);
		    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(h,h);
			imageViewpoint.setLayoutParams(layoutParams);
			imageViewpoint.setPadding(5, 5, 5, 5);
			mPointImage[i] = imageViewpoint;
			if (i == 0) {
				mPointImage[i].setBackgroundResource(mEllipseFocusRsc);//选中指示点
			} else {
				mPointImage[i].setBackgroundResource(mEllipseRsc);//非选中指示点
				}
			pagerPoints.addView(mPointImage[i]);// 添加控件显示
		}
		
		mPagerAdapter = new Adapter_home_banner(mBannerViews);
	 	mBannerPager = pagerBanner;
        mBannerPager.setScrollDurationFactor(VIEW_PAGER_SCROLL_FACTOR);
        mBannerPager.setAdapter(mPagerAdapter);
        mBannerPager.setOnPageChangeListener(new GuidePageChangeListener());
	    // Dragging clears mIsContinue so the thread stops posting positions mid-swipe; lifting the
	    // finger or any other action sets it again. Returning false leaves the touch for the pager
	    // to handle.
	    mBannerPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getAction()) {
		                case MotionEvent.ACTION_DOWN:
		                    break;
		                // Manual scrolls use factor 1; ViewHandler raises it back to 10 before
		                // each automatic move.
		                case MotionEvent.ACTION_MOVE:
		 			((ViewPagerCustomDuration) v).setScrollDurationFactor(1);
				       	mIsContinue = false;
		                    break;
		                case MotionEvent.ACTION_UP:
		 			((ViewPagerCustomDuration) v).setScrollDurationFactor(1);
					mIsContinue = true;
		                    break;
		                default:
		 			mIsContinue = true;
		                    break;
		            }
		            return false;
	                }
	    });
	    // The handler keeps only a weak reference to the pager, so a queued message does not keep
	    // it alive.
	    if (mViewHandler == null) mViewHandler = new ViewHandler(mBannerPager);
		else mViewHandler.setNewReference(mBannerPager);
		
	    mBannerPager.setCurrentItem(mCurPos.get());
	    resumePagerThread();
	}
	public void pause() {
		suspendPagerThread();
	}
	
	public void resume() {
		resumePagerThread();
	}
		
	/**
	 * Interrupting cuts short the sleep in setCurPos, and clearing mIsContinue stops further
	 * posts; the loop id is left unchanged here.
	 */
	private void suspendPagerThread() {
		if (mPagerThread != null) {
			try	{
				L.msg("suspendPagerThread 0 " + mPagerThread.isInterrupted() + "\n"); 
				mPagerThread.interrupt();
				L.msg("suspendPagerThread 1 " + mPagerThread.isInterrupted() + "\n"); 
				mIsContinue = false;
			} catch (Exception e) {
				L.msg("quitPagerThread: ", e);
			}
		}
	}
	private void resumePagerThread() {
		if (mPagerThread != null)
		{
			// Bumping the id before starting the new thread makes any older thread see a mismatch
			// at its next check and leave its loop.
			mInPagerLoopId++;
			suspendPagerThread();
		}
		mPagerThread = null;	
		mIsContinue = true;
		mPagerThread = new Thread (new Runnable()
		{
			@Override
			public void run() {
				// Each thread remembers the id current when it started; quitPagerThread or a later
				// resume changes it to end this loop.
				int saveApId = mInPagerLoopId;
				boolean interrupted = Thread.interrupted();		
				for (; !interrupted && mInPagerLoopId==saveApId; interrupted = Thread.interrupted())
				{
					// While not paused, the position travels as the message's what field for
					// ViewHandler to apply.
					if (mIsContinue) 
						mViewHandler.sendEmptyMessage(mCurPos.get());
					if (mCurPos == null) break;
					try	{
						setCurPos();
					} catch (Exception e) {}
				}
				L.msg("quit: interrupted " + Thread.interrupted() + ", inPagerLoopId " + mInPagerLoopId + ", saveApId " + saveApId + "\n");
			}
		});
		mPagerThread.start();
	}
		
	private void quitPagerThread() {
		mInPagerLoopId++; // Make this defunct
		suspendPagerThread();
		mPagerThread = null;
	}
	
	public void quit() {
		quitPagerThread();
		mPointImage=null;
		// Emptying the list and notifying the adapter lets the pager drop its pages before the
		// references are released.
		if(mBannerViews!=null){
			mBannerViews.clear();
			mPagerAdapter.notifyDataSetChanged();
		}
		mBannerViews=null;
		mBannerPager=null;
		L.msg("ViewPagerThread quit\n");
	}
	
	private void setLocalBanner(Activity activity) {	
		for (int i = 0; i < mBannerImage.length; i++)
		{
			final ImageView IVbanner = new ImageView(activity);
			ViewGroup.LayoutParams LPbanner = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 180);
			IVbanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
			IVbanner.setLayoutParams(LPbanner);
			IVbanner.setBackgroundResource(mBannerImage[i]);
			IVbanner.setTag(i);
			IVbanner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Local banners only record the tapped index; remote ones also call
					// onClickBanner.
					mBannerPosition = (Integer) IVbanner.getTag();
				}
			});
			mBannerViews.add(IVbanner);
		}
	}
	
	public void onClickBanner(int bannerPosition) {
		L.msg("banner %s pressed\n", bannerPosition);
	}
	private void setRemoteBanner(Activity activity, ImageLoader imageLoader, String[] urlImageLink, DisplayImageOptions options) {	
		for (int i = 0; i < urlImageLink.length; i++) {
			final ImageView IVbanner = new ImageView(activity);
			ViewGroup.LayoutParams LPbanner = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 180);
			IVbanner.setScaleType(ImageView.ScaleType.FIT_XY);
			IVbanner.setLayoutParams(LPbanner);
			// The bundled drawable stays as the background while the loader fetches the URL into
			// the view.
			IVbanner.setBackgroundResource(R.drawable.banner_home);
			imageLoader.displayImage(urlImageLink[i], IVbanner, options);
			IVbanner.setTag(i);
			IVbanner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mBannerPosition = (Integer) IVbanner.getTag();
					onClickBanner(mBannerPosition);
				}
			});
			mBannerViews.add(IVbanner);
		}
	}
	
	/**
	 * Moves the counter back and forth between 0 and the dot count, then sleeps. With three
	 * banners it runs 0,1,2,3,2,1,0; the value 3 is past the last index, and ViewPager clamps it
	 * to page 2.
	 */
	private void setCurPos() {
		if (mCurPos != null) {
			if (mCurPos.get() == 0) mIsGo = true;
			if (mCurPos.get() == mPointImage.length) mIsGo = false;
			if (mIsGo) mCurPos.incrementAndGet(); 
			else mCurPos.decrementAndGet();
			try {
				// With the default duration of 8 this waits 8000 ms between steps.
				Thread.sleep(mPagerDuration*1000);
			} catch (Exception e) {
				L.msg("sleep: ", e);
			}
		}
	}
	
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {	
		}	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}	
		@Override
		public void onPageSelected(int index) {
			if (mPointImage != null) {
				// Writing the selected index back makes a manual swipe the starting point for the
				// next automatic step.
				mCurPos.getAndSet(index);
				for (int i = 0; i < mPointImage.length; i++) {
					if (i == index) {
						try {
					    	mPointImage[i].setBackgroundResource(mEllipseFocusRsc);
					    	} catch (Exception e) {}
					}
					else {
						try {
							mPointImage[i].setBackgroundResource(mEllipseRsc);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
	/**
	 * Created without a looper argument, the handler is bound to the thread that ran the
	 * constructor, so setCurrentItem runs there rather than on the pager thread.
	 */
	static class ViewHandler extends Handler {		
		private WeakReference<ViewPagerCustomDuration> mBannerPager;

		ViewHandler(ViewPagerCustomDuration service) {
			mBannerPager = new WeakReference<ViewPagerCustomDuration>(service);
		}
		
	    public void setNewReference(ViewPagerCustomDuration service) {
	        mBannerPager = new WeakReference<ViewPagerCustomDuration>(service);
	    }

		@Override
		public void handleMessage(Message msg) {
			ViewPagerCustomDuration banner_pager = mBannerPager.get();
			if (banner_pager != null) {
				try {
					// Automatic moves use the slower factor 10, except a move to page 0, which
					// uses factor 1.
					banner_pager.setScrollDurationFactor(VIEW_PAGER_SCROLL_FACTOR);
					if (msg.what==0) banner_pager.setScrollDurationFactor(1);
					banner_pager.setCurrentItem(msg.what);
				} catch (Exception e) {
				}
				super.handleMessage(msg);
			}
		}
	}	
}
