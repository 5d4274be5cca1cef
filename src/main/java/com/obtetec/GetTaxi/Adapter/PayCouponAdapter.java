/*
 * Shows a coupon list whose first entry is a header rather than a coupon. Two view types let
 * ListView keep separate recycle pools for the header row and the coupon rows.
 */
package com.obtetec.GetTaxi.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.bean.PayCouponBean;

import java.util.ArrayList;

/**
 * Rows of the coupon popup. Row 0 is the header bean of the coupon query and is shown as
 * "do not use a coupon"; the other rows show one coupon each.
 */
public class PayCouponAdapter extends BaseAdapter {
	private static final int VIEW_NOT_USE = 0;
	private static final int VIEW_COUPON = 1;

	private LayoutInflater mInflater;
	private ArrayList<PayCouponBean> mList;

	public PayCouponAdapter(Context context, ArrayList<PayCouponBean> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PayCouponBean getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getItemViewType(int pos) {
		// View type values must stay within 0 to getViewTypeCount()-1, which is why the count
		// below is 2.
		return pos == 0 ? VIEW_NOT_USE : VIEW_COUPON;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// The header bean is never read. Its layout is fixed and needs no binding, so a recycled
		// header view is returned as is.
		if (getItemViewType(pos) == VIEW_NOT_USE) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.pay_coupon_not_use_adapter, parent, false);
			return convertView;
		}

		// Because the view types are separate, convertView here was always inflated from
		// pay_coupon_adatper and carries a ViewTag.
		ViewTag tag;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pay_coupon_adatper, parent, false);
			tag = new ViewTag();
			tag.companyName = (TextView) convertView.findViewById(R.id.companyName);
			tag.coupon = (TextView) convertView.findViewById(R.id.coupon);
			tag.amt = (TextView) convertView.findViewById(R.id.amt);
			tag.edate = (TextView) convertView.findViewById(R.id.edate);
			convertView.setTag(tag);
		} else {
			tag = (ViewTag) convertView.getTag();
		}

		PayCouponBean bean = mList.get(pos);
		tag.companyName.setText(bean.getCompanyName());
		tag.coupon.setText(bean.getCoupon());
		// For example, amount 100 shows as 100元; the expiry date gets the 使用期限： prefix.
		tag.amt.setText(bean.getAmt() + "元");
		tag.edate.setText("使用期限：" + bean.getEdate());
		return convertView;
	}

	private static class ViewTag {
		TextView companyName;
		TextView coupon;
		TextView amt;
		TextView edate;
	}
}
