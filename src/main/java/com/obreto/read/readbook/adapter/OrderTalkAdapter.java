/*
 * Lists the products of an order, each with a loaded image and a content text in a recycled row.
 * The image box is resized by product type: video rows get a wide box of 99 by 59 dp, and book,
 * ebook and epbook rows get a tall box of 57 by 80 dp.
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

import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.OrderInfo;
import com.obreto.read.readbook.core.LoadImageUtil;
import com.obreto.read.readbook.utils.DensityUtil;

import java.util.List;

/**
 * 订单讨论页面的数据展示
 */
public class OrderTalkAdapter extends BaseAdapter {

    private Context context;
    /**
     * Count, item and id are all read from this list by position, and the id is the position
     * itself.
     */
    private List<OrderInfo.DataListBean.ProductsBean> productsBean;

    public OrderTalkAdapter(Context context, List<OrderInfo.DataListBean.ProductsBean> productsBean) {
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
        // Views are looked up only when a row is first inflated; a reused row brings its holder
        // back through the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_oder_talk_item, null);
            viewHolder.boosImg = (ImageView) convertView.findViewById(R.id.books_id);
            viewHolder.txtContent = (TextView) convertView.findViewById(R.id.content_id);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LoadImageUtil.getInstancee().displayImage(productsBean.get(position).getImage(), viewHolder.boosImg);
        viewHolder.txtContent.setText(productsBean.get(position).getContent());
        // Types are compared exactly and case-sensitively. A type outside these four leaves the
        // image box at whatever size the reused row last had, or at the layout's own size on a
        // fresh row.
        if (productsBean.get(position).getType().equals("video")){//根据商品的不同类型设置不同的图片尺寸
            // The cast requires the image to sit in a RelativeLayout; the params object is changed
            // in place and then set back so the new size takes effect.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height= DensityUtil.dip2px(context,59);
            linearParams.width= DensityUtil.dip2px(context,99);
            viewHolder.boosImg.setLayoutParams(linearParams);
        }else if (productsBean.get(position).getType().equals("book")){
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height= DensityUtil.dip2px(context,80);
            linearParams.width= DensityUtil.dip2px(context,57);
            viewHolder.boosImg.setLayoutParams(linearParams);
        }else if (productsBean.get(position).getType().equals("ebook")){
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height= DensityUtil.dip2px(context,80);
            linearParams.width= DensityUtil.dip2px(context,57);
            viewHolder.boosImg.setLayoutParams(linearParams);
        }else if (productsBean.get(position).getType().equals("epbook")){
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.boosImg.getLayoutParams();
            linearParams.height= DensityUtil.dip2px(context,80);
            linearParams.width= DensityUtil.dip2px(context,57);
            viewHolder.boosImg.setLayoutParams(linearParams);
        }

        return convertView;
    }

    /**
     * 复用类
     */
    class ViewHolder {
        ImageView boosImg;
        TextView txtContent;
        RelativeLayout rv;
    }

}
