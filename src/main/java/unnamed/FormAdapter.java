/*
 * Binds a list of Form objects to item_form rows in a RecyclerView, setting each row's icon and
 * title from the form at that position. The list is held by reference, so changes the caller makes
 * to it show only after the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.bean.Form;

import java.util.ArrayList;

/** A business's booking forms: each its icon and title. */
public class FormAdapter extends RecyclerView.Adapter<FormAdapter.Holder> {
	private final Context context;
	private final ArrayList<Form> forms;

	/**
	 * The holder keeps no view references, so each bind looks up the icon and title views on the
	 * row again.
	 */
	static class Holder extends RecyclerView.ViewHolder {
		Holder(View v) {
			super(v);
		}
	}

	public FormAdapter(Context context, ArrayList<Form> forms) {
		this.context = context;
		this.forms = forms;
	}

	public Form getItem(int position) {
		return forms.get(position);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the context given at construction rather than the parent's.
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_form, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		((ImageView) holder.itemView.findViewById(R.id.img_icon)).setImageDrawable(forms.get(position).getIcon());
		((TextView) holder.itemView.findViewById(R.id.text_title)).setText(forms.get(position).getTitle());
	}

	@Override
	public int getItemCount() {
		return forms.size();
	}
}
