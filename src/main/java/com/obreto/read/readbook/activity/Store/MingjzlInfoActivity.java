package com.obreto.read.readbook.activity.Store;

import android.os.Bundle;

/**
 * 名家/领导专栏: the column page of one famous author or leader (the "book" extra), shown and
 * dispatched as a special column is, but titled with the "name" extra.
 */
public class MingjzlInfoActivity extends MingjzlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText(getIntent().getStringExtra("name"));
    }
}
