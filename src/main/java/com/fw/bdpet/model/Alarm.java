/*
 * Plain data holder for one alarm record, with public mutable fields and times kept as strings.
 */
package com.fw.bdpet.model;

public class Alarm {
	public int id ; 
	public String deviceName ;
	public String alarmType;
	public String time ; 
	public String reTime ; 
	public boolean read ;
}
