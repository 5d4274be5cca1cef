/*
 * Holds one extra fee option from JSON: an id, name, description and a price chosen between two
 * keys, each defaulting to 0 or an empty string when missing.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BookingOtherFee implements Serializable {
    private int id = 0;
    private String name = "";
    private String description = "";
    private int price = 0;

    public BookingOtherFee() {
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getPrice() {
        return this.price;
    }

    /**
     * Example: AddPrice 30 with Price 100 gives 30; AddPrice 0 or missing gives Price, which is
     * itself 0 when absent. A negative AddPrice is nonzero and so is used.
     */
    public BookingOtherFee(JSONObject object) {
        this();
        this.id = object.optInt("Id");
        this.name = object.optString("Name");
        this.description = object.optString("Description");
        // "AddPrice" takes precedence over "Price" when it is set
        this.price = object.optInt(object.optInt("AddPrice") == 0 ? "Price" : "AddPrice");
    }
}
