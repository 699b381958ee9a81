package com.fw.bdpet.util;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the signed-in user's device list for every screen and the
 * activities registered to be closed together on exit.
 */
public class Application extends android.app.Application {

    private static Application instance;
    /**
     * The "arr" of the last GetDeviceList2 answer; empty until sign-in.
     */
    private static JSONArray deviceListArray = new JSONArray();

    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        deviceListArray = new JSONArray();
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Keeps the device list. res is the whole answer the array was read from; only the array is
     * read back.
     */
    public void SetDeviceListArray(JSONArray array, String res) {
        deviceListArray = array;
    }

    public static JSONArray GetDeviceListArray() {
        return deviceListArray;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered activity and forgets them.
     */
    public void removeALLActivity_() {
        finishAll();
    }

    /**
     * Finishes every registered activity and forgets them.
     */
    public void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
