/*
 * Shows the buy layout; tapping the view with id btn posts a MyMessage carrying "com.css.buy" on
 * the default EventBus and then closes this screen.
 */
package com.pelnoria.reader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pelnoria.reader.model.MyMessage;
import com.obreto.read.readbook.R;

import org.greenrobot.eventbus.EventBus;

public class BuyActivity extends AppCompatActivity {
    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        mText= (TextView) findViewById(R.id.btn);
        mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted before finish(); subscribers recognise the purchase by this exact string.
                EventBus.getDefault().post(new MyMessage("com.css.buy"));
               finish();
            }
        });
    }
}
