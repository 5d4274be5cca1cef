/*
 * Fetches the member's address slots with the ed command and keeps only those of the requested
 * kind, each as a FavoriteBean. The slot type becomes the bean's id, and the slot's name comes
 * from DataUtil.ADDR_NAME_STRS. A failed reply gives null, and a reply without addrs gives an
 * empty list.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.data.Address;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's saved places at the service (ed: his address slots) of a kind: "home" (slot types
 * 1, 2), "company" (3, 4) or "self" (the others), each named as this app names its slots. Slots
 * without an address or a point are left out.
 */
public class FavoriteTask extends ServiceTask<String, ArrayList<FavoriteBean>> {
	public FavoriteTask(TaxiApp app, ResultCallback<ArrayList<FavoriteBean>> callback) {
		super(callback);
	}

	@Override
	protected ArrayList<FavoriteBean> doInBackground(String... kind) {
		JSONObject reply = command("ed", new JSONObject());
		if (!ok(reply))
			return null;
		ArrayList<FavoriteBean> l = new ArrayList<FavoriteBean>();
		JSONArray addrs = reply.optJSONArray("addrs");
		for (int i = 0; addrs != null && i < addrs.length(); i++) {
			JSONObject a = addrs.optJSONObject(i);
			int type = a.optInt("type", 0);
			// For example, type 2 maps to home, type 4 to company and type 7 to self.
			String k = type == 1 || type == 2 ? "home" : type == 3 || type == 4 ? "company" : "self";
			JSONArray coor = a.optJSONArray("coor");
			// Types below 1 or beyond the name table are skipped, which keeps the ADDR_NAME_STRS
			// lookup below in range.
			if (type < 1 || type >= DataUtil.ADDR_NAME_STRS.length || !k.equals(kind[0]) || a.optString("addr").length() == 0
					|| coor == null || coor.optString(0).length() == 0)
				continue;
			// The coor array holds the longitude first and the latitude second, so index 1 becomes
			// the LatLng's latitude.
			l.add(new FavoriteBean(String.valueOf(type), DataUtil.ADDR_NAME_STRS[type],
					new Address(a.optString("addr"), new LatLng(coor.optDouble(1), coor.optDouble(0)))));
		}
		return l;
	}
}
