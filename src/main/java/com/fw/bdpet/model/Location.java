/*
 * Mutable record of one device position report: coordinates, speed, heading text, stop state and
 * status fields, all public.
 */
package com.fw.bdpet.model;

public class Location {
	public int deviceid; 
	public String name;
	public String time;
	public double lat;
	public double lng; 
	public double speed;
	public String course;
	public boolean isStop;
	public String StopTime;
	public int intStatus; 
	public int isGPS;
	public String strStatus;

	
	/**
	 * Prints every field and wraps the string ones in single quotes, so a null string shows as
	 * 'null'.
	 */
	@Override
	public String toString() {
		return "Location{deviceid=" + deviceid + ", name='" + name + "', time='"
				+ time + "', lat=" + lat + ", lng=" + lng + ", speed=" + speed
				+ ", course='" + course + "', isStop=" + isStop + ", StopTime='"
				+ StopTime + "', intStatus=" + intStatus + ", isGPS=" + isGPS
				+ ", strStatus='" + strStatus + "'}";
	}
}
