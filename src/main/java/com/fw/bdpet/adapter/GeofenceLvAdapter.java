/*
 * Lists geofences by name and creation time, reusing recycled rows through a holder kept in each
 * row's tag. setData replaces the list and delGeo removes one entry by position; each is followed
 * by a redraw request so the list view refreshes.
 */
package com.fw.bdpet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fw.bdpet.R;
import com.fw.bdpet.model.GeoEntity;

import java.util.ArrayList;
import java.util.List;

public class GeofenceLvAdapter extends BaseAdapter {
    private Context context;
    private List<GeoEntity.GeofencesBean> data;

    public GeofenceLvAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy, so delGeo later removes entries from that same list
     * object.
     */
    public void setData(List<GeoEntity.GeofencesBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * position must be within 0 to getCount() - 1, or List.remove throws
     * IndexOutOfBoundsException.
     */
    public void delGeo(int position) {
        data.remove(position);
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        GeoViewHolder holder;
        if (convertView != null) {
            holder = (GeoViewHolder) convertView.getTag();
        } else {
            holder = new GeoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.devicezone_list_item, null);
            holder.tvGeoName = (TextView) convertView.findViewById(R.id.tvGeoName);
            holder.tvCreateDate = (TextView) convertView.findViewById(R.id.tvCreateDate);
            convertView.setTag(holder);
        }
        holder.tvGeoName.setText(data.get(i).getFenceName());
        // The creation time is shown after a full-width colon.
        holder.tvCreateDate.setText("：" + data.get(i).getCreateTime());
        return convertView;
    }

    static class GeoViewHolder {
        TextView tvGeoName, tvCreateDate;
    }
}
