/*
 * Shows an array of strings in a Spinner, using the platform's stock layouts for the closed item
 * and for the drop-down rows.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a string array.
 */
public class TestArrayAdapter extends ArrayAdapter<String> {

    public TestArrayAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
