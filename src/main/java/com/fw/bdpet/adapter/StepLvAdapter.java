/*
 * Shows daily step counts as rows, each with a date label, the count and an animated bar scaled
 * against the largest count in the data. setData parses every count to find that maximum before
 * the redraw, so getView can turn each count into a percentage. Rows are recycled through a holder
 * kept in the view's tag.
 */
package com.fw.bdpet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fw.bdpet.R;
import com.fw.bdpet.chart.MyProgressBar;
import com.fw.bdpet.model.StepInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StepLvAdapter extends BaseAdapter {
    private Context context;
    private List<StepInfo.ReportsBean> data;
    /**
     * Today's date is formatted with this pattern to compare with each report's createDate. Only
     * an exact match in this form is labelled Today.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat sdf3 = new SimpleDateFormat("MMM d");
    private List<Float> steps = new ArrayList<>();
    /**
     * Largest step count from the last setData call, or 0 when that list was empty. clear() leaves
     * it unchanged.
     */
    private float max;

    public StepLvAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    /**
     * Empties the current list object in place; steps and max keep their old values.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setData(List<StepInfo.ReportsBean> data) {
        this.data = data;
        // steps is a sorted scratch copy used only to find the maximum. The order of data itself
        // is left as given.
        steps.clear();
        for (int i = 0; i < data.size(); i++) {
            String step = data.get(i).getStep();
            steps.add(Float.parseFloat(step));
        }

        Collections.sort(steps);
        max = steps.isEmpty() ? 0f : steps.get(steps.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StepViewHolder holder;
        if (view != null) {
            holder = (StepViewHolder) view.getTag();
        } else {
            holder = new StepViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.step_list_item, null);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.pb3 = (MyProgressBar) view.findViewById(R.id.pb3);
            holder.tvStep = (TextView) view.findViewById(R.id.tvStep);
            view.setTag(holder);
        }
        String step = data.get(i).getStep();
        holder.tvStep.setText(step);
        // An int divided by the float max is float division, so a count of 450 with max 900 gives
        // 450 / 900 * 100 = 50. The step string must parse as an int here.
        float v = Integer.parseInt(step) / max * 100;
        // Resetting to 0 before animating makes a recycled row's bar grow from empty rather than
        // from the previous row's value.
        holder.pb3.setProgress(0)
                .setColor(context.getResources().getColor(R.color.pur), context.getResources().getColor(R.color.grey), Color.RED)
                .animatorToProgress(v);
        String createDate = data.get(i).getCreateDate();
        String today = sdf.format(Calendar.getInstance().getTime());
        if (createDate.equals(today)) {
            holder.tvDate.setText("Today");
        } else {
            // Any other date keeps its first two slash-separated parts, so an MM/dd/yyyy string
            // shows as MM/dd.
            String[] split = createDate.split("/");
            holder.tvDate.setText(split[0] + "/" + split[1]);
        }

        return view;
    }

    static class StepViewHolder {
        TextView tvDate, tvStep;
        MyProgressBar pb3;
    }

    private Date stringToDate(String strTime) throws ParseException {
        return sdf.parse(strTime);
    }
}
