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

	public static class Order implements Serializable {
		private String routeData = "", verifyFlag = "0";

		public String getRouteData() {
			return routeData;
		}

		/** "1" when the service asks the member to verify the call. */
		public String getVerifyFlag() {
			return verifyFlag;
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

	public DispatchInfo getDispatchInfo() {
		return dispatchInfo;
	}

	public Order getOrder() {
		return order;
	}
}
