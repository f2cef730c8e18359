/*
 * Settings screen for reading: onCreate loads the book_settings layout and configures the action
 * bar with an up button and the book_read_settings title, and onCheckedChanged answers a switch
 * toggle with a short toast.
 */
package com.pelnoria.reader.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelnoria.reader.view.SwitchButton;
import com.obreto.read.readbook.R;

public class BookSettingsActivity extends Activity  implements CompoundButton.OnCheckedChangeListener {
   private SwitchButton main_myslipswitch;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.book_settings);
			// getActionBar() returns null under a theme without an action bar, so the calls below
			// need one.
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true); // show up button
	        actionBar.setDisplayShowTitleEnabled(true); // show text on actionbar
	        actionBar.setTitle(R.string.book_read_settings);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isChecked is the switch's new state, reported after the change.
		if (isChecked) {
            Toast.makeText(this, "checked", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "unchecked", Toast.LENGTH_SHORT).show();
        }
	}


}
