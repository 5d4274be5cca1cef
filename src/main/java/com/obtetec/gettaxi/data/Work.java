/*
 * Tracks one call by its work id. The id is fixed, while the state and the car number change
 * through their setters. The order and driver parts are created with the work and never replaced.
 * setDriver writes the driver's fields in place, so a Driver reference taken earlier from
 * getDriver sees the new values.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

/**
 * A call the member made (a work, by the service's work id): its state (0 waiting for a car, 1 a
 * car on its way, 5 and 6 over), the car, the trip, and the order's route and verification flag.
 */
public class Work implements Serializable {
	private final String id;
	private int state;
	private String carNumber = "";
	private DispatchInfo dispatchInfo;
	private final Order order = new Order();
	private final Driver driver = new Driver();

	public static class Order implements Serializable {
		/**
		 * Defaults of "" for the route and "0" for the flag mean a work with no order data reads
		 * as not needing verification.
		 */
		private String routeData = "", verifyFlag = "0";

		public String getRouteData() {
			return routeData;
		}

		/** "1" when the service asks the member to verify the call. */
		public String getVerifyFlag() {
			return verifyFlag;
		}
	}

	/** The car's driver: whether he takes chat messages, and his id. */
	public static class Driver implements Serializable {
		private boolean chatEnabled;
		/**
		 * Starts as "" with chat off until setDriver fills both.
		 */
		private String mid = "";

		public boolean isChatEnabled() {
			return chatEnabled;
		}

		public String getMid() {
			return mid;
		}
	}

	public Work(String id, int state, DispatchInfo dispatchInfo) {
		this.id = id;
		this.state = state;
		this.dispatchInfo = dispatchInfo;
	}

	public String getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public DispatchInfo getDispatchInfo() {
		return dispatchInfo;
	}

	public Order getOrder() {
		return order;
	}

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(String mid, boolean chatEnabled) {
		driver.mid = mid;
		driver.chatEnabled = chatEnabled;
	}
}
