package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.bean.FavoriteBean;

import java.util.ArrayList;

/** The member's favourite places: each row the name and the address (none for the add row). */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.Holder> {
	private final Context context;
	private final ArrayList<FavoriteBean> items = new ArrayList<FavoriteBean>();

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View v) {
			super(v);
		}
	}

	public FavoriteAdapter(Context context) {
		this.context = context;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<FavoriteBean> beans) {
		items.addAll(beans);
		notifyDataSetChanged();
	}

	public FavoriteBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		FavoriteBean bean = items.get(position);
		((TextView) holder.itemView.findViewById(R.id.text_title)).setText(bean.getName());
		((TextView) holder.itemView.findViewById(R.id.text_message)).setText(
				bean.getAddress() == null ? "" : bean.getAddress().getAddressText());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
