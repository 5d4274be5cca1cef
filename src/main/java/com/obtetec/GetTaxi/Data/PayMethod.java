/*
 * Builds payment-method descriptions from JSON objects, one per array element. Each field is read
 * on its own, so a missing or malformed value falls back to a default instead of failing the whole
 * object.
 */
package com.obtetec.GetTaxi.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMethod {
	public static final int PAY_UI_NONE       = 0;
	public static final int PAY_UI_CREDITCARD = 1;
	public static final int PAY_UI_EASYCARD   = 2;
	public static final int PAY_UI_BILL       = 3;
	
	public String  mTitle;
	
	public String  mEstimateFlag;
	
	public int     mPayUI;
	
	public String  mDesc;
	
	public Condition[] mConditions;	
	
	public PayMethod () {
		
	}
	
	public PayMethod (JSONObject json) {
		try {
			mTitle = json.getString("title");
		} catch (Exception e) {
			mTitle = "現金";
		}
		
		try {
			mEstimateFlag = json.getString("estimate_flag");
		} catch (Exception e) {
			mEstimateFlag = "0";
		}
		
		try {
			// The "ui" value is read as a string and parsed, so a non-numeric value also gives
			// PAY_UI_NONE.
			mPayUI = Integer.parseInt(json.getString("ui"));
		} catch (Exception e) {
			mPayUI = PAY_UI_NONE;
		}
		
		try {
			mDesc = json.getString("desc");
		} catch (Exception e) {
			mDesc = "";
		}
		
		try {
			// Without a "cond" array, mConditions stays null.
			JSONArray conds = json.getJSONArray("cond");
			mConditions = Condition.initByJsonArray(conds);
		} catch (Exception e) {
			// for the case there is no conds array
		}
	}
	
	public static PayMethod[] initByJsonArray (JSONArray array) throws JSONException {
		// An element that is not a JSON object makes getJSONObject throw, which aborts the whole
		// array.
		int cnt = array.length();
		PayMethod[] pays = new PayMethod[cnt];
		for (int i=0; i<cnt; i++) {
			pays[i] = new PayMethod(array.getJSONObject(i));
		}
		return pays;
	}
}
