/*
 * Backs a two-level expandable list. Each group is a DataListBean whose getSub() list supplies the
 * children, and both levels show a name in a recycled row. The group row also switches its arrow
 * icon, background colour and text colour depending on whether it is expanded. Ids are plain
 * positions, and hasStableIds reports them as stable.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.CeHua;

import java.util.List;

/**
 * 分组列表的数据展示
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * The list's size gives the group count, and each entry's getSub() gives that group's
     * children.
     */
    private List<CeHua.DataListBean> dataListBeen;
    Context context;

    public ExpandableListViewAdapter(Context context, List<CeHua.DataListBean> dataListBeen) {
        this.context = context;
        this.dataListBeen = dataListBeen;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dataListBeen.get(groupPosition).getSub().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so only the group and child positions together
        // identify a child.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder mViewChild;

        // A recycled row carries its holder in the view's tag; only a freshly inflated row looks
        // up its text view.
        if (convertView == null) {
            mViewChild = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_expandablelistview_item, null);
            mViewChild.txt = (TextView) convertView.findViewById(R.id.txt_id);
            convertView.setTag(mViewChild);
        } else {

            mViewChild = (ChildViewHolder) convertView.getTag();
        }

        mViewChild.txt.setText(dataListBeen.get(groupPosition).getSub().get(childPosition).getName());

        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return dataListBeen.get(groupPosition).getSub().size();
    }

    class ChildViewHolder {
        TextView txt;
    }

    @Override
    public CeHua.DataListBean getGroup(int groupPosition) {
        return dataListBeen.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return dataListBeen.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.channel_expandablelistview, null);
            groupViewHolder.textView = (TextView) convertView.findViewById(R.id.channel_group_name);
            groupViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.bc_id);
            groupViewHolder.imageView = (ImageView) convertView.findViewById(R.id.channel_imageview_orientation);//Group项的分组图标
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Both branches set all three of icon, background and text colour, so a recycled group row
        // never keeps the look of the other state.
        if (isExpanded) {
            groupViewHolder.imageView.setImageResource(R.mipmap.shang);//控制Group项展开时的分组图标
            groupViewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.blue));
            groupViewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            groupViewHolder.imageView.setImageResource(R.mipmap.xia);//控制Group项折叠时的分组图标
            groupViewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            groupViewHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }
        // The group name comes from the same list entry that getGroup returns for this position.
        groupViewHolder.textView.setText(getGroup(groupPosition).getName());
        return convertView;
    }

    class GroupViewHolder {
        TextView textView;
        ImageView imageView;
        RelativeLayout relativeLayout;
    }

    @Override
    public boolean hasStableIds() {
        // Because the ids are positions, they keep pointing at the same group only while the
        // list's order and contents stay unchanged.
        return true;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true for every child lets the list report child clicks.
        return true;
    }
}
