/*
 * Binds a list of strings to a RecyclerView, one row per string, each row inflated from item_mulu
 * and showing its string in the txt_id TextView. The holder looks the TextView up once when the
 * row is created, so rebinding a recycled row only sets new text.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreto.read.readbook.R;

import java.util.List;

/**
 * Plain text rows: catalogue lines, or a description as a single row.
 */
public class MuluAdapter1 extends RecyclerView.Adapter<MuluAdapter1.TextViewHolder> {
    private Context context;
    /**
     * Stored by reference, so the adapter shows whatever the list holds at the next bind; an empty
     * list gives zero rows.
     */
    private List<String> list;

    public MuluAdapter1(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mulu, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.textView.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.txt_id);
        }
    }
}
