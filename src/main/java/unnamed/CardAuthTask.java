/*
 * Sends a card_auth command with the contract id, account and member id and reduces the reply to
 * one string: null when it is ok, otherwise a message to show.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the bank of a signing bill to allow the ride (card_auth): null when it does, else its
 * message (or the service's, when it could not be asked).
 */
public class CardAuthTask extends ServiceTask<CardAuthTask.Params, String> {
	/**
	 * Used only to read the no-response text from the app's resources.
	 */
	private final TaxiApp app;

	public CardAuthTask(TaxiApp app, ResultCallback<String> callback) {
		super(callback);
		this.app = app;
	}

	public class Params {
		final String contractId, account, memberId;

		public Params(String contractId, String account, String memberId) {
			this.contractId = contractId;
			this.account = account;
			this.memberId = memberId;
		}
	}

	@Override
	protected String doInBackground(Params... p) {
		try {
			JSONObject reply = command("card_auth", new JSONObject().put("contract_id", p[0].contractId)
					.put("account", p[0].account).put("member_id", p[0].memberId));
			// Three outcomes: ok gives null, no reply gives the app's no_resp text, and any other
			// reply gives its desc.
			return ok(reply) ? null : reply == null ? app.getString(com.obtetec.GetTaxi.R.string.no_resp) : reply.optString("desc");
		} catch (JSONException e) {
			return null;
		}
	}
}
