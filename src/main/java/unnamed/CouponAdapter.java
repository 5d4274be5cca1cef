package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.bean.PayCouponBean;

import java.util.ArrayList;

/** The coupon picker's rows: each coupon's title and amount; unusable ones dimmed; the one used now marked. */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.Holder> {
	private final Context context;
	private final ArrayList<PayCouponBean> items = new ArrayList<PayCouponBean>();
	private final String usedCoupon;

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View v) {
			super(v);
		}
	}

	public CouponAdapter(Context context, ArrayList<PayCouponBean> coupons, String usedCoupon) {
		this.context = context;
		this.usedCoupon = usedCoupon;
		items.addAll(coupons);
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<PayCouponBean> coupons) {
		items.addAll(coupons);
		notifyDataSetChanged();
	}

	public PayCouponBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		PayCouponBean c = items.get(position);
		((TextView) holder.itemView.findViewById(R.id.text_title)).setText(
				c.getTitle() + (c.getCouponId().equals(usedCoupon) ? " ✓" : ""));
		((TextView) holder.itemView.findViewById(R.id.text_message)).setText(c.getAmount());
		holder.itemView.setAlpha(c.isRegionEnabled() && c.isBusyAllowed() && c.isFlagEnabled() ? 1f : 0.5f);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
