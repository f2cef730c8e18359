/*
 * Signs a user in with name and password and records the session for the rest of the app. The
 * button validates both fields and posts the name with the MD5 of the password. On success it
 * caches the user id, password hash, name and avatar URL, sets the global member id, sends a
 * "com.yy.cn.reflash" broadcast and closes the screen. The other links open password recovery or
 * registration.
 */
package com.obreto.read.readbook.activity.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Logion;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 登录
 */
public class LoginActivity extends CoreActivity implements View.OnClickListener {
    private ImageView imgLeft;
    private TextView zc, wjmm;
    private EditText name, pwd;
    private Button btn;
    private int isFinish = 0;
    private InputMethodManager imm;
    /**
     * Last parsed login reply, set in loadSuccess.
     */
    private Logion logion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

    }

    public void init() {
        name = (EditText) findViewById(R.id.name_id);
        pwd = (EditText) findViewById(R.id.password_id);
        btn = (Button) findViewById(R.id.btn_id);
        wjmm = (TextView) findViewById(R.id.wj_id);
        zc = (TextView) findViewById(R.id.txt6_id);
        imgLeft = (ImageView) findViewById(R.id.left1_img);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        wjmm.setOnClickListener(this);
        zc.setOnClickListener(this);
        btn.setOnClickListener(this);
        imgLeft.setOnClickListener(this);

        CoreUtil.addAppActivity(LoginActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the shared top bar each time the screen is shown.
        findViewById(R.id.top).setVisibility(View.GONE);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_logion;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wj_id:
                //忘记密码被点击
                creatActivity(FindPwdActivity.class);
                break;
            case R.id.txt6_id:
                creatActivity(RegisterActivity.class);
                break;
            case R.id.btn_id:
                pd();

                break;
            case R.id.left1_img:

                // Hides the keyboard attached to the name field before finishing.
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                finish();
                break;
        }
    }

    /**
     * Checks run in order, so with both fields empty only the name error appears.
     */
    public void pd() {
        if (TextUtil.isEmpty(name.getText().toString())) {
            name.setError("用户名不能为空");
        } else if (TextUtil.isEmpty(pwd.getText().toString())) {
            pwd.setError("密码不能为空");
        } else {
            logion();
        }
    }

    private void logion() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "login");

                logion = JSONParseUtil.parseObject(responseInfo, Logion.class);

                // A respCode of exactly "ERROR" keeps the screen open and shows the server's
                // message on the password field; any other code counts as success.
                if (logion.getRespCode().equals("ERROR")) {
                    pwd.setError(logion.getRespMsg());

                } else {
                    // The reply's dataList is stored as the user id.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, logion.getDataList(), "userid");

//用于处理修改密码的时候将登录密码做比较（只存其md5，不存明文）
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, FileLocalCache.md5(pwd.getText().toString()), "mmcg");
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, name.getText().toString(), "nm");
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, logion.getImgUrl(), "head");


                    // The id is read back from the cache, not taken from the reply. An empty or
                    // missing value makes MEMBER_ID_VALUE an empty string, which
                    // InfornationTalkActivity sends as user_id.
                    String userId = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "userid");

                    if (!TextUtil.isEmpty(userId)) {
                        Constants.MEMBER_ID_VALUE = userId;
                    } else {
                        Constants.MEMBER_ID_VALUE = "";
                    }
                    Intent intent = new Intent();
                    // Listeners for this action learn the login changed before this screen
                    // finishes.
                    intent.setAction("com.yy.cn.reflash");
                    sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void exception() {
                showToast("登录失败");
            }
        };
        // Only the MD5 hash is sent, the same hash cached as "mmcg" after success.
        String md5Password = FileLocalCache.md5(pwd.getText().toString());
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_name", name.getText().toString());
        requestParams.put("password", md5Password);
        requestParams.put("source","android");
        // Sent as POST.
        asyncTask.post("/mobile_data/logon_signon", requestParams);


    }

}
