/*
 * Lets the user choose a date range and the LBS option for a route. The dates start as today,
 * change only through the calendar dialog's confirm callback, and are shown in the two text views.
 * OK passes the current fields and the box's state to the route screen.
 */
package com.fw.bdpet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fw.bdpet.R;
import com.fw.bdpet.base.BaseActivity;
import com.fw.bdpet.chart.CalendarDialog;
import com.fw.bdpet.util.DateUtil;

/**
 * Picks the day range (yyyy-MM-dd, today when untouched) and whether LBS points are shown, then
 * opens HistoryRouteActivity with them as "start", "end" and "showlbs".
 */
public class HistoryActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tvStartTime)
    TextView tvStartTime;
    @Bind(R.id.tvEndTime)
    TextView tvEndTime;
    @Bind(R.id.cbLbs)
    CheckBox cbLbs;

    /**
     * Created on the first date tap and kept for the activity's life.
     */
    CalendarDialog mCalendarDialog;
    /**
     * OK reads these fields; the text views only display them.
     */
    private String startDate;
    private String endDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.historyRoute);
        startDate = DateUtil.getToday();
        endDate = startDate;
        tvStartTime.setText(startDate);
        tvEndTime.setText(endDate);
    }

    /**
     * Made once and reused, as StepActivity does; a tap while it shows closes it.
     */
    private void selectDate() {
        if (null != mCalendarDialog) {
            if (!mCalendarDialog.isShow) {
                mCalendarDialog.show(getSupportFragmentManager(), "Select Date");
            } else {
                mCalendarDialog.dismiss();
            }
        } else {
            // The dialog is given the dates only here, at creation; later taps show the same
            // instance without passing it the newer fields.
            mCalendarDialog = new CalendarDialog(this, startDate, endDate, 0);
            mCalendarDialog.setOnConfirmClickListener(new CalendarDialog.OnConfirmClickListener() {
                @Override
                public void onClick(String start, String end) {
                    startDate = start;
                    endDate = end;
                    tvStartTime.setText(startDate);
                    tvEndTime.setText(endDate);
                }
            });
            mCalendarDialog.show(getSupportFragmentManager(), "Select Date");
        }
    }

    @OnClick({R.id.btnBack, R.id.llDate, R.id.btnOk})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.llDate:
                selectDate();
                break;
            case R.id.btnOk:
                Intent intent = new Intent(this, HistoryRouteActivity.class);
                intent.putExtra("start", startDate);
                intent.putExtra("end", endDate);
                // The box is read at the moment OK is tapped, not stored.
                intent.putExtra("showlbs", cbLbs.isChecked());
                startActivity(intent);
                break;
        }
    }
}
