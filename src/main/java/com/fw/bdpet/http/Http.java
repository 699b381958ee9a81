/*
 * Sends the app's requests to a remote web service, with one static method for each server
 * operation. Each method builds a WebService from a request id constant, a third argument (a
 * loading-text string resource, a boolean flag or null) and a server method name. It then fills a
 * HashMap of named parameters, often from the AppData singleton (user id, selected device, time
 * zone, token). Every method registers a callback before it starts the call with SyncGet or
 * SyncGetReturnByThread. The callback passes the raw result string to the caller's OnListener, and
 * no parsing happens in this class.
 */
package com.fw.bdpet.http;

import android.content.Context;
import android.util.Log;

import com.fw.bdpet.R;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.WebService;
import com.fw.bdpet.util.WebService.WebServiceListener;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Stateless holder of static request builders. Nothing is cached between calls, so each method
 * reads AppData again and creates a fresh WebService and parameter map.
 */
public class Http {
	/**
	 * Request ids passed as the second WebService constructor argument. Each method uses its own
	 * constant, and the same value comes back as the id parameter of the callback. The values are
	 * not contiguous, so a new constant must not reuse an existing number.
	 */
	private static final int LOGIN = 1;
	private static final int GET_DEVICE_LIST = 2;
	private static final int GET_TRACKING = 3;
	private static final int SEND_COMMAND_BY_APP = 4;
	private static final int GET_DEVICE_STATUS = 5;
	private static final int GET_WARN_LIST = 6;
	private static final int CLEAR_MSG_BY_ID = 7;
	private static final int GET_MONITOR_BY_ID = 8; 
	private static final int SET_WARN = 9;
	private static final int SEND_VOICE = 16;
	private static final int SEND_IMG = 17;
	private static final int GET_RESPONSE = 18;
	private static final int GET_VOICE_IMG_NEW = 19;
	private static final int GET_VOICE_IMG_LIST = 20;
	private static final int SENT_TXT = 21;
	private static final int GET_HISTORY = 22;
	private static final int GET_COMMAND_LIST = 23;
	private static final int GET_GEO_LIST = 24;
	private static final int DEL_GEO_FENCE = 25;
	private static final int GET_GEO_DETAIL = 32;
	private static final int GET_DEVICE_DETAIL = 33;
	private static final int SAVE_POLYGON = 34;
	private static final int GET_REPORT = 35;
	private static final int UPDATE_DEVICE = 36;
	private static final int UPDATE_AVATAR = 37;
	private static final int DELETE_VOICE = 38;
	private static final int GET_STEPS = 39;
	private static final int GET_DEVICE_SET_INFO = 40;

	/**
	 * user login
	 */
	public static void Login(Context context, String userName, String password,
			final OnListener listener) {
		// The progress text is read from the loging string resource and cast to String. The server
		// method name is "Login2".
		WebService ws = new WebService(context, LOGIN,
				(String) context.getResources().getText(R.string.loging),
				"Login2");
		// Parameter names are the keys the server receives, so a key must be spelled exactly as it
		// appears here.
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("Name", userName);
		property.put("Pass", password);
		// LoginType is always 0 from this method.
		property.put("LoginType", 0);
		// DST_OFFSET and ZONE_OFFSET are both in milliseconds. Their sum divided by 60000 gives
		// the device's current offset from GMT in minutes. For example, a zone 5 hours 30 minutes
		// ahead gives 19,800,000 ms, which becomes 330.
		int timeZones = (Calendar.getInstance().get(Calendar.DST_OFFSET) + Calendar
				.getInstance().get(Calendar.ZONE_OFFSET)) / (60 * 1000);
		// Split into hours and the remaining minutes: 330 gives h = 5 and m = 30, sent as "5:30";
		// 120 gives "2:00"; -210 gives h = -3 and m = -30, sent as "-3:30".
		int h = timeZones / 60;
		// Integer division truncates toward zero, so m keeps the same sign as timeZones.
		int m = (timeZones - h * 60);
		// Math.abs keeps a negative offset from printing a second minus sign, and %02d pads the
		// minutes to two digits. With h = -3 and m = -30, the result is "-3:30", not "-3:-30".
		String gmt = h + ":" + String.format("%02d", Math.abs(m));
		property.put("GMT", gmt);
		// LoginAPP is a fixed string sent with every login.
		property.put("LoginAPP", "Black+Decker");
		// keep the password out of the log
		HashMap<String, Object> logProperty = new HashMap<String, Object>(property);
		logProperty.remove("Pass");
		// Logged at error level under the tag "print", with every parameter except the password.
		Log.e("print", "-----Login-" + logProperty.toString());
		// The callback ignores method and id and hands result straight to the caller. Because of
		// the null check, a caller may pass a null listener to send the request and discard the
		// reply.
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		// The call starts only after the listener is attached; every method in this class keeps
		// that order.
		ws.SyncGet(property);
	}

	/**
	 * get device list
	 */
	public static void getDeviceList(Context context,
			final OnListener listener) {
		// Unlike Login, this constructor call passes an extra true after the server method name.
		WebService ws = new WebService(context, GET_DEVICE_LIST,
				(String) context.getResources().getText(R.string.loading),
				"GetDeviceList2", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		// Identifies the user by the id stored in AppData, so AppData must already hold it when
		// this runs.
		property.put("ID", AppData.GetInstance(context).getUserId());
		// Page 1 with a page size of 10000 asks for the whole device list in a single page.
		property.put("PageNo", 1);
		property.put("PageCount", 10000);
		// JWT and DataID come from AppData, which must already hold them when this runs; this
		// method does not fetch them.
		property.put("JWT", AppData.GetInstance(context).getJWT());
		property.put("DataID", AppData.GetInstance(context).getDataID());
		property.put("TypeID", 0);
		property.put("IsAll", true); 
		// Sends only the language code of the configured locale, such as "en", without the
		// country.
		property.put("Language", context.getResources()
				.getConfiguration().locale.getLanguage());
		// keep the token out of the log
		HashMap<String, Object> logProperty = new HashMap<String, Object>(property);
		logProperty.remove("JWT");
		Log.e("print", "-----getDeviceList-"+ logProperty.toString());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get device infor
	 */
	public static void getTracking(Context context, int id, boolean closed,
			final OnListener listener) {
		// The caller's closed flag is passed as the third constructor argument without change.
		WebService ws = new WebService(context, GET_TRACKING, closed,
				"GetTracking");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", id);
		// Model is always 0 here, and MapType is fixed to "Google".
		property.put("Model", 0);
		// TimeZones is the value stored in AppData, not the offset that Login computes from
		// Calendar.
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		property.put("MapType", "Google");
		property.put("Language", context.getResources()
				.getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				// Inside this callback, id is the callback's own parameter, not the device id
				// argument it shadows.
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		// Starts the call with SyncGetReturnByThread instead of SyncGet. Only getTracking,
		// getResponse and getMonitorByID use this variant.
		ws.SyncGetReturnByThread(property);
	}

	/**
	 * send command
	 */
	public static void sendCommandByApp(Context context, String model,
			String TYPE, String paramter, final OnListener listener) {
		WebService ws = new WebService(context, SEND_COMMAND_BY_APP, true,
				"SendCommandByAPP");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// SN is sent empty; the device is identified only by the selected device id stored in
		// AppData.
		property.put("SN", "");
		property.put("DeviceID", AppData.GetInstance(context)
				.getSelectedDevice());
		// The caller's TYPE and paramter strings are sent unchanged as CommandType and Paramter,
		// and the key Paramter is spelled as shown.
		property.put("CommandType", TYPE);
		// model is already a String, so this resolves to String.valueOf(Object), which turns a
		// null model into the text "null".
		property.put("Model", String.valueOf(model));
		property.put("Paramter", paramter);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get device status
	 */
	public static void getDeviceStatus(Context context,
			final OnListener listener) {
		// Passes null as the third constructor argument.
		WebService ws = new WebService(context, GET_DEVICE_STATUS, null,
				"GetDeviceStatus");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context)
				.getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		// FilterWarn carries the alarm setting stored in AppData without change.
		property.put("FilterWarn", AppData.GetInstance(context).getAlarmSet());
		property.put("Language", context.getResources()
				.getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get notify list
	 */
	public static void getWarnList(Context context, int deviceId,
			int pageIndex, final OnListener listener) {
		WebService ws = new WebService(context, GET_WARN_LIST, true,
				"GetWarnList", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		// Here ID carries the device id passed in, not the user id sent under the same key in
		// getDeviceList.
		property.put("ID", deviceId);
		property.put("PageNo", pageIndex);
		// Fixed page size of 30. With TypeID 1, pageIndex 2 asks for the second block of 30
		// entries.
		property.put("PageCount", 30);
		property.put("TypeID", 1);
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		property.put("Language", context.getResources()
				.getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * delete notify by id
	 */
	public static void clearExceptionMsgByID(Context context, int userId,
			int notifyId, final OnListener listener) {
		WebService ws = new WebService(context, CLEAR_MSG_BY_ID, true,
				"ClearExceptionMessageByID");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// ID is the caller's userId, TypeID is the login type stored in AppData, and ExceptionID
		// is the entry to clear.
		property.put("ID", userId);
		property.put("TypeID", AppData.GetInstance(context).getLoginType());
		property.put("ExceptionID", notifyId);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get device infor
	 */
	public static void getMonitorByID(Context context, boolean closed,
			final OnListener listener) {
		// Like getTracking, this takes the closed flag from the caller, but it also passes the
		// extra true argument.
		WebService ws = new WebService(context, GET_MONITOR_BY_ID, closed,
				"GetMonitorByUserID", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		// Queries by the stored user id, not by a single device.
		property.put("UserID", AppData.GetInstance(context).getUserId());
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		property.put("MapType", "Google");
		property.put("Language", context.getResources()
				.getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGetReturnByThread(property);
	}

	/**
	 * set abnormal reminder
	 */
	public static void setWarn(Context context, int id, int typeId,
			String warnStr, final OnListener listener) {
		// Uses the loading string resource as the third argument, the same form Login uses.
		WebService ws = new WebService(context, SET_WARN,
				(String) context.getResources().getText(R.string.loading), "SetWarn");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// id and typeId come from the caller, so this method does not read the selected device.
		property.put("ID", id);
		property.put("TypeID", typeId);
		// Ten "-1" fields are always appended, so warnStr supplies only the leading fields. For
		// example, "1-0" is sent as "1-0-1-1-1-1-1-1-1-1-1-1".
		property.put("WarnStr", warnStr+"-1-1-1-1-1-1-1-1-1-1");
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * send voice listener
	 */
	public static void sendVoice(Context context, String voice,
			float second, final OnListener listener) {
		// Passes null as the third argument, as sendText and getDeviceStatus do.
		WebService ws = new WebService(context, SEND_VOICE, null, "SendVoice");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		property.put("Type", "0");
		// Type is sent as the string "0", and Voice is the caller's string without change.
		property.put("Voice", voice);
		// The cast truncates the recorded length toward zero, so 3.9 seconds is sent as 3 and 0.5
		// seconds as 0.
		property.put("Length", (int)second);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * send picture listener
	 */
	public static void sendImg(Context context, String photo,
			final OnListener listener) {
		// Passes false as the third argument.
		WebService ws = new WebService(context, SEND_IMG, false, "SendImg");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		// The photo string is sent unchanged under ImgHex, so the caller must already have it in
		// the form the server expects.
		property.put("ImgHex", photo);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get command response
	 */
	public static void getResponse(Context context, int id,
			final OnListener listener) {
		WebService ws = new WebService(context, GET_RESPONSE, false,
				"GetResponse");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// Looks up the reply to an earlier command by its CommandID.
		property.put("CommandID", id);
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) { 
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGetReturnByThread(property);
	}

	/**
	 * get voice and picture list 
	 */
	public static void getVoiceImgNew(Context context, int imgId, int voiceId,
			final OnListener listener) {
		WebService ws = new WebService(context, GET_VOICE_IMG_NEW, false,
				"GetVoiceImgNew");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		// The two ids are passed in the opposite order from the method's parameters, and the keys
		// differ in case: VoiceId and ImgID.
		property.put("VoiceId", voiceId);
		property.put("ImgID", imgId);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get voice and picture list by page
	 */
	public static void getVoiceImgList(Context context, int pageIndex,
			final OnListener listener) {
		// Null third argument with the extra true, a combination used only by this method.
		WebService ws = new WebService(context,	GET_VOICE_IMG_LIST,	null,"GetVoiceImgList", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		// pageIndex is the page number, with 30 entries per page.
		property.put("PageNo", pageIndex);
		// Same page size as getWarnList and getCommandList.
		property.put("PageCount", 30);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 *sends a message listener
	 */
	public static void sendText(Context context, String msg, final OnListener listener) {
		// Same pattern as the other senders, with the WebService held in a variable named web.
		WebService web = new WebService(context, SENT_TXT, null, "SendTxt");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		// The text goes unchanged under Msg to the device selected in AppData.
		property.put("Msg", msg);
		web.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		web.SyncGet(property);
	}

	/**
	 * get history listener
	 */
	public static void getHistory(Context context, String startTime,
			String endTime, int showLbs, final OnListener listener) {
		WebService ws = new WebService(context, GET_HISTORY, true,
				"GetDevicesHistory", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		// StartTime and EndTime are the caller's strings, passed through with no parsing or
		// checking.
		property.put("StartTime", startTime);
		property.put("EndTime", endTime);
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		// The caller's int showLbs is sent as is under ShowLBS.
		property.put("ShowLBS", showLbs);
		property.put("MapType", "Google");
		// SelectCount 10000 sets the number of history points requested in one call.
		property.put("SelectCount", 10000);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get command list
	 */
	public static void getCommandList(Context context, int pageIndex,
			final OnListener listener) {
		WebService ws = new WebService(context, GET_COMMAND_LIST, true,
				"GetCommandList", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		// As in sendCommandByApp, SN is sent empty next to the stored device id.
		property.put("SN", "");
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		property.put("PageNo", pageIndex);
		property.put("PageCount", 30);
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		property.put("Language", context.getResources()
				.getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get GEO list
	 */
	public static void getGEOList(Context context, final OnListener listener) {
		// Every geofence call here passes true plus the extra true argument.
		WebService ws = new WebService(context,	GET_GEO_LIST, true, "GetPolygonList", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		// MapType is fixed to "Google", matching the other location requests.
		property.put("MapType", "Google");
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * delete GEO by GEOID
	 */
	public static void delGeoFenceByID(Context context, String GEOID,
			final OnListener listener) {
		WebService ws = new WebService(context, DEL_GEO_FENCE, true, "DelGeofence", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		// The fence id is a String here, even though device ids come from AppData.
		property.put("GeofenceID", GEOID);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get GEO detail
	 */
	public static void getGeoDetail(Context context, String geoId,
			final OnListener listener) {
		WebService ws = new WebService(context, GET_GEO_DETAIL, true, "GetPolygonDetail", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		// Pairs the fence id with the selected device, as delGeoFenceByID does.
		property.put("GeofenceID", geoId);
		property.put("MapType", "Google");
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get device detail
	 */
	public static void getDeviceDetail(Context context,
			final OnListener listener) {
		// Needs only the selected device and the stored time zone.
		WebService ws = new WebService(context, GET_DEVICE_DETAIL, true,
				"GetDeviceDetail", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context)
				.getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * save a GEO
	 */
	public static void savePolygon(Context context, String geoFenceID,
			String netGeo, String geoTitle, final OnListener listener) {
		WebService ws = new WebService(context, SAVE_POLYGON, true, "SavePolygon", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		// Sends both the stored user id and the selected device.
		property.put("UserID", AppData.GetInstance(context).getUserId());
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		// geoFenceID comes from the caller.
		property.put("GeofenceID", geoFenceID);
		property.put("GeofenceName", geoTitle);
		// Remark is always sent empty.
		property.put("Remark", "");
		// netGeo is sent unchanged as the LatLngs text, so the caller is responsible for its
		// format.
		property.put("LatLngs", netGeo);
		property.put("MapType", "Google");
		// Logs the whole parameter map, including the coordinates; this map holds no token.
		Log.e("print", "property--------" + property.toString());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get statistics
	 */
	public static void getReport(Context context, String start, String end,
			final OnListener listener) {
		WebService ws = new WebService(context, GET_REPORT, true, "GetReport", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		// The key names StartDates and EndDates are plural, and getSteps uses the same pair.
		property.put("StartDates", start);
		property.put("EndDates", end);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * update device
	 */
	public static void updateDevice(Context context, String devicePhone,
			String plateNumber, String lbs, String wifi, String devicename,String ownerName,String ownerPhns,
			final OnListener listener) {
		WebService ws = new WebService(context, UPDATE_DEVICE, true, "UpdateDevice", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		// DeviceID is the stored selected device. The devicePhone argument goes into the
		// phone-number field below.
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		property.put("DeviceName", devicename);
		// The phone number goes under the key PhoneNumbe, spelled as shown.
		property.put("PhoneNumbe", devicePhone);
		// CarNum, CarUserName and CellPhone take the plate number, owner name and owner phone
		// arguments.
		property.put("CarNum", plateNumber);
		property.put("CarUserName", ownerName);
		property.put("CellPhone", ownerPhns);
		// lbs and wifi are Strings, passed without converting them to booleans.
		property.put("IsLBS", lbs);
		property.put("IsWifi", wifi);
		// Sends the stored token and data id, as getDeviceList does, but this method does not log
		// its parameters.
		property.put("JWT", AppData.GetInstance(context).getJWT());
		property.put("DataID", AppData.GetInstance(context).getDataID());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * setting avatar
	 */
	public static void setImg(Context context, String photo,
			final OnListener listener) {
		// The request id is UPDATE_AVATAR, while the server method name is "SetDeviceImg".
		WebService ws = new WebService(context, UPDATE_AVATAR, true,
				"SetDeviceImg", true);
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context)
				.getSelectedDevice());
		// Same ImgHex form as sendImg, but this call goes to a different server method.
		property.put("ImgHex", photo);
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * del voice
	 */
	public static void delVoice(Context context, String ID,
			final OnListener listener) {
		// Passes false as the third argument.
		WebService ws = new WebService(context, DELETE_VOICE, false,
				"DelDeviceVoice");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// The selected device id goes under the key DevieID.
		property.put("DevieID", AppData.GetInstance(context).getSelectedDevice());
		// The voice id arrives as a String, even though getVoiceImgNew takes it as an int.
		property.put("VoiceId", ID);
		// Logs both parameters at error level under the tag "print".
		Log.e("print", "--delVoice---property--"+property.toString());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get steps
	 */
	public static void getSteps(Context context, String start, String end,
			final OnListener listener) {
		// The server method name is "GetSteps3".
		WebService ws = new WebService(context, GET_STEPS, false, "GetSteps3");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		property.put("StartDates", start);
		property.put("EndDates", end);
		// As elsewhere, TimeZones is read from AppData.
		property.put("TimeZones", AppData.GetInstance(context).getTimeZone());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * get device set info
	 */
	public static void getDeviceSetInfo(Context context, final OnListener listener) {
		WebService ws = new WebService(context, GET_DEVICE_SET_INFO, false,"GetDeviceSetInfo");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// The only parameter is the selected device id.
		property.put("DeviceID", AppData.GetInstance(context).getSelectedDevice());
		ws.addWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceReceive(String method, int id, String result) {
				if (listener != null) {
					listener.onSucc(result);
				}
			}
		});
		ws.SyncGet(property);
	}

	/**
	 * return listener result
	 */
	 public interface OnListener {
		 /**
		  * Receives the result text exactly as WebService passes it to the callback; none of the
		  * request methods in this class check or change it first.
		  */
		 void onSucc(String result);
	}
	 

}
