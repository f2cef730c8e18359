/*
 * Lists every file under one assets folder as an image row and marks with a select icon the row
 * whose path equals the user's background. The constructor builds the "directoryName/name" paths
 * once. Each getView call decodes the image from assets again and reuses row views through
 * ViewHolder tags. userIndex is the only selection state, and setUserIndex does not refresh the
 * list.
 */
package com.pelnoria.reader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obreto.read.readbook.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds entries of the form "directoryName/name" in the order the assets listing returns them.
     */
    private List<String> wallPapers = new LinkedList<String>();
    private int userIndex;
    private LayoutInflater inflater;

    public ListViewAdapter(Context context, String directoryName, String userBg) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            // If listing fails, the list stays empty and getCount returns 0.
            String files[] = context.getAssets().list(directoryName);
            for (String name : files)
                wallPapers.add(directoryName + "/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // userBg must use the full path form: with folder "bg" and file "a.jpg" it must be
        // "bg/a.jpg"; a bare "a.jpg" gives -1, so no row is marked.
        this.userIndex = wallPapers.indexOf(userBg);
    }

    @Override
    public int getCount() {
        return wallPapers.size();
    }

    @Override
    public Object getItem(int position) {
        return wallPapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
        	 convertView = inflater.inflate(R.layout.pop_gallery_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.bgCover);
            holder.choose = (ImageView) convertView.findViewById(R.id.bgSelectIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Drawable d = null;
        try {
            // A failed open leaves d null, which clears the image instead of keeping the reused
            // row's old one.
            d = Drawable.createFromStream(context.getAssets().open(wallPapers.get(position)), "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.img.setImageDrawable(d);

        // INVISIBLE keeps the icon's space, so marked and unmarked rows have the same layout.
        if (position == userIndex)
            holder.choose.setVisibility(View.VISIBLE);
        else
            holder.choose.setVisibility(View.INVISIBLE);

        return convertView;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getUserIndex() {
        return userIndex;
    }

    /**
     * Cached in the row's tag so reused rows skip findViewById.
     */
    public class ViewHolder {
        private ImageView img = null;
        private ImageView choose = null;
    }
}
