/*
 * Builds a page of up to two rows from the fragment's arguments: the trip's offset, when one was
 * passed, and a row for using none. A tap hands the chosen Offset, or null for the second row, to
 * the listener set through setOnOffsetSelectListener. That listener is read at tap time and must
 * be set before the rows can be tapped.
 */
package com.obtetec.gettaxi.pay.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.data.Address;

import unnamed.BaseFragment;

/** The pay method picker's offset page: the offset chosen for the trip, and none; a tap tells the picker. */
public class OffsetFragment extends BaseFragment {
	private OnOffsetSelectListener listener;

	public interface OnOffsetSelectListener {
		void onOffsetSelected(Offset offset);
	}

	/**
	 * Only offset and locked are stored in the arguments, so those two survive the system
	 * recreating the fragment.
	 */
	public static OffsetFragment newInstance(Address origin, Offset offset, boolean locked) {
		OffsetFragment f = new OffsetFragment();
		Bundle b = new Bundle();
		b.putSerializable("offset", offset);
		b.putBoolean("locked", locked);
		f.setArguments(b);
		return f;
	}

	public void setOnOffsetSelectListener(OnOffsetSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = page();
		// Read back from the arguments written by newInstance. A null offset leaves only the
		// no-offset row.
		final Offset offset = (Offset) getArguments().getSerializable("offset");
		boolean locked = getArguments().getBoolean("locked");
		if (offset != null)
			row(offset.getName(), "", locked, tap -> listener.onOffsetSelected(offset));
		// locked applies to both rows. Passing null tells the listener that no offset is to be
		// used.
		row("不使用折抵", "", locked, tap -> listener.onOffsetSelected(null));
		return v;
	}
}
