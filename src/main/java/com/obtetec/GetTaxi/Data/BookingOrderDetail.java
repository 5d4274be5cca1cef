/*
 * Parses the JSON detail of an existing booking into a serializable tree for the order screen. The
 * top-level constructor reads display rows (each with an optional button), the order data, an
 * increase-dispatch countdown, tip options and a work order status string, which the two status
 * checks compare against fixed values. Buttons can nest: each may carry an alert whose buttons are
 * again BookingOrderDetailButton, plus a list of sign bills that each hold pictures. OrderData
 * reaches the outer object's tip options through the static getTipShow helper, using its enclosing
 * instance.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingOrderDetail implements Serializable {
    private ArrayList<TextArray> textArrayList = null;
    private boolean isIncreaseDispatch = false;
    /**
     * Seconds left, not a timestamp. It is computed once at parse time, so it does not count down
     * by itself and turns negative once the time has passed. It stays 0 when dispatch is not
     * increased or the time cannot be parsed.
     */
    private long lastDispatchTime = 0;
    private String workOrderStatus = "";
    private OrderData orderData = null;
    private TipShow tipShow = null;

    public BookingOrderDetail() {
    }

    public long getLastDispatchTime() {
        return this.lastDispatchTime;
    }

    public OrderData getOrderData() {
        return this.orderData;
    }

    public ArrayList<TextArray> getTextArrayList() {
        return this.textArrayList;
    }

    /**
     * Case-sensitive exact match against five status values. fail counts here and in
     * isWorkOrderFailed, and an empty or unknown status returns false from both.
     */
    public boolean isOrderAttentionNeeded() {
        return this.workOrderStatus.equals("delayed") || this.workOrderStatus.equals("query") || this.workOrderStatus.equals("designate") || this.workOrderStatus.equals("NotAccepted") || this.workOrderStatus.equals("fail");
    }

    public boolean isIncreaseDispatch() {
        return this.isIncreaseDispatch;
    }

    public boolean isWorkOrderFailed() {
        return this.workOrderStatus.equals("fail");
    }

    /**
     * Static, taking the order as an argument; OrderData.getTipShow calls it with its enclosing
     * instance, so both return the same object, null when the response had no TipShow.
     */
    public static TipShow getTipShow(BookingOrderDetail bookingOrderDetail) {
        return bookingOrderDetail.tipShow;
    }

    public class TextArray implements Serializable {
        private String title = "";
        private String titleColor = "";
        /**
         * content and memo start as the string "false", but the JSON constructor always overwrites
         * them, with an empty string for a missing key.
         */
        private String content = "false";
        private String memo = "false";
        private String color = "";
        private String backgroundColor = "";
        private BookingOrderDetailButton bookingOrderDetailButton = null;

        public TextArray() {
        }

        public String getBackgroundColor() {
            return this.backgroundColor;
        }

        public BookingOrderDetailButton getBookingOrderDetailButton() {
            return this.bookingOrderDetailButton;
        }

        public String getColor() {
            return this.color;
        }

        public String getContent() {
            return this.content;
        }

        public String getTitle() {
            return this.title;
        }

        public String getTitleColor() {
            return this.titleColor;
        }

        /**
         * Every text field becomes an empty string when its key is absent. Only the button is
         * optional; it stays null without a Button object.
         */
        public TextArray(JSONObject object) throws JSONException {
            this();
            this.title = object.optString("Title");
            this.titleColor = object.optString("TitleColor");
            this.content = object.optString("Content");
            this.memo = object.optString("Memo");
            this.color = object.optString("Color");
            this.backgroundColor = object.optString("BGColor");
            if (object.optJSONObject("Button") != null) {
                this.bookingOrderDetailButton = new BookingOrderDetailButton(object.optJSONObject("Button"));
            }
        }
    }

    public class OrderData implements Serializable {
        private String id = "";
        private String orderType = "";
        /**
         * Holds the reformatted time, not the server value; it stays empty when parsing fails.
         */
        private String useTime = "";
        private Address onAddress = null;
        private Address offAddress = null;
        private String state = "";
        private String drvGroup = "";
        private String promoCode = "";
        private String idCardNumber = "";
        private String workId = "";
        private String flightNumber = "";
        private int tip = 0;
        /**
         * The JSON constructor always assigns a list here, empty when MidwayLocation is missing or
         * empty.
         */
        private ArrayList<Address> midwayLocation;

        public OrderData() {
        }

        public String getFlightNumber() {
            return this.flightNumber;
        }

        public String getId() {
            return this.id;
        }

        public String getIdCardNumber() {
            return this.idCardNumber;
        }

        public Address getOffAddress() {
            return this.offAddress;
        }

        public Address getOnAddress() {
            return this.onAddress;
        }

        public String getOrderType() {
            return this.orderType;
        }

        public String getPromoCode() {
            return this.promoCode;
        }

        public String getState() {
            return this.state;
        }

        public int getTip() {
            return this.tip;
        }

        public TipShow getTipShow() {
            return BookingOrderDetail.getTipShow(BookingOrderDetail.this);
        }

        public String getUseTime() {
            return this.useTime;
        }

        public String getWorkId() {
            return this.workId;
        }

        /**
         * Expects a non-null object, since each field is read straight from it.
         */
        public OrderData(JSONObject object) {
            this();
            Date time;
            this.id = object.optString("Id");
            this.orderType = object.optString("OrderType");
            try {
                // A UseTime of the form yyyy-MM-ddTHH:mm:ss is rewritten as yyyy/MM/dd HH:mm,
                // dropping the seconds. Both formats use the default time zone, so the clock time
                // is unchanged, and the Calendar step gives back the same instant. A missing or
                // malformed value throws inside the try and is ignored, leaving useTime empty.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date parse = simpleDateFormat.parse(object.optString("UseTime"));
                Calendar instance = Calendar.getInstance();
                instance.setTime(parse);
                time = instance.getTime();
                this.useTime = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(time);
            } catch (Exception e) {
            }
            // optDouble returns NaN for a missing coordinate, and that value is passed to the
            // LatLng constructor.
            this.onAddress = new Address(object.optString("OnLocation"), new LatLng(object.optDouble("OnLocationLatitude"), object.optDouble("OnLocationLongitude")));
            this.offAddress = new Address(object.optString("OffLocation"), new LatLng(object.optDouble("OffLocationLatitude"), object.optDouble("OffLocationLongitude")));
            JSONArray array = object.optJSONArray("MidwayLocation");
            ArrayList<Address> list = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Each midway entry supplies Address, Latitude, Longitude, Name, PostalCode,
                    // City and Area to the six-argument Address constructor, whereas the On and
                    // Off points carry only text and position.
                    list.add(new Address(array.optJSONObject(i).optString("Address"), new LatLng(array.optJSONObject(i).optDouble("Latitude"), array.optJSONObject(i).optDouble("Longitude")), array.optJSONObject(i).optString("Name"), array.optJSONObject(i).optString("PostalCode"), array.optJSONObject(i).optString("City"), array.optJSONObject(i).optString("Area")));
                }
            }
            this.midwayLocation = list;
            this.state = object.optString("State");
            this.drvGroup = object.optString("DrvGroup");
            this.promoCode = object.optString("PromoCode");
            this.idCardNumber = object.optString("IdCardNumber");
            this.workId = object.optString("Wid");
            this.flightNumber = object.optString("FlightNumber");
            this.tip = object.optInt("Tip");
        }
    }

    public class TipShow implements Serializable {
        private String tipTitle = "";
        private String tipDesc = "";
        private ArrayList<Integer> tipList = null;
        private ArrayList<String> carTypeList = null;

        public TipShow() {
        }

        public ArrayList<String> getCarTypeList() {
            return this.carTypeList;
        }

        public String getTipDesc() {
            return this.tipDesc;
        }

        public ArrayList<Integer> getTipList() {
            return this.tipList;
        }

        public String getTipTitle() {
            return this.tipTitle;
        }

        /**
         * Same parsing as BookingEstimate.TipShow: the tip choices are 0 followed by each positive
         * TipSelection value, so [30, 0, 60] gives [0, 30, 60]. Both lists stay null when their
         * arrays are missing or empty.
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

    /**
     * Requires Display and OrderData objects, since optJSONObject returns null for a missing key.
     * Display is dereferenced at once, and OrderData's constructor reads from its argument. A
     * JSONException from a text row or a nested sign bill aborts the whole construction.
     */
    public BookingOrderDetail(JSONObject object) throws JSONException {
        this();
        JSONArray array = object.optJSONObject("Display").optJSONArray("TextArray");
        // Unlike BookingEstimate, an empty TextArray leaves the list null rather than empty.
        if (array != null && array.length() > 0) {
            ArrayList<TextArray> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new TextArray(array.getJSONObject(i)));
            }
            this.textArrayList = list;
        }
        this.orderData = new OrderData(object.optJSONObject("OrderData"));
        boolean increaseDispatch = object.optBoolean("IsIncreaseDispatch");
        this.isIncreaseDispatch = increaseDispatch;
        // LastDispatchTime is parsed only when IsIncreaseDispatch is true; otherwise the countdown
        // stays 0.
        if (increaseDispatch) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                // The remaining time is truncated toward zero to whole seconds: 90.5 s ahead gives
                // 90, 0.5 s past gives 0, and 2.5 s past gives -2. A missing or unparsable value
                // is ignored, keeping 0.
                Date parse = simpleDateFormat.parse(object.optString("LastDispatchTime"));
                Calendar instance = Calendar.getInstance();
                instance.setTime(parse);
                // seconds remaining until the last dispatch time
                this.lastDispatchTime = TimeUnit.MILLISECONDS.toSeconds(instance.getTimeInMillis() - Calendar.getInstance().getTimeInMillis());
            } catch (Exception e) {
            }
        }
        if (object.optJSONObject("TipShow") != null) {
            this.tipShow = new TipShow(object.optJSONObject("TipShow"));
        }
        // Read last; a missing WorkOrderStatus gives an empty string, which makes both status
        // checks return false.
        this.workOrderStatus = object.optString("WorkOrderStatus");
    }

    public class BookingOrderDetailButton implements Serializable {
        private String display = "";
        private String color = "";
        private String action = "";
        private String value = "";
        private ArrayList<BookingOrderDetailSignbill> bookingOrderDetailSignBillList = null;
        private Alert alert = null;

        public BookingOrderDetailButton() {
        }

        public String getAction() {
            return this.action;
        }

        public Alert getAlert() {
            return this.alert;
        }

        public ArrayList<BookingOrderDetailSignbill> getBookingOrderDetailSignBillList() {
            return this.bookingOrderDetailSignBillList;
        }

        public String getColor() {
            return this.color;
        }

        public String getDisplay() {
            return this.display;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * With a null object every field keeps its default: empty strings, and a null alert and
         * sign-bill list. Otherwise an Alert is always created, even without an Alert key, and the
         * sign-bill list is always created, empty when Signbill is missing or empty.
         */
        public BookingOrderDetailButton(JSONObject object) throws JSONException {
            this();
            if (object != null) {
                this.display = object.optString("Display");
                this.color = object.optString("Color");
                this.action = object.optString("Action");
                this.value = object.optString("Value");
                this.alert = new Alert(object.optJSONObject("Alert"));
                JSONArray array = object.optJSONArray("Signbill");
                this.bookingOrderDetailSignBillList = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        this.bookingOrderDetailSignBillList.add(new BookingOrderDetailSignbill(array.optJSONObject(i)));
                    }
                }
            }
        }

        public class Alert implements Serializable {
            private String message = "";
            private ArrayList<BookingOrderDetailButton> buttons = null;

            public Alert() {
            }

            public ArrayList<BookingOrderDetailButton> getButtons() {
                return this.buttons;
            }

            public String getMessage() {
                return this.message;
            }

            /**
             * buttons stays null when Buttons is absent but is an empty list for an empty array.
             * Each element must be an object, or getJSONObject throws. Nested buttons build their
             * own alerts, so the depth of the tree follows the JSON.
             */
            public Alert(JSONObject object) throws JSONException {
                this();
                if (object != null) {
                    this.message = object.optString("Message");
                    JSONArray array = object.optJSONArray("Buttons");
                    if (array != null) {
                        ArrayList<BookingOrderDetailButton> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new BookingOrderDetailButton(array.getJSONObject(i)));
                        }
                        this.buttons = list;
                    }
                }
            }
        }

        public class BookingOrderDetailSignbill implements Serializable {
            private String status = "";
            private String statusString = "";
            private ArrayList<BookingOrderDetailPicture> bookingOrderDetailPictureList = null;

            public BookingOrderDetailSignbill() {
            }

            public ArrayList<BookingOrderDetailPicture> getBookingOrderDetailPictureList() {
                return this.bookingOrderDetailPictureList;
            }

            public String getStatusString() {
                return this.statusString;
            }

            /**
             * PictureList is required. getJSONArray throws JSONException when it is missing, and
             * that exception propagates through the button constructors up to the
             * BookingOrderDetail constructor.
             */
            public BookingOrderDetailSignbill(JSONObject object) throws JSONException {
                this();
                if (object != null) {
                    this.status = object.optString("Status");
                    this.statusString = object.optString("StatusString");
                    JSONArray array = object.getJSONArray("PictureList");
                    this.bookingOrderDetailPictureList = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // optJSONObject gives null for a non-object element; the picture
                            // constructor accepts null and keeps every field empty.
                            this.bookingOrderDetailPictureList.add(new BookingOrderDetailPicture(array.optJSONObject(i)));
                        }
                    }
                }
            }
        }

        public class BookingOrderDetailPicture implements Serializable {
            private String wid = "";
            private String phone = "";
            private String imgPath = "";
            private String mvpn = "";
            private String createTime = "";

            public BookingOrderDetailPicture() {
            }

            public String getImgPath() {
                return this.imgPath;
            }

            public BookingOrderDetailPicture(JSONObject object) {
                this();
                if (object != null) {
                    this.wid = object.optString("Wid");
                    this.phone = object.optString("Phone");
                    this.imgPath = object.optString("ImgPath");
                    this.mvpn = object.optString("MVPN");
                    this.createTime = object.optString("CreateTime");
                }
            }
        }
    }

    /**
     * Static, so it needs no enclosing order; it is built from a label and a minute count rather
     * than from JSON.
     */
    public static class LastDispatchTime implements Serializable {
        private String display = "";
        private int minute = 0;

        public LastDispatchTime() {
        }

        public String getDisplay() {
            return this.display;
        }

        public int getMinute() {
            return this.minute;
        }

        public LastDispatchTime(String display, int minute) {
            this();
            this.display = display;
            this.minute = minute;
        }
    }
}
