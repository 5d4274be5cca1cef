/*
 * Shows its qrid argument as plain text on a white view; the fragment must be given arguments
 * holding qrid before its view is created.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The e-bill QR redeem page: the code it is handed (qrid). */
public class EBillRedeemFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView v = new TextView(getContext());
		v.setBackgroundColor(Color.WHITE);
		// Clickable, so taps are taken by this view and do not pass to views under it.
		v.setClickable(true);
		v.setText(getArguments().getString("qrid"));
		return v;
	}
}
