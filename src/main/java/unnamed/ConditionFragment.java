/*
 * Pay method picker page listing only pay methods of type 7; newInstance stores its arguments
 * through withPayMethods, and the base class builds the rows and handles their taps.
 */
package unnamed;

import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PayMethod;

import java.util.ArrayList;

/** The pay method picker's page of the points top-up: the trip's pay methods of types 7. */
public class ConditionFragment extends BaseFragment {
	public static ConditionFragment newInstance(ArrayList<PayMethod> payMethods, ArrayList<MPayMethodItem> mPayMethods, int selected, boolean locked) {
		return withPayMethods(new ConditionFragment(), payMethods, selected, locked);
	}

	@Override
	protected int[] types() {
		return new int[] { 7 };
	}
}
