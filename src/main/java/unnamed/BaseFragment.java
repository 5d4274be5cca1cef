/*
 * Base for the pay method picker's pages: onCreateView builds a scrolling list, payMethodRows
 * fills it from the arguments set by withPayMethods, and a tap on a row calls choose, which
 * finishes the hosting activity with the choice. Subclasses choose which pay methods appear by
 * overriding types(); the base returns none, so a page that does not override it shows no rows.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.data.PayMethod;

import java.util.ArrayList;

/**
 * A page of the pay method picker: rows of choices; a tap on one answers the picker with it (the
 * launching intent with the choice's extras, RESULT_OK). A locked page shows its rows but takes
 * no tap.
 */
public class BaseFragment extends Fragment {
	/**
	 * The list that row() adds to; page() must run first, or row() has no list to add to.
	 */
	private LinearLayout rows;

	/** The page: an empty list of rows, filled by row(). */
	protected View page() {
		ScrollView scroll = new ScrollView(getContext());
		rows = new LinearLayout(getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(rows);
		return scroll;
	}

	protected void row(String title, String message, boolean locked, View.OnClickListener onTap) {
		// Inflated with rows as parent for its layout params but not attached (false) until
		// addView below.
		View row = LayoutInflater.from(getContext()).inflate(R.layout.item_two_line, rows, false);
		((TextView) row.findViewById(R.id.text_title)).setText(title);
		((TextView) row.findViewById(R.id.text_message)).setText(message);
		// A locked row is disabled, half transparent and gets no listener, so taps on it do
		// nothing.
		row.setEnabled(!locked);
		row.setAlpha(locked ? 0.5f : 1f);
		if (!locked)
			row.setOnClickListener(onTap);
		rows.addView(row);
	}

	/** A pay-method page: the trip's pay methods, the one chosen before, and whether it is locked. */
	protected static <T extends BaseFragment> T withPayMethods(T page, ArrayList<PayMethod> methods, int selected, boolean locked) {
		// The keys paymethod, selected and locked are the ones payMethodRows reads back.
		Bundle b = new Bundle();
		b.putSerializable("paymethod", methods);
		b.putInt("selected", selected);
		b.putBoolean("locked", locked);
		page.setArguments(b);
		return page;
	}

	/** The pay method types a pay-method page offers. */
	protected int[] types() {
		return new int[0];
	}

	/** A pay-method page: one row for each of the trip's pay methods of its types. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = page();
		payMethodRows();
		return v;
	}

	/** One row for each pay method of the page's types; a tap chooses it ("paymethod": its type). */
	@SuppressWarnings("unchecked")
	protected void payMethodRows() {
		// The outer loop keeps the order of the trip's pay methods. A row is checked when its type
		// equals selected, so two methods of one type are both checked.
		for (final PayMethod m : (ArrayList<PayMethod>) getArguments().getSerializable("paymethod"))
			for (int type : types())
				if (m.getType() == type)
					row(m.getName(), m.getType() == getArguments().getInt("selected") ? "✓" : "",
							getArguments().getBoolean("locked"), v -> choose(payMethod(m.getType())));
	}

	/**
	 * The choice's extras: key paymethod holding the chosen type.
	 */
	protected static Bundle payMethod(int type) {
		Bundle b = new Bundle();
		b.putInt("paymethod", type);
		return b;
	}

	/** Answers the picker: its launching intent with the choice, RESULT_OK. */
	protected void choose(Bundle choice) {
		Activity a = getActivity();
		// The choice is written into the launching intent itself and that intent is returned, so
		// the caller gets its own extras back plus paymethod.
		Intent intent = a.getIntent();
		intent.putExtras(choice);
		a.setResult(Activity.RESULT_OK, intent);
		a.finish();
	}
}
