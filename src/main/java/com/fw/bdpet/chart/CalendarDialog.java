/*
 * Offers two ways to pick a date range and passes the result to an OnConfirmClickListener as start
 * and end strings. The fragment's own layout holds a calendar in range mode, preselected with the
 * given or default dates. Its confirm button reports the first and last selected dates unless a
 * nonzero differMax is exceeded. onCreateView also builds a separate month dialog whose two
 * spinners list the current month and the twelve before it, taken from a static list that all
 * instances share; its OK button widens the chosen months to full-day bounds. isShow tracks show,
 * dismiss and any other way the dialog closes.
 */
package com.fw.bdpet.chart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.bdpet.R;
import com.fw.bdpet.adapter.SpAdapter;
import com.fw.bdpet.util.DateUtil;
import com.yw.calendarlibrary.CalendarPickerView;
import com.yw.calendarlibrary.DefaultDayViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Created and filled in onCreateView. onClick reads its selection, so it is only valid after
     * the view exists.
     */
    CalendarPickerView calendar;
    /**
     * The range shown when the calendar opens, as strings that DateUtil converts. A confirm
     * overwrites them with the chosen range.
     */
    String Start, End;
    /**
     * Upper limit for DateUtil.differ(end, start) when the calendar is confirmed; 0 turns the
     * check off.
     */
    long differMax;
    public boolean isShow;
    OnConfirmClickListener mOnConfirmClickListener;

    private View dialogView;
    private AlertDialog alertDialog;
    private SpAdapter adapter;
    /**
     * Static, so every instance shares one list. Each subMonth call clears and refills it.
     */
    private static List<String> months = new ArrayList<>();
    /**
     * The months last chosen in the two spinners, in yyyy-MM form, set by their selection
     * listeners.
     */
    private String startTime, endTime;

    public void setOnConfirmClickListener(OnConfirmClickListener mOnConfirmClickListener) {
        this.mOnConfirmClickListener = mOnConfirmClickListener;
    }

    Activity context;


    /**
     * Fragments are recreated by the framework through this public no-argument constructor. An
     * instance made this way has no dates or differMax set; onCreateView takes its activity as
     * the context.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public CalendarDialog() {
    }

    /**
     * Keeps the activity, the initial range and differMax. onCreateView replaces the activity with
     * getActivity().
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public CalendarDialog(Activity context, String Start, String End, long differMax) {
        super();
        this.context = context;
        this.Start = Start;
        this.End = End;
        this.differMax = differMax;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        try {
            // subMonth must fill months before the spinner adapter is built below. A
            // ParseException is only printed, and months then keeps its earlier content.
            subMonth(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        View view = inflater.inflate(R.layout.dialog_calendar, container, false);
        dialogView = inflater.inflate(R.layout.dialog_month, container, false);
        Spinner tvStartTime = (Spinner) dialogView.findViewById(R.id.tvStartTime);
        Spinner tvEndTime = (Spinner) dialogView.findViewById(R.id.tvEndTime);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.btnOk);
        adapter = new SpAdapter(context, months);
        tvStartTime.setAdapter(adapter);
        tvEndTime.setAdapter(adapter);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Selecting index 0 starts both spinners on the current month, which is the first entry of
        // months.
        tvStartTime.setSelection(0);
        tvEndTime.setSelection(0);
        tvStartTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                startTime = months.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tvEndTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                endTime = months.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
        calendar = (CalendarPickerView) view.findViewById(R.id.calendar);
        calendar.setCustomDayView(new DefaultDayViewAdapter());
        ArrayList<Date> dates = new ArrayList<>();
        // Only Start decides whether defaults apply. With no Start, both ends are replaced by
        // values from DateUtil.
        if (TextUtils.isEmpty(Start)) {
            Start = DateUtil.getIDay("", -3);
            End = DateUtil.getToday();
        }
        dates.add(DateUtil.strToDate(Start));
        // A second date is added only when End is set and differs from Start, so a one-day range
        // preselects a single date.
        if (!(TextUtils.isEmpty(End) || Start.equals(End))) {
            dates.add(DateUtil.strToDate(End));
        }
        calendar.setDecorators(Collections.emptyList());
        // The selectable span is set by DateUtil with offsets of -365 and 1. RANGE mode lets the
        // user mark a start date and an end date.
        calendar.init(DateUtil.strToDate(DateUtil.getIDay("", -365)), DateUtil.getIDayDate("", 1))
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(dates);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 90% of the screen width, so 1080 px gives 972 px; height follows the
            // content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm: {
                if (mOnConfirmClickListener != null) {
                    // The first and last entries of the selection are used as the range ends, so a
                    // single tapped day gives a start equal to the end.
                    Date start = calendar.getSelectedDates().get(0);
                    Date end = calendar.getSelectedDates().get(calendar.getSelectedDates().size() - 1);
                    // range too long: keep the dialog open
                    if (differMax != 0 && DateUtil.differ(end, start) > differMax) {
                        break;
                    }
                    Start = DateUtil.dateToStr(start);
                    End = DateUtil.dateToStr(end);
                    mOnConfirmClickListener.onClick(Start, End);
                }
                // Without a listener the dialog still closes, and the range check only runs when a
                // listener is set.
                dismiss();
                break;
            }
            case R.id.btn_cancel://取消按钮
                dismiss();
                break;
            case R.id.btnOk: {
                // Copies, so a range rejected below leaves the chosen months as they were.
                String startTime = this.startTime, endTime = this.endTime;
                // Same month chosen twice: the current month runs from its first day to today's
                // full date; any other month runs from "-01" to its last day.
                if (endTime.equals(startTime)) {
                    // The current month is formatted as yyyy-MM so it compares directly with the
                    // spinner value.
                    if (endTime.equals(new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime()))) {
                        endTime = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                        startTime += "-01";
                    } else {
                        startTime += "-01";
                        // lastDay appends the month's final day, so yyyy-MM becomes yyyy-MM-30 for
                        // a 30-day month.
                        endTime += lastDay(endTime);
                    }
                    mOnConfirmClickListener.onClick(startTime, endTime);
                } else {
                    // Different months: start is day 01 of its month. End is today if it is the
                    // current month, otherwise its last day.
                    startTime += "-01";
                    try {
                        if (endTime.equals(new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime()))) {
                            endTime = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                        } else {
                            endTime += lastDay(endTime);
                        }
                        // Both ends are parsed only to compare them. The strings passed on keep
                        // their yyyy-MM-dd form.
                        Date stime = new SimpleDateFormat("yyyy-MM-dd").parse(startTime);
                        Date etime = new SimpleDateFormat("yyyy-MM-dd").parse(endTime);
                        if (stime.getTime() > etime.getTime()) {
                            Toast.makeText(context, R.string.start_bigger_end, Toast.LENGTH_SHORT).show();
                            // Returning here skips both dismiss calls, so the month dialog stays
                            // open for another choice.
                            return;
                        } else {
                            mOnConfirmClickListener.onClick(startTime, endTime);
                        }
                    } catch (ParseException e) {
                        // A parse failure sends nothing to the listener but still closes both
                        // dialogs below.
                        e.printStackTrace();
                    }

                }
                alertDialog.dismiss();
                dismiss();
                break;
            }
            case R.id.btnCancel:
                // Closes the month dialog and the fragment together.
                alertDialog.dismiss();
                dismiss();
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        isShow = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShow = false;
    }

    /**
     * Also runs when the dialog is cancelled with back or a tap outside, which skip dismiss().
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShow = false;
    }

    public interface OnConfirmClickListener {
        void onClick(String startTime, String endTime);
    }

    /**
     * "-28" to "-31": the last day of a "yyyy-MM" month.
     */
    private static String lastDay(String month) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence the -1. Fixing the day at 1 keeps the date inside
        // the target month before its length is read.
        c.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(5, 7)) - 1, 1);
        return "-" + c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the shared months list: the current month followed by the twelve before it, newest
     * first, each as yyyy-MM. date is parsed only as a check and throws ParseException if it does
     * not begin with a yyyy-MM value. The months themselves come from the clock, not from date.
     */
    public static List<String> subMonth(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        sdf.parse(date);
        months.clear();
        for (int i = 0; i < 13; i++) {
            // A fresh Calendar on each pass steps back i whole months from now, so i = 0 is the
            // current month and i = 12 is the same month a year earlier.
            Calendar cal = Calendar.getInstance();
            //过去一月
            cal.setTime(new Date());
            cal.add(Calendar.MONTH, -i);
            months.add(sdf.format(cal.getTime()));
        }
        return months;
    }

}
