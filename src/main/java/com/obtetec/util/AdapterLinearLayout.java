/*
 * Adds one child per adapter row, each built fresh by getView without a recycled view. All rows
 * are rebuilt whenever the adapter reports a change through the registered observer. Each row gets
 * a click listener that passes the row, its position and the adapter's id to whichever listener is
 * set when the tap happens.
 */
package com.obtetec.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/** A LinearLayout that shows an adapter's rows (all of them, no scrolling) and reports a tap on one. */
public class AdapterLinearLayout extends LinearLayout {
	private BaseAdapter adapter;
	private OnItemClickListener listener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			build();
		}
	};

	public interface OnItemClickListener {
		void onItemClick(AdapterLinearLayout parent, View view, int position, long id);
	}

	public AdapterLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		// The old adapter is unregistered so that its later changes no longer rebuild this layout.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		// The adapter must not be null, since it is used right away.
		adapter.registerDataSetObserver(observer);
		build();
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	private void build() {
		// Clearing first keeps the child count equal to the adapter's: rebuilding 5 rows after 3
		// gives 5 children, not 8.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convertView means every row is new, so a long list builds all its rows at
			// once.
			final View row = adapter.getView(i, null, this);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at tap time, so a listener set after setAdapter still receives the
					// taps.
					if (listener != null)
						listener.onItemClick(AdapterLinearLayout.this, row, position, adapter.getItemId(position));
				}
			});
			addView(row);
		}
	}
}
