/*
 * Shows step reports for a date range. init fills two lists with the last seven days, labels that
 * range and loads it. The right button opens a calendar dialog whose confirm callback stores the
 * new range, relabels it and loads again. Every load goes through getStep, which asks the server
 * for steps between two timestamps and fills or clears the list adapter.
 */
package com.fw.bdpet.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.adapter.StepLvAdapter;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.chart.CalendarDialog;
import com.fw.bdpet.http.Http;
import com.fw.bdpet.model.StepInfo;
import com.fw.bdpet.util.DateUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StepActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.lv)
    ListView lvStep;
    @Bind(R.id.btnRight)
    ImageButton btnRight;
    @Bind(R.id.tvStartTime)
    TextView tvStartTime;
    @Bind(R.id.tvEndTime)
    TextView tvEndTime;

    CalendarDialog mCalendarDialog;
    private StepLvAdapter adapter;
    /**
     * dates1 holds yyyy-MM-dd strings for requests and dates2 holds MM/dd/yyyy strings for
     * display; both fill in the same order, index 0 being today and index 6 six days back.
     */
    private List<String> dates1 = new ArrayList<>();
    private List<String> dates2 = new ArrayList<>();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");

    private String startDate;
    private String endDate;
    /**
     * 最大范围差值, 范围包括双方（大于等于0）
     */
    private int differMax = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_step;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.activity);

        btnRight.setImageResource(R.drawable.ic_date_title);
        btnRight.setVisibility(View.VISIBLE);
        // Each pass takes a fresh Calendar at the current time and subtracts i days: i = 0 gives
        // today and i = 6 the oldest day, a seven-day range that includes today.
        for (int i = 0; i < 7; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -i);
            String date = sdf.format(cal.getTime());
            dates2.add(sdf2.format(cal.getTime()));
            dates1.add(date);
        }
        tvEndTime.setText(dates2.get(0));
        tvStartTime.setText(dates2.get(dates2.size() - 1));
        startDate = dates1.get(dates1.size() - 1);
        endDate = DateUtil.getToday();

        adapter = new StepLvAdapter(this);
        lvStep.setDivider(null);
        lvStep.setAdapter(adapter);

        // Requests from 00:00:00 on the oldest day to 23:59:59 today, so both end days count in
        // full.
        getStep(dates1.get(dates1.size() - 1) + " 00:00:00", dates1.get(0) + " 23:59:59");

    }

    private void selectDate() {
        // The dialog is built only once; later taps toggle it, showing it when isShow is false and
        // dismissing it otherwise.
        if (null != mCalendarDialog) {
            if (!mCalendarDialog.isShow) {
                mCalendarDialog.show(getSupportFragmentManager(), "Select Date");
            } else {
                mCalendarDialog.dismiss();
            }
        } else {
            // Built with the range and differMax as they stand on the first tap; later taps reuse
            // this instance and do not rebuild it.
            mCalendarDialog = new CalendarDialog(this, startDate, endDate, differMax);
            mCalendarDialog.setOnConfirmClickListener(new CalendarDialog.OnConfirmClickListener() {
                @Override
                public void onClick(String start, String end) {
                    startDate = start;
                    endDate = end;
                    // The chosen days are parsed by DateUtil.strToDate only to reformat them as
                    // MM/dd/yyyy for the labels; the request uses the strings as returned, with
                    // the day-boundary times appended.
                    tvStartTime.setText(sdf2.format(DateUtil.strToDate(startDate)));
                    tvEndTime.setText(sdf2.format(DateUtil.strToDate(endDate)));
                    getStep(startDate + " 00:00:00", endDate + " 23:59:59");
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
     * These parameters shadow the fields of the same names and carry full timestamps, not bare
     * days.
     */
    private void getStep(String startDate, String endDate) {
        Http.getSteps(this, startDate, endDate, new Http.OnListener() {
            @Override
            public void onSucc(String res) {
                // An empty reply changes nothing, so the list keeps showing the previous range's
                // reports.
                if (!TextUtils.isEmpty(res)) {
                    // Any exception while parsing or updating, including a reply without a reports
                    // list, is only printed, and the list stays as it was.
                    try {
                        Gson gson = new Gson();
                        StepInfo stepInfo = gson.fromJson(res, StepInfo.class);
                        List<StepInfo.ReportsBean> reports = stepInfo.getReports();
                        // An empty report list clears the adapter, so rows from an earlier range
                        // disappear, and a no_data toast tells the user.
                        if (reports.size() == 0) {
                            adapter.clear();
                            Toast.makeText(StepActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                        } else {
                            adapter.setData(reports);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
