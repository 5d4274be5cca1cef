package com.obtetec.GetTaxi.bean;

/**
 * One entry of the vertical ad list (queryadverticalnew). It has the fields of MainPageBean.
 */
public class VerticalCommercialBean extends MainPageBean {
}
