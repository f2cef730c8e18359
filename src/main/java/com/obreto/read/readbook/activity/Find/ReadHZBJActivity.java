/*
 * Lets the user write a comment in a reading club topic and post it. init reads the topic id from
 * the "id" extra, which ReadHuiAliveActivity passes when its talk area is tapped. init also wires
 * the text field with a 255-character limit. The "发布" button checks the text and calls pushComment
 * only on the first non-empty tap, and the failure callback resets the shared counter clickNum. On
 * any reply the screen shows a toast and closes after two seconds.
 */
package com.obreto.read.readbook.activity.Find;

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

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.PingJia;
import com.obreto.read.readbook.core.CoreActivity;

public class ReadHZBJActivity extends CoreActivity {

    /**
     * Bound to the main thread's looper. It runs the delayed close after a reply.
     */
    Handler mHandler =new Handler();
    private EditText editText;
    private TextView textView;
    private RelativeLayout rv;
    private InputMethodManager imm;
    private String id;
    private int clickNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittle2Text("撰写评论");
        init();
        setTittle3Text("发布", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                String strComit = editText.getText().toString();
                if (TextUtils.isEmpty(strComit)) {
                    showToast("评论内容不能为空");
                } else if (++clickNum <= 1) {
                    // Only the first tap with non-empty text sends, so taps during the close delay
                    // post nothing twice; a failed request frees it again.
                    pushComment();
                }
            }
        });

        hideTittleText();
        hideRightImage();
        CoreUtil.addAppActivity(this);
    }

    public void init() {
        Intent intent = getIntent();
        // Sent as topic_id. It is null when the caller passed no "id" extra.
        id = intent.getStringExtra("id");

        editText = (EditText) findViewById(R.id.xx_id);
        textView = (TextView) findViewById(R.id.txt_id);
        rv = (RelativeLayout) findViewById(R.id.rv_id);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        rv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the area around the field forces the keyboard open.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                // Counter text: 40 characters shows "40/255字".
                textView.setText(number + "/255字");
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                if (temp.length() > 255) {
                    // Removes the character before the cursor. A 256th character typed at the end
                    // gives delete(255, 256), which leaves 255.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                    showToast("您最多能输入255字");
                }
            }
        });
    }

    /**
     * Sends the typed text as talk_content for topic id, with the current member as talker_id.
     * Success means a respMsg of "SUCCESS". Any reply closes the screen after 2000 ms, while a
     * network failure only frees the button again.
     */
    private void pushComment() {
        AsyncTask task = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                PingJia pingJia = JSONParseUtil.parseObject(responseInfo, PingJia.class);
                // Logs the raw reply before it is checked.
                L.e(".................." + responseInfo);
                if (pingJia.getRespMsg().equals("SUCCESS")) {
                    showToast("评论成功");
                } else
                    showToast("评论失败");
                // Both outcomes close the screen after 2000 ms, which leaves time to read the
                // toast. The keyboard is hidden after finish is called.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }, 2000);
            }

            // On a network failure nothing is shown and the screen stays open for another try.
            @Override
            public void exception() {
                clickNum = 0;
            }
        };
        RequestParams params = new RequestParams();
        params.put("topic_id", id);
        params.put("talker_id", Constants.MEMBER_ID_VALUE);
        // Sent exactly as typed, with no mention prefix or IP, unlike ReadHTalkActivity.
        params.put("talk_content", editText.getText().toString());
        params.put("source", "android");
        task.get("/mobile_data/activity_comment", params);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_pingjia;
    }

}
