/*
 * Edits the answer to one question from a list, identified by the "position" extra, and shows the
 * question text from "mb" as the field hint. init pre-fills the field from the local file cache:
 * key "zhda"+position when "from" is "find", key "mbda"+position when it is "regs", and nothing
 * otherwise. Saving requires non-empty text and writes it under all four keys. It then broadcasts
 * action "listlist" with listSize so a listening screen can refresh, and finishes.
 */
package com.obreto.read.readbook.activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.core.CoreActivity;

public class miBaoAnswerActivity extends CoreActivity {

    private EditText editText;
    private ImageView imageView;
    private String title = "";
    /**
     * Both default to 0 when the extras are absent. position selects the per-question cache
     * suffix, and listSize is only passed back in the broadcast.
     */
    private int position = 0, listSize = 0;

    private String comeFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("输入答案");
        hideRightImage();
        init();
        CoreUtil.addAppActivity(this);
        setTittle3Text("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtil.isEmpty(editText.getText().toString())) {
                    T.showLong(miBaoAnswerActivity.this, "输入密保答案");
                } else {
                    // The same text goes under both the shared keys "mbda" and "zhda" and the
                    // indexed keys. For position 2 those are "mbda2" and "zhda2", so either flow
                    // finds it when the screen is reopened.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, editText.getText().toString(), "mbda");
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, editText.getText().toString(), "mbda" + position);
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, editText.getText().toString(), "zhda");
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, editText.getText().toString(), "zhda" + position);
                    Intent i = new Intent();
                    // Sent before finish, so a receiver registered for "listlist" learns of the
                    // save while this screen closes.
                    i.setAction("listlist");
                    i.putExtra("listSize", listSize);
                    sendBroadcast(i);
                    finish();
                }
            }
        });
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_xiu_gai_info;
    }

    public void init() {
        Intent i = getIntent();
        title = i.getStringExtra("mb");
        position = i.getIntExtra("position", 0);
        listSize = i.getIntExtra("listSize", 0);

        comeFrom = i.getStringExtra("from");

        editText = (EditText) findViewById(R.id.name_id);
        imageView = (ImageView) findViewById(R.id.img_id);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清空密保答案
                editText.setText("");
            }
        });
        editText.setHint(title);
        // The "from" value picks which indexed key to pre-fill from. A cached entry that is null
        // or whose text is empty leaves the field blank with only the hint showing.
        if (comeFrom.equals("find")) {
            if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + position) != null && !TextUtil.isEmpty(FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + position).toString())) {
                editText.setText(FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + position).toString());
            }
        } else if (comeFrom.equals("regs")) {
            if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + position) != null && !TextUtil.isEmpty(FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + position).toString())) {
                editText.setText(FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + position).toString());
            }
        }
        // Registered after any pre-fill, so filling the field from the cache does not update the
        // clear icon. Only later edits show or hide it.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

}
