/*
 * Shows FavoriteBean rows through TwoLineAdapter, starting from an empty list. clear empties the
 * list and addAll extends it, and each change redraws the whole list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtetec.gettaxi.bean.FavoriteBean;

import java.util.ArrayList;

/** The member's favourite places: each row the name and the address (none for the add row). */
public class FavoriteAdapter extends TwoLineAdapter<FavoriteBean> {
	public FavoriteAdapter(Context context) {
		super(new ArrayList<FavoriteBean>());
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<FavoriteBean> beans) {
		items.addAll(beans);
		notifyDataSetChanged();
	}

	@Override
	protected void bind(FavoriteBean bean, TextView title, TextView message, View row) {
		title.setText(bean.getName());
		// A bean without an address gets an empty second line.
		message.setText(bean.getAddress() == null ? "" : bean.getAddress().getAddressText());
	}
}
