/*
 * Verifies a user's answer to a security question before letting them reset their password. The
 * user enters a user name and taps the answer field, which opens the question list in "find" mode.
 * The question and answer are then read from the file cache under "zhwt" and "zhda", and an
 * "aaposition" broadcast reports how many questions were listed. Submitting sends name, question
 * and answer; on success a dialog clears cached answers and opens the reset screen. Leaving by the
 * back image, or destroying the activity, deletes the per-index answer entries "zhda0" up to the
 * reported count.
 */
package com.obreto.read.readbook.activity.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.obreto.read.readbook.bean.Logion;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 忘记密码
 */
public class FindPwdActivity extends CoreActivity implements View.OnClickListener {


    private Button button;
    private ImageView leftImg;
    private TextView mmzh, zc;
    private EditText name, mb;
    private BroadcastReceiver receiver;
    /**
     * Stays true until the answer field has been tapped, which opens the question list; initpd
     * refuses to submit while it is true.
     */
    private boolean isClick = true;
    /**
     * Number of questions offered, taken from the "aaposition" broadcast; at 0 the cleanup loops
     * do nothing.
     */
    private int  listSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    @Override
    protected int showContentView() {
        return R.layout.activity_find_pwd;
    }

    public void init() {
        leftImg = (ImageView) findViewById(R.id.left1_img);
        mmzh = (TextView) findViewById(R.id.login_id);
        zc = (TextView) findViewById(R.id.txt6_id);
        name = (EditText) findViewById(R.id.name_id);
        mb = (EditText) findViewById(R.id.password_id);
        button = (Button) findViewById(R.id.btn_id);
        button.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        mb.setOnClickListener(this);
        zc.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered once and kept until onDestroy: "aaposition" comes while the question screens
        // are in front.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "mbda" extra gives 0.
                listSize = intent.getIntExtra("mbda", 0);


            }
        };
        registerReceiver(receiver, new IntentFilter("aaposition"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_id:
                initpd();
                break;

            case R.id.left1_img:

                //返回按钮被点击，退出activity
                if(listSize!=0){
                    // Deletes "zhda0" through "zhda" + (listSize - 1); e.g. listSize 3 clears
                    // zhda0, zhda1 and zhda2 and leaves the plain "zhda" key alone.
                    for(int i =0 ;i < listSize;i++){
                        if(FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i)!=null){

                            L.e("zhda=====" + i);
                            FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i);

                        }
                    }

                }
                finish();

                break;
            case R.id.password_id:
                // Marks that the question list was opened, so initpd will submit. It is set on the
                // tap, before any question has come back.
                isClick = false;
                Intent intent = new Intent(FindPwdActivity.this, LoginMiBaoActivity.class);
                // Tells the question list which flow it serves; it passes the value on to the
                // answer screen.
                intent.putExtra("from", "find");
                startActivity(intent);
                break;
            case R.id.txt6_id:
                creatActivity(RegisterActivity.class);
                break;
        }
    }

    /**
     * Checks run in order: an empty user name is shown as a field error first, then whether the
     * question list was opened, and only then is the request sent.
     */
    public void initpd() {
        if (TextUtil.isEmpty(name.getText().toString())) {

            name.setError("用户名不能为空");
        } else {

            if (isClick) {
                T.showShort(FindPwdActivity.this, "请选择密保问题");
            } else {
                logion();
            }
        }
    }

    private void logion() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "mm验证");
                final Logion l = JSONParseUtil.parseObject(responseInfo, Logion.class);
                // Only a respCode of exactly "ERROR" counts as failure; any other code is treated
                // as success.
                if (l.getRespCode().equals("ERROR")) {
                    showToast("验证失败！");
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FindPwdActivity.this);
                    builder.setMessage("密保验证成功，点击确定重置密码");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //当跳到修改密码界面的时候,删除文件中的数据
                            for (int i = 0; i < 3; i++) {
                                if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i) != null) {
                                    FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i);
                                }
                                if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i) != null) {
                                    FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i);
                                }
                            }

                            Intent intent = new Intent(FindPwdActivity.this, XiugaiMbmmActivity.class);
                            // The reply's dataList is passed on as "id" for the reset screen.
                            intent.putExtra("id", l.getDataList());
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void exception() {
                showToast("验证失败");
            }
        };
        // Question and answer come from the file cache; either may be null if the question flow
        // was not completed.
        String question = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhwt");
        String answer = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda");
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_name", name.getText().toString());
        requestParams.put("pw_question", question);
        requestParams.put("pw_answer", answer);
        asyncTask.get("/mobile_data/logon_forget_password", requestParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unregister if onResume registered a receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if(listSize!=0){
            for(int i =0 ;i < listSize;i++){
                if(FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i)!=null){

                    FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i);

                }
            }

        }

    }
}
