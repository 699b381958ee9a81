/*
 * Shows a bar chart of daily distances for a date range, defaulting to the seven days before
 * today. Init builds that week in firstInit, draws zero bars and requests reports. The calendar
 * dialog later supplies new ranges to getData. The server callback rebuilds the shared lists
 * dates, dates2 and distances, then posts message 0 to the handler, which redraws the chart from
 * them. The chart is therefore only redrawn through the handler, and it reads the lists the
 * callback last filled. Those lists must stay the same length and in oldest-to-newest order.
 */
package com.fw.bdpet.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.chart.CalendarDialog;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MileReportActivity extends BaseActivity {

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.btnRight)
    ImageButton btnRight;

    @Bind(R.id.tvStartTime)
    TextView tvStartTime;
    @Bind(R.id.tvEndTime)
    TextView tvEndTime;
    @Bind(R.id.chart)
    ColumnChartView columnChart;
    private int numberOfLines = 1;
    private int maxNumberOfLines = 7;
    private int numberOfPoints = 5;

    private float[][] randomNumberTab = new float[maxNumberOfLines][numberOfPoints];

    private boolean hasAxes = true;

    private ColumnChartData columnChartData;

    /**
     * Day-of-month numbers used as x-axis labels, oldest first; for a range ending the 2nd, the
     * last two labels read 1 and 2.
     */
    private List<Integer> dates = new ArrayList<Integer>();
    //通过服务器查某一段日期需要年月日的时候的数据
    private List<String> dates1 = new ArrayList<>();
    //在TextView里显示选择的日期的时候
    private List<String> dates2 = new ArrayList<>();
    /**
     * sdf builds the "yyyy-MM-dd" query strings; sdf2 builds the "MM/dd/yyyy" labels, which is
     * also the form server createDate values must have to match a bar.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
    CalendarDialog mCalendarDialog;
    private String startDate;
    private String endDate;

    private int differMax = 0;//最长的时间跨度

    /**
     * One distance per day, index-aligned with dates and dates2.
     */
    private List<Float> distances = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_milereport;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.mileage_report);
        btnRight.setImageResource(R.drawable.ic_date_title);
        btnRight.setVisibility(View.VISIBLE);
        // Seeds seven zero entries so distances has the week's length before any response arrives.
        for (int i = 0; i < 7; i++) {
            distances.add(new Float(0));
        }
        firstInit();
        // These only seed the calendar dialog's initial selection with the week built in
        // firstInit, which the first query uses.
        startDate = dates1.get(dates1.size() - 1);
        endDate = dates1.get(0);

    }

    /**
     * Tapping the calendar button shows the dialog if it is hidden and dismisses it if it is
     * showing. The dialog is created once, so it only ever receives the startDate and endDate that
     * held at its first opening.
     */
    private void selectDate() {
        if (mCalendarDialog != null) {
            if (!mCalendarDialog.isShow) {
                mCalendarDialog.show(getSupportFragmentManager(), "Select Date");
            } else {
                mCalendarDialog.dismiss();
            }
        } else {
            mCalendarDialog = new CalendarDialog(MileReportActivity.this, startDate, endDate, differMax);
            mCalendarDialog.setOnConfirmClickListener(new CalendarDialog.OnConfirmClickListener() {
                @Override
                public void onClick(String startDate, String endDate) {
                    MileReportActivity.this.startDate = startDate;
                    MileReportActivity.this.endDate = endDate;
                    tvStartTime.setText(sdf2.format(DateUtil.strToDate(startDate)));
                    tvEndTime.setText(sdf2.format(DateUtil.strToDate(endDate)));
                    //如果结束日期是今天，就取前一天为查询的结束日期
                    Calendar c = Calendar.getInstance();
                    // If the chosen range ends today, the query ends yesterday 23:59:59 instead,
                    // while the end label still shows today.
                    if (sdf.format(c.getTime()).equals(endDate)) {
                        c.setTime(new Date());
                        c.add(Calendar.DATE, -1);
                        MileReportActivity.this.endDate = sdf.format(c.getTime());
                    }
                    // Passes the dialog's start date and the possibly adjusted end date, with
                    // times of day appended to bound the whole range.
                    getData(startDate + " 00:00:00", MileReportActivity.this.endDate + " 23:59:59");
                }
            });
            mCalendarDialog.show(getSupportFragmentManager(), "Select Date");
        }
    }

    @OnClick({R.id.btnBack, R.id.btnRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                selectDate();
                break;
        }
    }

    /**
     * Counts whole days from smdate to bdate, which is negative if bdate is earlier. Parsing reads
     * only the leading yyyy-MM-dd, so callers may append a time such as " 23:59:59". For example,
     * a week ago to yesterday gives 6.
     */
    public static int daysBetween(String smdate, String bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        // rounded, since a day across a daylight-saving change is 23 or 25 hours long
        long between_days = Math.round((double) (time2 - time1) / (1000 * 3600 * 24));

        return Integer.parseInt(String.valueOf(between_days));
    }


    //初始化最近7天的图表和日期，并请求数据
    private void firstInit() {

        // One zero per day, so the first chart shows seven empty bars while the request runs.
        List<Float> data = new ArrayList<>();

        dates.clear();

        // Index 0 is yesterday (offset -1) and index 6 is seven days ago, so today is never
        // included.
        for (int i = 0; i < 7; i++) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DATE, -i - 1);
            String dt = sdf.format(c.getTime());
            dates2.add(sdf2.format(c.getTime()));
            dates1.add(dt);
            String[] array = dt.split("-");
            int day = Integer.parseInt(array[2]);
            dates.add(day);
            data.add(new Float(0));
        }
        // Reversal puts dates, data and dates2 oldest first for the chart. dates1 is left newest
        // first, so its last entry is the range start and its first entry is the end.
        Collections.reverse(dates);
        Collections.reverse(data);
        Collections.reverse(dates2);
        //初始化表
        initColumnChart(data, dates);
        //初始化时间
        tvEndTime.setText(dates2.get(dates2.size() - 1));
        tvStartTime.setText(dates2.get(0));
        getData(dates1.get(dates1.size() - 1) + " 00:00:00", dates1.get(0) + " 23:59:59");
    }

    /**
     * Draws one single-value column per data entry, with its value labelled, and puts the matching
     * xValues entry under it. xValues needs at least as many entries as data, or the label lookup
     * fails.
     */
    private void initColumnChart(List<Float> data, List<Integer> xValues) {
        // 设置列可缩放
        columnChart.setZoomEnabled(true);
        List<Column> columnList = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            List<SubcolumnValue> subcolumnValues = new ArrayList<>();
            subcolumnValues.add(new SubcolumnValue(data.get(i), getResources().getColor(R.color.pur)));

            Column column = new Column(subcolumnValues);
            //显示数字
            column.setHasLabels(true);
            //数字不只在被选中时显示
            column.setHasLabelsOnlyForSelected(false);

            columnList.add(column);
            // 设置X轴刻度文字
            axisValues.add(new AxisValue(i).setLabel(String.valueOf(xValues.get(i)) + ""));
        }
        // 设置图表数据
        columnChartData = new ColumnChartData(columnList);

        // Columns take 80% of each slot's width, leaving gaps between bars.
        columnChartData.setFillRatio(0.8f);

        // 设置X轴
        Axis axisX = new Axis(axisValues);
        // 设置x轴文字颜色
        axisX.setTextColor(getResources().getColor(R.color.theme));
        //显示分割线
        axisX.setHasLines(true);
        // 设置Y轴
        Axis axisY = new Axis();
        // 设置y轴文字颜色
        axisY.setTextColor(getResources().getColor(R.color.theme));
        axisY.setHasLines(true);
        columnChartData.setAxisXBottom(axisX);
        columnChartData.setAxisYLeft(axisY);
        columnChart.setColumnChartData(columnChartData);
    }

    //获取数据
    private void getData(final String startDate, final String endDate) {

        // Requests reports for the range. Nothing touches the chart directly: on success the
        // shared lists are rebuilt and the handler redraws.
        Http.getReport(MileReportActivity.this, startDate, endDate, new Http.OnListener() {
            @Override
            public void onSucc(String response) {
                // An empty response leaves the lists and chart unchanged, and no "no data" message
                // is shown.
                if (!TextUtils.isEmpty(response)) {
                    try {

                        // Adds one to include both ends, so a week ago through yesterday gives 7
                        // bars.
                        int days = daysBetween(startDate, endDate) + 1;
                        dates.clear();
                        distances.clear();
                        dates2.clear();
                        // Walks back from the end date one day per step and fills one slot per day
                        // with a zero distance. The reversal below then makes index 0 the start
                        // date.
                        for (int i = 0; i < days; i++) {
                            Calendar c = Calendar.getInstance();
                            c.setTime(DateUtil.strToDate(endDate));
                            c.add(Calendar.DATE, -i);
                            String dt = sdf.format(c.getTime());
                            dates2.add(sdf2.format(c.getTime()));
                            dates1.add(dt);
                            String[] array = dt.split("-");
                            int day = Integer.parseInt(array[2]);
                            dates.add(day);
                            distances.add(new Float(0));
                        }
                        Collections.reverse(dates);
                        Collections.reverse(distances);
                        Collections.reverse(dates2);
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("reports");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jo = jsonArray.getJSONObject(i);
                            // These lookups throw JSONException when a key is missing or has the
                            // wrong type. A report without any of these fields therefore ends
                            // parsing, and the chart is not refreshed.
                            jo.getInt("id");
                            jo.getString("name");
                            String distance = jo.getString("distance");
                            jo.getInt("warnCount");
                            jo.getInt("stopCount");
                            jo.getInt("speedLimitCount");
                            String createDate = jo.getString("createDate");
                            // Replaces the zero at the day whose MM/dd/yyyy label equals
                            // createDate. Reports outside the range are ignored, and a later
                            // report for the same day overwrites an earlier one.
                            for (int j = 0; j < dates2.size(); j++) {
                                if (dates2.get(j).equals(createDate)) {
                                    distances.remove(j);
                                    distances.add(j, new Float(distance));
                                    break;
                                }
                            }
                        }
                        // The redraw is handed to the handler rather than done inside this
                        // callback.
                        handler.sendEmptyMessage(0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Created when the activity is constructed, so messages run on that thread's looper. Message 0
     * redraws the chart from distances and dates.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                //判断是不是全部都是0.如果都是0的话。就toast提示没有数据
                int count = 0;
                for (int i = 0; i < distances.size(); i++) {
                    Float distance = distances.get(i);
                    if (distance == 0) {
                        count += 1;
                    }
                }
                // Also true when distances is empty, since both values are then 0, so the "no
                // data" toast appears.
                if (count == distances.size()) {
                    Toast.makeText(MileReportActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                }
                initColumnChart(distances, dates);
            }
        }
    };
}
