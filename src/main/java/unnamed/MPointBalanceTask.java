/*
 * Sends mpoint_balance and wraps the reply's balance in an MPointBalance.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.MPointBalance;

import org.json.JSONObject;

/** The member's m-point balance (mpoint_balance). */
public class MPointBalanceTask extends ServiceTask<Void, MPointBalance> {
	public MPointBalanceTask(TaxiApp app, ResultCallback<MPointBalance> callback) {
		super(callback);
	}

	@Override
	protected MPointBalance doInBackground(Void... v) {
		JSONObject reply = command("mpoint_balance", new JSONObject());
		// A reply without an OK status gives null. An OK reply missing the balance field gives 0.
		return ok(reply) ? new MPointBalance(reply.optInt("balance")) : null;
	}
}
