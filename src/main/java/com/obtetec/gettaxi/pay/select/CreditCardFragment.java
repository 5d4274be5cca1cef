/*
 * Extends the shared pay method page with the member's saved cards. types limits the base list to
 * cash, card and m-points, and onCreateView adds one row for each card read from the pay database.
 * A tapped row first goes to the listener; then, unless the mode argument is "signing", card pay
 * is chosen with that card's id.
 */
package com.obtetec.gettaxi.pay.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PayMethod;

import java.util.ArrayList;

import unnamed.BaseFragment;

/**
 * The pay method picker's own page: the trip's pay methods paid by the member himself (cash,
 * card, m-points) and the cards kept in this app. A tapped card goes to the picker's listener; in
 * signing mode it is kept for the picker's back, otherwise it is chosen (card pay, its id).
 */
public class CreditCardFragment extends BaseFragment {
	private OnCardSelectListener listener;

	public interface OnCardSelectListener {
		void onCardSelected(PayCardBean card);
	}

	public static CreditCardFragment newInstance(ArrayList<PayMethod> payMethods, ArrayList<MPayMethodItem> mPayMethods,
			int selected, String cardId, String mode, Address origin, boolean lockOther, boolean lockThirdPay,
			boolean lockGooglePay, boolean lockGLuck, ArrayList<Integer> needCardEnablePayIds, String condition) {
		// withPayMethods creates the arguments bundle, and mode is added to it here so each tap
		// can read it back.
		CreditCardFragment f = withPayMethods(new CreditCardFragment(), payMethods, selected, false);
		f.getArguments().putString("mode", mode);
		return f;
	}

	public void setOnCardSelectListener(OnCardSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected int[] types() {
		return new int[] { 0, 1, 5 };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Cards are read once, when the view is built; cards added later show only after the view
		// is created again.
		PayDB db = new PayDB(getContext());
		db.open();
		ArrayList<PayCardBean> cards = db.getCreditCardList();
		db.close();
		for (final PayCardBean card : cards)
			row(card.getCardType(), card.getCardNum(), false, tap -> {
				// The listener must be set before a card is tapped, and it is called in signing
				// mode too.
				listener.onCardSelected(card);
				if (!"signing".equals(getArguments().getString("mode"))) {
					// Type 1 is card pay, so tapping a card with id X outside signing mode chooses
					// card pay with selected_card_id X.
					Bundle b = payMethod(1);
					b.putString("selected_card_id", card.getId());
					choose(b);
				}
			});
		return v;
	}
}
