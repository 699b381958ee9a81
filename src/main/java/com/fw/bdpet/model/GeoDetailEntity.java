package com.fw.bdpet.model;

import java.util.List;

/**
 * The GetPolygonDetail answer, as Gson reads it: a fence's corners in order.
 */
public class GeoDetailEntity {
	private List<PointsBean> points;

	public List<PointsBean> getPoints() {
		return points;
	}

	/**
	 * One corner; callers parse the numbers.
	 */
	public static class PointsBean {
		private String lat;
		private String lng;

		public String getLat() {
			return lat;
		}

		public String getLng() {
			return lng;
		}
	}
}
