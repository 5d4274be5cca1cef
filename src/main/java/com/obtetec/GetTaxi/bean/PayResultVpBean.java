package com.obtetec.GetTaxi.bean;

/**
 * One banner of the pay pages (queryvehicleoutnew). It has the fields of MainPageBean.
 */
public class PayResultVpBean extends MainPageBean {
}
