/*
 * Supplies images for a Gallery picker of backgrounds: it lists every file under one assets
 * folder, decodes the chosen file for each item as it is shown, and shows a select icon on the
 * item matching the user's background. The constructor builds the "directoryName/name" paths once.
 * userIndex holds the only selection, and getView reads it on every call. setUserIndex changes it
 * without redrawing.
 */
package com.pelnoria.reader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obreto.read.readbook.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PopGalleryAdapter extends BaseAdapter {
    /**
     * Index into wallPapers of the selected background, or -1 when userBg matched no entry.
     */
    private int userIndex;

    private LayoutInflater inflater;

    @Override
    public int getCount() {
        return wallPapers.size();
    }

    @Override
    public Object getItem(int position) {
        return wallPapers.get(position);
    }
    public int getUserIndex() {return userIndex; }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Built once in the constructor; its size and order define the gallery items and their
     * positions.
     */
    private List<String> wallPapers = new LinkedList<String>();
    private Context context;

    public PopGalleryAdapter(Context context, String directoryName, Gallery g, String userBg) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            // An IOException leaves the list empty, so the gallery shows no items.
            String files[] = context.getAssets().list(directoryName);
            for (String name : files)
                wallPapers.add(directoryName + "/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Exact string match: folder "bg" and file "a.jpg" match only "bg/a.jpg".
        userIndex = wallPapers.indexOf(userBg);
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
            // A failed open leaves d null, so the reused item's old image is cleared rather than
            // shown again.
            d = Drawable.createFromStream(context.getAssets().open(wallPapers.get(position)), "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.img.setImageDrawable(d);

        // INVISIBLE rather than GONE keeps every item the same size.
        if (position == userIndex)
            holder.choose.setVisibility(View.VISIBLE);
        else
            holder.choose.setVisibility(View.INVISIBLE);

        return convertView;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    /**
     * Holds the two image views found once per inflated item and stored in its tag.
     */
    public final class ViewHolder {
        private ImageView img = null;
        private ImageView choose = null;
    }
}
