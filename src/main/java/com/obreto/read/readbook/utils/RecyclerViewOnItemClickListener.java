/*
 * Callbacks for a tap and a long press on a RecyclerView row, given its view holder and position.
 */
package com.obreto.read.readbook.utils;

import android.support.v7.widget.RecyclerView;

public interface RecyclerViewOnItemClickListener {

    /**
     * recyclerview item 点击事件
     */
    void onItemClick(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * recyclerview item 长按事件
     */
    void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position);
}
