/*
 * Shows the first count entries of a list of string maps, one row per place. A ViewTag holder lets
 * recycled rows skip findViewById.
 */
package com.obtetec.GetTaxi.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of nearby places from the place search: "name" and "vicinity" of each map. count is the
 * number of rows shown from the front of the list.
 */
public class LocatorItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mLayout;
	private List<HashMap<String, String>> mList;
	private int mBgRes;
	private int mCount;

	public LocatorItemAdapter(Context context, int layout, List<HashMap<String, String>> list,
			int bgRes, int count) {
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
		mList = list;
		mBgRes = bgRes;
		// Clamped once here: count 10 with 6 places shows 6 rows. Later growth of the list is not
		// picked up, because mCount stays fixed.
		mCount = Math.min(count, list.size());
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public HashMap<String, String> getItem(int pos) {
		// Positions stay below mCount, so they are always valid list indexes.
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewTag tag;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
			// Set only on inflate; recycled rows keep it.
			convertView.setBackgroundResource(mBgRes);
			tag = new ViewTag();
			tag.tvAddrName = (TextView) convertView.findViewById(R.id.tvAddrName);
			tag.tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
			convertView.setTag(tag);
		} else {
			tag = (ViewTag) convertView.getTag();
		}

		HashMap<String, String> map = mList.get(pos);
		tag.tvAddrName.setText(map.get("name"));
		tag.tvAddr.setText(map.get("vicinity"));
		return convertView;
	}

	private static class ViewTag {
		TextView tvAddrName;
		TextView tvAddr;
	}
}
