/*
 * Shows one sent command per row from a list of JSON objects: its name, send and reply times, a
 * status and any reply text. The status is "sent successfully" when isResponse is 1, otherwise
 * "sending" when isSend is 1, and "waiting to send" in every other case. Rows are recycled through
 * a holder kept in each view's tag.
 */
package com.fw.bdpet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fw.bdpet.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandLvAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> data;

    public CommandLvAdapter(Context c) {
        context = c;
        data = new ArrayList<>();
    }

    /**
     * Keeps the given list itself and refreshes at once; the list must not be null, because
     * getCount reads its size.
     */
    public void setData(List<JSONObject> l) {
        data = l;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position rather than the JSON object.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup vg) {
        CommandViewHolder holder;
        if (v != null) {
            holder = (CommandViewHolder) v.getTag();
        } else {
            holder = new CommandViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.command_list_item,null);
            holder.tvName = (TextView) v.findViewById(R.id.tvName);
            holder.tvCommand = (TextView) v.findViewById(R.id.tvCommand);
            holder.tvRetime = (TextView) v.findViewById(R.id.tvReTime);
            holder.tvSendTime = (TextView) v.findViewById(R.id.tvSendTime);
            holder.tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            v.setTag(holder);
        }
        // Any missing key throws JSONException and the rest of this bind is skipped, so later
        // fields keep the values the recycled row last showed.
        try {
            holder.tvName.setText(data.get(pos).getString("commandName"));
            // An empty date clears the text, so a recycled row does not show the previous
            // command's time.
            if (data.get(pos).getString("sendDate").length() > 0) {
                holder.tvSendTime.setText(context.getResources().getString(R.string.sendtime) + ":" + data.get(pos).getString("sendDate"));
            } else {
                holder.tvSendTime.setText("");
            }
            if (data.get(pos).getString("responseDate").length() > 0) {
                holder.tvRetime.setText(context.getResources().getString(R.string.responsetime) + ":" + data.get(pos).getString("responseDate"));
            } else {
                holder.tvRetime.setText("");
            }
            // A reply wins over the sent flag: isResponse 1 shows success whatever isSend holds.
            if (data.get(pos).getInt("isResponse") == 1){
                holder.tvStatus.setText(R.string.commandsendsuccess);
            } else {
                if (data.get(pos).getInt("isSend") == 1) {
                    holder.tvStatus.setText(R.string.commandsending);
                } else {
                    holder.tvStatus.setText(R.string.commandwaitsend);
                }
            }
            // The reply text view is hidden when the reply is empty, so rows without a reply take
            // less space.
            if (data.get(pos).getString("responseText").length() > 0){
                holder.tvCommand.setVisibility(View.VISIBLE);
                holder.tvCommand.setText(data.get(pos).getString("responseText"));
            } else {
                holder.tvCommand.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    static class CommandViewHolder {
        TextView tvName,tvCommand,tvRetime,tvSendTime,tvStatus;
    }
}
