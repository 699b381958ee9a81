package com.fw.bdpet.model;

import java.util.List;

/**
 * The GetPolygonList answer, as Gson reads it: the selected collar's fences.
 */
public class GeoEntity {
	private int state;
	private List<GeofencesBean> geofences;

	public int getState() {
		return state;
	}

	public List<GeofencesBean> getGeofences() {
		return geofences;
	}

	/**
	 * One fence.
	 */
	public static class GeofencesBean {
		private int geofenceID;
		private String fenceName;
		private String createTime;

		public int getGeofenceID() {
			return geofenceID;
		}

		public String getFenceName() {
			return fenceName;
		}

		public String getCreateTime() {
			return createTime;
		}
	}
}
