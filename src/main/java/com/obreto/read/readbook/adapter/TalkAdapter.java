/*
 * Shows a list of TuShuTalk.DataListBean comments on top of BaseCustomAdapter, filling each
 * item_talk_view_book row with avatar, nickname, text and time.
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

public class TalkAdapter extends BaseCustomAdapter<TuShuTalk.DataListBean> {
    /**
     * This is the same list reference handed to super, and getView reads rows only through it.
     */
    private List<TuShuTalk.DataListBean> dataListBeen;

    public TalkAdapter(List<TuShuTalk.DataListBean> data) {
        super(data);
        this.dataListBeen = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookups run only for a new row; a recycled row gets its ViewHolder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talk_view_book, null);
            viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.head_id);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.name_id);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.time_id);
            viewHolder.txtInfo = (TextView) convertView.findViewById(R.id.info_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All four fields are set on every bind, so nothing from the recycled row's previous item
        // remains.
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
