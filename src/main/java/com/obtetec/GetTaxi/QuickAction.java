/*
 * The constructor builds a popup from the quickaction layout once. addActionItem inflates one icon
 * view per item into the tracks container and gives it a fixed index. show measures the content
 * and places the popup below the anchor by default, or above it when it would pass the screen
 * bottom and there is room above. The listener is read at click time, so it can be set before or
 * after items are added.
 */
package com.obtetec.GetTaxi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * A row of action icons in a popup window, shown under (or, without room, above) an anchor
 * view. A tap on an item reports its position, in the order the items were added, and closes
 * the popup.
 */
public class QuickAction {

	/**
	 * Receives the index of the tapped item.
	 */
	public interface OnActionItemClickListener {
		public void onItemClick(int pos);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private View mRootView;
	private ViewGroup mTrack;
	/**
	 * Next index to hand out; it only grows, since items are never removed.
	 */
	private int mItemCount = 0;
	private OnActionItemClickListener mListener;

	public QuickAction(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.quickaction, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// a background lets a touch outside the popup close it
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchable(true);
		// A focusable popup takes key events, so the back key dismisses it.
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// Each item keeps its own final index; the third item added, for example, reports 2.
		final int pos = mItemCount++;
		// Inflating against mTrack gives the item the container's layout params; it is attached by
		// the addView below.
		View item = mInflater.inflate(R.layout.action_item, mTrack, false);
		ImageView img = (ImageView) item.findViewById(R.id.iv_icon);
		img.setImageDrawable(action.getIcon());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onItemClick(pos);
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * The popup window's animation style resource, used from the next show; 0 means none.
	 */
	public void setAnimStyle(int animStyle) {
		mWindow.setAnimationStyle(animStyle);
	}

	public void show(View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		// An UNSPECIFIED measure gives the content's natural height before the window is shown.
		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = mRootView.getMeasuredHeight();
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		// Example on a 1920-pixel screen: an anchor at y 1700 and 100 tall with a 200-tall popup
		// gives 1700+100+200 = 2000 > 1920, and 1700 ≥ 200, so the popup is shown at y 1500,
		// directly above. An anchor at y 100 falls back to the drop-down even if it overflows.
		if (loc[1] + anchor.getHeight() + height > screenHeight && loc[1] >= height)
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0], loc[1] - height);
		else
			mWindow.showAsDropDown(anchor);
	}
}
