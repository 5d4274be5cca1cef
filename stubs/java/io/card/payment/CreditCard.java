/*
 * Stand-in for card.io (io.card.payment.CreditCard): a scanned card, handed back as the
 * Parcelable extra "io.card.payment.scanResult".
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels only the number and expiry, unlike card.io's CreditCard, which also carries fields such
 * as cvv and postalCode.
 */
public class CreditCard implements Parcelable {
	public String cardNumber;
	public int expiryMonth = 0;
	public int expiryYear = 0;

	public CreditCard() {
	}

	private CreditCard(Parcel src) {
		cardNumber = src.readString();
		expiryMonth = src.readInt();
		expiryYear = src.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
		dest.writeInt(expiryMonth);
		dest.writeInt(expiryYear);
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
		@Override
		public CreditCard createFromParcel(Parcel source) {
			return new CreditCard(source);
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
