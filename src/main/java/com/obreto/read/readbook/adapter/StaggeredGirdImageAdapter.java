/*
 * Shows shelf entries as cover images and marks which ones already have a matching Epub. For each
 * bound row it scans the epubs list for a book id equal to the entry's id. A match hides the
 * marker image and the progress bar; with no match both stay visible. Clicks and long clicks pass
 * the holder's stored position to the listener from setOnItemListener, which must be set before
 * holders are created.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syletro.core.utils.L;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.Epub;
import com.obreto.read.readbook.bean.ShuJia;
import com.obreto.read.readbook.core.LoadImageUtil;
import com.obreto.read.readbook.utils.RecyclerViewOnItemClickListener;

import java.util.List;

public class StaggeredGirdImageAdapter extends RecyclerView.Adapter<StaggeredGirdImageAdapter.StringViewHolder>{
    private Context context;
    private List<ShuJia.DataListBean> shuJias;
    private RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;
    /**
     * Read on every bind, so the marks follow whatever this list holds when a row is bound.
     */
    private List<Epub> epubs;
    public StaggeredGirdImageAdapter(Context context,List<ShuJia.DataListBean> shuJias,List<Epub> epubs){
        this.context=context;
        this.shuJias=shuJias;
        this.epubs=epubs;
    }
    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_recycler_image_item, parent, false);
        return new StringViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        // The name view is always cleared, so this adapter shows no title text.
        holder.textView.setText("");
        holder.setPosition(position);
        LoadImageUtil.getInstancee().displayHeaderImage(shuJias.get(position).getImage(),holder.imageView);
        // A recycled holder may come from a downloaded row, so both are shown again first.
        holder.imgY.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        // Scans the list in order for each bind and stops at the first Epub whose getBookId()
        // equals the entry's getId(); entry id "12" matches only an Epub whose book id is "12".
        for(int i=0;i<epubs.size();i++){
            L.e("epub"+epubs.get(i).getBookId()+"shujia"+shuJias.get(position).getId());
            if( epubs.get(i).getBookId().equals(shuJias.get(position).getId())){

                holder.imgY.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return shuJias.size();
    }

    public void setOnItemListener(RecyclerViewOnItemClickListener recyclerViewOnItemClickListener) {
        this.recyclerViewOnItemClickListener = recyclerViewOnItemClickListener;
    }
    class StringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        TextView textView;
        private int position;
        ImageView imgY;
        ProgressBar progressBar;
        public StringViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_id);
            textView = (TextView) itemView.findViewById(R.id.name_id);
            imgY=(ImageView)itemView.findViewById(R.id.img_id);
            progressBar= (ProgressBar) itemView.findViewById(R.id.firstBar);

            // The listener is checked only when the holder is created; holders made before it was
            // set never handle clicks.
            if (recyclerViewOnItemClickListener != null) {
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

        }

        public void setPosition(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View view) {

            recyclerViewOnItemClickListener.onItemClick(this, position);

        }

        @Override
        public boolean onLongClick(View view) {
            recyclerViewOnItemClickListener.onItemLongClick(this, position);
            // Returning true consumes the long click, so no normal click follows it.
            return true;
        }
    }
}
