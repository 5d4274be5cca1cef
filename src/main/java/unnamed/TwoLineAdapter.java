/*
 * Base RecyclerView adapter for two-line rows. It inflates item_two_line, finds the title and
 * message views on each bind, and passes them with the item to the subclass's bind. The items
 * field is protected so subclasses can replace the list, and each replacement needs a
 * notifyDataSetChanged to show.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.GetTaxi.R;

import java.util.ArrayList;

/** A list of two-line rows (item_two_line): each item's title and message. */
public abstract class TwoLineAdapter<T> extends RecyclerView.Adapter<TwoLineAdapter.Holder> {
	protected ArrayList<T> items;

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View v) {
			super(v);
		}
	}

	protected TwoLineAdapter(ArrayList<T> items) {
		this.items = items;
	}

	/** Fills an item's row: its title and message lines. */
	protected abstract void bind(T item, TextView title, TextView message, View row);

	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		bind(items.get(position), (TextView) holder.itemView.findViewById(R.id.text_title),
				(TextView) holder.itemView.findViewById(R.id.text_message), holder.itemView);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the row count never fails on a missing list.
		return items == null ? 0 : items.size();
	}
}
