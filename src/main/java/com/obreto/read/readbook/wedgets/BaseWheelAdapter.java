/*
 * Backs a ListView-based wheel with a list: setData swaps the list and tells observers to redraw,
 * and count, item lookup and row id all read from it, the id being the row position.
 */
package com.obreto.read.readbook.wedgets;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base for wheel rows; subclasses supply getView.
 */
public abstract class BaseWheelAdapter<DATA> extends BaseAdapter {

    protected List<DATA> mList = new ArrayList<DATA>();

    public void setData(List<DATA> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DATA getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
