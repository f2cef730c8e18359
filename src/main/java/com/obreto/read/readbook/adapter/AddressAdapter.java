/*
 * Shows a list of address contacts with name, phone and a joined address, and lets the user pick a
 * row with a checkbox, edit a row or delete it. A map keyed by row position holds each row's
 * checked state. getView fills that map, the checkbox listener clears it before setting the tapped
 * row, and remove shifts its keys so they keep matching the list. Each time a bound row ends up
 * checked, its contact is broadcast inside the app's own package. Deleting a row broadcasts the
 * removed contact's id before the row leaves both the list and the map.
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
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Store.AddrEditActivity;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Contact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 地址对象的数据展示
 */
public class AddressAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself is stored, so add and remove also change that list.
     */
    private List<Contact> contacts;
    /**
     * Holds the checked state per row, keyed by the row position written as a decimal string;
     * getView treats a missing key as unchecked.
     */
    private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    public AddressAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }
    //数据删除
    public void remove(int location) {
        contacts.remove(location);
        // The check states are keyed by position: the removed row's goes, the rows below move up.
        HashMap<String, Boolean> shifted = new HashMap<String, Boolean>();
        // For example, with states {"0":false,"1":true,"2":false} and location 0, key 0 is dropped
        // and keys 1 and 2 become 0 and 1, giving {"0":true,"1":false}.
        for (String key : states.keySet()) {
            int i = Integer.parseInt(key);
            if (i != location) {
                shifted.put(String.valueOf(i > location ? i - 1 : i), states.get(key));
            }
        }
        states = shifted;
        notifyDataSetChanged();
    }

    //添加数据
    public void add(Contact t) {
        contacts.add(t);
        notifyDataSetChanged();
    }

    @Override
//返回应该在列表的条数
    public int getCount() {
        return contacts.size();
    }

    @Override
//返回当前位置数据的方法
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
//返回数据在列表中的位置id
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes after a row above it is removed.
        return position;
    }

    @Override
//绘制listview item视图的方法
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, null);
            viewHolder.img_chexk = (CheckBox) convertView.findViewById(R.id.check_id);
            viewHolder.txt_name = (TextView) convertView.findViewById(R.id.name_id);
            viewHolder.txt_tell = (TextView) convertView.findViewById(R.id.tell_id);
            viewHolder.txt_address = (TextView) convertView.findViewById(R.id.address_id);
            viewHolder.edit_rl = (RelativeLayout) convertView.findViewById(R.id.edit_rl);
            viewHolder.txt_edt_address = (TextView) convertView.findViewById(R.id.edit_test_id);
            viewHolder.delete_rl = (RelativeLayout) convertView.findViewById(R.id.deletes_id);
            viewHolder.txt_delete_address = (TextView) convertView.findViewById(R.id.delete_test_id);
              final ViewHolder holder= viewHolder;
            // One listener is built per inflated row view and shared by the edit and delete areas.
            // Because that view is recycled for other positions, the listener reads the current
            // position from the tags set on each bind rather than from the position parameter.
            viewHolder.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) holder.edit_rl.getTag();
                    switch (v.getId()) {
                        case R.id.edit_rl://点击修改
                            Intent edtIntent = new Intent(context, AddrEditActivity.class);
                            edtIntent.putExtra("edtAddr", (Serializable) contacts.get(position));
                            //第一条地址为默认地址
                            if (position == 0)
                                edtIntent.putExtra("isdefault", 1);
                            else edtIntent.putExtra("isdefault", 0);
                            context.startActivity(edtIntent);
                            break;
                        case R.id.deletes_id://点击删除
                            // The removal broadcast is built from this position before remove()
                            // runs, because afterwards the same index points at the next contact
                            // or past the end of the list.
                            int deletePosition = (int) holder.delete_rl.getTag();
                            final Intent deleteIntent = new Intent();
                            deleteIntent.setAction("com.yy.cn.removeaddr");
                            // setPackage limits delivery to receivers inside this app.
                            deleteIntent.setPackage(context.getPackageName());
                            deleteIntent.putExtra("addrid", contacts.get(deletePosition).getId());
                            context.sendBroadcast(deleteIntent);
                            remove(deletePosition);
                            // Once the last address is gone, the cached contact data stored under
                            // "contact" plus the member id is deleted as well.
                            if (contacts.size() == 0) {
                                FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "contact" + Constants.MEMBER_ID_VALUE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both tags are refreshed on every bind so the shared click listener sees this row's
        // position even on a recycled view.
        viewHolder.edit_rl.setTag(position);
        viewHolder.delete_rl.setTag(position);

        // Concatenating with "" shows a null name or phone as the text "null" instead of throwing.
        viewHolder.txt_name.setText("" + contacts.get(position).getName());
        viewHolder.txt_tell.setText("" + contacts.get(position).getPhone());
        // Province, city and area are added only when non-empty, then the detail address is always
        // appended; for example, province "A", an empty city, area "C" and detail "D" give "ACD".
        String addressStr = "";//将地址组合成字串
        if (!TextUtil.isEmpty(contacts.get(position).getAddressPro())) {
            addressStr = contacts.get(position).getAddressPro();
        }
        if (!TextUtil.isEmpty(contacts.get(position).getAddressCity())) {
            addressStr = addressStr + contacts.get(position).getAddressCity();
        }
        if (!TextUtil.isEmpty(contacts.get(position).getAddressArea())) {
            addressStr = addressStr + contacts.get(position).getAddressArea();
        }
        viewHolder.txt_address.setText(addressStr + contacts.get(position).getDetailaddress());
        viewHolder.edit_rl.setOnClickListener(viewHolder.onClickListener);
        viewHolder.delete_rl.setOnClickListener(viewHolder.onClickListener);

        // A contact flagged as checked is recorded as true in the state map once, and its flag is
        // cleared so later rebinds follow the map instead of re-checking the row.
        if (contacts.get(position).isCheck()) {
            viewHolder.img_chexk.setChecked(true);
            states.put(String.valueOf(position), true);
            contacts.get(position).setCheck(false);
        }
        final ViewHolder holder = viewHolder;
        // A new listener is attached on every bind so that it captures this call's position.
        viewHolder.img_chexk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sets every stored state to false, then stores the checkbox's new value for
                // this row alone. For example, with {"0":true,"2":false}, a tap that checks row 2
                // leaves {"0":false,"2":true}, and the refresh rebinds row 2 as checked.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(position), holder.img_chexk.isChecked());
                notifyDataSetChanged();
            }
        });
        boolean res;
        // A missing or false entry is written back as false so every bound row has a key, which
        // the tap handler then resets along with the rest.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), false);
        } else
            res = true;
        viewHolder.img_chexk.setChecked(res);
        // Each bind of a checked row, including every refresh after notifyDataSetChanged,
        // broadcasts its contact under the "info" extra inside this app's package.
        if (viewHolder.img_chexk.isChecked()) {
            Intent intent = new Intent();
            intent.setAction("com.yy.cn");
            intent.setPackage(context.getPackageName());
            intent.putExtra("info", contacts.get(position));
            context.sendBroadcast(intent);
        }
        return convertView;
    }

    /**
     * item复用 类
     */
    class ViewHolder {
        CheckBox img_chexk;
        TextView txt_name, txt_tell, txt_address, txt_edt_address, txt_delete_address;
        RelativeLayout edit_rl, delete_rl;//修改，删除按钮
        View.OnClickListener onClickListener;
    }
}
