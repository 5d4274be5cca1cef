/*
 * A BaseFragment page whose pay methods are filtered to type 8. newInstance passes only the pay
 * methods, the selection and the lock flag on through withPayMethods.
 */
package unnamed;

import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PayMethod;

import java.util.ArrayList;

/** The pay method picker's page of the company account (reimbursement): the trip's pay methods of types 8. */
public class ReimburseFragment extends BaseFragment {
	public static ReimburseFragment newInstance(ArrayList<PayMethod> payMethods, ArrayList<MPayMethodItem> mPayMethods, int selected, boolean locked, ArrayList<Integer> needCardEnablePayIds) {
		return withPayMethods(new ReimburseFragment(), payMethods, selected, locked);
	}

	@Override
	protected int[] types() {
		return new int[] { 8 };
	}
}
