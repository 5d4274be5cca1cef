package com.obtetec.gettaxi.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A trip to call a car for: its points (slot 0 the origin, the last the destination, stops
 * between; an empty slot is null), the route the service planned, and the passenger.
 */
public class DispatchInfo implements Serializable {
	private ArrayList<Address> points = new ArrayList<Address>();
	private String routeData = "", passengerName = "", passengerPhone = "", passengerEmail = "";
	private transient Object listener;

	public ArrayList<Address> getPoints() {
		return points;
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
}
