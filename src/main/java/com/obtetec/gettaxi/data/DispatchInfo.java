package com.obtetec.gettaxi.data;

import android.content.Context;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.bean.PaySigningBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A trip to call a car for: its points (slot 0 the origin, the last the destination, stops
 * between; an empty slot is null), the route the service planned and the passenger; for a
 * booking also its business, condition and pay method (chosen by index among the businesses
 * given), its booking information, fixed fare, card, signing bill and coupon.
 */
public class DispatchInfo implements Serializable {
	private ArrayList<Address> points = new ArrayList<Address>();
	private String routeData = "", passengerName = "", passengerPhone = "", passengerEmail = "";
	private transient Object listener;
	private ArrayList<Business> businessList = new ArrayList<Business>();
	private int businessIndex, payMethodIndex;
	private String jsonBookInfo, extraMessage = "", fleetId = "";
	private PreFare preFare;
	private PayCardBean creditCard, reimbursedCard;
	private PaySigningBean signing, reimbursedSigning;
	private PayCouponBean coupon;
	private boolean gpsEnable, offsetEnable;

	public ArrayList<Address> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<Address> points) {
		this.points = points;
	}

	public Address getOrigin() {
		return points.isEmpty() ? null : points.get(0);
	}

	public void setOrigin(Address origin) {
		points.set(0, origin);
	}

	public Address getDestination() {
		return points.isEmpty() ? null : points.get(points.size() - 1);
	}

	/** The first point that is set. */
	public Address getFirstAddress() {
		for (Address a : points)
			if (a != null)
				return a;
		return null;
	}

	public void setRouteData(String routeData) {
		this.routeData = routeData;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String name) {
		passengerName = name;
	}

	public String getPassengerPhone() {
		return passengerPhone;
	}

	public void setPassengerPhone(String phone) {
		passengerPhone = phone;
	}

	public String getPassengerEmail() {
		return passengerEmail;
	}

	public void setPassengerEmail(String email) {
		passengerEmail = email;
	}

	/** Whoever follows changes of this trip; the screens drop it when they close. */
	public Object getListener() {
		return listener;
	}

	public void setListener(Object listener) {
		this.listener = listener;
	}

	/** The member the trip is called for: the one logged in, or null when none is. */
	public TaxiApp.UserInfo getMemberInfo() {
		TaxiApp app = (TaxiApp) TaxiApp.g();
		return app != null && app.isReady() ? app.getUserInfo() : null;
	}

	// ---- the business, condition and pay method ----------------------------------------------

	public void setBusiness(ArrayList<Business> businesses) {
		businessList = businesses;
	}

	/** The business of the pack code, or 0 (the first) when none has it. */
	public int indexOfBusiness(String code) {
		for (int i = 0; i < businessList.size(); i++)
			if (businessList.get(i).getBusinessCode().equals(code))
				return i;
		return 0;
	}

	public Business getBusinessAt(int index) {
		return businessList.get(index);
	}

	public void setBusinessIndex(int index) {
		businessIndex = index;
	}

	public Business getSelectedBusiness() {
		return businessList.get(businessIndex);
	}

	/** The business's condition of the code, or -1. */
	public int indexOfCondition(Business business, String code) {
		return business.getConditionCodes().indexOf(code);
	}

	public void selectConditionIndex(int index) {
		getSelectedBusiness().setConditionIndex(index);
	}

	/** The chosen business's condition, "" with none. */
	public String getConditionCode() {
		return businessList.isEmpty() ? "" : getSelectedBusiness().getConditionCode();
	}

	/** The fleet a link asked for, "" for any. */
	public String getFleetId() {
		return fleetId;
	}

	public void setFleetId(String id) {
		fleetId = id == null ? "" : id;
	}

	/** The business's pay method of the type, or -1. */
	public int indexOfPayMethod(Business business, int type) {
		for (int i = 0; i < business.getPayMethods().size(); i++)
			if (business.getPayMethods().get(i).getType() == type)
				return i;
		return -1;
	}

	public void selectPayMethodIndex(int index) {
		setPayMethodIndex(index, false);
	}

	/** Chooses the pay method; -1 with keep leaves the trip's pay method as it was. */
	public void setPayMethodIndex(int index, boolean keep) {
		if (index >= 0 || !keep)
			payMethodIndex = index;
	}

	/** The chosen pay method of the chosen business, or cash when none is chosen. */
	public PayMethod getPayMethod() {
		ArrayList<PayMethod> methods = businessList.isEmpty() ? new ArrayList<PayMethod>() : getSelectedBusiness().getPayMethods();
		return payMethodIndex >= 0 && payMethodIndex < methods.size() ? methods.get(payMethodIndex) : new PayMethod(0, "");
	}

	// ---- the booking -------------------------------------------------------------------------

	public String getJsonBookInfo() {
		return jsonBookInfo;
	}

	public void setJsonBookInfo(String json) {
		jsonBookInfo = json;
	}

	/** The booking information again as an earlier fare reckoning had it. */
	public void updateBookInfo(String json) throws JSONException {
		jsonBookInfo = new JSONObject(json).toString();
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	public void setExtraMessage(String message) {
		extraMessage = message;
	}

	public PreFare getPreFare() {
		return preFare;
	}

	public void setPreFare(PreFare fare) {
		preFare = fare;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void setOffsetEnable(boolean enable) {
		offsetEnable = enable;
	}

	/** The card the trip is paid with: the one set, else the card chosen in this app (BankSetting id). */
	public PayCardBean getCreditCard() {
		if (creditCard != null)
			return creditCard;
		Context c = TaxiApp.g();
		String id = c.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("id", "");
		if (id.length() == 0)
			return null;
		PayDB db = new PayDB(c);
		db.open();
		try {
			return db.getCreditCard(id);
		} finally {
			db.close();
		}
	}

	public void setCreditCard(PayCardBean card) {
		creditCard = card;
	}

	public PayCardBean getReimbursedCard() {
		return reimbursedCard;
	}

	public PaySigningBean getSigning() {
		return signing;
	}

	public void setSigning(PaySigningBean signing) {
		this.signing = signing;
	}

	public PaySigningBean getReimbursedSigning() {
		return reimbursedSigning;
	}

	public PayCouponBean getCoupon() {
		return coupon;
	}

	public void setCoupon(PayCouponBean coupon) {
		this.coupon = coupon;
	}

	/** The trip as it was sent: its points, business, pay type and booking, as JSON. */
	@Override
	public String toString() {
		try {
			JSONArray p = new JSONArray();
			for (Address a : points)
				p.put(a == null ? "" : a.getAddressText());
			return new JSONObject().put("points", p)
					.put("business", businessList.isEmpty() ? "" : getSelectedBusiness().getBusinessCode())
					.put("pay_type", getPayMethod().getType()).put("book", jsonBookInfo == null ? "" : jsonBookInfo)
					.put("memo", extraMessage).toString();
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
