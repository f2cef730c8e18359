/*
 * Fills a RecyclerView grid with shelf entries, each showing a name, a cover image and a type
 * badge. Each holder remembers the position it was last bound to, and clicks and long clicks pass
 * that position to the listener given to setOnItemListener. Holders attach their click handlers
 * only when they are created, so the listener must be set before the RecyclerView creates its
 * first holders.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.core.utils.L;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.ShuJia;
import com.obreto.read.readbook.core.LoadImageUtil;
import com.obreto.read.readbook.utils.RecyclerViewOnItemClickListener;

import java.util.List;

public class StaggeredGirdFilmAdapter extends RecyclerView.Adapter<StaggeredGirdFilmAdapter.StringViewHolder> {
    private Context context;
    private List<ShuJia.DataListBean> shuJias;
    private RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;

    public StaggeredGirdFilmAdapter(Context context, List<ShuJia.DataListBean> shuJias) {
        this.context = context;
        this.shuJias = shuJias;
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the item layout's params while
        // leaving RecyclerView to add the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_recycler_film_item, parent, false);
        return new StringViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {

        holder.textView.setText(shuJias.get(position).getName());
        LoadImageUtil.getInstancee().displayHeaderImage(shuJias.get(position).getImage(), holder.imageView);
        // Only type "music" gets the yb badge; every other type, unknown ones included, gets vb.
        // Setting the badge in both branches stops a recycled holder from keeping its old one.
        if (shuJias.get(position).getType().equals("music")) {
            holder.imgBf.setImageResource(R.mipmap.yb);
            L.e("video?????" + shuJias.get(position).getType());
        }else {
            holder.imgBf.setImageResource(R.mipmap.vb);
        }
        // Clicks report this stored position, which changes only when the holder is bound again.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return shuJias.size();
    }

    /**
     * Affects only holders created after this call.
     */
    public void setOnItemListener(RecyclerViewOnItemClickListener recyclerViewOnItemClickListener) {
        this.recyclerViewOnItemClickListener = recyclerViewOnItemClickListener;
    }

    class StringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        TextView textView;
        ImageView imgBf;
        private int position;

        public StringViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_id);
            imgBf=(ImageView)itemView.findViewById(R.id.bf_id);
            textView = (TextView) itemView.findViewById(R.id.name_id);

            // Checked once per holder, so a holder created while no listener was set never reacts
            // to taps.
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
