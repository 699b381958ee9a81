/*
 * Background service that polls a web service about every 10 seconds for new alarms and new voice
 * messages and posts a system notification for each new one. onCreate builds a thread that posts
 * an empty message to mhandler every 10 s, onStart starts that thread, and onDestroy interrupts it
 * and cancels all of the app's notifications. On each tick, if the alarm-alert setting is on, the
 * handler sends GetNewWarn and GetVoiceNewAlter requests that carry the newest id seen so far.
 * onWebServiceReceive tells the replies apart by request code, advances lastAlarmId or
 * lastVoiceId, and calls sendN or sendVoiceNotify. A reply with state 3001 opens the login screen
 * and stops the service.
 */
package com.fw.bdpet.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fw.bdpet.R;
import com.fw.bdpet.activity.DeviceMessageActivity;
import com.fw.bdpet.activity.LoginActivity;
import com.fw.bdpet.activity.VoiceMsgActivity;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Application;
import com.fw.bdpet.util.WebService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alert extends Service implements WebService.WebServiceListener {

	/**
	 * Built in onCreate and started in onStart; a Thread can be started only once, so the catch in
	 * onStart also absorbs a repeated start.
	 */
	private Thread getThread = null;
	/**
	 * The first reply of each kind only sets where polling starts from (LastID) and clears these
	 * flags, showing nothing, so items already waiting at startup never notify.
	 */
	private boolean firstLoadVoice = true;
	private boolean firstLoadAlarm = true;
	/**
	 * Sent as LastID; set by each reply with state 0, the first one included.
	 */
	private int lastVoiceId;
	private int lastAlarmId;
	/**
	 * Request codes handed to WebService and passed back as requestId, which is how
	 * onWebServiceReceive tells an alarm reply from a voice reply.
	 */
	private final int getNewWarnCode = 0;
	private final int getVoiceNewAlterCode = 1;

	/**
	 * Created while the service's fields are initialised on the main thread, so it is bound to the
	 * main looper and both requests are sent from there, not from the poll thread.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The poll thread keeps ticking while the alarm-alert setting is off and only the
				// requests are skipped, so switching it back on resumes polling within one tick.
				if (AppData.GetInstance(Alert.this).getAlarmAlert()) {
					GetNewAlter();
					GetVoiceNewAlter();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        
		// Posts one tick and then sleeps 10000 ms. The interrupt from onDestroy makes sleep throw,
		// which ends the loop.
		getThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						mhandler.sendEmptyMessage(0);
						Thread.sleep(10000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		try {
			getThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the voice poll: login type 0 sends the user id as ID, and any other type sends the
	 * selected device id, with TypeID carrying the type. LastID is lastVoiceId (0 until a reply
	 * sets it), and Language is the locale's language code, such as "en".
	 */
	private void GetVoiceNewAlter() {
		WebService ws = new WebService(this, getVoiceNewAlterCode, false,
				"GetVoiceNewAlter");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID",
				AppData.GetInstance(Alert.this).getSelectedDevice());
		if (AppData.GetInstance(this).getLoginType() == 0) {// user
			property.put("ID", AppData.GetInstance(Alert.this).getUserId());
		} else {
			property.put("ID",
					AppData.GetInstance(Alert.this).getSelectedDevice());
		}
		property.put("TypeID", AppData.GetInstance(this).getLoginType());
		property.put("LastID", lastVoiceId);
		property.put("TimeZones",
				AppData.GetInstance(Alert.this).getTimeZone());
		property.put("Language", this.getResources().getConfiguration().locale
				.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	/**
	 * Same request shape as the voice poll but without DeviceID, with lastAlarmId as LastID.
	 */
	private void GetNewAlter() {
		WebService ws = new WebService(this, getNewWarnCode, false,
				"GetNewWarn");
		HashMap<String, Object> property = new HashMap<String, Object>();
		if (AppData.GetInstance(this).getLoginType() == 0) {// user
			property.put("ID", AppData.GetInstance(this).getUserId());
		} else {
			property.put("ID", AppData.GetInstance(this).getSelectedDevice());
		}
		property.put("TypeID", AppData.GetInstance(this).getLoginType());
		property.put("LastID", lastAlarmId);
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("Language", this.getResources().getConfiguration().locale
				.getLanguage());

		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onDestroy() {
		// 关闭所有Notification
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		// Interrupting wakes the poll thread from its sleep so its loop ends and no further ticks
		// are posted.
		if (getThread != null) {
			getThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * A JSONException, such as a missing key or a result that is not JSON, drops the whole reply;
	 * if it is thrown before a first-load flag is cleared, the next reply of that kind is again
	 * treated as the first.
	 */
	@Override
	public void onWebServiceReceive(String method, int requestId, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (requestId == getNewWarnCode) {
				// Past the first load, an alarm reply carries a single alarm, whose id becomes
				// lastAlarmId and also sets the notification id in sendN.
				if (!firstLoadAlarm) {
					int state = jsonObject.getInt("state");
					if (state == 0) {
						lastAlarmId = jsonObject.getInt("id");
						sendN(jsonObject.getInt("deviceID"),
								jsonObject.getInt("id"),
								jsonObject.getString("warnTxt"),
								jsonObject.getString("warnTime"));
					} else if (state == 3001) {
						// A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity;
						// stopSelf then leads to onDestroy, which cancels notifications and stops
						// polling. Other non-zero states are ignored.
						Intent intent = new Intent(this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						stopSelf();
					}
				} else {
					// A first reply with a non-zero state still clears the flag and leaves
					// lastAlarmId at 0.
					if (jsonObject.getInt("state") == 0) lastAlarmId = jsonObject.getInt("id");
					firstLoadAlarm = false;
				}
			} else if (requestId == getVoiceNewAlterCode) {
				if (!firstLoadVoice) {
					int state = jsonObject.getInt("state");
					if (state == 0) {
						JSONArray voiceArray = jsonObject.getJSONArray("arr");
						// Each item gets its own notification, and lastVoiceId takes the last
						// item's VoiceId. For ids 5, 6, 7 it posts 200005, 200006 and 200007 and
						// sends LastID 7 next time; an empty arr changes nothing.
						for (int i = 0; i < voiceArray.length(); i++) {
							JSONObject item = voiceArray.getJSONObject(i);
							if (i == voiceArray.length() - 1) {
								lastVoiceId = item.getInt("VoiceId");
							}
							sendVoiceNotify(item.getInt("DeviceId"),
									item.getInt("VoiceId"));
						}
					} else if (state == 3001) {
						Intent intent = new Intent(this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						stopSelf();
					}
				} else {
					// A non-zero state counts as an empty list, so lastVoiceId keeps its value (0
					// at startup).
					JSONArray waiting = jsonObject.getInt("state") == 0 ? jsonObject.getJSONArray("arr") : new JSONArray();
					if (waiting.length() > 0) lastVoiceId = waiting.getJSONObject(waiting.length() - 1).getInt("VoiceId");
					firstLoadVoice = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送报警通知
	 */
	private void sendAlertNotify(int deviceId, int alarmId, String warnText,
			String warnTime) {
		NotificationManager nm; // 通知管理器
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.mipmap.icon)
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX)
				.setAutoCancel(true);
		Intent intent = new Intent();
		String deviceName = "";
		// Login type 0 finds the title in the cached device list by id; other types use the
		// selected device's name and add no deviceId extra.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			intent.setClass(this, DeviceMessageActivity.class);
			intent.putExtra("deviceId", deviceId);
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject item = Application.GetDeviceListArray()
					.getJSONObject(i);
					if (deviceId == item.getInt("id")) {
						deviceName = item.getString("name");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			intent.setClass(this, DeviceMessageActivity.class);
			deviceName = AppData.GetInstance(this).getSelectedDeviceName();
		}

		PendingIntent pi = PendingIntent.getActivity(this, deviceId, intent, 0);
		builder.setContentIntent(pi);
		builder.setContentTitle(deviceName);
		builder.setContentText(warnTime + " " + warnText);
		builder.setPriority(Notification.PRIORITY_MAX);

		Notification n;
		n = builder.getNotification();
		if (AppData.GetInstance(this).getAlertVibration()) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (AppData.GetInstance(this).getAlertSound()) {
			n.defaults |= Notification.DEFAULT_SOUND;
		}
		nm.notify(100000 + alarmId, n);

	}

	/**
	 * Fetched lazily by sendN and sendVoiceNotify; createNotificationChannel relies on it being
	 * set first.
	 */
	private NotificationManager notificationManager;
	/**
	 * Alarm and voice notifications share this one channel id on Android O and later.
	 */
	private String warnId = "warnId";
	private String warnChannelName = "AppAlarmNotification";
	private String warnChannelDesc = "This is a Alarm notification.";
	private int warnChannelImportance = NotificationManager.IMPORTANCE_MAX;

	@TargetApi(Build.VERSION_CODES.O)
	private void sendN(int deviceId, int alarmId, String warnText,
			String warnTime) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent();
		String deviceName = "";
		// An id missing from the device list, or an entry that fails to parse, leaves the title
		// empty. Other login types take the selected device's name and add no deviceId extra.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			intent.setClass(this, DeviceMessageActivity.class);
			intent.putExtra("deviceId", deviceId);
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject item = Application.GetDeviceListArray()
					.getJSONObject(i);
					if (deviceId == item.getInt("id")) {
						deviceName = item.getString("name");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			intent.setClass(this, DeviceMessageActivity.class);
			deviceName = AppData.GetInstance(this).getSelectedDeviceName();
		}

		// Each collar's id is its request code, so its own PendingIntent keeps its own extras;
		// extras are ignored when intents are matched.
		PendingIntent pi = PendingIntent.getActivity(this, deviceId, intent, 0);
		// From Android O the builder needs a channel id, so the channel is created on first use.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel(warnId, warnChannelName,
					warnChannelImportance, warnChannelDesc);
			Notification n = new Notification.Builder(this, warnId)
					.setSmallIcon(R.mipmap.icon)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(deviceName)
					.setTicker(warnTime + " " + warnText)
					.setContentText(warnTime + " " + warnText)
					.setContentIntent(pi).setPriority(Notification.PRIORITY_MAX)
					.setAutoCancel(true).setNumber(3).build();
			// defaults is a bit mask, so vibration and sound are OR-ed in separately, each
			// following its own user setting.
			if (AppData.GetInstance(this).getAlertVibration()) {
				n.defaults |= Notification.DEFAULT_VIBRATE;

			}
			if (AppData.GetInstance(this).getAlertSound()) {
				n.defaults |= Notification.DEFAULT_SOUND;
			}
			// Notification id is 100000 + alarmId, so alarm 42 posts id 100042, and a repeat of
			// that alarm id replaces the earlier notification instead of adding one.
			notificationManager.notify(100000 + alarmId, n);
		} else {
			@SuppressWarnings("deprecation")
			Notification.Builder builder = new Notification.Builder(this)
					.setSmallIcon(R.mipmap.icon)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(deviceName)
					.setTicker(warnTime + " " + warnText)
					.setContentText(warnTime + " " + warnText)
					.setContentIntent(pi).setPriority(Notification.PRIORITY_MAX)
					.setAutoCancel(true);
			Notification n;
			// build() exists from Jelly Bean on; older versions only offer getNotification().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				n = builder.build();
			} else {
				n = builder.getNotification();
			}
			if (AppData.GetInstance(this).getAlertVibration()) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
			}
			if (AppData.GetInstance(this).getAlertSound()) {
				n.defaults |= Notification.DEFAULT_SOUND;
			}
			notificationManager.notify(100000 + alarmId, n);
		}
	}

	/**
	 * Needs notificationManager to be set first. A channel is created only when its id is not
	 * registered yet; the system keeps an existing channel's importance, lights and vibration, so
	 * changing these values here does not reach a channel already created.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public void createNotificationChannel(String channelID,
			String channelNAME, int level, String channelDesc) {
		if (notificationManager.getNotificationChannel(channelID) == null) {
			NotificationChannel notificationChannel = new NotificationChannel(
					channelID, channelNAME, level);
			notificationChannel.enableLights(true);
			notificationChannel.enableVibration(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel
					.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationChannel.setShowBadge(true);
			notificationChannel.setBypassDnd(true);
			notificationChannel.setVibrationPattern(new long[] { 100, 200, 300,
					400 });
			notificationChannel.setDescription(channelDesc);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void sendVoiceNotify(int deviceId, int voiceId) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent();
		String deviceName = "";
		// Login type 0 passes deviceId and, once found in the device list, deviceName to
		// VoiceMsgActivity; other types pass no extras and take the title from the selected
		// device.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			intent.setClass(this, VoiceMsgActivity.class);
			intent.putExtra("deviceId", deviceId);
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject ditem = Application.GetDeviceListArray()
					.getJSONObject(i);
					if (deviceId == ditem.getInt("id")) {
						deviceName = ditem.getString("name");
						intent.putExtra("deviceName", deviceName);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			intent.setClass(this, VoiceMsgActivity.class);
			deviceName = AppData.GetInstance(this).getSelectedDeviceName();

		}

		intent.setClass(this, VoiceMsgActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel(warnId, warnChannelName,
					warnChannelImportance, warnChannelDesc);
			Notification n = new Notification.Builder(this, warnId)
					.setSmallIcon(R.mipmap.icon)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(deviceName)
					.setTicker(
							Application.getContext().getResources()
									.getString(R.string.voice))
					.setContentText(
							Application.getContext().getResources()
									.getString(R.string.voice))
					.setContentIntent(pi).setPriority(Notification.PRIORITY_MAX)
					.setAutoCancel(true).setNumber(3).build();
			if (AppData.GetInstance(this).getAlertVibration()) {
				n.defaults |= Notification.DEFAULT_VIBRATE;

			}
			if (AppData.GetInstance(this).getAlertSound()) {
				n.defaults |= Notification.DEFAULT_SOUND;
			}			
			// Voice ids are offset by 200000, so voice 7 posts id 200007, and a repeated voiceId
			// replaces its earlier notification.
			notificationManager.notify(200000 + voiceId, n);
		} else {
			@SuppressWarnings("deprecation")
			Notification.Builder builder = new Notification.Builder(this)
					.setSmallIcon(R.mipmap.icon)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(deviceName)
					.setTicker(
							Application.getContext().getResources()
									.getString(R.string.voice))
					.setContentText(
							Application.getContext().getResources()
									.getString(R.string.voice))
					.setContentIntent(pi).setPriority(Notification.PRIORITY_MAX)
					.setAutoCancel(true);

			Notification n;
			// Same version split as sendN: build() from Jelly Bean on, getNotification() before
			// that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				n = builder.build();
			} else {
				n = builder.getNotification();
			}
			if (AppData.GetInstance(this).getAlertVibration()) {
				n.defaults |= Notification.DEFAULT_VIBRATE;

			}
			if (AppData.GetInstance(this).getAlertSound()) {
				n.defaults |= Notification.DEFAULT_SOUND;
			}
			notificationManager.notify(200000 + voiceId, n);
		}
	}
}
