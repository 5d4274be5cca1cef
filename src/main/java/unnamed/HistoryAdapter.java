/*
 * Binds History entries, each an Address with a name, to two-line rows. setItems swaps the list,
 * and setDestinationMode recolours every title at once; both redraw the whole list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.data.Address;

import java.util.ArrayList;

/** Past trips' places (History): each row the place's name and address; destinations in their own colour. */
public class HistoryAdapter extends TwoLineAdapter<FareCacheEntry<Address, String, String>> {
	private final Context context;
	private boolean destinationMode;

	public HistoryAdapter(Context context, ArrayList<FareCacheEntry<Address, String, String>> items) {
		super(items);
		this.context = context;
	}

	public void setItems(ArrayList<FareCacheEntry<Address, String, String>> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setDestinationMode(boolean destinationMode) {
		this.destinationMode = destinationMode;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(FareCacheEntry<Address, String, String> item, TextView title, TextView message, View row) {
		// The entry's second value is the title, and its Address gives the message line.
		title.setText(item.getSecond());
		// Titles are dark gray in destination mode and light red otherwise.
		title.setTextColor(context.getResources().getColor(destinationMode ? R.color.Dark_gray : R.color.Light_Red));
		// The entry's Address is dereferenced here, so it must not be null.
		message.setText(item.getFirst().getAddressText());
	}
}
