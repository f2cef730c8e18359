/*
 * Binds talk entries to RecyclerView rows and picks one of two view sets in the same layout by
 * talker type. onBindViewHolder loads the head image and shows either the normal views or the "gg"
 * views by toggling visibility. It renders the talk content as HTML through URLImageParser, so
 * embedded images load into the same TextView. Head image paths without "http" are prefixed with
 * the base given to the constructor.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.ReadAliveContent;
import com.obreto.read.readbook.core.LoadImageUtil;
import com.obreto.read.readbook.utils.URLImageParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ReadAliveAdapter extends RecyclerView.Adapter<ReadAliveAdapter.AliveViewHolder>{

    private Context context;
    private List<ReadAliveContent.DataListBean> list;
    /**
     * Holds only the item bound most recently; each onBindViewHolder call overwrites it.
     */
    private ReadAliveContent.DataListBean dataListBean;
    /**
     * Prefix for head image paths that contain no "http".
     */
    private String imgurl;
    public ReadAliveAdapter(Context mcontext, List<ReadAliveContent.DataListBean> mlist,String mimgurl){
        context=mcontext;
        list=mlist;
        imgurl = mimgurl;
    }
    @Override
    public AliveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Because the parent is null, the layout_* attributes on the item's root view are not
        // applied.
        return new AliveViewHolder(LayoutInflater.from(context).inflate(R.layout.read_alive_item, null));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(AliveViewHolder holder, int position) {

        dataListBean = list.get(position);
        Log.e("---------",dataListBean.toString());
        if(!TextUtil.isEmpty(dataListBean.getHeadImgurl())){
            // "http" anywhere in the string marks a full URL. Otherwise a path such as "/head.png"
            // is loaded as imgurl + "/head.png".
            if(dataListBean.getHeadImgurl().indexOf("http")!=-1){
                LoadImageUtil.getInstancee().displayHeaderImage(dataListBean.getHeadImgurl(),holder.mHeadImg);
            }else {
                LoadImageUtil.getInstancee().displayHeaderImage(imgurl+dataListBean.getHeadImgurl(),holder.mHeadImg);
            }
        }else{
            holder.mHeadImg.setImageResource(R.mipmap.img_header);
        }
        // Keeps the text from the first space onward, space included, so "day 10:30" gives "
        // 10:30". If there is no space, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String strTime = dataListBean.getTalkTime().substring(dataListBean.getTalkTime().indexOf(" "));
        holder.mTime.setText(strTime);
        // Each branch sets the visibility of all six text views, because a recycled holder may
        // still be showing the other kind of row.
        if(isGuest(dataListBean)){
            holder.mNickName.setVisibility(View.GONE);
            holder.mContent.setVisibility(View.GONE);
            holder.mContentgg.setVisibility(View.VISIBLE);
            holder.mNickNamegg.setVisibility(View.VISIBLE);
            holder.mTime.setVisibility(View.GONE);
            holder.mTimegg.setVisibility(View.VISIBLE);
            holder.mNickNamegg.setText(dataListBean.getNickName());
            holder.mTimegg.setText(dataListBean.getTalkTime());
            // The parser is tied to the TextView it fills, so downloaded images can be placed into
            // that view's text.
            URLImageParser imageGetter = new URLImageParser(holder.mContentgg);
            holder.mContentgg.setText(Html.fromHtml(dataListBean.getTalkContent(), imageGetter, null));

        }else {
            holder.mNickName.setVisibility(View.VISIBLE);
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContentgg.setVisibility(View.GONE);
            holder.mNickNamegg.setVisibility(View.GONE);
            holder.mTime.setVisibility(View.VISIBLE);
            holder.mTimegg.setVisibility(View.GONE);
            holder.mNickName.setText(dataListBean.getNickName());

            // Replaces the trimmed time set before the branch with the full talk time.
            holder.mTime.setText(dataListBean.getTalkTime());
            URLImageParser imageGetter = new URLImageParser(holder.mContent);
            holder.mContent.setText(Html.fromHtml(dataListBean.getTalkContent(), imageGetter, null));
        }

    }
    /**
     * Downloads and decodes one image synchronously over HttpURLConnection, so Android forbids
     * running it on the main thread. Any exception is printed and null is returned; a stream
     * BitmapFactory cannot decode also yields null.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private boolean isGuest(ReadAliveContent.DataListBean item){

       // Only the exact string "1" counts as a guest; a null talker type throws
       // NullPointerException.
       return  item.getTalkerType().equals("1");
    }

    /**
     * Holds both the normal views and the "gg" views used for guest rows.
     */
    class AliveViewHolder extends RecyclerView.ViewHolder{

        ImageView mHeadImg;
        TextView mNickName;
        TextView  mContent;
        TextView  mTime;
        TextView  mNickNamegg;
        TextView  mContentgg;
        TextView  mTimegg;
        public AliveViewHolder(View itemView) {
            super(itemView);
            mHeadImg=(ImageView)itemView.findViewById(R.id.img_head);
            mNickName=(TextView)itemView.findViewById(R.id.nickname);
            mContent=(TextView)itemView.findViewById(R.id.content_txt);
            mTime=(TextView)itemView.findViewById(R.id.time);
            mNickNamegg=(TextView)itemView.findViewById(R.id.nicknamegg);
            mContentgg=(TextView)itemView.findViewById(R.id.content_txtgg);
            mTimegg=(TextView)itemView.findViewById(R.id.timegg);
        }
    }
}
