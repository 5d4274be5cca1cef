/*
 * Binds each map of the share list to an icon and a label. Recycled rows are reused through a
 * ViewTag holder.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the share popup (UiHelper.getShareList): "icon" holds a drawable id as text,
 * "title" the label.
 */
public class ShareAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mList;

	public ShareAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int pos) {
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
			convertView = mInflater.inflate(R.layout.share_popup_adapter, parent, false);
			tag = new ViewTag();
			tag.share_icon = (ImageView) convertView.findViewById(R.id.share_icon);
			tag.share_text = (TextView) convertView.findViewById(R.id.share_text);
			convertView.setTag(tag);
		} else {
			tag = (ViewTag) convertView.getTag();
		}

		HashMap<String, Object> map = mList.get(pos);
		// The icon id is stored as a String and parsed here. A non-numeric string throws
		// NumberFormatException, and a value stored as an Integer fails the cast.
		tag.share_icon.setImageResource(Integer.parseInt((String) map.get("icon")));
		// title must also be a String, or the cast fails.
		tag.share_text.setText((String) map.get("title"));
		return convertView;
	}

	private static class ViewTag {
		ImageView share_icon;
		TextView share_text;
	}
}
