/*
 * Extends Addr with a name; construction resets every field through empty(), and duplicate()
 * copies each array element into a new MemberAddr through the copy constructor.
 */
package com.obtetec.GetTaxi.Data;

public final class MemberAddr extends Addr {
	public String mName;
	
	public MemberAddr(MemberAddr org) {
		super(org);
		mName = org.mName;
	}
	
	public MemberAddr() {
		empty();
	}

	@Override
	public void empty() {
		super.empty();
		mName = "";
	}
	
	public static MemberAddr[] duplicate(MemberAddr[] org) {
		MemberAddr[] ma = new MemberAddr[org.length];
		for (int i=0; i<org.length; i++) {
			ma[i] = new MemberAddr(org[i]);
		}
		return ma;
	}
}
