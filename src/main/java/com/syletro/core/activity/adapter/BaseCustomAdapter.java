/*
 * Partial BaseAdapter over a list kept in mList for subclasses: the count and items come from that
 * list, and each item id is its position. getView is left to the subclass; a null list counts as
 * zero rows.
 */
package com.syletro.core.activity.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list; subclasses only write getView.
 */
public abstract class BaseCustomAdapter<T> extends BaseAdapter {

    protected List<T> mList;

    public BaseCustomAdapter(List<T> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
