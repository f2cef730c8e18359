/*
 * Shows a list of Delivery options in a ListView and keeps at most one row's checkbox checked. The
 * states map holds the selection. getView seeds it once from an item's choosed flag, the checkbox
 * click rewrites it and calls notifyDataSetChanged, and each bind reads it back to set the
 * checkbox. Every bind of a checked row broadcasts that Delivery and writes it to the local file
 * cache, so receivers hear the same choice again on each redraw.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Delivery;

import java.util.HashMap;
import java.util.List;

public class PeisongAdapter extends BaseAdapter {
    private Context context;
    private List<Delivery> deliveries;
    /**
     * Maps the position, as a string, to its checked state; a position with no key counts as
     * unchecked.
     */
    private  HashMap<String,Boolean> states=new HashMap<String,Boolean>();

    public PeisongAdapter(Context context, List<Delivery> deliveries) {
        this.context = context;
        this.deliveries = deliveries;
    }

    @Override
    public int getCount() {
        return deliveries.size();
    }

    @Override
    public Delivery getItem(int position) {
        return deliveries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder= new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_peisong,null);
            viewHolder.relativeLayout=(RelativeLayout) convertView.findViewById(R.id.item_id);
            viewHolder.img_chexk=(CheckBox) convertView.findViewById(R.id.check_id);
            viewHolder.img_chexk.setChecked(false);
            viewHolder.txt_name=(TextView)convertView.findViewById(R.id.name_id);
            viewHolder.txt_price=(TextView)convertView.findViewById(R.id.price_id);
            viewHolder.txt_des=(TextView)convertView.findViewById(R.id.des_id);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        viewHolder.txt_name.setText(deliveries.get(position).getName());
        viewHolder.txt_des.setText(deliveries.get(position).getDesc());
        viewHolder.txt_price.setText(deliveries.get(position).getPrice());
        // The choosed flag is cleared right after it is copied into states, so a preset choice
        // applies on the first bind only and later clicks are not overridden by it.
        if(deliveries.get(position).isChoosed()){
            viewHolder.img_chexk.setChecked(true);
            states.put(String.valueOf(position),true);
            deliveries.get(position).setChoosed(false);
        }
       final ViewHolder holder=viewHolder;
        viewHolder.img_chexk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs. Every recorded choice is
                // reset, then the clicked row's new state is stored. For example, with row 2
                // checked, tapping row 0 leaves {2:false, 0:true}, and tapping row 2 again leaves
                // nothing checked.
                for(String key:states.keySet()){
                    states.put(key,false);
                }
                states.put(String.valueOf(position),holder.img_chexk.isChecked());
                notifyDataSetChanged();
            }
        });
            // A missing entry becomes an explicit false, so a recycled row never keeps a checkmark
            // that belonged to another position.
            boolean res = false;
            if(states.get(String.valueOf(position))== null|| states.get(String.valueOf(position))== false){
                res =false;
                states.put(String.valueOf(position), false);
            }
            else
                res = true;
        viewHolder.img_chexk.setChecked(res);
        // A checked row sends action "com.yy.cn.ps" with the Delivery under "info" and stores it
        // under "delivery" plus the member id value; this repeats on every rebind.
        if(viewHolder.img_chexk.isChecked()){
            Intent intent=new Intent();
            intent.setAction("com.yy.cn.ps");
            intent.putExtra("info",deliveries.get(position));
            context.sendBroadcast(intent);
            FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM,deliveries.get(position), "delivery"+ Constants.MEMBER_ID_VALUE);
        }

        return convertView;
    }
    class ViewHolder{
       CheckBox img_chexk;
       RelativeLayout relativeLayout;
       TextView txt_name;
       TextView txt_price;
       TextView txt_des;

    }
}
