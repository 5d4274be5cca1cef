/*
 * Binds saved places to rows with a name and an address. In mark mode the local rows become tap
 * targets that flip a deletion mark on the item itself. Position decides the row kind: below
 * memberCount a row is never markable, and from memberCount on it is. The mark lives in each
 * UserLocItem, so it survives view recycling.
 */
package com.obtetec.GetTaxi.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.Data.UserLocItem;

import java.util.ArrayList;

/**
 * Rows of saved places: name and address. The first memberCount rows are the member addresses
 * kept on the server; the rest are local UserLoc rows. In mark mode a tap on a local row toggles
 * its mDeleted flag, shown by ivMark. getItem returns null past the end of the list.
 */
public class UserLocItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mLayout;
	private ArrayList<UserLocItem> mItems;
	private int mBgRes;
	private int mMemberCount;
	private boolean mMarkMode = false;

	public UserLocItemAdapter(Context context, int layout, ArrayList<UserLocItem> items,
			int bgRes, int memberCount) {
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
		mItems = items;
		mBgRes = bgRes;
		mMemberCount = memberCount;
	}

	/**
	 * Turning mark mode off clears every mark.
	 */
	public void setMarkMode(boolean onOff) {
		mMarkMode = onOff;
		// Nothing here redraws the list; the caller must refresh it.
		if (!onOff) {
			for (int i = 0; i < mItems.size(); i++)
				mItems.get(i).mDeleted = false;
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public UserLocItem getItem(int pos) {
		return pos < mItems.size() ? mItems.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final ViewTag tag;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
			convertView.setBackgroundResource(mBgRes);
			tag = new ViewTag();
			tag.ivMark = (ImageView) convertView.findViewById(R.id.ivMark);
			tag.tvAddrName = (TextView) convertView.findViewById(R.id.tvAddrName);
			tag.tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
			convertView.setTag(tag);
		} else {
			tag = (ViewTag) convertView.getTag();
		}

		final UserLocItem item = mItems.get(pos);
		tag.tvAddrName.setText(item.mName);
		String addr = item.mAddr;
		if (item.mAddrDesc != null && item.mAddrDesc.length() > 0)
			addr = addr + " " + item.mAddrDesc;
		tag.tvAddr.setText(addr);

		// With memberCount 2, rows 0 and 1 never show a mark, and rows 2 onward do.
		if (mMarkMode && pos >= mMemberCount) {
			tag.ivMark.setVisibility(View.VISIBLE);
			showMark(tag.ivMark, item.mDeleted);
			// The row's own listener takes the tap, so the list's item click does not fire in mark
			// mode. item and tag are captured for this binding only.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.mDeleted = !item.mDeleted;
					showMark(tag.ivMark, item.mDeleted);
				}
			});
		} else {
			tag.ivMark.setVisibility(View.GONE);
			// not clickable, so the list's own item click gets the tap
			convertView.setOnClickListener(null);
			// Clearing the listener leaves a recycled view clickable, because setting a listener
			// earlier made it clickable; this call undoes that.
			convertView.setClickable(false);
		}
		return convertView;
	}

	private static void showMark(ImageView iv, boolean marked) {
		// The platform checkbox drawables stand for marked and unmarked.
		iv.setImageResource(marked ? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background);
	}

	private static class ViewTag {
		ImageView ivMark;
		TextView tvAddrName;
		TextView tvAddr;
	}
}
