/*
 * Lists devices by name with a status line built from each device's status string, which is either
 * a number or a number, a dash and extra text. The number picks a label (0 to 4) and the colour:
 * green for 1 and 2, gray otherwise. The extra text follows the label after a space. Rows are
 * recycled through a holder kept in each view's tag.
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
import com.fw.bdpet.model.DeviceListEntity;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceListEntity.ArrBean> data;

    public DeviceListAdapter(Context context) {
        this.context = context;

        data = new ArrayList<DeviceListEntity.ArrBean>();

    }

    /**
     * Keeps the given list and refreshes at once; it must not be null, because getCount reads its
     * size.
     */
    public void setData(List<DeviceListEntity.ArrBean> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    public void removeData(List<DeviceListEntity.ArrBean> data) {
        // Removes every element equal to one in the given list, so the match relies on
        // DeviceListEntity.ArrBean equality.
        this.data.removeAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the device entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView != null) {
            holder = (MyViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.devicelist_item, null);
            holder = new MyViewHolder();
        	holder.tvName = (TextView) convertView.findViewById(R.id.devicelist_item_textView_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.devicelist_item_textView_status);
        	convertView.setTag(holder);
        }
        // The background is set on every bind, so a recycled row never keeps a colour set
        // elsewhere.
        convertView.setBackgroundColor(Color.WHITE);
        holder.tvName.setText(data.get(position).getName());
        String sStatus = "";
        int iStatus;
        // Example: "1-5 min" splits into ["1", "5 min"], giving code 1 and the text "5 min"; in
        // "2-a-b" only "a" is kept, and "2-" has no second part, so the extra text stays empty.
        if(data.get(position).getStatus().indexOf("-")>=0){
            String[] statusParts = data.get(position).getStatus().split("-");
            iStatus = Integer.parseInt(statusParts[0]);
            if(statusParts.length>1){
                sStatus = statusParts[1];
            }
        } else {
            // Without a dash, the whole status must parse as an integer.
            iStatus = Integer.parseInt(data.get(position).getStatus());
        }
        // Codes 0 to 4 put a label before the extra text, so "3-x" shows the offline label
        // followed by " x"; any other code shows only the extra text.
        switch (iStatus){
            case 0:
                sStatus = context.getResources().getString(R.string.inactive) + " " + sStatus;
                break;
            case 1:
                sStatus = context.getResources().getString(R.string.movement) + " " + sStatus;
                break;
            case 2:
                sStatus = context.getResources().getString(R.string.stationary) + " " + sStatus;
                break;
            case 3:
                sStatus = context.getResources().getString(R.string.offline) + " " + sStatus;
                break;
            case 4:
                sStatus = context.getResources().getString(R.string.arrears) + " " + sStatus;
                break;
            default:
                break;
        }
        holder.tvStatus.setText(sStatus);
        // Only codes 1 and 2 get green text; every other code, including unknown ones, is gray,
        // and setting it on each bind clears any colour left from a recycled row.
        if(iStatus == 1 || iStatus == 2){
            holder.tvStatus.setTextColor(Color.GREEN);
        } else {
            holder.tvStatus.setTextColor(Color.GRAY);
        }
        return convertView;
    }

    public static class MyViewHolder {
        TextView tvName,tvStatus;

    }

}
