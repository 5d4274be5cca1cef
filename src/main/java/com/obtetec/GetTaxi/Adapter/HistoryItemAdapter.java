/*
 * Binds each HistoryItem to a row with two text views. Recycled rows are reused through a ViewTag
 * holder kept in the view's tag, so findViewById runs only on inflate.
 */
package com.obtetec.GetTaxi.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.Data.HistoryItem;

import java.util.ArrayList;

/**
 * Rows of the dispatch history list: time and address. The list is used as passed in, so the
 * caller refills it and calls notifyDataSetChanged.
 */
public class HistoryItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mLayout;
	private ArrayList<HistoryItem> mItems;
	private int mBgRes;

	public HistoryItemAdapter(Context context, int layout, ArrayList<HistoryItem> items, int bgRes) {
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
		mItems = items;
		mBgRes = bgRes;
	}

	@Override
	public int getCount() {
		// The size is read from the shared list on each call, so it follows the caller's changes.
		return mItems.size();
	}

	@Override
	public HistoryItem getItem(int pos) {
		return mItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Positions double as ids, since the rows carry no stable id here.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewTag tag;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
			// Set only on inflate; a recycled view keeps its background.
			convertView.setBackgroundResource(mBgRes);
			tag = new ViewTag();
			tag.hiWhen = (TextView) convertView.findViewById(R.id.hiWhen);
			tag.hiAddr = (TextView) convertView.findViewById(R.id.hiAddr);
			convertView.setTag(tag);
		} else {
			tag = (ViewTag) convertView.getTag();
		}

		HistoryItem item = mItems.get(pos);
		tag.hiWhen.setText(item.getCreatedInString());
		String addr = item.mAddr;
		if (item.mAddrDesc != null && item.mAddrDesc.length() > 0)
			addr = addr + " " + item.mAddrDesc;
		if (item.mFlag == HistoryItem.JOB_CANCELLED)
			addr = addr + " (已取消)";
		tag.hiAddr.setText(addr);
		return convertView;
	}

	private static class ViewTag {
		TextView hiWhen;
		TextView hiAddr;
	}
}
