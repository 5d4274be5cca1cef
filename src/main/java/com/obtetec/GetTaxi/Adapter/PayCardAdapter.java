/*
 * Builds each card row from pay_card_list_adapter. It picks a logo by the card type string and
 * shows only the last four digits behind a fixed mask.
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
import com.obtetec.GetTaxi.bean.PayCardBean;

import java.util.ArrayList;

/**
 * Rows of the stored credit cards in the card popup: card type image and the masked number,
 * for example "●●●●-●●●●-●●●●-1111".
 */
public class PayCardAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<PayCardBean> mList;

	public PayCardAdapter(Context context, ArrayList<PayCardBean> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PayCardBean getItem(int pos) {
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
			convertView = mInflater.inflate(R.layout.pay_card_list_adapter, parent, false);
			tag = new ViewTag();
			tag.card_type_img = (ImageView) convertView.findViewById(R.id.card_type_img);
			tag.card_num = (TextView) convertView.findViewById(R.id.card_num);
			convertView.setTag(tag);
		} else {
			tag = (ViewTag) convertView.getTag();
		}

		PayCardBean bean = mList.get(pos);
		String type = bean.getCardType();
		// Matching is exact and case-sensitive, so "visa" gets no logo. Every branch sets the
		// image, clearing it for unknown types, so a recycled row never keeps the previous card's
		// logo.
		if ("VISA".equals(type))
			tag.card_type_img.setImageResource(R.drawable.visa);
		else if ("MASTER".equals(type))
			tag.card_type_img.setImageResource(R.drawable.master);
		else if ("JCB".equals(type))
			tag.card_type_img.setImageResource(R.drawable.jcb);
		else
			tag.card_type_img.setImageDrawable(null);

		String num = bean.getCardNum();
		if (num != null && num.length() >= 4)
			num = num.substring(num.length() - 4);
		tag.card_num.setText("●●●●-●●●●-●●●●-" + num);
		return convertView;
	}

	private static class ViewTag {
		ImageView card_type_img;
		TextView card_num;
	}
}
