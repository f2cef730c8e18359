/*
 * Shows each product of an order detail with its image, name, quantity, unit price, line total and
 * a type label. The line total is the unit price times the quantity, with an empty price counted
 * as 0 and the result printed to two decimals. The product type chooses both the label text and
 * the image box size: video and music use 99 by 59 dp, and every other matched type uses 57 by 80
 * dp.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.OrderInfo;
import com.obreto.read.readbook.core.LoadImageUtil;
import com.obreto.read.readbook.utils.DensityUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 *订单详情界面的数据展示
 */
public class OrderxqAdepter extends BaseAdapter {

    private Context context;
    private List<OrderInfo.DataListBean.ProductsBean> productsBean;

    public OrderxqAdepter(Context context, List<OrderInfo.DataListBean.ProductsBean> productsBean) {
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
        // Prefixing with "" shows a null name as the text "null" instead of throwing.
        viewHolder.txtName.setText("" + productsBean.get(position).getName());
        viewHolder.txtNum.setText("x" + productsBean.get(position).getNum());
        // cost starts at "0" so that the total below can still be computed when the price is
        // empty, while the price text shows ¥0 in that case.
        String cost = "0";//价格为空时按0计算
        if (TextUtil.isEmpty(productsBean.get(position).getCost())) {
            viewHolder.txtPrice.setText("¥0");
        } else {
            cost = productsBean.get(position).getCost();
            viewHolder.txtPrice.setText("¥" + productsBean.get(position).getCost());

        }
        // The pattern prints at least one integer digit and exactly two decimals. For example,
        // cost "12.5" with num "3" gives 37.5, shown as "¥37.50"; an empty cost with num "2" gives
        // 0.0, shown as "¥0.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        // The price is parsed as a double and the quantity as an int, so a non-numeric value in
        // either throws NumberFormatException out of getView.
        viewHolder.txtTotal.setText("¥" + df.format(Double.valueOf(cost) * Integer.parseInt(productsBean.get(position).getNum())));
        // Types are compared exactly and case-sensitively. A type that matches none of these
        // branches leaves the type label and image size as the reused row last had them.
        if (productsBean.get(position).getType().equals("video")) {
            // The cast requires the image to sit in a RelativeLayout; the params object is changed
            // in place and set back so the new size takes effect.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 59);
            linearParams.width = DensityUtil.dip2px(context, 99);
            viewHolder.boosImg.setLayoutParams(linearParams);
            viewHolder.txtType.setText("视频");
        } else if (productsBean.get(position).getType().equals("book")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.boosImg.setLayoutParams(linearParams);
            viewHolder.txtType.setText("纸质书");
        } else if (productsBean.get(position).getType().equals("ebook")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.boosImg.setLayoutParams(linearParams);
            viewHolder.txtType.setText("电子书");
        } else if (productsBean.get(position).getType().equals("epbook")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.boosImg.setLayoutParams(linearParams);
            viewHolder.txtType.setText("电子书和纸质书");
        } else if (productsBean.get(position).getType().equals("emagazine")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.boosImg.setLayoutParams(linearParams);
            viewHolder.txtType.setText("电子杂志");
        }else if (productsBean.get(position).getType().equals("music")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 59);
            linearParams.width = DensityUtil.dip2px(context, 99);
            viewHolder.boosImg.setLayoutParams(linearParams);
            viewHolder.txtType.setText("音频");
        }else if (productsBean.get(position).getType().equals("epmagazine")){
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.boosImg.setLayoutParams(linearParams);
            viewHolder.txtType.setText("电子杂志和纸质杂志");
        }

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
