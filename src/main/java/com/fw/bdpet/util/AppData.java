package com.fw.bdpet.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept across starts, in the app's SharedPreferences: the signed-in user, the selected
 * collar and the alarm and map choices.
 */
public class AppData {

    private static final String PREFS_NAME = "AppData";

    private SharedPreferences sp;

    private AppData(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper: every instance reads and writes the same preferences file.
     */
    public static AppData GetInstance(Context context) {
        return new AppData(context);
    }

    private void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * The selected collar's id; 0 when none is selected.
     */
    public int getSelectedDevice() {
        return sp.getInt("SelectedDevice", 0);
    }

    public void setSelectedDevice(int deviceId) {
        putInt("SelectedDevice", deviceId);
    }

    public String getSelectedDeviceName() {
        return sp.getString("SelectedDeviceName", "");
    }

    /**
     * A null name clears it.
     */
    public void setSelectedDeviceName(String name) {
        putString("SelectedDeviceName", name);
    }

    public int getSelectedDeviceModel() {
        return sp.getInt("SelectedDeviceModel", 0);
    }

    public void setSelectedDeviceModel(int model) {
        putInt("SelectedDeviceModel", model);
    }

    public int getUserId() {
        return sp.getInt("UserId", 0);
    }

    public void setUserId(int userId) {
        putInt("UserId", userId);
    }

    public String getUserName() {
        return sp.getString("UserName", "");
    }

    public void setUserName(String userName) {
        putString("UserName", userName);
    }

    public String getUserPass() {
        return sp.getString("UserPass", "");
    }

    public void setUserPass(String userPass) {
        putString("UserPass", userPass);
    }

    /**
     * Whether the login screen fills in the saved name and password.
     */
    public boolean getLoginRemember() {
        return sp.getBoolean("LoginRemember", false);
    }

    public void setLoginRemember(boolean remember) {
        putBoolean("LoginRemember", remember);
    }

    /**
     * Always 0, a user account: nothing signs in as a collar.
     */
    public int getLoginType() {
        return 0;
    }

    /**
     * The user's time zone as the login answer gives it, sent back as TimeZones.
     */
    public String getTimeZone() {
        return sp.getString("TimeZone", "");
    }

    public void setTimeZone(String timeZone) {
        putString("TimeZone", timeZone);
    }

    public String getJWT() {
        return sp.getString("JWT", "");
    }

    public void setJWT(String jwt) {
        putString("JWT", jwt);
    }

    public int getDataID() {
        return sp.getInt("DataID", 0);
    }

    public void setDataID(int dataId) {
        putInt("DataID", dataId);
    }

    public void setKey(String key) {
        putString("Key", key);
    }

    /**
     * Whether Alert notifies of new alarms. The alarm defaults match the answer of a login
     * without warn flags.
     */
    public boolean getAlarmAlert() {
        return sp.getBoolean("AlarmAlert", false);
    }

    public void setAlarmAlert(boolean alert) {
        putBoolean("AlarmAlert", alert);
    }

    public boolean getAlertSound() {
        return sp.getBoolean("AlertSound", false);
    }

    public void setAlertSound(boolean sound) {
        putBoolean("AlertSound", sound);
    }

    public boolean getAlertVibration() {
        return sp.getBoolean("AlertVibration", false);
    }

    public void setAlertVibration(boolean vibration) {
        putBoolean("AlertVibration", vibration);
    }

    /**
     * Four "0"/"1" flags sent as FilterWarn, "0" for each warning that is shown.
     */
    public String getAlarmSet() {
        return sp.getString("AlarmSet", "0000");
    }

    public void setAlarmSet(String alarmSet) {
        putString("AlarmSet", alarmSet);
    }

    /**
     * 1 is Google Maps, the only map the app has.
     */
    public int getMapType() {
        return sp.getInt("MapType", 1);
    }

    public void setMapType(int mapType) {
        putInt("MapType", mapType);
    }

    public void setCommand(String command) {
        putString("Command", command);
    }

    public void setShowDW(String showDW) {
        putString("ShowDW", showDW);
    }

    /**
     * The selected collar's phone number, dialled from the main screen.
     */
    public String getPhoneNumber() {
        return sp.getString("PhoneNumber", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        putString("PhoneNumber", phoneNumber);
    }

    /**
     * The collar whose voice messages are on screen; 0 when none is.
     */
    public void setVoiceShowDevice(int deviceId) {
        putInt("VoiceShowDevice", deviceId);
    }

    public String getInstructionsUrl() {
        return sp.getString("InstructionsUrl", "");
    }

    public void setInstructionsUrl(String url) {
        putString("InstructionsUrl", url);
    }
}
