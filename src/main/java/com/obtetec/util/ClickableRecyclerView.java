/*
 * Puts a click listener on each row view as it attaches to the window. On a tap, it asks the
 * view's holder for the current adapter position and view type, then calls the listener. Positions
 * are read at tap time, so they stay correct after items move.
 */
package com.obtetec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView whose rows report a tap: the row, its position and its view type. */
public class ClickableRecyclerView extends RecyclerView {
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position, int viewType);
	}

	public ClickableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(final View view) {
				// Set on every attach. This replaces the listener from an earlier attach, and any
				// listener the adapter put on the row.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder holder = getChildViewHolder(v);
						// NO_POSITION means the row is being removed, or the data changed and has
						// not been laid out yet. Such a tap is dropped.
						if (listener != null && holder.getAdapterPosition() != NO_POSITION)
							listener.onItemClick(v, holder.getAdapterPosition(), holder.getItemViewType());
					}
				});
			}

			// Nothing to undo: the listener stays on the view and is replaced on the next attach.
			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
