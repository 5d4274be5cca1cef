package com.obtetec.gettaxi.bean;

import java.io.Serializable;

/** A message to the driver that a picked address brings along. */
public class DriverCannedMsg implements Serializable {
}
