/*
 * A BaseFragment page listing pay methods of types 4 and 9. newInstance passes only the pay
 * methods, the selection and the lock flag on through withPayMethods.
 */
package unnamed;

import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PayMethod;

import java.util.ArrayList;

/** The pay method picker's page of the company signing bills (by bill, by bank): the trip's pay methods of types 4, 9. */
public class SigningFragment extends BaseFragment {
	public static SigningFragment newInstance(ArrayList<PayMethod> payMethods, ArrayList<MPayMethodItem> mPayMethods, int selected, boolean locked, String ticketId, ArrayList<Integer> needCardEnablePayIds) {
		return withPayMethods(new SigningFragment(), payMethods, selected, locked);
	}

	@Override
	protected int[] types() {
		return new int[] { 4, 9 };
	}
}
