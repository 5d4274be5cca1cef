/*
 * Shows the welfare passed in the arguments as one row, with the "locked" flag given to that row.
 * A tap hands the same Welfare back through choose under the key "selectedWelfare". newInstance
 * writes exactly these two argument keys, so onCreateView expects a fragment built by it; without
 * a welfare the page shows no row.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.data.Address;

/** The pay method picker's welfare page: the welfare subsidy chosen for the trip; a tap keeps it. */
public class WelfareFragment extends BaseFragment {
	public static WelfareFragment newInstance(Address origin, Welfare welfare, boolean locked, boolean offsetSelected) {
		WelfareFragment f = new WelfareFragment();
		Bundle b = new Bundle();
		b.putSerializable("welfare", welfare);
		b.putBoolean("locked", locked);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = page();
		final Welfare welfare = (Welfare) getArguments().getSerializable("welfare");
		if (welfare != null)
			row(welfare.getName(), "", getArguments().getBoolean("locked"), tap -> {
				Bundle b = new Bundle();
				b.putSerializable("selectedWelfare", welfare);
				choose(b);
			});
		return v;
	}
}
