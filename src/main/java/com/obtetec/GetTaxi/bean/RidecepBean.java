/*
 * Holds the state of one ride order: work id, creation and reservation times as boxed Longs,
 * dispatch, hurry, pay and comment states as strings, and a reservation flag.
 */
package com.obtetec.GetTaxi.bean;

public class RidecepBean {
	private String workId;
	/**
	 * A boxed Long, so it may be null, and unboxing it to a long would then throw
	 * NullPointerException.
	 */
	private Long _When;
	/**
	 * The four state fields are free-form strings; their allowed values are not defined here.
	 */
	private String dispatchState;
	private String hurryState;
	private String payState;
	private String commentState;
	/**
	 * Read through isReserve and written through setReserve, which follows the JavaBean pattern
	 * for booleans.
	 */
	private boolean isReserve;
	/**
	 * Null when the order has no reservation time set, just like _When.
	 */
	private Long _ReserveWhen;

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getDispatchState() {
		return dispatchState;
	}

	public void setDispatchState(String dispatchState) {
		this.dispatchState = dispatchState;
	}

	public String getHurryState() {
		return hurryState;
	}

	public void setHurryState(String hurryState) {
		this.hurryState = hurryState;
	}
	
	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}
	
	public Long getWhen() {
		return _When;
	}

	public void setWhen(Long _When) {
		this._When = _When;
	}

	public Long getReserveWhen() {
		return _ReserveWhen;
	}

	public void setReserveWhen(Long _ReserveWhen) {
		this._ReserveWhen = _ReserveWhen;
	}
	
	public String getCommentState() {
		return commentState;
	}

	public void setCommentState(String commentState) {
		this.commentState = commentState;
	}
	
	public boolean isReserve() {
		return isReserve;
	}

	public void setReserve(boolean isReserve) {
		this.isReserve = isReserve;
	}

}
