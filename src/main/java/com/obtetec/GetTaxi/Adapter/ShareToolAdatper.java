/*
 * Keeps a parallel list of check states, one Boolean per item, all false at first and
 * index-aligned with the item list. Each bound row shows the item's name and its phone or mail,
 * and writes its box's changes back into that list. Callers read the list through getCheckedState
 * to find the chosen recipients.
 */
package com.obtetec.GetTaxi.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Contact rows with a check box, for picking SMS or mail recipients. Each item is a map from
 * UiHelper.getAllContactsPhone / getAllContactsEmail: "name" and "phone" or "mail".
 * getCheckedState has one entry per item, in list order.
 */
public class ShareToolAdatper<T> extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<T> mList;
	private ArrayList<Boolean> mChecked;

	public ShareToolAdatper(Context context, ArrayList<T> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mChecked = new ArrayList<Boolean>();
		// The list is sized once, so the item list must not change length after construction, or
		// positions and flags no longer line up.
		for (int i = 0; i < list.size(); i++)
			mChecked.add(false);
	}

	public ArrayList<Boolean> getCheckedState() {
		// Returns the live list, so later toggles show through it.
		return mChecked;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewTag tag;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.share_popup_mail_adapter, parent, false);
			tag = new ViewTag();
			tag.chk_email = (CheckBox) convertView.findViewById(R.id.chk_email);
			tag.share_name = (TextView) convertView.findViewById(R.id.share_name);
			tag.share_text = (TextView) convertView.findViewById(R.id.share_text);
			convertView.setTag(tag);
		} else {
			tag = (ViewTag) convertView.getTag();
		}

		String name = "", value = "";
		Object item = mList.get(pos);
		// Items that are not maps show an empty name and value.
		if (item instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) item;
			name = String.valueOf(map.get("name"));
			// phone wins when present, so the same row layout serves both contact lists.
			Object v = map.containsKey("phone") ? map.get("phone") : map.get("mail");
			value = (v == null) ? "" : v.toString();
		}
		tag.share_name.setText(name);
		tag.share_text.setText(value);

		// listener off while the recycled box is set to this row's state
		tag.chk_email.setOnCheckedChangeListener(null);
		// Without the detach above, this call would fire the listener left from the row this view
		// last showed, and overwrite that row's flag.
		tag.chk_email.setChecked(mChecked.get(pos));
		tag.chk_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// pos is captured per binding, so a toggle writes into the slot of the row
				// currently shown.
				mChecked.set(pos, isChecked);
			}
		});
		return convertView;
	}

	private static class ViewTag {
		CheckBox chk_email;
		TextView share_name;
		TextView share_text;
	}
}
