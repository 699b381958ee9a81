/*
 * Shows alarm messages in a list, one row per Alarm with its device name, send time, reply time
 * and alarm type. setData swaps in a new list and asks the list view to redraw. getView then fills
 * rows, reusing recycled rows through a holder kept in each row's tag. Read alarms show their
 * status and send time in grey, unread ones in black.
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
import com.fw.bdpet.model.Alarm;

import java.util.ArrayList;
import java.util.List;

public class DeviceMsgListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list itself, not a copy. It must not be null, since getCount and getView
     * read it directly.
     */
    private List<Alarm> data;

    public DeviceMsgListAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public void setData(List<Alarm> data) {
        this.data = data;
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MsgViewHolder holder;
        if (convertView != null) {
            holder = (MsgViewHolder) convertView.getTag();
        } else {
            holder = new MsgViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvReTime = (TextView) convertView.findViewById(R.id.tvReTime);
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.tvSendTime);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            convertView.setTag(holder);
        }
        holder.tvName.setText(data.get(position).deviceName);
        holder.tvSendTime.setText(data.get(position).time);
        holder.tvReTime.setText(data.get(position).reTime);
        holder.tvStatus.setText(data.get(position).alarmType);
        // Both colors are set on every bind because a recycled row may still carry the color of
        // the alarm it showed before.
        if (data.get(position).read) {
            holder.tvStatus.setTextColor(Color.rgb(96, 96, 96));
            holder.tvSendTime.setTextColor(Color.rgb(96, 96, 96));
        } else {
            holder.tvStatus.setTextColor(Color.rgb(0, 0, 0));
            holder.tvSendTime.setTextColor(Color.rgb(0, 0, 0));
        }

        return convertView;
    }


    static class MsgViewHolder {
        TextView tvName, tvReTime, tvStatus, tvSendTime;
    }
}
