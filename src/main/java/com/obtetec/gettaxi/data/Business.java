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
 * longitude min, max) or everywhere, and offers its booking forms.
 */
public class Business implements Serializable {
	private String id = "taxi", name = "叫車", type = "1", url = "";
	private double[] area;
	private final ArrayList<Form> forms = new ArrayList<Form>();

	public Business() {
	}

	Business(JSONObject json) {
		id = json.optString("id", id);
		name = json.optString("name", name);
		type = json.optString("type", type);
		url = json.optString("url");
		JSONArray a = json.optJSONArray("area");
		if (a != null && a.length() == 4)
			area = new double[] { a.optDouble(0), a.optDouble(1), a.optDouble(2), a.optDouble(3) };
		JSONArray f = json.optJSONArray("forms");
		for (int i = 0; f != null && i < f.length(); i++)
			forms.add(new Form(f.optJSONObject(i).optString("type"), f.optJSONObject(i).optString("title")));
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
		return new LatLngBounds(new LatLng(area[0], area[2]), new LatLng(area[1], area[3]));
	}

	public ArrayList<Form> getForms() {
		return forms;
	}
}
