/*
 * Adapter for the coupon list built on TwoLineAdapter, which holds items and calls bind for each
 * row. It starts from a copy of the given list, so clearItems and addItems change its own list,
 * not the caller's.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtetec.gettaxi.bean.PayCouponBean;

import java.util.ArrayList;

/** The coupon picker's rows: each coupon's title and amount; unusable ones dimmed; the one used now marked. */
public class CouponAdapter extends TwoLineAdapter<PayCouponBean> {
	private final String usedCoupon;

	public CouponAdapter(Context context, ArrayList<PayCouponBean> coupons, String usedCoupon) {
		super(new ArrayList<PayCouponBean>(coupons));
		this.usedCoupon = usedCoupon;
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<PayCouponBean> coupons) {
		items.addAll(coupons);
		notifyDataSetChanged();
	}

	@Override
	protected void bind(PayCouponBean c, TextView title, TextView message, View row) {
		// The mark compares coupon ids with equals, so a null usedCoupon marks no row.
		title.setText(c.getTitle() + (c.getCouponId().equals(usedCoupon) ? " ✓" : ""));
		message.setText(c.getAmount());
		// All three checks must hold for full opacity; any one false dims the row, which is still
		// bound and shown.
		row.setAlpha(c.isRegionEnabled() && c.isBusyAllowed() && c.isFlagEnabled() ? 1f : 0.5f);
	}
}
