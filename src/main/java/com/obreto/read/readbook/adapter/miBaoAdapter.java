/*
 * Feeds an AdapterView with one text row per string, inflating item_mibao rows and reusing
 * recycled views so only the text changes between items.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obreto.read.readbook.R;

import java.util.List;

/**
 * One-line text rows (security questions, courier names). The row's img_id tick starts hidden;
 * the screen shows it on the tapped row.
 */
public class miBaoAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public miBaoAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is reordered or changed.
        return position;
    }

    /**
     * On first inflate the TextView is cached as the row's tag, so a recycled convertView skips
     * findViewById. The text is set on both paths because a recycled row still shows the string of
     * the item it held before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mibao, parent, false);
            textView = (TextView) convertView.findViewById(R.id.txt_id);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(list.get(position));
        return convertView;
    }
}
