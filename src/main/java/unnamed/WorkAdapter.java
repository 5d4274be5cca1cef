/*
 * Adapts the member's list of works to two-line rows: the title names the car, and the message
 * names the destination. The adapter keeps the caller's list as given, so later changes to that
 * list appear after the list view is notified.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.data.Work;

import java.util.ArrayList;

/** The member's other calls, for the trip screen's strip: each its car (or its destination while none). */
public class WorkAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Work> works;

	public WorkAdapter(Context context, ArrayList<Work> works) {
		this.context = context;
		this.works = works;
	}

	@Override
	public int getCount() {
		return works.size();
	}

	@Override
	public Work getItem(int position) {
		return works.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id is not stable once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both texts below are always set, so nothing from its
		// earlier work is left showing.
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
		// The title is the car number, or the work id while the car number is empty, so a work
		// with car number "" shows its id. The message stays empty unless both the dispatch info
		// and its destination exist.
		Work w = works.get(position);
		((TextView) v.findViewById(R.id.text_title)).setText(w.getCarNumber().length() > 0 ? w.getCarNumber() : w.getId());
		((TextView) v.findViewById(R.id.text_message)).setText(w.getDispatchInfo() == null || w.getDispatchInfo().getDestination() == null
				? "" : w.getDispatchInfo().getDestination().getDisplayName());
		return v;
	}
}
