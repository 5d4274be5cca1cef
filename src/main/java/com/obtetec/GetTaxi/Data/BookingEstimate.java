/*
 * Turns a fare-estimate JSON response into a serializable object for the booking flow. The JSON
 * constructor takes one of two paths. When IsNeedSelectPartner is true it fills only the partner
 * list and returns. Otherwise it reads the status, display text rows, button and alert strings,
 * storage, fare id, reminder input and tip options, handing each block to an inner class. The
 * inner classes are non-static, so each instance belongs to an enclosing estimate, and setters let
 * callers adjust flags and values after parsing.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingEstimate implements Serializable {
    /**
     * The JSON constructor does not read this; it stays 0 until setNotYetStartedSn is called.
     */
    private int notYetStartedSn;
    private String Status = "";
    /**
     * Stays null when Display or its TextArray is absent, but becomes an empty list when TextArray
     * exists and is empty, so callers can see two different empty cases.
     */
    private ArrayList<BookingContent> bookingContentList = null;
    /**
     * The non-partner path creates the button and alert objects even when their JSON key is
     * missing; their display string is then null, not empty.
     */
    private BookingEstimateButton bookingEstimateButton = null;
    private BookingEstimateAlert bookingEstimateAlert = null;
    private Storage storage = null;
    private JSONObject book;
    private String msg = "";
    private double estHours = 0.0d;
    private String fareId = "";
    /**
     * Filled only on the partner-selection path; otherwise it stays null.
     */
    private ArrayList<PartnerInformation> partnerInformation = null;
    private boolean isTimeNotAllow = false;
    private BookingRemind bookingRemind = null;
    private boolean shiftToImmediatelyDispatch = false;
    private boolean isNeedBook = false;
    private boolean isFixRoute = false;
    private TipShow tipShow = null;

    public BookingEstimate() {
    }

    public class TipShow implements Serializable {
        private String tipTitle = "";
        private String tipDesc = "";
        private ArrayList<Integer> tipList = null;
        private ArrayList<String> carTypeList = null;

        public TipShow() {
        }

        public ArrayList<Integer> getTipList() {
            return this.tipList;
        }

        public String getTipTitle() {
            return this.tipTitle;
        }

        /**
         * Builds the tip choices as 0 followed by each positive TipSelection entry, in order.
         * Zero, negative and non-numeric entries are dropped, since optInt returns 0 for
         * non-numbers. Example: [50, 0, 100, -5] gives [0, 50, 100]. When TipSelection is missing
         * or empty, the list stays null instead of holding only 0.
         */
        public TipShow(JSONObject object) {
            this();
            this.tipTitle = object.optString("TipTitle");
            this.tipDesc = object.optString("TipDesc");
            JSONArray tipArray = object.optJSONArray("TipSelection");
            if (tipArray != null && tipArray.length() > 0) {
                this.tipList = new ArrayList();
                // the first choice is always "no tip"
                this.tipList.add(0);
                for (int i = 0; i < tipArray.length(); i++) {
                    if (tipArray.optInt(i) > 0) {
                        this.tipList.add(Integer.valueOf(tipArray.optInt(i)));
                    }
                }
            }
            // Car type names are kept as strings in array order; the list stays null when
            // CarTypeChange is missing or empty.
            JSONArray carTypeArray = object.optJSONArray("CarTypeChange");
            if (carTypeArray != null && carTypeArray.length() > 0) {
                this.carTypeList = new ArrayList();
                for (int i = 0; i < carTypeArray.length(); i++) {
                    if (carTypeArray.optString(i) != null) {
                        this.carTypeList.add(carTypeArray.optString(i));
                    }
                }
            }
        }
    }

    public JSONObject getBook() {
        return this.book;
    }

    public ArrayList<BookingContent> getBookingContentList() {
        return this.bookingContentList;
    }

    /**
     * Requires the alert built by the JSON constructor's non-partner path; the partner path and
     * the no-argument constructor leave it null.
     */
    public String getAlertDisplayString() {
        return this.bookingEstimateAlert.getDisplayString();
    }

    public String getButtonDisplayString() {
        return this.bookingEstimateButton.getDisplayString();
    }

    public BookingRemind getBookingRemind() {
        return this.bookingRemind;
    }

    public double getEstHours() {
        return this.estHours;
    }

    public String getFareId() {
        return this.fareId;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getNotYetStartedSn() {
        return this.notYetStartedSn;
    }

    public ArrayList<PartnerInformation> getPartnerInformation() {
        return this.partnerInformation;
    }

    public String getStatus() {
        return this.Status;
    }

    public TipShow getTipShow() {
        return this.tipShow;
    }

    public boolean isFixRoute() {
        return this.isFixRoute;
    }

    public boolean isNeedBook() {
        return this.isNeedBook;
    }

    public boolean isShiftToImmediatelyDispatch() {
        return this.shiftToImmediatelyDispatch;
    }

    public boolean isTimeNotAllow() {
        return this.isTimeNotAllow;
    }

    public void setBook(JSONObject book) {
        this.book = book;
    }

    public void setEstHours(double estHours) {
        this.estHours = estHours;
    }

    public void setFixRoute(boolean isFixRoute) {
        this.isFixRoute = isFixRoute;
    }

    public void setNeedBook(boolean isNeedBook) {
        this.isNeedBook = isNeedBook;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNotYetStartedSn(int notYetStartedSn) {
        this.notYetStartedSn = notYetStartedSn;
    }

    public void setShiftToImmediatelyDispatch(boolean shiftToImmediatelyDispatch) {
        this.shiftToImmediatelyDispatch = shiftToImmediatelyDispatch;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public void setTimeNotAllow(boolean isTimeNotAllow) {
        this.isTimeNotAllow = isTimeNotAllow;
    }

    /**
     * Throws JSONException when the partner path lacks PartnerInformationList or a TextArray
     * element is not an object. The empty catch skips partner entries that fail to parse, so the
     * partner list can be shorter than the array.
     */
    public BookingEstimate(JSONObject object) throws JSONException {
        this();
        JSONArray textArray;
        int i = 0;
        // when a partner must be chosen first, only the partner list is filled
        if (object.optBoolean("IsNeedSelectPartner", false)) {
            JSONArray partnerArray = object.getJSONArray("PartnerInformationList");
            this.partnerInformation = new ArrayList(partnerArray.length());
            while (i < partnerArray.length()) {
                try {
                    this.partnerInformation.add(new PartnerInformation(partnerArray.getJSONObject(i)));
                } catch (Exception e) {
                }
                i++;
            }
            // Returning here leaves Status, fare id and every display, button, alert and tip field
            // at their defaults.
            return;
        }
        this.Status = object.optString("Status");
        ArrayList list = new ArrayList();
        // The assignment inside the condition captures TextArray only when Display is an object,
        // so a missing Display or TextArray leaves bookingContentList null.
        if (object.optJSONObject("Display") != null && (textArray = object.optJSONObject("Display").optJSONArray("TextArray")) != null) {
            int j = 0;
            while (j < textArray.length()) {
                list.add(new BookingContent(textArray.getJSONObject(j)));
                j++;
            }
            this.bookingContentList = list;
        }
        this.bookingEstimateButton = new BookingEstimateButton(object.optJSONObject("Button"));
        this.bookingEstimateAlert = new BookingEstimateAlert(object.optJSONObject("Alert"));
        if (object.optJSONObject("Storage") != null) {
            this.storage = new Storage(object.optJSONObject("Storage"));
        }
        // estHours is not taken from the response; it is reset to 0 here and only setEstHours
        // changes it.
        this.estHours = 0.0d;
        this.fareId = object.optString("FareId");
        if (object.optJSONObject("InputData") != null) {
            this.bookingRemind = new BookingRemind(object.optJSONObject("InputData"));
        }
        if (object.optJSONObject("TipShow") != null) {
            this.tipShow = new TipShow(object.optJSONObject("TipShow"));
        }
    }

    public class PartnerInformation implements Serializable {
        private final String id;
        private final String name;
        private final int sn;

        /**
         * Sn must be a number and Name must be present, or JSONException is thrown and the caller
         * skips this entry; Id defaults to an empty string.
         */
        public PartnerInformation(JSONObject object) throws JSONException {
            this.sn = object.getInt("Sn");
            this.id = object.optString("Id");
            this.name = object.getString("Name");
        }

        public String getName(){
            return this.name;
        }

        public int getSn(){
            return this.sn;
        }
    }

    public class Storage implements Serializable {
        private int price = 0;
        private int discount = 0;
        private double distance = 0.0d;
        private boolean isReward = false;

        public Storage() {
        }

        /**
         * Distance is read with optInt and then widened, so a fractional distance loses its
         * fraction: 2.7 becomes 2.0. Missing keys give 0 and false.
         */
        public Storage(JSONObject object) {
            this();
            this.price = object.optInt("Price");
            this.discount = object.optInt("Discount");
            this.distance = (double) object.optInt("Distance");
            this.isReward = object.optBoolean("IsReward");
        }
    }

    public class BookingEstimateAlert implements Serializable {
        private String displayString;

        /**
         * A null object leaves displayString null; an object without DisplayString gives an empty
         * string. The button class below follows the same rule.
         */
        public BookingEstimateAlert(JSONObject object) {
            if (object != null) {
                this.displayString = object.optString("DisplayString", "");
            }
        }

        public String getDisplayString() {
            return this.displayString;
        }
    }

    public class BookingEstimateButton implements Serializable {
        private String displayString;

        public BookingEstimateButton(JSONObject object) {
            if (object != null) {
                this.displayString = object.optString("DisplayString", "");
            }
        }

        public String getDisplayString() {
            return this.displayString;
        }
    }
}
