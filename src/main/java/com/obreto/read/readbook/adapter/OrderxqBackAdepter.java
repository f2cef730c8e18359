/*
 * Shows the products of a return order using the same row layout as the order detail list. It
 * computes nothing: price, quantity and the cost field are printed as received, with the cost
 * placed in the total slot. The type chooses only a label, with a fallback label for unknown
 * types. The image box is never resized here, so it keeps its layout size.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.backOrderInfo;
import com.obreto.read.readbook.core.LoadImageUtil;

import java.util.List;

/**
 * 退货订单详情回显数据展示的adapter
 */
public class OrderxqBackAdepter extends BaseAdapter {

    private Context context;
    private List<backOrderInfo.DataListBean.ProductsBean> productsBean;

    public OrderxqBackAdepter(Context context, List<backOrderInfo.DataListBean.ProductsBean> productsBean) {
        this.context = context;
        this.productsBean = productsBean;
    }

    @Override
    public int getCount() {
        return productsBean.size();
    }

    @Override
    public Object getItem(int position) {
        return productsBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder saves the view lookups for a recycled row, which brings it back through the
        // view tag.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_xq_order, null);
            viewHolder.boosImg = (ImageView) convertView.findViewById(R.id.books_id);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.book_name_id);
            viewHolder.txtType = (TextView) convertView.findViewById(R.id.book_type_id);
            viewHolder.txtPrice = (TextView) convertView.findViewById(R.id.price_id);
            viewHolder.txtNum = (TextView) convertView.findViewById(R.id.num_id);
            viewHolder.txtTotal = (TextView) convertView.findViewById(R.id.price_total_id);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LoadImageUtil.getInstancee().displayImage(productsBean.get(position).getImage(), viewHolder.boosImg);
        viewHolder.txtName.setText("" + productsBean.get(position).getName());
        // A String switch compares with equals, so matching is exact and case-sensitive. Any other
        // value, such as "epbook", takes the default label, so a recycled row never keeps an old
        // type label.
        switch (productsBean.get(position).getType()) {
            case "ebook":
                viewHolder.txtType.setText("电子书");
                break;
            case "book":
                viewHolder.txtType.setText("纸质书");
                break;
            case "magazine":
                viewHolder.txtType.setText("杂志");
                break;
            case "emagazine":
                viewHolder.txtType.setText("电子杂志");
                break;
            case "video":
                viewHolder.txtType.setText("视频");
                break;
            case "music":
                viewHolder.txtType.setText("音频");
                break;
            default:
                viewHolder.txtType.setText("未知类型");
                break;
        }
        // Price and quantity are concatenated without parsing, so a null value appears as the text
        // "null" instead of throwing.
        viewHolder.txtPrice.setText("¥" + productsBean.get(position).getPrice());
        viewHolder.txtNum.setText("x" + productsBean.get(position).getNum());
        // The total slot shows the cost field directly, not price times quantity.
        viewHolder.txtTotal.setText("¥" + productsBean.get(position).getCost());

        return convertView;
    }

    /**
     * 复用类
     */
    class ViewHolder {
        ImageView boosImg;
        TextView txtName, txtType, txtPrice, txtNum, txtTotal;

    }
}
