/*
 * Shows the user's tracked devices as markers on a Google map, refreshes them from the server on a
 * countdown, and lets the user step through each device, their own position and an overview of
 * everything with one button. While the activity is resumed, a background thread posts a tick to
 * mhandler every second. When the countdown runs out, GetData fetches the devices and fills
 * listDevice, and refreshhandler then creates or updates one marker per device id in dictMarkers
 * and dictDevices. Selecting a device by tapping its marker or with the locate button runs
 * showDevice, which stores the choice in AppData and starts a reverse-geocode lookup whose answer
 * arrives on addressHandler. Camera callbacks keep the view pinned to the person or to the device,
 * depending on location_type.
 */
package com.fw.bdpet.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.model.Location;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Application;
import com.fw.bdpet.util.CaseData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is the only listener for the map's marker, info-window, own-location and camera
 * events, and setUpMap registers it for each of them.
 */
public class MonitoringG extends BaseActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener {


    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tvAddress)
    TextView tvAddress;
    @Bind(R.id.tvTimeOut)
    TextView tvTimeOut;
    @Bind(R.id.cbMapType)
    CheckBox cbMapType;
    @Bind(R.id.btn_mlocat)
    ImageButton btnLocat;
    @Bind(R.id.llAddress)
    LinearLayout llAddress;
    @Bind(R.id.btnRight)
    ImageButton ivRefresh;
    private TextView tvTitle2;
    private TextView tvMsg;
    private TextView btnCancel, btnConfirm;
    /**
     * These hold the coordinates of the address lookup still in flight, and are 0 when none is
     * pending. GetAddress and addressHandler compare against them.
     */
    private double alat, alng;
    GoogleMap mMap;
    boolean isFirst = true;
    /**
     * Seconds between automatic refreshes. cutdown counts down from this value once per tick, and
     * is set to 1 to force a fetch on the next tick.
     */
    private int cutdowntime = 15;

    private int cutdown = 15;

    /**
     * The last own position from onMyLocationChange, null until the first fix. location_device is
     * the position of the currently selected device.
     */
    private LatLng location_person;
    private LatLng location_device;

    /**
     * Both maps are keyed by the device id as a decimal string, the same value stored in each
     * marker's snippet, so a tapped marker maps back to its Location.
     */
    private HashMap<String, com.fw.bdpet.model.Location> dictDevices;
    private HashMap<String, Marker> dictMarkers;
    /**
     * Holds the devices of the latest response in server order, and selectedDeviceIndex indexes
     * into it.
     */
    private List<com.fw.bdpet.model.Location> listDevice;
    private Thread getThread = null;

    private Marker selectedMarker;
    /**
     * -1 means no device is chosen yet, so the next locate press starts at index 0.
     * listDevice.size() is used after a marker tap, so the next press wraps back to 0.
     */
    private int selectedDeviceIndex = -1;
    /**
     * A value of 1 pins the camera to the own position and 2 pins it to the selected device, in
     * onCameraChange and refreshhandler. onInfoWindowClick sets it to 0, which pins nothing.
     */
    private int location_type = 0;
    /**
     * firstLoad is passed to Http.getMonitorByID on the first request and after a manual refresh.
     * getAddressFirstLoad makes GetAddress show loading text only on the first lookup after a new
     * selection.
     */
    private boolean firstLoad = true;
    private boolean getAddressFirstLoad = true;
    /**
     * The next step of the locate button: 2 advances through the devices, 0 moves to the own
     * position and 1 frames everything. It starts at 2, so the first press shows the first device.
     */
    private int type = 2;
    private View dialogCall = null;
    private AlertDialog alertDialog = null;


    // Ticks once per second: counts down and reloads the device data when the countdown expires
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Example with cutdowntime 15: onResume sets cutdown to 1, the first tick drops it
                // to 0, GetData runs and cutdown resets to 15. The next 15 ticks bring it back to
                // 0, so a fetch happens about every 15 seconds while the label counts down.
                cutdown--;
                if (cutdown <= 0) {
                    GetData();
                    cutdown = cutdowntime;
                }
                // The "#n" placeholder in the string resource is replaced by the seconds left.
                tvTimeOut.setText(getResources().getString(R.string.refresh_timeout).replace("#n", String.valueOf(cutdown)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Runs on the main thread and receives the message that each lookup thread posts. The message
     * carries the requested coordinates in its data and the address, if one was found, in obj.
     */
    private Handler addressHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // An answer for coordinates other than the last requested ones belongs to an
                // earlier selection and is dropped.
                if (msg.getData().getDouble("lat") != alat || msg.getData().getDouble("lng") != alng) {
                    return;
                }
                // A failed lookup carries no address and leaves the label as it is.
                if (msg.obj != null) {
                    tvAddress.setText(AppData.GetInstance(MonitoringG.this).getSelectedDeviceName() + ":" + msg.obj);
                }
                // Clearing the last requested coordinates after the lookup ends means GetAddress
                // skips a position only while a lookup for it is still pending.
                alat = 0;
                alng = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Runs on the main thread once GetData has filled listDevice, so map and view changes for a
     * refresh happen only here. Markers persist across refreshes: an id seen before has its
     * existing marker moved, restyled and retitled, and only new ids get a new marker.
     */
    private Handler refreshhandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                for (int i = 0; i < listDevice.size(); i++) {
                    String deviceID = String.valueOf(listDevice.get(i).deviceid);
                    LatLng p = new LatLng(listDevice.get(i).lat, listDevice.get(i).lng);
                    // course must parse as an integer. Otherwise the exception ends the loop in
                    // the outer catch, and later devices in the list are not drawn on that
                    // refresh.
                    Drawable icon = getResources().getDrawable(CaseData.returnIconInt(Integer.parseInt(listDevice.get(i).course), listDevice.get(i).intStatus));
                    // The device that AppData marks as selected sets location_device, so the
                    // camera pinning follows its latest position.
                    if (AppData.GetInstance(MonitoringG.this).getSelectedDevice() == listDevice.get(i).deviceid) {
                        location_device = p;
                    }
                    // Each marker icon is the map_item_g layout filled with the status icon and
                    // device name, then turned into a bitmap by convertViewToBitmap. The view's
                    // tag is set to the list index.
                    View view = getLayoutInflater().inflate(R.layout.map_item_g, null);
                    TextView txt = (TextView) view.findViewById(R.id.textView_map_item);
                    ImageView iv = (ImageView) view.findViewById(R.id.imageView_map_item);
                    iv.setImageDrawable(icon);
                    txt.setText(listDevice.get(i).name);
                    view.setTag(i);
                    dictDevices.put(deviceID, listDevice.get(i));
                    String strState = "";
                    // Status codes 0 to 4 pick a label, followed by the detail text from the
                    // status field. Any other code leaves the state empty.
                    switch (listDevice.get(i).intStatus) {
                        case 0:
                            strState = getResources().getString(R.string.notenabled) + " " + listDevice.get(i).strStatus;
                            break;
                        case 1:
                            strState = getResources().getString(R.string.movement) + " " + listDevice.get(i).strStatus;
                            break;
                        case 2:
                            strState = getResources().getString(R.string.stationary) + " " + listDevice.get(i).strStatus;
                            break;
                        case 3:
                            strState = getResources().getString(R.string.offline) + " " + listDevice.get(i).strStatus;
                            break;
                        case 4:
                            strState = getResources().getString(R.string.arrears) + " " + listDevice.get(i).strStatus;
                            break;
                    }
                    String strLocation = "";
                    // isGPS values 0, 1 and 2 name the source of the fix. Other values leave it
                    // empty.
                    switch (listDevice.get(i).isGPS) {
                        case 0:
                            strLocation = "LBS";
                            break;
                        case 1:
                            strLocation = "GPS";
                            break;
                        case 2:
                            strLocation = "WIFI";
                            break;
                    }
                    // The title becomes the info window text in CustomInfoWindowAdapter, with the
                    // name, the source and state, the time, and then speed and course on separate
                    // lines.
                    String title = listDevice.get(i).name + "\n" + strLocation + " " + strState + "\n" + listDevice.get(i).time + "\n" + getResources().getString(R.string.speed) + ": " + listDevice.get(i).speed + " Miles/h  " + getResources().getString(R.string.course) + ": " + getResources().getString(CaseData.returnCourse(Integer.parseInt(listDevice.get(i).course)));
                    Bitmap bitmap = MonitoringG.convertViewToBitmap(view);
                    if (dictMarkers.containsKey(deviceID)) {
                        dictMarkers.get(deviceID).setPosition(p);
                        dictMarkers.get(deviceID).setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        dictMarkers.get(deviceID).setTitle(title);
                    } else {
                        // The horizontal anchor is the icon's centre as a fraction of the bitmap
                        // width, so the icon, not the wider label, sits on the point. For example,
                        // an icon 40 px wide in a 160 px bitmap gives 20 / 160 = 0.125. The info
                        // window is anchored at the same x on the top edge.
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(p)
                                .title(title)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .anchor((float) (icon.getIntrinsicWidth() / 2d / bitmap.getWidth()), 0.5f)
                                .infoWindowAnchor((float) (icon.getIntrinsicWidth() / 2d / bitmap.getWidth()), 0.0f)
                        );
                        // The snippet carries the device id, which onMarkerClick passes to
                        // showDevice.
                        marker.setSnippet(deviceID);
                        dictMarkers.put(deviceID, marker);
                    }

                    // Showing the selected marker's info window again makes it pick up the title
                    // just set.
                    if (selectedMarker != null) {
                        selectedMarker.showInfoWindow();
                    }
                }
                // When pinned to a device, the camera follows that device on every refresh.
                // Otherwise only the first refresh frames all markers, and later refreshes leave
                // the camera where it is.
                if (location_type == 2) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
                } else {
                    if (isFirst) {
                        isFirst = false;
                        showAll();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitor;
    }

    @Override
    protected void init() {
        // When neither GPS nor network location is enabled, a prompt offers to open the location
        // settings. The rest of init runs either way.
        if (!isOPen(this)) {
            dialogCall = LayoutInflater.from(this).inflate(R.layout.dialog_language, null);
            btnCancel = (TextView) dialogCall.findViewById(R.id.btnCancel);
            btnConfirm = (TextView) dialogCall.findViewById(R.id.btnOk);
            tvTitle2 = (TextView) dialogCall.findViewById(R.id.tvTitle);
            tvTitle2.setText(R.string.prompt);
            tvMsg = (TextView) dialogCall.findViewById(R.id.message);
            tvMsg.setText(R.string.Gps_noOpen);
            alertDialog = new AlertDialog.Builder(this).setView(dialogCall).create();
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGPS(MonitoringG.this);
                    alertDialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
        tvTitle.setText(R.string.Monitoring);
        ivRefresh.setImageResource(R.drawable.refresh);
        ivRefresh.setVisibility(View.VISIBLE);
        // These collections must exist before GetData or refreshhandler use them.
        listDevice = new LinkedList<>();
        dictDevices = new HashMap<>();
        dictMarkers = new HashMap<>();
        // The address panel stays hidden until showDevice selects a device.
        llAddress.setVisibility(View.GONE);
        tvAddress.setText("");
        setUpMapIfNeeded();
        // Checked shows satellite imagery and unchecked shows the normal map. The listener uses
        // mMap directly, so it relies on setUpMapIfNeeded having obtained the map.
        cbMapType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMap.setMapType(isChecked ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
            }
        });
    }

    /**
     * getMap can return null while the map is not ready. In that case mMap stays null, onResume
     * calls this again, and the listeners are attached only once, when the map is first obtained.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        // Registers this activity for the map callbacks and installs the custom info window. The
        // built-in my-location button is hidden and zoom controls are shown.
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMyLocationChangeListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }
    /**
     * Refresh sets cutdown to 1 and sends a tick at once, so a fetch runs immediately, with
     * firstLoad and the address loading text reset as on the first load.
     */
    @OnClick({R.id.btnBack,R.id.btn_mlocat, R.id.btnRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                firstLoad = true;
                getAddressFirstLoad = true;
                cutdown = 1;
                mhandler.sendEmptyMessage(0);
                break;
            case R.id.btn_mlocat:
                // Cycles: each device in turn -> own position -> overview of all
                Log.e("print", "---type---" + type + "--deviceSize---" + listDevice.size());
                // Worked cycle with three devices: presses show indices 0, 1 and 2, and at index 2
                // type becomes 0. The next press goes to the own position (type 1), the next
                // frames everything (type 2), and the one after that starts again at index 0.
                if (type == 0) {
                    llAddress.setVisibility(View.GONE);
                    if (location_person != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
                        type = 1;
                        btnLocat.setImageResource(R.drawable.ic_crossed_position);
                    } else {
                        // Even without a fix the state still advances, so the next press frames
                        // everything.
                        type = 1;
                        Toast.makeText(this, R.string.no_locate_permission, Toast.LENGTH_SHORT).show();
                    }
                } else if (type == 1) {
                    llAddress.setVisibility(View.GONE);
                    showAll();
                    btnLocat.setImageResource(R.drawable.ic_collar_position);
                    type = 2;
                } else if (type == 2) {
                    if (listDevice.size() > 0) {
                        // After a marker tap the index is listDevice.size(), and after an info
                        // window click it is -1. A list that shrank since the last press can also
                        // leave it out of range, and all of these cases land on 0 here.
                        selectedDeviceIndex++;
                        if (selectedDeviceIndex < 0) {
                            selectedDeviceIndex = 0;
                        } else if (selectedDeviceIndex > listDevice.size() - 1) {
                            selectedDeviceIndex = 0;
                        }
                        getAddressFirstLoad = true;
                        showDevice(String.valueOf(listDevice.get(selectedDeviceIndex).deviceid));
                        if (location_device != null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
                        }
                        selectedMarker = dictMarkers.get(String.valueOf(listDevice.get(selectedDeviceIndex).deviceid));
                        // A device whose marker a refresh did not create has no info window.
                        if (selectedMarker != null) {
                            selectedMarker.showInfoWindow();
                        }
                        // The last device shows the phone icon because the next press moves to the
                        // own position.
                        if (selectedDeviceIndex == listDevice.size() - 1) {
                            btnLocat.setImageResource(R.drawable.ic_phone_position);
                        } else {
                            btnLocat.setImageResource(R.drawable.ic_collar_position);
                        }
                    }
                    // With an empty list the index stays -1, which equals size - 1, so the button
                    // moves straight to the own-position step.
                    if (selectedDeviceIndex == listDevice.size() - 1) {
                        type = 0;
                    }
                }
                break;
        }
    }

    /**
     * deviceid must already be a key in dictDevices, which refreshhandler fills.
     */
    private void showDevice(String deviceid) {
        AppData.GetInstance(this).setSelectedDevice(dictDevices.get(deviceid).deviceid);
        AppData.GetInstance(this).setSelectedDeviceName(dictDevices.get(deviceid).name);
        boolean getCommand = false;
        // Searches the device list kept in Application for the matching id and copies its command,
        // model and showDw setting into AppData. A JSON error on one entry skips only that entry.
        for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
            try {
                JSONObject jresult = Application.GetDeviceListArray().getJSONObject(i);
                if (AppData.GetInstance(this).getSelectedDevice() == (jresult.getInt("id"))) {
                    AppData.GetInstance(this).setCommand(jresult.getString("sendCommand"));
                    AppData.GetInstance(this).setSelectedDeviceModel(jresult.getInt("model"));
                    AppData.GetInstance(this).setShowDW(jresult.getString("showDw"));
                    getCommand = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When no entry matches, a default command string is stored, so the command of a
        // previously selected device is not kept.
        if (!getCommand) {
            AppData.GetInstance(this).setCommand("0-0-0-0-0");
        }
        // The old address is cleared before the lookup starts. GetAddress then shows loading text
        // if getAddressFirstLoad is set.
        tvAddress.setText("");
        llAddress.setVisibility(View.VISIBLE);
        GetAddress(dictDevices.get(deviceid).lat, dictDevices.get(deviceid).lng);
        location_device = new LatLng(dictDevices.get(deviceid).lat, dictDevices.get(deviceid).lng);
    }

    /**
     * Requests the device positions; the callback replaces listDevice and hands the drawing to
     * refreshhandler. firstLoad is cleared as soon as the request is issued, so only that request
     * carries true.
     */
    private void GetData() {
        Http.getMonitorByID(MonitoringG.this, firstLoad, new Http.OnListener() {
            @Override
            public void onSucc(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // listDevice is cleared only once the response parses as a JSON object. A
                        // JSON error later in the loop leaves the list partly filled and
                        // refreshhandler is not triggered.
                        listDevice.clear();
                        JSONArray devices = jsonObject.getJSONArray("devices");
                        for (int i = 0; i < devices.length(); i++) {
                            JSONObject device = devices.getJSONObject(i);
                            com.fw.bdpet.model.Location l = new com.fw.bdpet.model.Location();
                            l.deviceid = device.getInt("id");
                            l.name = device.getString("name");
                            l.time = device.getString("positionTime");
                            l.lng = Double.parseDouble(device.getString("lng"));
                            l.lat = Double.parseDouble(device.getString("lat"));
                            l.course = device.getString("course");
                            l.speed = Double.parseDouble(device.getString("speed"));
                            l.isGPS = device.getInt("isGPS");
                            l.isStop = device.getInt("isStop") == 1;
                            l.StopTime = device.getString("stm");
                            l.strStatus = "";
                            // status is either a plain code or "code-detail". For example, "3-12h"
                            // gives intStatus 3 and strStatus "12h", while "3-" splits to ["3"]
                            // and leaves strStatus empty.
                            if (device.getString("status").indexOf("-") >= 0) {
                                String[] sl = device.getString("status").split("-");
                                l.intStatus = Integer.parseInt(sl[0]);
                                if (sl.length > 1) {
                                    l.strStatus = sl[1];
                                }
                            } else {
                                l.intStatus = device.getInt("status");
                            }
                            listDevice.add(l);
                        }
                        refreshhandler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        firstLoad = false;
    }

    /**
     * A repeated request for the coordinates whose lookup is still pending is skipped.
     * addressHandler resets alat and alng once that lookup answers.
     */
    private void GetAddress(final double lat, final double lng) {
        if (alat == lat && alng == lng) {
            return;
        }
        alat = lat;
        alng = lng;
        if (getAddressFirstLoad) {
            Log.e("print", "--getAddress-222222-" + getAddressFirstLoad);
            tvAddress.setText(AppData.GetInstance(this).getSelectedDeviceName() + ":" + getResources().getString(R.string.loading));
        }

        // Reverse geocoding runs off the UI thread; the result is posted to addressHandler
        Thread getAddressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.getData().putDouble("lat", lat);
                msg.getData().putDouble("lng", lng);
                try {
                    StringBuilder strUrl = new StringBuilder();
                    // The coordinates are written in Java's default double format, giving a query
                    // such as latlng=22.5,114.1.
                    strUrl.append("http://maps.googleapis.com/maps/api/geocode/json?latlng=");
                    strUrl.append(lat).append(",");
                    strUrl.append(lng);
                    strUrl.append("&sensor=false");
                    URL url = new URL(strUrl.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Asks for the address in the language of the device's current locale.
                    conn.setRequestProperty("Accept-Language", getResources().getConfiguration().locale.getLanguage());
                    conn.connect();
                    InputStream in;
                    try {
                        in = new BufferedInputStream(conn.getInputStream());
                        // On a non-200 response no address is found, and the label keeps its
                        // previous text.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            try {
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsn = new JSONObject(sb.toString()).getJSONArray("results");
                            // Only the first geocoding result is used. An empty result list gives
                            // no address.
                            if (jsn.length() > 0) {
                                JSONObject json = jsn.getJSONObject(0);
                                msg.obj = json.getString("formatted_address");
                            }
                        }
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        conn.disconnect();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted whether or not an address was found, so the lookup always ends.
                addressHandler.sendMessage(msg);
            }
        });
        getAddressThread.start();
        // Later lookups for the same selection keep the previous address visible, instead of
        // showing loading text, until the new answer arrives.
        getAddressFirstLoad = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        // setUpMapIfNeeded may leave mMap null; the next resume tries again.
        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }

        // Setting cutdown to 1 and sending a tick makes the first tick fetch the devices at once.
        cutdown = 1;
        mhandler.sendEmptyMessage(0);

        // The ticker thread posts one tick per second until onPause interrupts it; the interrupt
        // wakes sleep and ends the loop. A new thread is created on every resume.
        getThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        mhandler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        getThread.start();
        // When pinned to a device with a marker selected, and the device AppData marks as selected
        // is known in dictDevices, that device is shown again. The index is set to
        // listDevice.size() so the next locate press wraps to 0.
        if ((location_type == 2)
                && selectedMarker != null
                && (!selectedMarker.getSnippet().equals(AppData.GetInstance(this).getSelectedDevice()))
                && dictDevices.containsKey(String.valueOf(AppData.GetInstance(this).getSelectedDevice()))) {
            selectedDeviceIndex = listDevice.size();
            showDevice(String.valueOf(AppData.GetInstance(this).getSelectedDevice()));
            if (location_device != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
            }
            selectedMarker = dictMarkers.get(String.valueOf(AppData.GetInstance(this).getSelectedDevice()));
        }

    }

    @Override
    protected void onPause() {
        // Own-location updates are stopped and the ticker thread is interrupted, so new ticks stop
        // while the activity is paused.
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
        if (getThread != null) {
            getThread.interrupt();
        }
        super.onPause();
    }

    /**
     * The bounds cover the own position, when known, and every marker. The 150 px padding keeps
     * markers at the edge clear of the screen border.
     */
    private void showAll() {
        // Nothing to frame: building empty bounds would throw
        if (location_person == null && dictMarkers.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        if (location_person != null) {
            bounds.include(location_person);
        }
        Iterator<String> iterator = dictMarkers.keySet().iterator();
        while (iterator.hasNext()) {
            bounds.include(dictMarkers.get(iterator.next()).getPosition());
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                bounds.build() // bounds
                , 150)); // padding
    }

    /**
     * Measuring with UNSPECIFIED lets the view take its natural size, and laying it out at that
     * size is needed before the drawing cache holds anything. The returned bitmap is the view's
     * drawing cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return view.getDrawingCache();
    }

    /**
     * Setting the index to listDevice.size() makes the next locate press wrap to the first device.
     * Returning false lets the map apply its default handling, centring on the marker and opening
     * its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        selectedDeviceIndex = listDevice.size();
        showDevice(marker.getSnippet());
        selectedMarker = marker;
        return false;
    }

    /**
     * Clicking the info window deselects the device: the index goes back to -1, pinning is turned
     * off, the address is hidden and scrolling is enabled.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        selectedDeviceIndex = -1;
        marker.hideInfoWindow();
        location_type = 0;
        llAddress.setVisibility(View.GONE);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
    }

    /**
     * The first fix frames everything, including the new position. Later fixes only update the
     * position, and move the camera when it is pinned to the own position.
     */
    @Override
    public void onMyLocationChange(android.location.Location location) {
        if (location_person == null) {
            location_person = new LatLng(location.getLatitude(), location.getLongitude());
            showAll();
        }
        location_person = new LatLng(location.getLatitude(), location.getLongitude());

        if (location_type == 1) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
        }
    }

    /**
     * Any camera move away from the pinned target is undone, so the view stays on the person or
     * the device. When pinned to a device, its info window is shown again after each move.
     */
    @Override
    public void onCameraChange(CameraPosition cp) {
        if ((location_type == 1) && (location_person != null)) {
            if ((cp.target.latitude != location_person.latitude)
                    || (cp.target.longitude != location_person.longitude)) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
            }
        } else if ((location_type == 2) && (location_device != null)) {
            if ((cp.target.latitude != location_device.latitude)
                    || (cp.target.longitude != location_device.longitude)) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
            }
            if (selectedMarker != null) {
                selectedMarker.showInfoWindow();
            }
        }
    }

    /**
     * Every key is consumed by returning true. Only a first, non-repeated back press finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }

        return true;
    }

    /**
     * Location counts as available when either the GPS or the network provider is enabled.
     */
    public final static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Opens the system location settings screen with request code 0.
     */
    private void openGPS(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 0);
    }

    /**
     * One inflated pop_view is reused for every marker and refilled with that marker's title on
     * each request. Because getInfoWindow returns a view, the map uses it for the whole window and
     * does not call getInfoContents.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;

        CustomInfoWindowAdapter() {
            mWindow = getLayoutInflater().inflate(R.layout.pop_view, null);

        }


        @Override
        public View getInfoWindow(Marker marker) {

            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {

            render(marker, mWindow);
            return mWindow;
        }

        private void render(Marker marker, View view) {

            TextView titleUi = ((TextView) view.findViewById(R.id.textcache));

            titleUi.setText(marker.getTitle());
        }
    }
}
