/*
 * Collects a return request for the order whose id arrives under "orderid" and submits it to
 * center_order_return with the member id and typed text. A text watcher keeps a character counter
 * and caps input near 255 characters. Submit refuses empty text. When a response arrives, respMsg
 * decides the toast and whether a broadcast goes out, and the screen closes two seconds later in
 * either case. Cancel finishes at once, and tapping the rv area forces the soft keyboard open.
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
import android.widget.Button;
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

public class TuiHuoSQActivity extends CoreActivity {

    private EditText editText;
    private Button commit,button;
    private InputMethodManager imm;
    private RelativeLayout rv;
    private TextView textView;
    /**
     * Created with the activity on the main thread, so the delayed finish below runs on the UI
     * thread.
     */
    Handler mHandler = new Handler();
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("退货申请");
        init();
        hideRightImage();
        CoreUtil.addAppActivity(this);
    }
    public void init(){
        // Stays null if the extra is missing and is then still sent as orderid.
        id = getIntent().getStringExtra("orderid");
        editText = (EditText) findViewById(R.id.xx_id);
        textView = (TextView) findViewById(R.id.txt_id);
        button = (Button) findViewById(R.id.cancle);
        commit = (Button) findViewById(R.id.commit);
        rv = (RelativeLayout) findViewById(R.id.rv_id);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = editText.getText().toString();
                // TextUtils.isEmpty checks only null or zero length, so text of just spaces is
                // accepted and submitted.
                if (TextUtils.isEmpty(s)){
                    showToast("申请内容不能为空");
                }else {
                    pushComment();
                }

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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps the text seen before each edit; afterTextChanged compares its length with
                // 255.
                temp = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length after each edit, for example 12 characters
                // displays "12/255字".
                int number =  s.length();
                textView.setText(number+"/255字");
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // Past the limit, the character before the cursor is deleted, the text is set back
                // with the cursor restored, and a limit toast appears.
                if (temp.length() > 255) {
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                    showToast("您最多能输入255字");
                }
            }
        });

    }
    @Override
    protected int showContentView() {
        return R.layout.activity_tui_huo_sq;
    }
    private void pushComment() {
        AsyncTask task = new AsyncTask() {
            @Override
            public void loadSuccess(String result) {
                L.e(result + "??????????");
                // The response must parse to a PingJia with a non-null respMsg, because it is
                // dereferenced directly.
                PingJia pingJia = JSONParseUtil.parseObject(result, PingJia.class);
                // Only a respMsg of "SUCCESS" sends the "com.obreto.pingjia" broadcast; any other
                // value counts as failure.
                if (pingJia.getRespMsg().equals("SUCCESS")) {
                    showToast("申请成功");
                    Intent intent = new Intent();
                    // Receivers of this action get the notice with no extras attached.
                    intent.setAction("com.obreto.pingjia");
                    sendBroadcast(intent);
                }else {
                    showToast("申请失败");
                }
                // Finishing is delayed 2000 ms after any parsed response so the result toast can
                // be seen first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       finish();
                    }
                }, 2000);
            }

            @Override
            public void exception() {

            }
        };
        RequestParams params = new RequestParams();
        params.put("userid", Constants.MEMBER_ID_VALUE);
        params.put("orderid", id);
        params.put("body", editText.getText().toString());
        task.get("/mobile_data/center_order_return", params);
    }
}
