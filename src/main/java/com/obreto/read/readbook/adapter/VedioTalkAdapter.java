/*
 * Shows TuShuTalk.DataListBean comments through BaseCustomAdapter, filling avatar, nickname, text
 * and time into the item_talk_view layout. It matches TalkAdapter except for that layout.
 */
package com.obreto.read.readbook.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.core.activity.adapter.BaseCustomAdapter;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.TuShuTalk;
import com.obreto.read.readbook.core.LoadImageUtil;

import java.util.List;

public class VedioTalkAdapter extends BaseCustomAdapter<TuShuTalk.DataListBean> {

    /**
     * The list given to super is also kept here, and getView reads rows only through this
     * reference.
     */
    private List<TuShuTalk.DataListBean> dataListBeen;

    public VedioTalkAdapter(List<TuShuTalk.DataListBean> data) {
        super(data);
        this.dataListBeen = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a missing convertView leads to inflation and view lookup; otherwise the ViewHolder
        // stored in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talk_view, null);
            viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.head_id);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.name_id);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.time_id);
            viewHolder.txtInfo = (TextView) convertView.findViewById(R.id.info_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set each time, replacing what a recycled row showed before.
        LoadImageUtil.getInstancee().displayHeaderImage(dataListBeen.get(position).getAvatar(), viewHolder.imgHead);
        viewHolder.txtName.setText(dataListBeen.get(position).getNickname());
        viewHolder.txtInfo.setText(dataListBeen.get(position).getContext());
        viewHolder.txtTime.setText(dataListBeen.get(position).getTime());
        return convertView;
    }

    class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView txtTime;
        TextView txtInfo;
    }
}
