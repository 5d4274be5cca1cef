package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.data.Address;

import java.util.ArrayList;

/** Past trips' places (History): each row the place's name and address; destinations in their own colour. */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
	private final Context context;
	private ArrayList<FareCacheEntry<Address, String, String>> items;
	private boolean destinationMode;

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View v) {
			super(v);
		}
	}

	public HistoryAdapter(Context context, ArrayList<FareCacheEntry<Address, String, String>> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(ArrayList<FareCacheEntry<Address, String, String>> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setDestinationMode(boolean destinationMode) {
		this.destinationMode = destinationMode;
		notifyDataSetChanged();
	}

	public FareCacheEntry<Address, String, String> getItem(int position) {
		return items.get(position);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		TextView title = holder.itemView.findViewById(R.id.text_title);
		title.setText(items.get(position).getSecond());
		title.setTextColor(context.getResources().getColor(destinationMode ? R.color.Dark_gray : R.color.Light_Red));
		((TextView) holder.itemView.findViewById(R.id.text_message)).setText(items.get(position).getFirst().getAddressText());
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
}
