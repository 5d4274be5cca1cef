/*
 * Holds one integer balance that never changes; a new query result needs a new object.
 */
package com.obtetec.gettaxi.data;

/** The member's m-points, as the balance query last gave them. */
public class MPointBalance {
	private final int balance;

	public MPointBalance(int balance) {
		this.balance = balance;
	}

	public int getBalance() {
		return balance;
	}
}
