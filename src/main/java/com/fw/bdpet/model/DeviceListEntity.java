package com.fw.bdpet.model;

import java.util.List;

/**
 * The GetDeviceList2 answer, as Gson reads it.
 */
public class DeviceListEntity {
	private List<ArrBean> arr;

	public List<ArrBean> getArr() {
		return arr;
	}

	/**
	 * One collar of the account.
	 */
	public static class ArrBean {
		private String id;
		private String name;
		private String model;
		private String sendCommand;
		private String showDw;
		/**
		 * "N" or "N-text": 0 not enabled, 1 moving, 2 still, 3 offline, 4 in arrears.
		 */
		private String status;
		private String phoneNum;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getModel() {
			return model;
		}

		public String getSendCommand() {
			return sendCommand;
		}

		public String getShowDw() {
			return showDw;
		}

		public String getStatus() {
			return status;
		}

		public String getPhoneNum() {
			return phoneNum;
		}
	}
}
