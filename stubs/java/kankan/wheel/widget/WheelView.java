/*
 * Stand-in for android-wheel (kankan.wheel.widget.WheelView): a small working wheel without
 * the drawing and fling. It is a vertical LinearLayout holding one child per visible row:
 * the adapter's item views for the rows around the current item, the current one in the
 * middle (child visibleItems / 2); rows past either end of a non-cyclic wheel are empty,
 * invisible views. setCurrentItem moves to an item as a scroll would and tells the changing
 * listeners; as in the library, an index out of range wraps on a cyclic wheel and is ignored
 * otherwise, and a new adapter keeps the current index.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
	private static final int DEF_VISIBLE_ITEMS = 5;

	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	private WheelViewAdapter viewAdapter;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		layoutItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		layoutItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic)
				return;
			while (index < 0)
				index += count;
			index %= count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			layoutItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		layoutItems();
	}

	/** Rebuilds the rows around the current item. */
	private void layoutItems() {
		removeAllViews();
		if (viewAdapter == null)
			return;
		int count = viewAdapter.getItemsCount();
		for (int row = 0; row < visibleItems; row++) {
			int index = currentItem - visibleItems / 2 + row;
			if (isCyclic && count > 0)
				index = ((index % count) + count) % count;
			View item = null;
			if (index >= 0 && index < count)
				item = viewAdapter.getItem(index, null, this);
			if (item == null) {
				item = new View(getContext());
				item.setVisibility(View.INVISIBLE);
			}
			if (item.getLayoutParams() == null)
				item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			addView(item);
		}
	}
}
