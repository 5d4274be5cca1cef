/*
 * Inflates the trip layout and fills its origin and destination lines with the display names of
 * the two Address objects passed in the fragment's arguments.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.data.Address;

/** The fast call page: the origin and destination it is handed (origin_address, destination_address). */
public class FastCallCarFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_trip, container, false);
		// Either address may be absent, and a null address shows as an empty line. The arguments
		// bundle itself must exist.
		Address origin = (Address) getArguments().getSerializable("origin_address");
		Address destination = (Address) getArguments().getSerializable("destination_address");
		((TextView) v.findViewById(R.id.text_origin)).setText(origin == null ? "" : origin.getDisplayName());
		((TextView) v.findViewById(R.id.text_destination)).setText(destination == null ? "" : destination.getDisplayName());
		return v;
	}
}
