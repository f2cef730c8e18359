/*
 * Collects a user name, a password entered twice and a security question and answer picked on
 * LoginMiBaoActivity, checks them in a fixed order and posts them to the signup endpoint. Tapping
 * the question field opens the question screen and clears isClick, and validation cannot get past
 * the "choose a question" step until that happens. The question and answer are read from
 * FileLocalCache keys "mbwt" and "mbda" only at submit time. Per-index "mbda" + i entries are
 * deleted on the back arrow, on destroy and after a successful signup; the first two use the count
 * that the "aaposition" broadcast delivers into listSize.
 */
package com.obreto.read.readbook.activity.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.mibao;
import com.obreto.read.readbook.core.CoreActivity;

public class RegisterActivity extends CoreActivity implements View.OnClickListener {
    private ImageView leftImg, imgd;
    private FrameLayout fragment;
    private EditText name, pwd, qrpwd, szmm;
    private Button button;
    private TextView textView;
    /**
     * True until the question screen has been opened; initpd refuses to register while it is still
     * true.
     */
    private boolean isClick = true;
    Handler mHandler = new Handler();
    private mibao mb;
    /**
     * Number of cached "mbda" + i entries reported by the question screen; zero means the back and
     * destroy paths delete nothing.
     */
    private int listSize = 0;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {

        leftImg = (ImageView) findViewById(R.id.left1_img);
        imgd = (ImageView) findViewById(R.id.d_id);
        fragment = (FrameLayout) findViewById(R.id.f);
        name = (EditText) findViewById(R.id.name_id);
        pwd = (EditText) findViewById(R.id.password_id);
        qrpwd = (EditText) findViewById(R.id.sure_password_id);
        szmm = (EditText) findViewById(R.id.mb_password_id);
        button = (Button) findViewById(R.id.btn_id);
        textView = (TextView) findViewById(R.id.txt6_id);
        leftImg.setOnClickListener(this);

        button.setOnClickListener(this);
        szmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared as soon as the screen is opened, before any question or answer is
                // stored.
                isClick = false;
                Intent intent = new Intent(RegisterActivity.this, LoginMiBaoActivity.class);
                intent.putExtra("from", "regs");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册广播
        // Registered once and kept until onDestroy: "aaposition" comes while the question screens
        // are in front.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Falls back to 0 when the extra is absent, which turns off both cleanup loops.
                listSize = intent.getIntExtra("mbda", 0);
            }
        };
        registerReceiver(receiver, new IntentFilter("aaposition"));
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_register;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_id:
                initpd();
                break;
            case R.id.left1_img:
                // Deletes indices 0 to listSize-1; for example, listSize 3 removes mbda0, mbda1
                // and mbda2. Each key is checked before it is deleted, so entries that are already
                // gone are skipped.
                if (listSize != 0) {
                    for (int i = 0; i < listSize; i++) {
                        if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i) != null) {
                            FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i);
                        }
                    }
                }
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only when onResume never ran, so unregistering is guarded.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Repeats the back-arrow cleanup, so leaving by any route clears the cached answers. Keys
        // already removed by the back arrow fail the null check and are skipped.
        if (listSize != 0) {
            for (int i = 0; i < listSize; i++) {
                if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i) != null) {
                    FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i);
                }
            }
        }
    }

    /**
     * Only the first failing check shows an error. For example, an empty name together with an
     * empty password marks only the name field. The format check runs before the two passwords are
     * compared, so a matching but badly formed pair gets its error on pwd.
     */
    public void initpd() {
        if (TextUtil.isEmpty(name.getText().toString())) {
            name.setError("用户名不能为空");
        } else if (TextUtil.isEmpty(pwd.getText().toString())) {
            pwd.setError("密码不能为空");
        } else if (TextUtil.isEmpty(qrpwd.getText().toString())) {
            qrpwd.setError("请输入确认密码");
        } else if (!TextUtil.rexCheckPassword(pwd.getText().toString())) {
            pwd.setError("密码为6-20 位的字母、数字、字符");
        } else if (!pwd.getText().toString().equals(qrpwd.getText().toString())) {
            qrpwd.setError("与第一次输入密码不一致");
        } else if (isClick) {
            T.showShort(this, "请选择密保问题");
        } else {
            register();
        }
    }

    private void register() {
        // Uses CoreActivity's AsyncTask; loadSuccess receives the raw response text and exception
        // covers a failed request.
        AsyncTask as = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo+"register");
                mb = JSONParseUtil.parseObject(responseInfo, mibao.class);
                // A respCode of "ERROR" puts the server message on the name field; any other code
                // is handled as success.
                if (mb.getRespCode().equals("ERROR")) {
                    name.setError(mb.getRespMsg());
                } else {
                    // The overlay (fragment and imgd) stays visible for 2000 ms before the
                    // activity finishes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.setVisibility(View.VISIBLE);
                            imgd.setVisibility(View.VISIBLE);

                            // Uses a fixed range of 0 to 2 for both "mbda" and "zhda" keys,
                            // whatever listSize holds.
                            for (int i = 0; i < 3; i++) {
                                if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i) != null) {
                                    FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i);
                                }
                                if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i) != null) {
                                    FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i);
                                }
                            }
                            finish();
                        }
                    }, 2000);
                }
            }

            @Override
            public void exception() {
                showToast("注册失败");
            }
        };
        // Read at submit time, so the values are whatever the question screen last stored under
        // these keys.
        String mibaowt = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbwt");
        String mibaoda = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda");
        // Only the digest from FileLocalCache.md5 is sent, not the typed password.
        String password = FileLocalCache.md5(pwd.getText().toString());
        RequestParams params = new RequestParams();
        params.put("source", "android");
        params.put("user_name", name.getText().toString());
        params.put("password", password);
        params.put("pw_question", mibaowt);
        params.put("pw_answer", mibaoda);
        params.put("gender", "1");
        as.post("/mobile_data/logon_signup", params);
    }
}
