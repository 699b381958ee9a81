package com.fw.bdpet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.model.Location;
import com.fw.bdpet.service.Alert;
import com.fw.bdpet.util.AppData;
import com.fw.bdpet.util.Application;
import com.fw.bdpet.util.CaseData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMainG extends BaseActivity implements GoogleMap.OnMyLocationChangeListener {

    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.textView_address)
    TextView textViewAddress;
    @Bind(R.id.llAddress)
    LinearLayout llAddress;
    @Bind(R.id.textView_chat)
    TextView textViewChat;
    @Bind(R.id.llCall)
    LinearLayout llCall;
    @Bind(R.id.tvVoice)
    TextView tvVoice;
    @Bind(R.id.llVoiceMsg)
    LinearLayout llVoiceMsg;
    @Bind(R.id.llHistory)
    LinearLayout llHistory;
    @Bind(R.id.llMore)
    LinearLayout llMore;
    @Bind(R.id.ll_bottom)
    LinearLayout llBottom;
    @Bind(R.id.textView_timeout)
    TextView textViewTimeout;
    @Bind(R.id.textView_distance)
    TextView textViewDistance;
    @Bind(R.id.checkBox_maptype)
    CheckBox checkBoxMaptype;
    @Bind(R.id.btn_mlocat)
    ImageButton btnMlocat;
    @Bind(R.id.button_zoomin)
    ImageButton buttonZoomin;
    @Bind(R.id.button_zoomout)
    ImageButton buttonZoomout;
    @Bind(R.id.rl_map)
    RelativeLayout rlMap;
    GoogleMap mMap;
    boolean isFirstLoc = true;// 是否首次定位

    private LatLng location_device;// 位置信息s
    private LatLng location_odevice;// 设备上报的位置
    private Marker markerCar;
    private LatLng location_person;
    double distance = 1000;
    int gps;// 0-LBS，1-GPS，2-WIFI
    private Location location;
    private int cutdowntime = 15;
    private int cutdown = 15;

    private int deviceId = 0;
    private boolean getAddressFirstLoad = true;
    private Thread getThread = null;
    private View markerView;
    private View dialogCall = null;
    private AlertDialog alertDialog = null;
    private TextView btnConfirm;
    private TextView btnCancel;
    private TextView tvTitle2;
    private TextView tvMsg;
    private Polyline thePolyline;
    private double alat;
    private double alng;

    private int type = 0;//0 设备位置，1 手机位置


    /**
     * Countdown tick, sent about once a second by the thread started in onResume. When it reaches
     * 0, a tracking request goes out and the count restarts at cutdowntime, so the device is
     * polled every 15 ticks.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                cutdown--;
                if (cutdown <= 0) {
                    GetTracking();
                    cutdown = cutdowntime;
                }
                // "#n" in the string resource is replaced by the seconds left.
                textViewTimeout.setText(getResources().getString(R.string.refresh_timeout).replace("#n", String.valueOf(cutdown)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private boolean firstLoad = true;
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                Log.e("print", "----addressHandler-" + AppData.GetInstance(WMainG.this).getSelectedDeviceName());
                textViewAddress.setText(AppData.GetInstance(WMainG.this).getSelectedDeviceName() + ":" + msg.obj);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Sent every second by the resume thread. On state 0 it stores the instructions URL and resets
     * the title to the selected device name.
     */
    private Handler gethandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                Http.getDeviceStatus(WMainG.this, new Http.OnListener() {
                    @Override
                    public void onSucc(String res) {
                        try {
                            if (!TextUtils.isEmpty(res)) {
                                JSONObject jsonObject = new JSONObject(res);
                                int state = jsonObject.getInt("state");
                                if (state == 0) {
                                    if (jsonObject.getString("status").indexOf("-") >= 0) {
                                        String[] sl = jsonObject.getString("status").split("-");
                                        Integer.parseInt(sl[0]);
                                    } else {
                                        jsonObject.getInt("status");
                                    }
                                    AppData.GetInstance(WMainG.this.mContext).setInstructionsUrl( jsonObject.getString("url"));

                                    tvTitle.setText(AppData.GetInstance(WMainG.this).getSelectedDeviceName());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private Handler refreshAddressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                WMainG.this.GetAddress(location.lat, location.lng);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                location_odevice = new LatLng(location.lat, location.lng);

                if (location_odevice != null) {
                    btnMlocat.setImageResource(R.drawable.ic_phone_position);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location_odevice, 18));
                    type = 0;
                } else if (location_person != null) {
                    btnMlocat.setImageResource(R.drawable.ic_collar_position);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location_person, 18));
                    type = 1;
                }

                setDistance();

                // && binds tighter than ||, so this reads (LBS and over 500) or GPS or (WIFI and
                // over 200). When it holds, the marker goes on the reported device position;
                // otherwise it is drawn at the phone position. onMyLocationChange, setDistance and
                // drawLine repeat the same rule and must change with it.
                if (gps == 0 && distance > 500 || gps == 1 || gps == 2 && distance > 200) {
                    location_device = location_odevice;
                } else {
                    location_device = location_person;
                }
                drawLine();

                // A course that is not an integer throws here, and the catch below then skips the
                // rest of this refresh, so the marker keeps its last state.
                Drawable image = getResources().getDrawable(CaseData.returnIconInt(Integer.parseInt(location.course), location.intStatus));
                markerView = getLayoutInflater().inflate(R.layout.map_item_g, null);
                TextView textView = (TextView) markerView.findViewById(R.id.textView_map_item);
                ImageView imageView = (ImageView) markerView.findViewById(R.id.imageView_map_item);
                imageView.setImageDrawable(image);
                textView.setText(location.name);

                String status = "";

                switch (location.intStatus) {
                    case 0:
                        status = getResources().getString(R.string.notenabled);
                        break;
                    case 1:
                        status = getResources().getString(R.string.movement);
                        break;
                    case 2:
                        status = getResources().getString(R.string.stationary);
                        break;
                    case 3:
                        status = getResources().getString(R.string.offline);
                        break;
                    case 4:
                        status = getResources().getString(R.string.arrears);
                        break;
                }

                if (!TextUtils.isEmpty(location.strStatus)) {
                    status = status + " " + location.strStatus;
                }
                String strLocation = "";
                switch (location.isGPS) {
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

                String viewText = location.name + "\n" + strLocation + " " + status + " \n" +
                        location.time + "\n" + getResources().getString(R.string.speed) + ": " +
                        location.speed + " Miles/h  " + getResources().getString(R.string.course) + ": " + getResources().getString(CaseData.returnCourse(Integer.parseInt(location.course)));
                Bitmap bitmap = convertViewToBitmap(markerView);

                if (markerCar != null) {
                    markerCar.setPosition(location_device);
                    markerCar.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    markerCar.setTitle(viewText);
                    markerCar.setVisible(true);
                } else {
                    // The x anchor is half the icon width over the whole bitmap width, so the
                    // icon's centre, not the label's, sits on the point. Example: a 48 px icon in
                    // a 200 px bitmap gives 24 / 200 = 0.12. The info window uses the same x at
                    // the top edge.
                    markerCar = mMap.addMarker(new MarkerOptions().position(location_device)
                            .title(viewText)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor((float) (((float) image.getIntrinsicWidth() / 2.0) / (float) (bitmap.getWidth())), 0.5f)
                            .infoWindowAnchor((float) (((float) image.getIntrinsicWidth() / 2.0) / (float) (bitmap.getWidth())), 0.0f)
                    );
                }
                // On the first refresh, showAll runs after the zoom-18 move above and replaces it
                // with a view fitting both phone and device. Later refreshes keep the zoom-18
                // centring.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    showAll();
                }
                // Called on every refresh so the popup is rendered again with the new title.
                markerCar.showInfoWindow();


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private Handler shandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                sendCommand();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.wmaing;
    }

    public Activity mContext;

    @Override
    protected void init() {
        if (!isOPen(this)) {
            openGPS(this);
        }
        mContext = this;
        // Registered so the double-back exit can close it with the others. It is removed in
        // onDestroy.
        Application.getInstance().addActivity(this);
        isFirstLoc = true;
        gps = 0;

        tvTitle.setText(AppData.GetInstance(this).getSelectedDeviceName());
        textViewAddress.setText(AppData.GetInstance(this).getSelectedDeviceName() + ":" + getResources().getString(R.string.loading));

        checkBoxMaptype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mMap.setMapType(checkBoxMaptype.isChecked() ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        dialogCall = LayoutInflater.from(this).inflate(R.layout.dialog_language, null);
        btnCancel = (TextView) dialogCall.findViewById(R.id.btnCancel);
        btnConfirm = (TextView) dialogCall.findViewById(R.id.btnOk);
        tvTitle2 = (TextView) dialogCall.findViewById(R.id.tvTitle);
        tvTitle2.setText(R.string.voiceCall);
        tvMsg = (TextView) dialogCall.findViewById(R.id.message);
        tvMsg.setText(R.string.sure_to_call);
        // The call dialog is built once here and reused by every call click.
        alertDialog = new AlertDialog.Builder(this)
                .setView(dialogCall).create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppData.GetInstance(WMainG.this).getPhoneNumber()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        setUpMapIfNeeded();
    }


    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the MapFragment.
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnMyLocationChangeListener(this);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Needed for onMyLocationChange callbacks. It is turned off in onPause and back on in
        // onResume. The camera stays at (0,0), zoom 13, until the first fix.
        mMap.setMyLocationEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 13));
    }

    /**
     * getInfoWindow never returns null, so the Maps API uses this view as the whole window and
     * does not call getInfoContents. One view is inflated and reused for every marker.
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

    @OnClick({R.id.btnLocate, R.id.llTitle, R.id.btn_mlocat, R.id.tvTitle, R.id.iv_edit, R.id.llCall, R.id.llVoiceMsg, R.id.llHistory, R.id.llMore, R.id.button_zoomin, R.id.button_zoomout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnLocate:
                shandler.sendEmptyMessage(0);
                break;
            case R.id.btn_mlocat:
                // The button icon shows where the next press will move the camera. type flips even
                // when the target is missing, so the next press tries the other point.
                if (type == 0) {
                    if (location_person != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
                        btnMlocat.setImageResource(R.drawable.ic_collar_position);
                        type = 1;
                    } else {
                        showToast(R.string.no_locate_permission);
                        type = 1;
                    }
                } else if (type == 1) {
                    if (location_device != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
                        btnMlocat.setImageResource(R.drawable.ic_phone_position);
                        type = 0;
                    } else {
                        btnMlocat.setImageResource(R.drawable.ic_phone_position);
                        type = 0;
                    }
                }
                break;
            case R.id.tvTitle:
            case R.id.llTitle:
            case R.id.iv_edit:
                startActivity(new Intent(this, PersonActivity.class));
                break;
            case R.id.llCall:
                if (TextUtils.isEmpty(AppData.GetInstance(this).getPhoneNumber())) {
                    Toast.makeText(this, R.string.no_phone_num, Toast.LENGTH_SHORT).show();
                } else {
                    alertDialog.show();
                }
                break;
            case R.id.llVoiceMsg:
                startActivity(new Intent(this, MileReportActivity.class));
                break;
            case R.id.llHistory:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.llMore:
                startActivity(new Intent(this, MoreActivity.class));
                break;
            case R.id.button_zoomin:
                mMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.button_zoomout:
                mMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    /**
     * Fits the camera to the phone and device positions with 50 px padding. (0,0) is added when
     * neither exists, because LatLngBounds.Builder.build throws when no point was included.
     */
    private void showAll() {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        if (location_person != null) {
            b.include(location_person);
        }
        if (location_device != null) {
            b.include(location_device);
        }
        if (location_person == null && location_device == null) {
            b.include(new LatLng(0, 0));
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }

    /**
     * The first phone fix also fits the camera to both points. != compares references, not
     * coordinates, so the full marker refresh happens only when location_device is switched back
     * to the object holding the reported position; otherwise only the line is redrawn.
     */
    @Override
    public void onMyLocationChange(android.location.Location location) {
        if (location_person == null) {
            location_person = new LatLng(location.getLatitude(), location.getLongitude());
            showAll();
        }
        location_person = new LatLng(location.getLatitude(), location.getLongitude());
        setDistance();

        if (gps == 0 && distance > 500 || gps == 1 || gps == 2 && distance > 200) {
            if (location_device != location_odevice) {
                location_device = location_odevice;
                refreshHandler.sendEmptyMessage(0);
            } else {
                drawLine();
            }
        } else {
            location_device = location_person;
            refreshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The label is hidden unless both points exist and the phone coordinates are neither 0 nor -1.
     * Under 1000 m, the same source rule as the marker chooses between a mile figure and "nearby";
     * from 1000 m on, miles are always shown. The distance is kept in the field that the marker
     * and line rules read.
     */
    private void setDistance() {
        if (location_odevice != null && location_person != null) {
            if (location_person.latitude != 0 && location_person.longitude != 0 && location_person.latitude != -1 && location_person.longitude != -1) {
                findViewById(R.id.textView_distance).setVisibility(View.VISIBLE);
                double distance2 = distance = Distance(location_odevice.latitude, location_odevice.longitude, location_person.latitude, location_person.longitude);
                if (distance2 < 1000) {
                    if (gps == 0 && distance2 > 500 || gps == 1 || gps == 2 && distance2 > 200) {
                        ((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " " + new BigDecimal(distance2 / 1609).setScale(2, BigDecimal.ROUND_HALF_UP) + "Mile");
                    } else {
                        mMap.getUiSettings().setScrollGesturesEnabled(true);
                        ((TextView) findViewById(R.id.textView_distance)).setText(R.string.nearby);
                    }
                }
                else {
                    ((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " " + new BigDecimal(distance2 / 1609).setScale(2, BigDecimal.ROUND_HALF_UP) + "Miles");
                }
            }else{
                findViewById(R.id.textView_distance).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.textView_distance).setVisibility(View.GONE);
        }
    }


    /**
     * Haversine distance in metres on a sphere with the WGS-84 equatorial radius. For example, two
     * points 0.01° of latitude apart on the same meridian give about 1113 m.
     */
    public static double Distance(double lat1, double long1, double lat2, double long2) {
        double a, b, R;
        R = 6378137; // 地球半径
        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;
        a = lat1 - lat2;
        b = (long1 - long2) * Math.PI / 180.0;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        d = 2 * R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)
                * Math.cos(lat2) * sb2 * sb2));
        return d; //单位m
    }

    /**
     * The previous line is hidden before any new one is added. When the rule fails, no line is
     * visible.
     */
    public void drawLine() {
        if (location_device != null && location_person != null) {
            if (thePolyline != null) {
                thePolyline.setVisible(false);
            }
            if (gps == 0 && distance > 500 || gps == 1 || gps == 2 && distance > 200) {
                int color = Color.rgb(0, 255, 51);
                PolylineOptions lineOptions = new PolylineOptions().add(location_device).add(location_person);
                thePolyline = mMap.addPolyline(lineOptions.color(color)
                        .width(5));

            }

        }
    }

    /**
     * firstLoad is sent true only with the first request. It is cleared as soon as the call is
     * issued, not when the answer arrives.
     */
    private void GetTracking() {
        Http.getTracking(WMainG.this, deviceId, firstLoad, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                try {
                    if (!TextUtils.isEmpty(res)) {
                        JSONObject jsonObject = new JSONObject(res);
                        int state = jsonObject.getInt("state");
                        if (state == 0) {
                            location = new Location();
                            //在公共模型中保存部分数据

                            location.deviceid = AppData.GetInstance(WMainG.this).getSelectedDevice();
                            location.name = AppData.GetInstance(WMainG.this).getSelectedDeviceName();
                            location.time = jsonObject.getString("positionTime");
                            location.lng = Double.parseDouble(jsonObject.getString("lng"));
                            location.lat = Double.parseDouble(jsonObject.getString("lat"));

                            location.course = jsonObject.getString("course");
                            location.speed = Double.parseDouble(jsonObject.getString("speed"));
                            location.isStop = (jsonObject.getInt("isStop") == 1);
                            location.isGPS = jsonObject.getInt("isGPS");
                            gps = location.isGPS;
                            location.strStatus = "";
                            // A status such as "2-abc" gives intStatus 2 and strStatus "abc".
                            // Java's split drops trailing empty parts, so "2-" yields one element
                            // and strStatus stays empty.
                            if (jsonObject.getString("status").indexOf("-") >= 0) {
                                String[] sl = jsonObject.getString("status").split("-");
                                location.intStatus = Integer.parseInt(sl[0]);
                                if (sl.length  > 1 ) {
                                    location.strStatus = sl[1];
                                }
                            }
                            else
                            {
                                location.intStatus = jsonObject.getInt("status");
                            }
                        } else if (state == 3001) {
                            // This state stops the Alert service, opens the login screen and
                            // closes this one.
                            Intent sIntent = new Intent(WMainG.this, Alert.class);
                            stopService(sIntent);
                            startActivity(new Intent(WMainG.this, LoginActivity.class));
                            finish();
                        }
                        // Posted for every non-empty answer, whatever its state.
                        refreshHandler.sendEmptyMessage(0);
                        refreshAddressHandler.sendEmptyMessage(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        firstLoad = false;
    }

    /**
     * Reverse geocoding runs on a worker thread. The address reaches the UI only through
     * addressHandler, and nothing is posted on a non-200 reply or an empty result list. The
     * "loading" text is shown only before the first request.
     */
    private void GetAddress(final double lat, final double lng) {

        alat = lat;
        alng = lng;

        if (getAddressFirstLoad) {
            textViewAddress.setText(AppData.GetInstance(this).getSelectedDeviceName() + ":" + getResources().getString(R.string.loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder strUrl = new StringBuilder();
                    strUrl.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
                    strUrl.append(lat).append(",");
                    strUrl.append(lng);
                    strUrl.append("&sensor=false");
                    URL url = new URL(strUrl.toString());
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // Asks for the address in the device's language.
                    conn.setRequestProperty("Accept-Language", getResources().getConfiguration().locale.getLanguage());
                    conn.connect();
                    try {
                        InputStream in = new BufferedInputStream(conn.getInputStream());
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String line;
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder sb = new StringBuilder();
                            try {
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            JSONObject jsonObj = new JSONObject(sb.toString());
                            // 提取FormattedAddress的值
                            JSONArray resultArray = jsonObj.getJSONArray("results");
                            if (resultArray.length() > 0) {
                                // Only the first and most specific result is shown.
                                JSONObject subObj = resultArray.getJSONObject(0);
                                Message msg = new Message();
                                msg.obj = subObj.getString("formatted_address");
                                addressHandler.sendMessage(msg);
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
            }
        }).start();
        getAddressFirstLoad = false;
    }


    /**
     * Sends the "CR" command for the selected device model. Only the codes -1 to -4 produce a
     * message, and any other reply is silent.
     */
    private void sendCommand() {
        Http.sendCommandByApp(this, String.valueOf(model), "CR", "", new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                if (!TextUtils.isEmpty(res)) {
                    if (res.equals("-1")) {
                        WMainG.this.showToast(R.string.device_notexist);
                    } else if (res.equals("-2")) {
                        WMainG.this.showToast( R.string.device_offline);
                    } else if (res.equals("-3")) {
                        WMainG.this.showToast( R.string.command_send_failed);
                    } else if (res.equals("-4")) {
                        WMainG.this.showToast( R.string.command_invalid);
                    }
                }
            }
        });

    }

    int model;

    @Override
    protected void onResume() {
        super.onResume();
        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
        deviceId = AppData.GetInstance(this).getSelectedDevice();
        // Starting at 1 makes the first tick reach 0, so tracking is fetched at once instead of
        // after 15 seconds.
        cutdown = 1;
        mhandler.sendEmptyMessage(0);
        // A new thread is made on each resume. It posts a countdown tick and a status request
        // every second until onPause interrupts it; the interrupt ends the sleep and the loop.
        getThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        mhandler.sendEmptyMessage(0);
                        gethandler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        getThread.start();
        // model is read here, so sendCommand uses the device selected at the last resume.
        model = AppData.GetInstance(this).getSelectedDeviceModel();
        if (location != null) GetAddress(location.lat, location.lng);
    }

    /**
     * Measuring with UNSPECIFIED lets the view take its natural size, and layout must run before
     * the drawing cache has content. The bitmap returned is the view's own drawing cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private void showToast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getThread != null) getThread.interrupt();
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application.getInstance().removeActivity(this);
    }

    private long mExitTime;

    /**
     * The first back press shows a hint and records the time. A second press within 2000 ms stops
     * the Alert service, closes every registered activity and exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast(R.string.sure_to_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                Intent sIntent = new Intent(this, Alert.class);
                stopService(sIntent);
                Application.getInstance().removeALLActivity_();
                WMainG.super.onBackPressed();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /** 判断GPS是否开启 * * @param context * @return true 表示开启 */

    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    } /** * 强制帮用户打开GPS

     * @param context */

    public static final void openGPS(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }




}
