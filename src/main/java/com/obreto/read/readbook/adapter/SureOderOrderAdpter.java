/*
 * Binds each product of an order, held as OrderInfo.DataListBean.ProductsBean, to a row of the
 * item_sure_order layout for an AdapterView. The list comes from the constructor or setReflash,
 * and every count, item lookup and row bind reads that same list reference. getView inflates a row
 * only when no recycled view is given and caches its child views in a ViewHolder stored as the
 * view's tag. On every call it fills the cover image, name, a type label with a matching cover
 * size, two price texts and a quantity.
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

import java.util.List;

public class SureOderOrderAdpter extends BaseAdapter {

    private Context context;
    /**
     * Rows are read straight from this reference, not from a copy, so changes made to the list
     * elsewhere show after the next notifyDataSetChanged.
     */
    private List<OrderInfo.DataListBean.ProductsBean> dataListBeen;

    public SureOderOrderAdpter(Context context, List<OrderInfo.DataListBean.ProductsBean> dataListBeen) {
        this.context = context;
        this.dataListBeen = dataListBeen;
    }

    /**
     * Swaps in a new list reference and asks the attached view to redraw; the previous list is no
     * longer read.
     */
    public void setReflash(List<OrderInfo.DataListBean.ProductsBean> dataListBeen) {
        this.dataListBeen = dataListBeen;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataListBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return dataListBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with its item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available; inflation and the findViewById
        // lookups happen only here, and the tag lets later calls reuse them.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, the layout_ attributes on the row's root element are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sure_order, null);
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
        // The cover is requested on every bind because a recycled row may still show the previous
        // item's image.
        LoadImageUtil.getInstancee().displayImage(dataListBeen.get(position).getImage(), viewHolder.imgBook);
        viewHolder.txtBookName.setText(dataListBeen.get(position).getName());
        // Video and audio covers are landscape, the rest use a portrait book cover size
        if (dataListBeen.get(position).getType().equals("video")) {
            // The cast requires the cover ImageView's parent in item_sure_order to be a
            // RelativeLayout; the same params object is edited and set back so the new size takes
            // effect.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            // Landscape size of 99 by 59 dp, passed through DensityUtil.dip2px with the context.
            linearParams.height = DensityUtil.dip2px(context, 59);
            linearParams.width = DensityUtil.dip2px(context, 99);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("视频");
        } else if (dataListBeen.get(position).getType().equals("book")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            // Portrait size of 57 by 80 dp, used by every listed type except video and music.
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
            // Music shares the video's landscape size.
            linearParams.height = DensityUtil.dip2px(context, 59);
            linearParams.width = DensityUtil.dip2px(context, 99);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("音频");
        } else if (dataListBeen.get(position).getType().equals("epmagazine")) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.imgBook.getLayoutParams();
            linearParams.height = DensityUtil.dip2px(context, 80);
            linearParams.width = DensityUtil.dip2px(context, 57);
            viewHolder.imgBook.setLayoutParams(linearParams);
            viewHolder.txtBookType.setText("电子杂志和纸质杂志");
        }

        // Reached for every type; when no branch above matched, the cover size and type label keep
        // whatever the recycled row last held.
        if (TextUtil.isEmpty(dataListBeen.get(position).getPrice())) {
            // An empty price shows "0" rather than a blank. Price goes into the field named for
            // the old price, and cost into the new price field.
            viewHolder.txtOldBook.setText("0");
        } else {
            viewHolder.txtOldBook.setText(dataListBeen.get(position).getPrice());
        }
        if (TextUtil.isEmpty(dataListBeen.get(position).getCost())) {
            viewHolder.txtNewPrice.setText("0");
        } else {
            viewHolder.txtNewPrice.setText(dataListBeen.get(position).getCost());
        }
        // Quantity gets an X prefix, so a num of 3 shows as X3.
        viewHolder.txtBookNum.setText("X" + dataListBeen.get(position).getNum());
        return convertView;
    }

    /**
     * Holds the row's child views so the findViewById lookups run only once per inflated row.
     */
    class ViewHolder {
        ImageView imgBook;
        TextView txtBookName;
        TextView txtBookType;
        TextView txtNewPrice;
        TextView txtOldBook;
        TextView txtBookNum;
    }
}
