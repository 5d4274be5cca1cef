/*
 * Stand-in for android-wheel (kankan.wheel.widget.adapters.AbstractWheelTextAdapter): items
 * shown as text. An item view is a new TextView (itemResource TEXT_VIEW_ITEM_RESOURCE, the
 * default, styled with the adapter's text colour and size) or is inflated from itemResource;
 * its text goes into the child itemTextResource, or into the view itself when that is
 * NO_RESOURCE and the view is a TextView.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	protected static final int NO_RESOURCE = 0;
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	/**
	 * This always stays at the default in this stub, which has no setter; the real adapter has
	 * setTextColor.
	 */
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Text size in sp of the TextView items. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** The text of item index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		if (convertView == null)
			convertView = getView(itemResourceId, parent);
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE)
				configureTextView(textView);
		}
		return convertView;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setLines(1);
	}

	private TextView getTextView(View view, int textResource) {
		if (view == null)
			return null;
		try {
			if (textResource == NO_RESOURCE && view instanceof TextView)
				return (TextView) view;
			if (textResource != NO_RESOURCE)
				return (TextView) view.findViewById(textResource);
		} catch (ClassCastException e) {
			throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			return inflater.inflate(resource, parent, false);
		}
	}
}
