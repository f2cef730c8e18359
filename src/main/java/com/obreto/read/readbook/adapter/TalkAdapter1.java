/*
 * Shows TuShuTalk.DataListBean comments in a RecyclerView using the item_talk_view_book row.
 * onCreateViewHolder inflates a row, and its ViewHolder finds the child views once.
 * onBindViewHolder then fills those views from the list at the given position. The helper methods
 * change the held list and then call notifyDataSetChanged, so every visible row is rebound rather
 * than updated individually.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.TuShuTalk;
import com.obreto.read.readbook.core.LoadImageUtil;

import java.util.ArrayList;
import java.util.List;

public class TalkAdapter1 extends RecyclerView.Adapter<TalkAdapter1.ViewHolder> {

    /**
     * The constructor stores the caller's list without copying, so the add methods also change
     * that caller's list until removeAll replaces it.
     */
    private List<TuShuTalk.DataListBean> dataListBeen;
    private Context context;

    public TalkAdapter1(List<TuShuTalk.DataListBean> dataListBeen, Context context) {
        this.dataListBeen = dataListBeen;
        this.context = context;
    }

    /**
     * Appends to the end, keeping the order of data.
     */
    public void addAll(List<TuShuTalk.DataListBean> data) {
        dataListBeen.addAll(data);
        notifyDataSetChanged();
    }

    public void removeAll() {
        // Points at a new empty list instead of clearing the old one, so the list given to the
        // constructor keeps its contents.
        dataListBeen = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addAll(int location, List<TuShuTalk.DataListBean> data) {
        // Inserts the whole batch starting at location, in its given order; location must lie
        // between 0 and the current size.
        dataListBeen.addAll(location, data);
        notifyDataSetChanged();
    }

    public void add(int location, List<TuShuTalk.DataListBean> data) {
        // Each element is inserted at the same index, which pushes the earlier ones along, so the
        // batch ends up reversed: adding a, b, c at 0 gives c, b, a at the front.
        for (int i = 0; i < data.size(); i++) {
            dataListBeen.add(location, data.get(i));
        }
        notifyDataSetChanged();
    }

    public TuShuTalk.DataListBean getItem(int position) {
        return dataListBeen.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent passed to inflate means the layout_ attributes on the row's root element
        // are not applied.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_talk_view_book, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // All four fields are set on every bind, replacing what the reused holder showed before.
        LoadImageUtil.getInstancee().displayHeaderImage(dataListBeen.get(position).getAvatar(), viewHolder.imgHead);
        viewHolder.txtName.setText(dataListBeen.get(position).getNickname());
        viewHolder.txtInfo.setText(dataListBeen.get(position).getContext());
        viewHolder.txtTime.setText(dataListBeen.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return dataListBeen.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView txtTime;
        TextView txtInfo;

        public ViewHolder(View convertView) {
            super(convertView);
            imgHead = (ImageView) convertView.findViewById(R.id.head_id);
            txtName = (TextView) convertView.findViewById(R.id.name_id);
            txtTime = (TextView) convertView.findViewById(R.id.time_id);
            txtInfo = (TextView) convertView.findViewById(R.id.info_id);
        }
    }
}
