package com.obtetec.GetTaxi.bean;

/**
 * One banner of the in-dispatch and on-car pages (queryadhorizontalnew). It has the fields of MainPageBean.
 */
public class InDispatchVpBean extends MainPageBean {
}
