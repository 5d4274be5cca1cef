/*
 * Describes one business offered in the login reply. The package-private JSON constructor, called
 * from BusinessConfig, fills every field, while the public no-argument constructor keeps the
 * defaults of a plain taxi call. Flags arrive as strings and only "1" turns them on. Condition
 * codes are kept as a list, and an index set from the same package picks one, which
 * getConditionCode maps back to a code. The area is optional, so getArea depends on hasArea having
 * returned true.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obtetec.gettaxi.bean.Form;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A business the member can use: calling a taxi ("taxi"), the call case ("fex"), a web page
 * (type "2", its url) or an outside link (type "4"). It serves its area (latitude min, max,
 * longitude min, max) or everywhere, and offers its booking forms. For bookings it has its pack
 * code, its conditions (by code), its pay methods, the member's register status with it, and
 * the codes its fares are reckoned by.
 */
public class Business implements Serializable {
	/**
	 * Defaults for the no-argument constructor; the JSON constructor keeps them for id, name and
	 * type when those keys are absent, but url becomes "" instead.
	 */
	private String id = "taxi", name = "叫車", type = "1", url = "";
	/**
	 * null unless the reply gave exactly four values; read only by getArea.
	 */
	private double[] area;
	private final ArrayList<Form> forms = new ArrayList<Form>();
	private String businessCode = "", registerStatus = "", noShowMessage = "", dynamicFlag = "", groupCode = "",
			serviceCode = "", carClass = "", zoneCode = "", routeCode = "", fareCode = "";
	private boolean preFareEnabled, couponEnabled, gacha;
	private final ArrayList<String> conditionCodes = new ArrayList<String>();
	private final ArrayList<PayMethod> payMethods = new ArrayList<PayMethod>();
	/**
	 * Starts at 0, so with at least one condition the first code is chosen until setConditionIndex
	 * changes it.
	 */
	private int conditionIndex;

	public Business() {
	}

	Business(JSONObject json) {
		id = json.optString("id", id);
		name = json.optString("name", name);
		type = json.optString("type", type);
		url = json.optString("url");
		JSONArray a = json.optJSONArray("area");
		// Any other length leaves area null, so a two-value array is ignored and hasArea reports
		// false.
		if (a != null && a.length() == 4)
			area = new double[] { a.optDouble(0), a.optDouble(1), a.optDouble(2), a.optDouble(3) };
		JSONArray f = json.optJSONArray("forms");
		for (int i = 0; f != null && i < f.length(); i++)
			forms.add(new Form(f.optJSONObject(i).optString("type"), f.optJSONObject(i).optString("title")));
		businessCode = json.optString("code");
		registerStatus = json.optString("register_status");
		noShowMessage = json.optString("no_show_message");
		// optString turns a JSON number 1 into "1" too, so both "1" and 1 enable a flag, while
		// "true", 0 or a missing key leave it off.
		preFareEnabled = "1".equals(json.optString("pre_fare"));
		couponEnabled = "1".equals(json.optString("coupon"));
		gacha = "1".equals(json.optString("gacha"));
		dynamicFlag = json.optString("dynamic_flag");
		groupCode = json.optString("group_code");
		serviceCode = json.optString("service_code");
		carClass = json.optString("car_class");
		zoneCode = json.optString("zone_code");
		routeCode = json.optString("route_code");
		fareCode = json.optString("fare_code");
		JSONArray c = json.optJSONArray("conditions");
		for (int i = 0; c != null && i < c.length(); i++)
			conditionCodes.add(c.optString(i));
		JSONArray p = json.optJSONArray("pay_methods");
		for (int i = 0; p != null && i < p.length(); i++)
			payMethods.add(new PayMethod(p.optJSONObject(i)));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean hasArea() {
		return area != null;
	}

	public LatLngBounds getArea() {
		// The south-west corner is (latitude min, longitude min) and the north-east corner is
		// (latitude max, longitude max); with no area this throws NullPointerException, and
		// LatLngBounds rejects a minimum latitude above the maximum.
		return new LatLngBounds(new LatLng(area[0], area[2]), new LatLng(area[1], area[3]));
	}

	public ArrayList<Form> getForms() {
		// The live list is returned, so a caller's changes show in this business.
		return forms;
	}

	/** The pack code bookings find the business by ("pack-urgent", "pack-gacha"). */
	public String getBusinessCode() {
		return businessCode;
	}

	/** The code of the condition chosen (DispatchInfo.selectConditionIndex), "" when none. */
	public String getConditionCode() {
		// An index outside the list, negative or past the end, gives "" instead of throwing; with
		// two codes, index 2 gives "".
		return conditionIndex >= 0 && conditionIndex < conditionCodes.size() ? conditionCodes.get(conditionIndex) : "";
	}

	ArrayList<String> getConditionCodes() {
		return conditionCodes;
	}

	void setConditionIndex(int index) {
		conditionIndex = index;
	}

	public ArrayList<PayMethod> getPayMethods() {
		return payMethods;
	}

	/** "noRegister": the member must register with it first; "noShow": it shows its no-show message. */
	public String getRegisterStatus() {
		return registerStatus;
	}

	public String getNoShowMessage() {
		return noShowMessage;
	}

	public boolean isPreFareEnabled() {
		return preFareEnabled;
	}

	public boolean isCouponEnabled() {
		return couponEnabled;
	}

	public boolean isGacha() {
		return gacha;
	}

	public String getDynamicFlag() {
		return dynamicFlag;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public String getCarClass() {
		return carClass;
	}

	public String getZoneCode() {
		return zoneCode;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public String getFareCode() {
		return fareCode;
	}
}
