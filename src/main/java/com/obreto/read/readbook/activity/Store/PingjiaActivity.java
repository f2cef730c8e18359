/*
 * Lets the user write an order review of at most 255 characters and hands the text back by
 * broadcast. The publish button in the title refuses empty text; otherwise it sends the text once
 * under the "content" extra with action "com.yy.cn.talk.order" and closes the screen. A text
 * watcher keeps the character counter up to date and removes input past the limit. Tapping the
 * surrounding layout brings up the keyboard.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syletro.core.utils.CoreUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.core.CoreActivity;

public class PingjiaActivity extends CoreActivity {

    Handler mHandler = new Handler();
    private EditText editText;
    private TextView textView;
    private InputMethodManager imm;
    /**
     * Read from the "orderid" extra in init.
     */
    private String id;
    private RelativeLayout rv;

    private int clickNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittle2Text("撰写评论");
        init();
        // Set after init so that editText exists by the time the click handler reads it.
        setTittle3Text("发布", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();

                if (TextUtils.isEmpty(text)) {
                    showToast("评论内容不能为空");

                } else {
                    // Counted only for a text that is sent; the broadcast goes only while
                    // clickNum is 1, which keeps repeated taps from sending it twice.
                    clickNum++;
                    if (clickNum <= 1) {
                        Intent intent = new Intent();
                        intent.setAction("com.yy.cn.talk.order");
                        intent.putExtra("content",text);
                        sendBroadcast(intent);
                        finish();
                    }
                }
            }
        });
        hideTittleText();
        hideRightImage();
        CoreUtil.addAppActivity(this);
    }

    public void init() {
        id = getIntent().getStringExtra("orderid");
        editText = (EditText) findViewById(R.id.xx_id);
        textView = (TextView) findViewById(R.id.txt_id);
        rv = (RelativeLayout) findViewById(R.id.rv_id);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Tapping the surrounding layout forces the soft keyboard open for the review field.
        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text as it was handed in before the change; afterTextChanged compares
                // its length with 255.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                // The counter shows the length after the change; 12 characters give 12/255字.
                textView.setText(number + "/255字");
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                if (temp.length() > 255) {
                    // Deletes from one place before the selection start up to the selection end;
                    // with the cursor at 256 and nothing selected, that is the single character at
                    // index 255.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // Resetting the text moves the cursor, so the end saved before the deletion is
                    // applied again after it.
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                    showToast("您最多能输入255字");
                }
            }
        });
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_pingjia;
    }

}
