/*
 * Plain holder for one car's data, all kept as strings: its group, number, device state, a second
 * state, and X/Y coordinates. It has a getter and a setter per field, with no checks or
 * conversions.
 */
package com.obtetec.GetTaxi;

public class GmapMainBean 
{
	private String cargroup;		//車群
	private String carno;		//車號
	private String carstate;		//車機狀態
	private String dhpstate;
	private String x;			//X座標
	private String y;			//Y座標

	public String getCargroup() {
		return cargroup;
	}
	public void setCargroup(String cargroup) {
		this.cargroup = cargroup;
	}
	public String getCarno() {
		return carno;
	}
	public void setCarno(String carno) {
		this.carno = carno;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	public String getCarstate() {
		return carstate;
	}
	public void setCarstate(String carstate) {
		this.carstate = carstate;
	}
	public String getDhpstate() {
		return dhpstate;
	}
	public void setDhpstate(String dhpstate) {
		this.dhpstate = dhpstate;
	}
}
