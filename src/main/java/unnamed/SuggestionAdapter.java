/*
 * Runs autocomplete searches as Search tasks and shows their predictions as Suggestion rows. Each
 * call to search cancels the running task before starting a new one on its own single-thread
 * executor, so only the latest result reaches onPostExecute and replaces the list. The hint on
 * MainActivity shows or hides according to whether that list is empty.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcar.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * The places the trip screen's typed text may mean, from Google's place autocomplete; the
 * screen's no-result hint shows when a search finds none. A newer search replaces an older one.
 */
public class SuggestionAdapter extends TwoLineAdapter<Suggestion> {
	private final MainActivity screen;
	private final TaxiApp app;
	private Search running;

	public SuggestionAdapter(MainActivity screen, TaxiApp app) {
		super(new ArrayList<Suggestion>());
		this.screen = screen;
		this.app = app;
	}

	public void search(String text) {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older search's
		// answer never overwrites a newer one.
		if (running != null)
			running.cancel(true);
		running = new Search();
		running.executeOnExecutor(Executors.newSingleThreadExecutor(), text);
	}

	private class Search extends ServiceTask<String, ArrayList<Suggestion>> {
		Search() {
			super(null);
		}

		@Override
		protected ArrayList<Suggestion> doInBackground(String... text) {
			try {
				// The text is URL-encoded as UTF-8, so spaces and non-ASCII input reach the
				// service intact. Results are limited to the country component tw.
				JSONObject reply = fetch("https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
						+ URLEncoder.encode(text[0], "UTF-8") + "&language=zh-TW&components=country:tw&key="
						+ app.getMapSettings().getGeocoderKey(), null);
				if (reply == null)
					return null;
				ArrayList<Suggestion> l = new ArrayList<Suggestion>();
				JSONArray p = reply.optJSONArray("predictions");
				for (int i = 0; p != null && i < p.length(); i++) {
					JSONObject s = p.optJSONObject(i);
					JSONObject f = s.optJSONObject("structured_formatting");
					l.add(new Suggestion(s.optString("place_id"), s.optString("reference"), f.optString("main_text"),
							f.optString("secondary_text"), s.optJSONArray("types").toString().contains("\"route\"")));
				}
				return l;
			} catch (java.io.UnsupportedEncodingException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Suggestion> result) {
			// A failed search leaves the previous suggestions and the hint as they were.
			if (result == null)
				return;
			items = result;
			notifyDataSetChanged();
			screen.setNoDbHintVisible(result.isEmpty());
		}
	}

	@Override
	protected void bind(Suggestion item, TextView title, TextView message, View row) {
		title.setText(item.getTitle());
		message.setText(item.getMessage());
	}
}
