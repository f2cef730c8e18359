/*
 * Fills a ListView with cart entries, each showing a cover image, a name, a Chinese label for the
 * item type, two price texts and a quantity. getView reuses rows through a ViewHolder kept in the
 * view's tag. For each known type string it resizes the image and sets the label. Video and music
 * items get a wide 99 by 59 dp image, and the five book and magazine types get a tall 57 by 80 dp
 * one.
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
import com.obreto.read.readbook.bean.CarBookinfo;
import com.obreto.read.readbook.core.LoadImageUtil;
import com.obreto.read.readbook.utils.DensityUtil;

import java.util.List;

public class SureOderAdpter extends BaseAdapter {
    private Context context;
    private List<CarBookinfo.DataListBean> dataListBeen;

    public SureOderAdpter(Context context, List<CarBookinfo.DataListBean> dataListBeen) {
        this.context = context;
        this.dataListBeen = dataListBeen;
    }

    @Override
    public int getCount() {
        return dataListBeen.size();
    }

    /**
     * Returns the list element as a plain Object, so callers must cast it to
     * CarBookinfo.DataListBean.
     */
    @Override
    public Object getItem(int position) {
        return dataListBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Because the parent is null, the layout_* attributes on the item's root view are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sure_order1, null);
            viewHolder.imgBook = (ImageView) convertView.findViewById(R.id.books_id);
            viewHolder.txtBookName = (TextView) convertView.findViewById(R.id.book_name_id);
            viewHolder.txtBookType = (TextView) convertView.findViewById(R.id.book_type_id);
            viewHolder.txtNewPrice = (TextView) convertView.findViewById(R.id.price_new_id);
            viewHolder.txtOldBook = (TextView) convertView.findViewById(R.id.price_old_id);
            viewHolder.txtBookNum = (TextView) convertView.findViewById(R.id.num_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LoadImageUtil.getInstancee().displayImage(dataListBeen.get(position).getImage(),viewHolder.imgBook);
        viewHolder.txtBookName.setText(dataListBeen.get(position).getName());
        // The seven branches differ only in image size and label: "video" gets 视频 (video), "book"
        // 纸质书 (paper book), "ebook" 电子书 (e-book), "epbook" both, "magazine" 纸质杂志 (paper magazine),
        // "emagazine" 电子杂志 (e-magazine) and "music" 音频 (audio). Any other type keeps the size and
        // label the recycled row had before.
        if (dataListBeen.get(position).getType().equals("video")) {

            // Changes the image's existing params in place. The image must sit in a RelativeLayout
            // in the item layout, or this cast throws ClassCastException.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            // Sizes are given in dp and passed through DensityUtil.dip2px before they are used as
            // pixel params.
            linearParams.height = DensityUtil.dip2px(context, 59);
            linearParams.width = DensityUtil.dip2px(context, 99);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("视频");
        } else if (dataListBeen.get(position).getType().equals("book")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("纸质书");
        } else if (dataListBeen.get(position).getType().equals("ebook")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("电子书");
        } else if (dataListBeen.get(position).getType().equals("epbook")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("电子书和纸质书");
        } else if (dataListBeen.get(position).getType().equals("magazine")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("纸质杂志");
        } else if (dataListBeen.get(position).getType().equals("emagazine")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("电子杂志");
        } else if (dataListBeen.get(position).getType().equals("music")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 59);
            linearParams.width = DensityUtil.dip2px(context, 99);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("音频");
        }
        // An empty price shows "0" instead of a blank field. txtOldBook shows getPrice, while
        // txtNewPrice shows getMobile.
        if(TextUtil.isEmpty(dataListBeen.get(position).getPrice())){
            viewHolder.txtOldBook.setText("0");
        }else {
            viewHolder.txtOldBook.setText(dataListBeen.get(position).getPrice());
        }
        // getMobile gets the same fallback: an empty value shows "0".
        if( TextUtil.isEmpty(dataListBeen.get(position).getMobile())){
            viewHolder.txtNewPrice.setText("0");
        }else {
            viewHolder.txtNewPrice.setText(dataListBeen.get(position).getMobile());
        }

        // The quantity is prefixed with "X", so a num of 3 is shown as "X3".
        viewHolder.txtBookNum.setText("X" + dataListBeen.get(position).getNum());

        return convertView;
    }

    class ViewHolder {
        ImageView imgBook;
        TextView txtBookName;
        TextView txtBookType;
        TextView txtNewPrice;
        TextView txtOldBook;
        TextView txtBookNum;
    }
}
