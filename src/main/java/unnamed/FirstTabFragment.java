/*
 * Shows the call-case login state as one line of text. The line is first filled from the
 * fragment's argument, and again after refresh logs in with the account, password and extension
 * saved in the CallCase preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;

import java.util.concurrent.Executors;

/** The call case's first page: the account logged in (argument callCaseLoginState) and its extension. */
public class FirstTabFragment extends Fragment {
	private TextView mText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mText = new TextView(getContext());
		show((CallCaseLoginState) getArguments().getSerializable("callCaseLoginState"));
		return mText;
	}

	private void show(CallCaseLoginState state) {
		// A missing or unsuccessful state clears the line. A success shows the account and
		// extension; for example, account 1001 and extension 23 give "1001 #23".
		mText.setText(state == null || !state.isSuccess() ? "" : state.getAccount() + " #" + state.getExt());
	}

	/** Asks the call-case service again with the saved account, and shows its answer. */
	public void refresh() {
		SharedPreferences p = getContext().getSharedPreferences("CallCase", Context.MODE_PRIVATE);
		LoginTask task = new LoginTask(state -> {
			// mText is null until onCreateView has run, so an answer that arrives before the view
			// exists is dropped.
			if (mText != null)
				show(state);
		});
		// Preferences that were never saved are sent as empty strings.
		task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Params(p.getString("callCaseAccount", ""),
				p.getString("callCasePassword", ""), p.getString("callCaseExt", "")));
	}
}
