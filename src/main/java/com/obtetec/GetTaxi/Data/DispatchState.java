/*
 * Holds the changing state of one dispatch: its state numbers, service phone, route points and how
 * far the car has got along them, fixed fare, car-found time and delay, and guide text. Server
 * JSON comes in through updateCarInfo, parsePoints, parseDph and updateFromJson, each overwriting
 * only the fields its own payload covers, and screens read the result through the getters. Only
 * state and processState are volatile, so a write to them on one thread is seen by readers on
 * another. The origin is point 0, and the destination is the last point once there are at least
 * two.
 */
package com.obtetec.GetTaxi.data;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;

public class DispatchState implements Serializable {
    private volatile int state;//當前狀態
    private volatile int processState;//流程狀態
    private String servicePhone;//服務電話
    private ArrayList<Address> point;//起點和目的地
    private Address.Dph dph;
    private PreFare preFare;
    private int arrivePoint;
    /**
     * Epoch milliseconds parsed from find_dt; stays 0 until a parsable value arrives.
     */
    private long carFoundTime;
    private int carDelay;
    private String readOnly;
    private boolean isAgent;
    private String dynamicFlag;
    private String redoWid;
    private String guideUserMsg;//導航
    private String guideUrl;//導航
    private String onCarAskTime;
    private boolean nearFlag ;

    /**
     * The default service phone depends on the appTypeNew string resource, and any other type
     * falls to the default branch, so TaxiApp.g() must already give a usable context here.
     */
    public DispatchState() {
       String type = TaxiApp.g().getString(R.string.appTypeNew);
        switch (type) {
            case "123":
                servicePhone = "0212345678";
                break;
            case "168":
                servicePhone = "0312345678";
                break;
            case "173":
                servicePhone = "0287654321";
                break;
            default:
                servicePhone = "55000";
        }
        point = new ArrayList<>();
        preFare = null;
        arrivePoint = 0;
        carFoundTime = 0;
        carDelay = 0;
        readOnly = "0";
        isAgent=false;
        dynamicFlag = "";
        redoWid = "";
        guideUserMsg="";
        guideUrl="";
        onCarAskTime = "";
        nearFlag=false;
    }

    public DispatchState(int state, int processState, String servicePhone, ArrayList<Address> point, PreFare preFare, int arrivePoint, long carFoundTime, int carDelay,String onCarAskTime) {
        // Runs the default constructor first so that fields not passed in keep their defaults; the
        // servicePhone argument then replaces the one chosen from the resource.
        this();
        this.state = state;
        this.processState = processState;
        this.servicePhone = servicePhone;
        this.point = point;
        this.preFare = preFare;
        this.arrivePoint = arrivePoint;
        this.carFoundTime = carFoundTime;
        this.carDelay = carDelay;
        this.onCarAskTime = onCarAskTime;
    }
    public void updateCarInfo(JSONObject json) {
        // Passing the current state as the fallback keeps the old value when the key is missing.
        state = json.optInt("state", state);
        String dt = json.optString("find_dt", null);
        // SimpleDateFormat uses the JVM's default time zone; the locale only affects text. A
        // missing find_dt gives null, parse throws, the catch swallows it and carFoundTime keeps
        // its previous value.
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        try {
            carFoundTime = (dfm.parse(dt)).getTime();
        } catch (Exception ignored) {}
        carDelay = (int) json.optInt("car_delay", carDelay);
        servicePhone = json.optString("condition_phone", servicePhone);
        // Unlike carDelay and servicePhone, redoWid and onCarAskTime fall back to "" when absent,
        // clearing earlier values.
        redoWid = json.optString("redo_wid", "");
        onCarAskTime = json.optString("onCar_askTime", "");
        // True only for the exact string "1"; a missing key gives false.
        nearFlag = "1".equals(json.optString("near_flag",""));
    }

    /**
     * The point list and arrivePoint are replaced only when "points" is present; without it they
     * stay unchanged, while fixFare is still read.
     */
    public void parsePoints(JSONObject json) {
        JSONArray pointArray = json.optJSONArray("points");
        if (pointArray != null) {
            point = new ArrayList<>(pointArray.length());
            arrivePoint = 0;
            for (int i = 0; i < pointArray.length(); i++) {
                JSONObject pointObject = pointArray.optJSONObject(i);
                // Because 0 is the fallback, a point is dropped both when a coordinate key is
                // missing and when it is literally 0.
                double pointGpsY= pointObject.optDouble("gpsy", 0);
                double pointGpsX= pointObject.optDouble("gpsx", 0);
                // points without coordinates are skipped
                if (pointGpsY== 0 || pointGpsX== 0) {
                    continue;
                }
                // gpsy becomes the latitude and gpsx the longitude; visible is false only for "0";
                // guide, dph and danger are nested JSON strings decoded with Gson only when their
                // key exists.
                Address address = new Address(
                        pointObject.optString("display", ""),
                        new LatLng(pointObject.optDouble("gpsy"), pointObject.optDouble("gpsx")),
                        pointObject.optString("addr",""),
                        !"0".equals(pointObject.optString("visible", "1")),
                        pointObject.optString("navi", ""),
                        pointObject.optString("addr_mark", ""),
                        pointObject.optString("addr_desc", ""),
                        pointObject.optString("City", ""),
                        pointObject.optString("CityArea", ""),
                        pointObject.optString("Street", ""),
                        pointObject.optString("number", ""),
                        pointObject.optString("Precise", ""),
                        pointObject.optString("postalCode", ""),
                        pointObject.has("guide") ? new Gson().fromJson(pointObject.optString("guide"), Address.Guide.class) : null,
                        pointObject.has("dph") ? new Gson().fromJson(pointObject.optString("dph"), Address.Dph.class) : null,
                        pointObject.has("danger") ? new Gson().fromJson(pointObject.optString("danger"), Address.Danger.class) : null
                );
                point.add(address);
                // i counts raw array entries, skipped ones included. For example, if entry 0 has
                // no coordinates and entry 1 has lock_dt, arrivePoint becomes 2 while the list
                // holds one address.
                if (pointObject.optString("lock_dt", "").length() > 0 || !address.t()) {
                    arrivePoint = i + 1;
                }
            }
        }
        JSONObject fixFare = json.optJSONObject("fixFare");
        if (fixFare != null) {
            try {
                // If the fare cannot be built, the exception is swallowed and any earlier preFare
                // remains.
                preFare = new PreFare(fixFare);
            } catch (Exception ignored) {}
        }
    }
    public void parseDph(JSONObject json) {
            // Kept apart from the dph objects inside each point.
            dph = new Address.Dph(json);
    }

    public void updateFromJson(JSONObject json) {
        servicePhone = json.optString("condition_phone", servicePhone);
        // Overwrites any value given earlier through setAgent; a missing key counts as false.
        isAgent = "1".equals(json.optString("agent","0"));//若取不到為預設0(false)
        dynamicFlag = json.optString("dynamic_flag", "");
        JSONObject guide = json.optJSONObject("guide");             //導航
        // The guide strings change only when a guide object is sent; optString without a fallback
        // yields "" for missing keys.
        if (guide != null) {
            guideUserMsg = guide.optString("user");
            guideUrl = guide.optString("Url");
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void cancel() {
        // Any later updateCarInfo payload that carries a state key replaces this -1.
        this.state = -1;
    }

    public void setReadOnly(String value) {
        this.readOnly = value;
    }

    public void setAgent(boolean isAgent) {
       this.isAgent = isAgent;
    }

    public void setDynamicFlag(String dynamicFlag) {
        this.dynamicFlag = dynamicFlag;
    }


    public String getOriginName() {
        // An empty or unset list gives "", while the other origin getters give null.
        if (point == null || point.size() == 0) {
            return "";
        } else {
            return point.get(0).h();
        }
    }

    public LatLng getOriginLatLng() {
        if (point == null || point.size() == 0) {
            return null;
        } else {
            return point.get(0).l();
        }
    }

    public Address getOrigin() {
        if (point == null || point.size() == 0) {
            return null;
        } else {
            return point.get(0);
        }
    }
    public Address getDestination() {
        // Requiring two points means a lone origin is never also reported as the destination.
        if (point == null || point.size()<2) {
            return null;
        } else {
            return point.get(point.size()-1);
        }
    }

    public String getDestinationName() {
        try {//point可能為null或size為1
            if (point != null && point.size() >= 2) {
                return point.get(point.size() - 1).h();
            }
        } catch(Exception e) {}
        return "";
    }

    public ArrayList<Address> getPoints() {
        // Returns the live list, so changes made by the caller change this state.
        return point;
    }

    public int getArrivePoint() {
        return arrivePoint;
    }

    public long getCarFoundTime() {
        return carFoundTime;
    }

    public int getCarDelay() {
        return carDelay;
    }

    public PreFare getPreFare() {
        return preFare;
    }

    public int getState() {
        return state;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public void setProcessState(int processState) {
        this.processState = processState;
    }

    public void setPoints(ArrayList<Address> point) {
        // arrivePoint is not recomputed, so it may no longer fit the new list.
        this.point = point;
    }

    public Address.Dph getDph() {
        return this.dph;
    }

    public int getProcessState() {
        return processState;
    }

    public String getReadOnly() {
        return readOnly;
    }

    public boolean isAgent() {
        return isAgent;
    }

    public String getDynamicFlag() {
        return dynamicFlag;
    }

    public String getGuideUrl() {
        return guideUrl;
    }

    public String getRedoWid() {
        return redoWid;
    }
    public String getOnCarAskTime(){return onCarAskTime;}

    public boolean isNearFlag() {
        return this.nearFlag;
    }
}
