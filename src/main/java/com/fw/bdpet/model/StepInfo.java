package com.fw.bdpet.model;

import java.util.List;

/**
 * The GetSteps3 answer, as Gson reads it: one report a day.
 */
public class StepInfo {
	private List<ReportsBean> reports;

	public List<ReportsBean> getReports() {
		return reports;
	}

	/**
	 * A day's step count; createDate is "MM/dd/yyyy".
	 */
	public static class ReportsBean {
		private String step;
		private String createDate;

		public String getStep() {
			return step;
		}

		public String getCreateDate() {
			return createDate;
		}
	}
}
