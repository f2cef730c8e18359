/*
 * Lets the user write a reply of at most 255 characters to the item passed in the "book" extra,
 * then post it. init binds the box and a live "n/255字" counter and trims any input beyond the
 * limit. The publish button checks the text and calls pushComment behind the clickNum guard. Any
 * response closes the screen two seconds later, whatever its message.
 */
package com.obreto.read.readbook.activity.Find;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.PingJia;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 书评 回复页面
 */
public class OnlineReadhuiTalkActivity extends CoreActivity {
    private BookInfo bookInfo;
    private EditText editText;
    private TextView textView;
    /**
     * Created on the main thread and used only to delay finish after a response.
     */
    Handler mHandler = new Handler();
/**
 * Counts non-empty publish taps since the last failure; only the tap that raises it to 1 sends a
 * request.
 */
private  int clickNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittle2Text("撰写评论");
        init();
        //设置发布按钮，只提交一次（请求失败后可再发）
        setTittle3Text("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editText.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    showToast("评论内容不能为空");
                } else if(++clickNum <= 1){
                    pushComment();

                }


            }
        });

        hideTittleText();
        hideRightImage();
        CoreUtil.addAppActivity(this);

    }

    public void init() {
        bookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        editText = findViewById(R.id.xx_id);
        textView = findViewById(R.id.txt_id);
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps the sequence passed in before the change, whose length afterTextChanged
                // checks against 255.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                textView.setText(number + "/255字");
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                if (temp.length() > 255) {
                    // With one character typed at the end, selectionStart and selectionEnd are
                    // both 256, so delete(255, 256) removes just that character and leaves 255.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // Setting the text again runs this watcher once more with the shortened
                    // content.
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                    showToast("您最多能输入255字");
                }
            }


        });
    }

    private void pushComment() {

        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                PingJia pingJia = JSONParseUtil.parseObject(responseInfo, PingJia.class);
                // Only a respMsg of exactly "SUCCESS" counts as posted. In both cases clickNum
                // stays set, so no second send happens before the screen closes.
                if (pingJia.getRespMsg().equals("SUCCESS")) {
                    showToast("评论成功");
                }else {
                    showToast("评论失败");

                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000); //延迟执行该任务
            }

            @Override
            public void exception() {
                // Resetting the count lets the next publish tap send again.
                clickNum = 0;
                showToast("评论失败");
            }

        };
        RequestParams requestParams = new RequestParams();

        // The topic id comes from the passed BookInfo and the author from the stored member id.
        // The text is read again here rather than passed in by the click handler.
        requestParams.put("topic_id", bookInfo.getId());
        requestParams.put("talker_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("talk_content", editText.getText().toString());
        requestParams.put("source", "android");

        asyncTask.get("/mobile_data/activity_comment", requestParams);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_pingjia;
    }


}
