/*
 * Lets the user draw or edit a geofence polygon on a Google map, with tracked devices and the
 * user's own position as camera targets, and uploads the vertices as a "lat,lng|lat,lng" string.
 * init reads the fence id, name, type and device position from the launching intent and builds
 * three dialogs. onResume loads the saved fence once through getGeoDetail and refreshes device
 * markers through getDeviceDetail; both post their results to Handlers that draw on the map. Map
 * taps in onMapClick append vertices to latLngs, which the save, clear and exit paths all read.
 * location_type and locateType decide which position the camera follows, and the back key and
 * btnBack compare latLngs against the loaded baseline before leaving.
 */
package com.fw.bdpet.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.model.GeoDetailEntity;
import com.fw.bdpet.model.Line;
import com.fw.bdpet.model.Location;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Application;
import com.fw.bdpet.util.CaseData;
import com.fw.bdpet.util.UtilLines;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in setUpMap as the map's marker, info-window, my-location, camera and map-click
 * listener, so these callbacks only fire once mMap has been obtained.
 */
public class GeoEditActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener {

    /**
     * Obtained lazily by setUpMapIfNeeded; init and onResume call that before they touch the map.
     */
    GoogleMap mMap;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.checkBox_maptype)
    CheckBox cbType;
    @Bind(R.id.tv_right)
    TextView tvRight;

    boolean isFirst = true;
    private List<Location> listDevice;  //设备列表数据
    /**
     * Keyed by the device id as a string, the same value stored in each device marker's snippet;
     * refreshhandler fills both maps so onResume and showDevice can look a device up by the id
     * that AppData holds.
     */
    private HashMap<String, Location> dictDevices;  //设备列表
    private HashMap<String, Marker> dictMarkers;    //设备地址

    private LatLng location_device, location_person;   //设备位置 人的位置
    private String deviceLat, deviceLng;       //设备的定位
    private int location_type = 0;    //0：全位置 1：人 2：设备
    private int selectedDeviceIndex = -1;
    /**
     * Empty for a new fence or taken from the intent; the save calls replace it with "0" only when
     * it is null, so an empty id is sent as "".
     */
    private String geoId = "";      //围栏ID
    private boolean firstLoad = true;
    private Marker selectedMarker;
    @Bind(R.id.etName)
    EditText etName;            //围栏名称
    private String name;
    private TextView tvOk, btnCancel, btnConfirm, tvMsg, tvMsg2;
    @Bind(R.id.btnLocate)
    ImageButton btnLocate;
    private int locateType = 0; //0:定位宠物  1：定位我的位置
    /**
     * Last vertex list from getGeoDetail; addPolylineHandler reads it after the response has
     * stored it.
     */
    private List<GeoDetailEntity.PointsBean> points;
    /**
     * Vertex count and positions of the fence as first loaded. The exit paths compare latLngs
     * against them to decide whether to ask about saving, and latLngList stays null until a fence
     * load succeeds, which is also what onResume checks.
     */
    private int beforeSize = 0;
    private List<LatLng> latLngList;
    private View dialogCall = null;
    private android.app.AlertDialog alertDialog = null;
    private View dialogSave = null;
    private android.app.AlertDialog saveAlert = null;
    /**
     * Intent extra; "add" marks a new fence, which changes how the exit paths treat an unchanged
     * shape or an empty name.
     */
    private  String type = "";
    private android.app.AlertDialog noteAlert = null;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_geoedit;
    }

    /**
     * Expects the bound views to be set already, since it writes to tvTitle, etName and the other
     * bound fields straight away.
     */
    @Override
    protected void init() {
        // Checks whether either GPS or network location is enabled; when neither is, it fires the
        // openGPS broadcast without waiting for any result.
        if (!isOPen(this)) {
            openGPS(this);

        }

        listDevice = new LinkedList<>();
        dictDevices = new HashMap<String, Location>();
        dictMarkers = new HashMap<String, Marker>();

        tvTitle.setText(R.string.editelEctronic);
        tvRight.setText(R.string.empty);
        tvRight.setTextColor(getResources().getColor(R.color.white));
        tvRight.setVisibility(View.VISIBLE);
        // Intent extras: geoid and name identify an existing fence, type distinguishes adding from
        // editing, and lat/lng give the device position as decimal strings.
        geoId = getIntent().getStringExtra("geoid");
        name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(name)){
            etName.setText(name);
            // Puts the cursor after the prefilled name, for example at index 4 for "Home".
            etName.setSelection(name.length());
        }
        deviceLat = getIntent().getStringExtra("lat");
        deviceLng = getIntent().getStringExtra("lng");
        // Both coordinates must be present; Double.parseDouble throws on a non-numeric string.
        if (deviceLat != null && deviceLng != null) {
            location_device = new LatLng(Double.parseDouble(deviceLat), Double.parseDouble(deviceLng));
        }

        // Must run before the checkbox listener and the camera moves below, which dereference
        // mMap.
        setUpMapIfNeeded();
        // 切换地图类型
        cbType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked box selects satellite imagery and an unchecked one the normal map.
                mMap.setMapType(cbType.isChecked() ? GoogleMap.MAP_TYPE_SATELLITE
                        : GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        //定位我的位置或者是宠物的位置
        if (location_device != null) {
            // Starts at zoom 18 on the device when its position came in the intent, otherwise on
            // the user's position if already known. locateType records which target the camera is
            // on, so the next btnLocate press switches to the other one.
            btnLocate.setImageResource(R.drawable.ic_phone_position);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location_device, 18));
            locateType = 0;
        } else if (location_person != null) {
            btnLocate.setImageResource(R.drawable.ic_collar_position);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location_person, 18));
            locateType = 1;
        }


        // Prompt for leaving with unsaved changes: confirming uploads the shape, cancelling
        // dismisses it and closes the activity.
        dialogCall = LayoutInflater.from(this).inflate(
                R.layout.dialog_call, null);
        btnCancel = (TextView) dialogCall.findViewById(R.id.btnCancel);
        btnConfirm = (TextView) dialogCall.findViewById(R.id.btnOk);
        tvMsg = (TextView) dialogCall.findViewById(R.id.message);
        tvMsg.setText(R.string.save_the_settings);
        alertDialog =
                new android.app.AlertDialog.Builder(this)
                        .setView(dialogCall).create();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serialises the vertices as "lat,lng" pairs joined by "|", for example two points
                // give "22.5,114.1|22.6,114.2"; the save button builds the same format.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < latLngs.size(); i++) {
                    if (i == latLngs.size() - 1) {
                        sb.append(latLngs.get(i).latitude + "," + latLngs.get(i).longitude);
                    } else {
                        sb.append(latLngs.get(i).latitude + "," + latLngs.get(i).longitude + "|");
                    }
                }

                // A null fence id is sent as "0"; the activity finishes only once savePolygon sees
                // the server report success.
                savePolygon(geoId == null ? "0" : geoId, etName.getText().toString().trim(), sb.toString());
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the dialog is showing, so a click after dismissal does not
                // finish the activity.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    finish();
                }
            }
        });



        // Single-button notice dialog. onMapClick sets its message tvMsg2 when a tap is rejected,
        // and other callers show whatever text it last held.
        dialogSave = LayoutInflater.from(this).inflate(
                R.layout.dialog_save, null);
        tvOk = (TextView) dialogSave.findViewById(R.id.btnOk);
        tvMsg2 = (TextView) dialogSave.findViewById(R.id.message);
        saveAlert =
                new android.app.AlertDialog.Builder(this)
                        .setView(dialogSave).create();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveAlert != null && saveAlert.isShowing()) {
                    saveAlert.dismiss();
                }
            }
        });

        // Notice dialog shown at the end of init, so once each time the activity is created.
        View dialogNote = LayoutInflater.from(this).inflate(
                R.layout.dialog_note, null);
        TextView btnOk = (TextView) dialogNote.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noteAlert != null && noteAlert.isShowing()){
                    noteAlert.dismiss();
                }
            }
        });
        noteAlert =
                new android.app.AlertDialog.Builder(this).setView(dialogNote).create();
        noteAlert.show();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fence is loaded until its baseline is in; later resumes keep the shape as the user
        // edited it.
        if (!TextUtils.isEmpty(geoId) && latLngList == null) {
            getGeoDetail(geoId, true);
        }

        // setUpMapIfNeeded does nothing once mMap exists; enabling the my-location layer is what
        // lets onMyLocationChange receive fixes.
        setUpMapIfNeeded();
        mMap.setMyLocationEnabled(true);


        // Requests device positions on every resume; refreshhandler redraws the markers when the
        // response arrives.
        getDeviceDetail();

        // When a device marker is being followed but AppData now names a different device that is
        // already known, the selection switches to it. The marker snippet holds the device id
        // string for this comparison.
        if (location_type == 2 && selectedMarker != null
                && !selectedMarker.getSnippet().equals(
                String.valueOf(AppData.GetInstance(this).getSelectedDevice()))) {
            if (dictDevices.containsKey(String
                    .valueOf(AppData.GetInstance(this).getSelectedDevice()))) {

                selectedDeviceIndex = listDevice.size();

                showDevice(String
                        .valueOf(AppData.GetInstance(this).getSelectedDevice()));
                if (location_device != null) {
                    mMap.moveCamera(CameraUpdateFactory
                            .newLatLng(location_device));
                }
                selectedMarker = dictMarkers.get(String
                        .valueOf(AppData.GetInstance(this).getSelectedDevice()));

            }
        }
    }

    /**
     * Makes the given device current: copies its id and name into AppData, then finds it by id in
     * Application's device list array to store its sendCommand, model and showDw values. If no
     * entry matches, the command falls back to the fixed default string. The id must be a key of
     * dictDevices, otherwise the lookups throw. Scrolling stays disabled until onInfoWindowClick
     * re-enables it, so the camera keeps following the device.
     */
    private void showDevice(String id) {

        AppData.GetInstance(this).setSelectedDevice(dictDevices.get(id).deviceid);
        AppData.GetInstance(this).setSelectedDeviceName(dictDevices.get(id).name);

        boolean getCommand = false;

        JSONArray array = Application.GetDeviceListArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jo = array.getJSONObject(i);
                if (AppData.GetInstance(GeoEditActivity.this).getSelectedDevice() == jo
                        .getInt("id")) {
                    AppData.GetInstance(GeoEditActivity.this).setCommand(jo.getString("sendCommand"));
                    AppData.GetInstance(GeoEditActivity.this).setSelectedDeviceModel(jo.getInt("model"));
                    AppData.GetInstance(GeoEditActivity.this).setShowDW(jo.getString("showDw"));
                    getCommand = true;
                    break;
                }
            } catch (JSONException e) {
                // A malformed entry is skipped and the search continues with the next one.
                e.printStackTrace();
            }
        }
        if (!getCommand) {
            AppData.GetInstance(this).setCommand("0-0-0-0-0");
        }


        location_device = new LatLng(dictDevices.get(id).lat, dictDevices.get(id).lng);
        mMap.getUiSettings().setScrollGesturesEnabled(false);


    }

    /**
     * Redraws one marker per entry in listDevice. It renders the map_item_g layout with the status
     * icon and name into a bitmap, builds a multi-line title, and either updates the existing
     * marker in dictMarkers or adds a new one. Built without a Looper argument, it runs on the
     * thread that constructs the activity, and getDeviceDetail posts to it from its response
     * callback. Any exception ends the pass and leaves the remaining devices unchanged.
     */
    private Handler refreshhandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);

                for (int i = 0; i < listDevice.size(); i++) {
                    String id = String.valueOf(listDevice.get(i).deviceid);

                    LatLng p = new LatLng(listDevice.get(i).lat, listDevice.get(i).lng);

                    // 将设备的信息放在一个小气泡里
                    // 气泡
                    Drawable d = getResources().getDrawable(CaseData.returnIconInt(Integer.parseInt(listDevice.get(i).course), listDevice.get(i).intStatus));

                    // The device that AppData has selected becomes the position the camera
                    // follows.
                    if (AppData.GetInstance(GeoEditActivity.this).getSelectedDevice() == listDevice.get(i).deviceid) {
                        location_device = p;
                    }

                    View newView =
                            getLayoutInflater().inflate(
                                    R.layout.map_item_g, null);
                    TextView newTextView =
                            (TextView) newView
                                    .findViewById(R.id.textView_map_item);
                    ImageView newImageView =
                            (ImageView) newView
                                    .findViewById(R.id.imageView_map_item);
                    newImageView.setImageDrawable(d);
                    newTextView.setText(listDevice.get(i).name);
                    newView.setTag(i);

                    // Refreshes the id lookup used by onResume and showDevice.
                    dictDevices.put(id, listDevice.get(i));

                    String name = listDevice.get(i).name;
                    String time = listDevice.get(i).time;

                    String strStatus = "";
                    // Status codes 0 to 4 get a label followed by the text that came after "-" in
                    // the server status; any other code leaves the status text empty.
                    switch (listDevice.get(i).intStatus) {
                        case 0:
                            strStatus = getResources().getString(R.string.notenabled) + " " +
                                    listDevice.get(i).strStatus;
                            break;
                        case 1:
                            strStatus = getResources().getString(R.string.movement) + " " +
                                    listDevice.get(i).strStatus;
                            break;
                        case 2:
                            strStatus = getResources().getString(R.string.stationary) + " " +
                                    listDevice.get(i).strStatus;
                            break;
                        case 4:
                            strStatus = getResources().getString(R.string.arrears) + " " +
                                    listDevice.get(i).strStatus;
                            break;
                        case 3:
                            strStatus = getResources().getString(R.string.offline) + " " +
                                    listDevice.get(i).strStatus;
                            break;
                    }
                    String isGps = "";
                    // isGPS names the position source; an unmatched value leaves it blank.
                    switch (listDevice.get(i).isGPS) {
                        case 0:
                            isGps = "LBS";
                            break;
                        case 1:
                            isGps = "GPS";
                            break;
                        case 2:
                            isGps = "WIFI";
                            break;
                    }

                    String course =
                            getResources()
                                    .getString(
                                            CaseData.returnCourse(Integer
                                                    .parseInt(listDevice
                                                            .get(i).course)));

                    // Four lines: the name; the source and status; the position time; then speed
                    // and course with their labels. The custom info window displays this title.
                    String title =
                            name + "\n" + isGps + " " + strStatus + "\n"
                                    + time + "\n"
                                    + getResources().getString(R.string.speed) + ": "
                                    + listDevice.get(i).speed + " Miles/h  "
                                    + getResources().getString(R.string.course) + ": "
                                    + course;

                    // 显示气泡
                    Bitmap bitmap = convertViewToBitmap(newView);
                    // An existing marker is moved and restyled in place, so repeated refreshes do
                    // not stack duplicate markers.
                    if (dictMarkers.containsKey(id)) {
                        dictMarkers.get(id).setPosition(p);
                        dictMarkers.get(id).setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        dictMarkers.get(id).setTitle(title);
                    } else {
                        // The horizontal anchor is the icon's centre as a fraction of the bitmap
                        // width: a 40px icon in a 200px bitmap gives 40 / 2.0 / 200 = 0.1. The
                        // info window anchors at the same x and at the top edge.
                        Marker marker =
                                mMap.addMarker(new MarkerOptions()
                                        .position(p)
                                        .title(title)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                        .anchor((float) (d.getIntrinsicWidth() / 2.0 / (float) (bitmap.getWidth())), 0.5f)
                                        .infoWindowAnchor((float) (d.getIntrinsicWidth() / 2.0 / (float) (bitmap.getWidth())), 0));
                        // The snippet stores the device id, so onResume can tell which device a
                        // marker belongs to.
                        marker.setSnippet(id);
                        dictMarkers.put(id, marker);
                        // The camera jumps to the followed device whenever a new marker is
                        // created.
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
                    }
                    // Keeps the followed device's info window open across refreshes.
                    if (selectedMarker != null) {
                        selectedMarker.showInfoWindow();
                    }


                }
                // While a device is followed, the camera is recentred on it after all markers are
                // placed.
                if (location_type == 2) {
                    // 移动摄像机
                    mMap.moveCamera(CameraUpdateFactory
                            .newLatLng(location_device));
                } else if (isFirst) {

                    isFirst = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        ;
    };

    /**
     * Measures the view at its natural size (UNSPECIFIED, so the 0 size is ignored), lays it out
     * at that size and returns its drawing cache. The view is never attached to a window, so this
     * manual measure and layout is what gives it dimensions.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Builder for the hand-drawn polygon; onMapClick adds every current vertex to it when it
     * creates a new polygon, and the clear button empties its point list.
     */
    PolygonOptions polygonOptions = new PolygonOptions();
    /**
     * Markers for the vertices, both from taps and from the loaded fence; the clear button removes
     * them from the map.
     */
    List<Marker> vertexMarkers = new ArrayList<>();
    List<PointF> vertexPoints = new ArrayList<>();

    /**
     * Edges of the shape being drawn, rebuilt on each accepted tap and checked by isCanDraw.
     */
    private List<Line> lines = new ArrayList<>();

    /**
     * Handles the save, locate, back and clear buttons; the ids match the click bindings in the
     * view binder.
     */
    @OnClick({R.id.btnBack, R.id.tv_right, R.id.btnLocate, R.id.button_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.button_save:
                // Saving needs at least three vertices and a non-empty trimmed name.
                if (latLngs.size() >= 3) {
                    String s = etName.getText().toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        // sb is a field, so its length is reset before each build; without this a
                        // second press would append to the previous string.
                        sb.setLength(0);
                        for (int i = 0; i < latLngs.size(); i++) {
                            if (i == latLngs.size() - 1) {
                                sb.append(latLngs.get(i).latitude + "," + latLngs.get(i).longitude);
                            } else {
                                sb.append(latLngs.get(i).latitude + "," + latLngs.get(i).longitude + "|");
                            }
                        }

                            savePolygon(geoId == null ? "0" : geoId, s, sb.toString());
                    } else {
                        Toast.makeText(this, R.string.please_input_name, Toast.LENGTH_SHORT).show();
                    }
                } else if (latLngs.size() == 0 || latLngs.size() < 3) {
                    // Fewer than three vertices cannot form a fence, so only the notice dialog
                    // appears.
                    saveAlert.show();
                }
                break;
            case R.id.btnLocate:
                // locateType 0 means the camera is on the device, so a press moves it to the
                // user's position, and 1 moves it back to the device. Without a known user
                // position it still flips to 1, so the next press returns to the device.
                if (locateType == 0) {
                    if (location_person != null) {
                        // Leaving device-follow mode (location_type 0) stops onCameraChange from
                        // pulling the camera back to the device.
                        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                            location_type = 0;
                        }
                        locateType = 1;
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
                        btnLocate.setImageResource(R.drawable.ic_collar_position);
                    } else {
                        locateType = 1;
                        Toast.makeText(GeoEditActivity.this, R.string.no_locate_permission, Toast.LENGTH_SHORT).show();
                    }

                } else if (locateType == 1 && location_device != null) {
                    locateType = 0;
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
                    btnLocate.setImageResource(R.drawable.ic_phone_position);
                }
                break;
            case R.id.btnBack:
                // Same exit rules as onKeyDown. With fewer than three vertices a new fence closes
                // at once and an existing one shows the notice. With a name, a change of name,
                // vertex count or vertex position against the loaded baseline opens the save
                // prompt, and an unchanged fence closes. For example, a loaded four-point fence
                // with the same name and points finishes, while moving one vertex opens the
                // prompt.
                if (latLngs.size() == 0 || latLngs.size() < 3) {
                    if (type.equals("add")){
                        finish();
                    }else {
                        saveAlert.show();
                    }

            } else {
                if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
                    // name is the original name from the intent; a rename or a different vertex
                    // count counts as an unsaved change.
                    if (name != null && (!name.equals(etName.getText().toString().trim()) || beforeSize != latLngs.size())) {
                        alertDialog.show();
                    } else if (type.equals("add") && etName.getText().toString().trim() != null){
                        alertDialog.show();
                    } else {
                        // With the same count, the vertices are compared in order against
                        // latLngList using exact double equality.
                        if (beforeSize == latLngs.size()) {
                            for (int i = 0; i < latLngList.size(); i++) {
                                LatLng latLng1 = latLngList.get(i);
                                LatLng latLng2 = latLngs.get(i);
                                if (latLng1.latitude != latLng2.latitude || latLng1.longitude != latLng2.longitude) {
                                    alertDialog.show();
                                    return;
                                }
                            }
                        }
                        finish();

                    }

                } else {
                    if (type.equals("add")){
                        finish();
                    }else {
                        Toast.makeText(this, R.string.please_input_name, Toast.LENGTH_SHORT).show();
                    }

                }

            }
            break;
            // Clears the drawing: empties latLngs, removes the vertex markers from the map and
            // deletes the polygon, setting it to null so the next third tap creates a new one.
            case R.id.tv_right:

                latLngs.clear();
                if (vertexMarkers.size() > 0) {
                    for (int i = 0; i < vertexMarkers.size(); i++) {
                        vertexMarkers.get(i).remove();
                    }
                }
                polygonOptions.getPoints().clear();

                if (polygon != null) {
                    polygon.remove();
                    polygon = null;
                }

                break;

        }

    }

    //保存围栏
    private void savePolygon(String geoId, final String geoname, final String geoPoints) {
        // The response is an integer string: a value above 0 means the fence was saved and closes
        // the activity, 0 or below shows the failure toast, and an empty response does nothing.
        Http.savePolygon(GeoEditActivity.this, geoId, geoPoints, geoname, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    if (Integer.parseInt(res) > 0) {
                        Toast.makeText(GeoEditActivity.this, R.string.saveSucess, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(GeoEditActivity.this, R.string.savefailed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Replaces listDevice with the parsed devices array, then posts to refreshhandler to redraw
     * the markers. firstLoad is true only for this activity's first call, and it is cleared as
     * soon as the request is issued, before any response arrives.
     */
    private void getDeviceDetail() {
        Http.getMonitorByID(GeoEditActivity.this, firstLoad, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        listDevice.clear();
                        JSONArray devices = jsonObject.getJSONArray("devices");
                        // A JSON error in any device abandons the loop, so listDevice can stay
                        // partly filled and no redraw is posted.
                        for (int i = 0; i < devices.length(); i++) {
                            JSONObject device = devices.getJSONObject(i);
                            Location l = new Location();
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
                            // Status may be "code-text": "1-abc" gives intStatus 1 and strStatus
                            // "abc". A status without "-" is read as a plain integer.
                            if (device.getString("status").indexOf("-") >= 0) {
                                String[] sl = device.getString("status").split("-");
                                l.intStatus = Integer.parseInt(sl[0]);
                                if (sl.length > 1)
                                    l.strStatus = sl[1];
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
     * On state 0, parses the fence with Gson into points and posts to addPolylineHandler to draw
     * it. When isFirst is true it also records the loaded vertices and their count as the baseline
     * that the exit paths compare against. Any other state leaves the map unchanged.
     */
    private void getGeoDetail(String geoid, final boolean isFirst) {
        Http.getGeoDetail(this, geoid, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        int state = jsonObject.getInt("state");
                        switch (state) {
                            case 0:
                                GeoDetailEntity geoDetailEntity = new Gson().fromJson(res, GeoDetailEntity.class);
                                points = geoDetailEntity.getPoints();
                                // The handler reads the points field, which is assigned just
                                // above.
                                addPolylineHandler.sendEmptyMessage(0);
                                if (isFirst) {
                                    latLngList = new ArrayList<>();
                                    beforeSize = points.size();
                                    for (GeoDetailEntity.PointsBean p : points
                                            ) {
                                        latLngList.add(new LatLng(Double.parseDouble(p.getLat()),
                                                Double.parseDouble(p.getLng())));
                                    }
                                }

                                break;
                            case 1:
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    StringBuilder sb = new StringBuilder();
    private List<LatLng> latLngs = new ArrayList<>();


    private Polygon polygon;


    /**
     * Rebuilds latLngs from the server points and draws them with a local PolygonOptions, leaving
     * the field used for hand drawing untouched. Vertex markers are appended to vertexMarkers
     * without removing earlier ones.
     */
    private Handler addPolylineHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Resets latLngs, so the loaded vertices become the editable shape that later taps
                // extend.
                latLngs.clear();
                LatLngBounds.Builder bounds = LatLngBounds.builder();
                PolygonOptions polygonOptions = new PolygonOptions();
                for (int i = 0; i < points.size(); i++) {

                    String lat = points.get(i).getLat();
                    String lng = points.get(i).getLng();
                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    polygonOptions.add(latLng);
                    bounds.include(latLng);
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_point_marker));
                    Marker marker = mMap.addMarker(markerOptions);
                    latLngs.add(latLng);
                    vertexMarkers.add(marker);
                }
                // The bounds always include the device position and, when known, the user's, so
                // the camera frames the fence together with them.
                bounds.include(location_device);
                if (location_person != null) {
                    bounds.include(location_person);
                }

                polygon = mMap.addPolygon(polygonOptions.strokeColor(Color.rgb(0, 255, 51)).fillColor(getResources().getColor(R.color.blue)));
                // 50 is the padding in pixels around the bounds.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
            }

        }
    };

    // 点击地图添加标签
    @Override
    public void onMapClick(LatLng latLng) {

        // A tap inside the current shape is rejected with the notice dialog; IsInside only tests
        // shapes of more than three vertices.
        boolean inside = IsInside(latLng);
        if (inside) {
            tvMsg2.setText(R.string.please_not_draw_shape);
            if (saveAlert!=null){
                saveAlert.show();
            }
            return;
        } else {
            latLngs.add(latLng);
            if (latLngs.size() > 1) {
                lines.clear();
                // Consecutive vertices form edges: taps A, B, C give AB and BC, then CA closes the
                // ring once there are three or more vertices.
                for (int i = 0; i < latLngs.size(); i++) {
                    if (i + 1 > latLngs.size() - 1) {
                        break;
                    }
                    // Latitude is stored as x and longitude as y, both narrowed to float.
                    Line line = new Line(new PointF((float) latLngs.get(i).latitude, (float) latLngs.get(i).longitude), new PointF((float) latLngs.get(i + 1).latitude, (float) latLngs.get(i + 1).longitude));
                    lines.add(line);
                }

                if (latLngs.size() >= 3) {
                    Line line = new Line(new PointF((float) latLngs.get(latLngs.size() - 1).latitude, (float) latLngs.get(latLngs.size() - 1).longitude), new PointF((float) latLngs.get(0).latitude, (float) latLngs.get(0).longitude));
                    lines.add(line);
                }

                // isCanDraw rejects the tap if any edge meets three or more of the others.
                boolean canDraw = isCanDraw(lines);
                if (!canDraw) {
                    // A rejected tap is undone before any marker is added, so latLngs and
                    // vertexMarkers stay the same length.
                    latLngs.remove(latLngs.size() - 1);
                    tvMsg2.setText(R.string.please_not_draw_shape);
                    if (saveAlert!=null){
                        saveAlert.show();
                    }
                    return;
                }
            }

            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_point_marker));
            Marker marker = mMap.addMarker(markerOptions);
            vertexMarkers.add(marker);


            if (latLngs.size() >= 3) {
                // A new polygon is built from polygonOptions when none exists or it has no points;
                // otherwise the existing polygon takes the whole vertex list.
                if (polygon == null || polygon.getPoints().size() == 0) {
                    for (int i = 0; i < latLngs.size(); i++) {
                        polygonOptions.add(latLngs.get(i));
                    }
                    polygon = mMap.addPolygon(polygonOptions.strokeColor(Color.rgb(0, 255, 51)).fillColor(getResources().getColor(R.color.blue)));//手动画的
                } else {
                    polygon.setPoints(latLngs);
                }
            } else if (latLngs.size() >= 0 && latLngs.size() < 3) {
                for (int i = 0; i < latLngs.size(); i++) {
                    vertexPoints.add(new PointF((float) latLngs.get(i).latitude, (float) latLngs.get(i).longitude));
                }
            }
        }
    }

    /**
     * For each line, counts how many of the other lines UtilLines.isIntersect reports against it,
     * and returns false as soon as one line reaches 3. A count of 2 or fewer for every line
     * passes, so an empty or single-line list returns true.
     */
    public static boolean isCanDraw(List<Line> list) {
        boolean flag = true;
        for (int i = 0; i < list.size(); i++) {
            Line line1 = list.get(i);
            List<Line> otherLines = new ArrayList<Line>();
            otherLines.addAll(list);
            otherLines.remove(i);
            int count = 0;
            for (Line line : otherLines) {
                boolean intersects = UtilLines.isIntersect(line1.S,
                        line1.E, line.S, line.E);
                if (intersects) {
                    count++;
                }
                if (count >= 3) {
                    flag = false;
                    return flag;
                }
            }
        }
        return flag;
    }


    /**
     * 判断点point是否在latLngs构成的多边形中（点数不超过3时返回false）
     * 从点point作一条水平射线，统计与多边形各边的交点个数，奇数则在内部
     */
    public boolean IsInside(LatLng point) {
        int iCross = 0;
        int sides = latLngs.size();
        if (sides <= 3)
            return false;
        // k trails i by one vertex and starts at the last, so each step tests the edge from vertex
        // k to vertex i, and the first step covers the edge that wraps from last to first.
        int k = sides - 1;
        for (int i = 0; i < sides; i++) {
            LatLng polygonPointi = latLngs.get(i);
            LatLng polygonPointk = latLngs.get(k);
            // An edge counts only if it straddles the point's latitude, with one end strictly
            // below it and the other at or above it; this half-open test keeps a vertex lying
            // exactly on that latitude from being counted twice.
            if ((polygonPointi.latitude < point.latitude && polygonPointk.latitude >= point.latitude) || (polygonPointk.latitude < point.latitude && polygonPointi.latitude >= point.latitude)) {
                // Interpolates the edge's longitude at the point's latitude and counts a crossing
                // when it is smaller than the point's longitude; iCross flips between 0 and 1 on
                // each crossing. For the square (0,0),(0,1),(1,1),(1,0) as (lat,lng) and the point
                // (0.5,0.5), only the edge at longitude 0 qualifies, so iCross ends at 1 and the
                // point is inside.
                if ((polygonPointi.longitude + (point.latitude - polygonPointi.latitude) / (polygonPointk.latitude - polygonPointi.latitude) * (polygonPointk.longitude - polygonPointi.longitude)) < point.longitude) {
                    if (iCross == 0)
                        iCross = 1;
                    else
                        iCross = 0;
                }
            }
            k = i;
        }
        if (iCross == 0)
            return false; // 交点为偶数，在多边形外部
        else
            return true;
        // 交点为奇数，在多边形内部
    }

    /**
     * Only device markers switch to follow mode; returning false keeps the map's default behaviour
     * of centring on the marker and opening its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (dictMarkers.containsValue(marker)) {
            location_type = 2;
            selectedMarker = marker;
        }
        return false;
    }

    /**
     * Tapping the info window ends following and gives scrolling back, undoing the lock that
     * showDevice sets.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        selectedDeviceIndex = -1;
        marker.hideInfoWindow();
        location_type = 0;
        mMap.getUiSettings().setScrollGesturesEnabled(true);


    }

    @Override
    public void onCameraChange(CameraPosition camera) {
        // 冻结摄像, 以及点击其他地方的时候能打开弹框
        if (location_type == 1 && location_person != null) {
            // Moves only when the target differs, so the camera change caused by this moveCamera,
            // which lands on the position itself, does not trigger another move.
            if (camera.target.latitude != location_person.latitude || camera.target.longitude != location_person.longitude) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
            }
        } else if (location_type == 2 && location_device != null) {
            if (camera.target.latitude != location_device.latitude || camera.target.longitude != location_device.longitude) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
            }
            // Keeps the followed device's info window open while the camera is pinned.
            if (selectedMarker != null) {
                selectedMarker.showInfoWindow();
            }
        }
    }

    /**
     * Keeps location_person at the latest fix, and the camera follows it while location_type is 1.
     */
    @Override
    public void onMyLocationChange(android.location.Location location) {
        if (location_person == null) {

            location_person = new LatLng(location.getLatitude(), location.getLongitude());

        }

        location_person = new LatLng(location.getLatitude(), location.getLongitude());
        if (location_type == 1) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));

        }
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // getMap can return null while the map is unavailable; the listeners are then
            // registered on a later call that succeeds.
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    // 点设备显示地址图标
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view is reused for every device marker, so render overwrites its title text before
         * each return.
         */
        private final View mWindow = getLayoutInflater().inflate(
                R.layout.pop_view, null);


        //返回null时使用默认边框，内容由getInfoContents提供
        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            // Vertex markers are not in dictMarkers, so they get null here and in getInfoContents.
            return dictMarkers.containsValue(marker) ? mWindow : null;
        }

        //返回null时使用默认内容
        @Override
        public View getInfoContents(Marker marker) {

            render(marker, mWindow);
            return dictMarkers.containsValue(marker) ? mWindow : null;
        }

        private void render(Marker marker, View view) {

            TextView titleUi = ((TextView) view.findViewById(R.id.textcache));

            titleUi.setText(marker.getTitle());


        }


    }

    /**
     * Hides the map's built-in my-location button; btnLocate moves the camera between the user and
     * the device instead.
     */
    private void setUpMap() {
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMyLocationChangeListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMapClickListener(this);

    }

    /**
     * 强制帮用户打开GPS
     */
    public static final void openGPS(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            // Sends the intent as a broadcast through a PendingIntent with request code 0 and no
            // flags; a cancelled intent is only logged.
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
     *
     * @return true 表示开启
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络定位（AGPS）
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    }
    /**
     * Back presses run the same exit checks as btnBack and are always consumed. A repeated back
     * event from a held key goes to the superclass instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0){
            if (latLngs.size() == 0 || latLngs.size() < 3) {
                if (type.equals("add")){
                    finish();
                }else {
                    saveAlert.show();
                }

            } else {
                if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
                    if (name != null && (!name.equals(etName.getText().toString().trim()) || beforeSize != latLngs.size())) {
                        alertDialog.show();
                    } else if (type.equals("add") && etName.getText().toString().trim() != null){
                        alertDialog.show();
                    } else {
                        if (beforeSize == latLngs.size()) {
                            for (int i = 0; i < latLngList.size(); i++) {
                                LatLng latLng1 = latLngList.get(i);
                                LatLng latLng2 = latLngs.get(i);
                                if (latLng1.latitude != latLng2.latitude || latLng1.longitude != latLng2.longitude) {
                                    alertDialog.show();
                                    return true;
                                }
                            }
                        }
                        finish();

                    }

                } else {
                    if (type.equals("add")){
                        finish();
                    }else {
                        Toast.makeText(this, R.string.please_input_name, Toast.LENGTH_SHORT).show();
                    }

                }

            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
