/*
 * Shows the selected device's location history for a range of days on a Google map and replays it
 * point by point. init reads the days and the device model, wires the seek bars and the map-type
 * switch, and then GetData requests the points. Each point becomes a marker whose snippet holds
 * its list index, and a line joins all the points. seekBarPlay is sized so that its progress is
 * always a list index. Playback runs through that bar: a thread started in onResume posts ticks to
 * mhandler, which advances the bar while cbPlay is checked, and every change in progress moves the
 * camera through moveToPoint.
 */
package com.fw.bdpet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRouteActivity extends BaseActivity implements
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener
{

    @Bind(R.id.tv_title)
    TextView tvTitle;
    /**
     * These are the query bounds built in init from the intent's day strings.
     */
    private String start;
    private String end;
    @Bind(R.id.cbMapType)
    CheckBox cbMapType;
    @Bind(R.id.cbPlay)
    CheckBox cbPlay;
    @Bind(R.id.tvProcess)
    TextView tvProcess;
    @Bind(R.id.seekBar_play)
    SeekBar seekBarPlay;
    @Bind(R.id.tvSpeed)
    TextView tvSpeed;
    @Bind(R.id.seekBar_Speed)
    SeekBar seekBarSpeed;

    @Bind(R.id.btnRight)
    ImageButton ivRight;
    @Bind(R.id.btnDog)
    ImageButton btnDog;

    /**
     * Track points in the order the server returned them. Index i here matches marker i in
     * listMarker and progress i on seekBarPlay, so the two lists must be filled together.
     */
    private List<Location> list;
    private Polyline thePolyline;

    private List<Marker> listMarker;
    private View markerView;

    GoogleMap mMap;
    BitmapDescriptor pointIcon;
    /**
     * Marker of the point that moveToPoint reached last. onCameraChange reopens its info window
     * after every camera move.
     */
    private Marker markerDevice;
    /**
     * Stays true until moveToPoint has run once, so only the first jump sets the zoom.
     */
    private boolean isFirst = true;
    /**
     * Replaced on every onResume and interrupted on every onPause.
     */
    private Thread playThread = null;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_devicehistory;
    }

    @Override
    protected void init()
    {
        tvTitle.setText(R.string.historyRoute);
        // 搜索参数
        start = getIntent().getStringExtra("start");
        // Padding the times makes the query cover whole days: start day X becomes "X 00:00:00" and
        // end day Y becomes "Y 23:59:59", so both days count in full.
        start = start + " 00:00:00";

        end = getIntent().getStringExtra("end");
        end = end + " 23:59:59";
        list = new LinkedList<>();
        listMarker = new LinkedList<Marker>();

        pointIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_track_dog);

        // Stays 0 when no device entry matches the selected id.
        int model=0x00;
        // Login type 0 finds the model by matching the selected device id in the cached device
        // list. Any other login type reads the stored model directly.
        if(AppData.GetInstance(this).getLoginType()==0)
        {
            for (int i = 0; i < Application.GetDeviceListArray().length(); i++)
            {
                try
                {
                    JSONObject json = Application.GetDeviceListArray()
                            .getJSONObject(i);
                    if(AppData.GetInstance(this).getSelectedDevice()==json.getInt("id"))
                    {
                        model=json.getInt("model");
                        break;
                    }
                } catch (JSONException e)
                {
                    // A malformed entry is skipped and the search carries on with the next one.
                    e.printStackTrace();
                }
            }
        }
        else
        {
            model=AppData.GetInstance(this).getSelectedDeviceModel();
        }
        // These three model codes switch the title text. Any other model keeps historyRoute.
        if (model==0xa7||model==0xa0||model==0xa1)
        {
            tvTitle.setText(R.string.trajectory_tracking);
        }

        seekBarPlay
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser)
                    {
                        // This fires for user drags and also for setProgress calls from playback
                        // and from marker taps. Every path to a new position therefore ends in
                        // moveToPoint.
                        moveToPoint(progress);
                    }
                });

        cbMapType
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked)
                    {
                        // Checked shows satellite imagery; unchecked shows the normal map.
                        mMap.setMapType(isChecked ? GoogleMap.MAP_TYPE_SATELLITE
                                : GoogleMap.MAP_TYPE_NORMAL);
                    }
                });

        GetData();
    }
    // 获取历史轨迹数据
    private void GetData()
    {

        list.clear();
        // A missing extra counts as true and is sent as 1; false is sent as 0.
        boolean showlbs = getIntent().getBooleanExtra("showlbs", true);
        Http.getHistory(this, start, end, (showlbs ? 1 : 0),
                new Http.OnListener()
                {

                    @Override
                    public void onSucc(String res)
                    {
                        if (!TextUtils.isEmpty(res))
                        {
                            JSONObject json=null;
                            try
                            {
                                json=new JSONObject(res);

                                // Resets before parsing so that list holds only this response's
                                // points.
                                list.clear();

                                int state = json.getInt("state");

                                // A non-zero state leaves list empty, and the empty branch below
                                // then closes the screen.
                                if(state==0)
                                {
                                    JSONArray listLocation = json.getJSONArray("devices");

                                    int size=listLocation.length();

                                    for (int i = 0; i < size; i++)
                                    {
                                        JSONObject loc = listLocation.getJSONObject(i);

                                        Location location = new Location();

                                        location.deviceid = AppData.GetInstance(HistoryRouteActivity.this).getSelectedDevice();
                                        location.name =AppData.GetInstance(HistoryRouteActivity.this).getSelectedDeviceName();
                                        location.time = loc.getString("pt");
                                        location.lng =Double.parseDouble(loc.getString("lng"));
                                        location.lat = Double.parseDouble(loc.getString("lat"));
                                        location.course = loc.getString("c");
                                        location.speed=Double.parseDouble(loc.getString("s"));
                                        //1代表停留 0代表行走
                                        location.isStop=loc.getInt("stop")==1;
                                        location.isGPS=loc.getInt("g");
                                        location.StopTime=loc.getString("stm");

                                        // intStatus is 2 for a stop point and 1 for a moving
                                        // point, taken from the stop flag.
                                        if (location.isStop)
                                        {
                                            location.intStatus = 2;
                                        }
                                        else
                                        {
                                            location.intStatus = 1;
                                        }
                                        list.add(location);
                                    }
                                }

                                if (list.size() == 0)
                                {
                                    Toast.makeText(HistoryRouteActivity.this,
                                            R.string.no_result,
                                            Toast.LENGTH_SHORT).show();

                                    // With no points there is nothing to show, so the screen
                                    // closes after the toast.
                                    finish();
                                }
                                else
                                {
                                    for (int i = 0; i < list.size(); i++)
                                    {
                                        MarkerOptions mp = new MarkerOptions();
                                        mp.position(new LatLng(list.get(i).lat,
                                                list.get(i).lng));


                                        String strLocation="";
                                        // Values 0, 1 and 2 label the fix source. Any other value
                                        // leaves the label empty.
                                        switch (list.get(i).isGPS)
                                        {
                                            case 0:
                                                strLocation="LBS";
                                                break;
                                            case 1:
                                                strLocation="GPS";
                                                break;
                                            case 2:
                                                strLocation="WIFI";
                                                break;
                                            default:
                                                break;
                                        }
                                        // The info-window text has three lines: the name and
                                        // source, the time, and then the speed and a course text.
                                        // The course text is a string resource that
                                        // CaseData.returnCourse picks from the integer course.
                                        String viewText=list.get(i).name
                                                +" "+strLocation+"\n"
                                                + list.get(i).time
                                                + "\n"
                                                + getResources().getString(
                                                R.string.speed)
                                                + ": "
                                                + list.get(i).speed
                                                + " Miles/h" +"  "
                                                + getResources().getString(R.string.course)+": "
                                                +getResources().getString(CaseData.returnCourse(Integer.parseInt(list.get(i).course)));

                                        mp.title(viewText);
                                        mp.icon(pointIcon);
                                        mp.anchor(0.5f, 1);

                                        Marker marker = mMap.addMarker(mp);
                                        // The list index is stored as the snippet so that
                                        // onMarkerClick can map a tapped marker back to its point.
                                        marker.setSnippet(i + "");
                                        listMarker.add(marker);
                                    }

                                    drawLine();

                                    seekBarPlay.setProgress(0);
                                    // With max set to size - 1, progress runs from 0 to size - 1.
                                    // For example, 5 points give 0..4, and each value is a valid
                                    // index into list.
                                    seekBarPlay.setMax(list.size() - 1);
                                }

                                // 没有点时无法构建范围
                                if (listMarker.size() > 0)
                                {
                                    // Includes every marker position and fits the camera to that
                                    // box with 50 pixels of padding.
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for (int i = 0; i < listMarker.size(); i++)
                                    {
                                        builder.include(listMarker.get(i)
                                                .getPosition());
                                    }

                                    LatLngBounds bounds = builder.build();
                                    mMap.animateCamera(
                                            CameraUpdateFactory.newLatLngBounds(bounds, 50));
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                // An answer that cannot be read is treated like one without points.
                                Toast.makeText(HistoryRouteActivity.this,
                                        R.string.no_result,
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }
                    }
                });
    }

    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null)
        {
            // getMap can return null before the map is ready. setUpMap is then skipped, and the
            // next onResume tries again.
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null)
            {
                setUpMap();
            }
        }
    }

    private void setUpMap()
    {

        // The custom adapter and the two listeners are registered only once mMap exists. Marker
        // taps and info-window refreshes depend on them.
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraChangeListener(this);
    }


    @OnClick({R.id.btnBack})
    public void onViewClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause()
    {
        // Unchecking cbPlay first makes any tick still queued a no-op. The interrupt wakes the
        // thread from its sleep, so its loop ends through InterruptedException.
        cbPlay.setChecked(false);
        if (playThread != null)
            playThread.interrupt();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // A new thread is started on each resume because onPause ends the previous one. It only
        // posts ticks; mhandler checks cbPlay and decides whether a tick advances playback.
        playThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {

                try
                {
                    while (true)
                    {

                        mhandler.sendEmptyMessage(0);
                        // 速度越大，播放间隔越短
                        Thread.sleep((long) (20 * Math.pow(2, (100 - seekBarSpeed
                                .getProgress()) / 100.0 * 5)));
                    }
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        });
        playThread.start();

        setUpMapIfNeeded();
        super.onResume();
    }

    /**
     * Built in a field initializer, so it is tied to the thread that constructs the activity.
     * handleMessage runs on that thread, where changing views is allowed.
     */
    private Handler mhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                if (cbPlay.isChecked())
                {

                    // Each tick moves one point forward. At the last index playback unchecks
                    // itself, so later ticks do nothing until cbPlay is checked again.
                    if (seekBarPlay.getProgress() < seekBarPlay.getMax())
                        seekBarPlay.setProgress(seekBarPlay.getProgress() + 1);
                    else
                        cbPlay.setChecked(false);

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private void moveToPoint(int index)
    {
        // An index outside list, or any index when list is empty, is ignored.
        if (list.size() > 0 && index >= 0 && index < list.size())
        {
            LatLng p = new LatLng(list.get(index).lat, list.get(index).lng);

            if (isFirst)
            {
                isFirst = false;
                // Only the first move sets zoom 15. Later moves only pan, which keeps whatever
                // zoom the user has chosen.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15));
            } else
                mMap.moveCamera(CameraUpdateFactory.newLatLng(p));

            // Stored so that onCameraChange can keep this point's window open while the camera
            // moves.
            markerDevice = listMarker.get(index);
            markerDevice.showInfoWindow();
        }
    }

    /**
     * Draws each marker's info window as the pop_view layout, showing the marker's title.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {

        private final View mWindow;

        CustomInfoWindowAdapter()
        {
            // One view is inflated once and refilled for every marker each time the map asks for a
            // window.
            mWindow = getLayoutInflater().inflate(R.layout.pop_view, null);
        }

        /**
         * Because this returns a view, the map uses it as the whole window and does not use
         * getInfoContents.
         */
        @Override
        public View getInfoWindow(Marker marker)
        {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker)
        {
            render(marker, mWindow);
            return mWindow;
        }

        private void render(Marker marker, View view)
        {
            // The textcache view receives the multi-line title built in GetData.
            TextView titleUi = ((TextView) view.findViewById(R.id.textcache));
            titleUi.setText(marker.getTitle());
        }

    }

    public void drawLine()
    {
        // The previous line is hidden, not removed, before a new one is added.
        if (thePolyline != null)
        {
            thePolyline.setVisible(false);
        }

        int linecolor = Color.rgb(0, 255, 51);
        PolylineOptions polylineOptions = new PolylineOptions();
        // Points are joined in list order, which is the order the server returned them.
        for (int i = 0; i < list.size(); i++)
        {
            polylineOptions.add(new LatLng(list.get(i).lat,
                    list.get(i).lng));
        }
        thePolyline = mMap.addPolyline(polylineOptions.color(linecolor)
                .width(5));
    }

    /**
     * Measuring with UNSPECIFIED lets the view take its natural size. It is then laid out at that
     * size, and its drawing cache is returned as the bitmap.
     */
    public static Bitmap convertViewToBitmap(View view)
    {

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        // Reopens the current point's window after each camera change, including the moves that
        // moveToPoint makes.
        if (markerDevice != null)
            markerDevice.showInfoWindow();

    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // A snippet of -1 marks a marker with no point; route markers carry their list index.
        // Returning true consumes the tap, so the map's own centering and info window are replaced
        // by moveToPoint. setProgress then lines the play bar up with the tapped point.
        if (Integer.parseInt(marker.getSnippet()) != -1)
        {
            moveToPoint(Integer.parseInt(marker.getSnippet()));

            seekBarPlay.setProgress(Integer.parseInt(marker.getSnippet()));
        }
        return true;
    }

    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

}
