/*
 * Shows the list of security questions fetched from the server and passes the chosen one to the
 * answer screen. Picking a row caches the question under "mbwt" and "zhwt". It then starts
 * miBaoAnswerActivity with the question, its position, the list size and the caller's "from"
 * value. When a "listlist" broadcast arrives, its count is rebroadcast as "aaposition" for
 * FindPwdActivity and this screen closes.
 */
package com.obreto.read.readbook.activity.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.miBaoAdapter;
import com.obreto.read.readbook.bean.mibao;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 密保问题列表
 */
public class LoginMiBaoActivity extends CoreActivity {
    private ListView listView;
    private boolean isClick = true;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Caller tag from the "from" extra, e.g. "find" from FindPwdActivity; passed through
     * unchanged, and null when the intent has no such extra.
     */
    private String comeFrom="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()!=null){
            comeFrom=getIntent().getStringExtra("from");
        }
        init();
        setTittleText("选择一个密保问题");

        hideRightImage();
        CoreUtil.addAppActivity(LoginMiBaoActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered once and kept until onDestroy: "listlist" comes from the answer screen, while
        // this one is stopped behind it.
        if (broadcastReceiver != null) {
            return;
        }
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Intent intent1 = new Intent();
                intent1.setAction("aaposition");
                // Renames the extra: "listSize" becomes "mbda", which FindPwdActivity reads as its
                // count of answers to clear; a missing value gives 0.
                intent1.putExtra("mbda",intent.getIntExtra("listSize",0));
                context.sendBroadcast(intent1);

                // Closing here removes the list from the back stack once the answer flow reports
                // back.
                finish();

            }
        };

        IntentFilter filter = new IntentFilter("listlist");

        registerReceiver(broadcastReceiver,filter);

    }

    public void init() {
        listView = (ListView) findViewById(R.id.lv_id);
        mb();
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_logion_mi_bao;
    }

    private void mb() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                // Declared final so the item listener can reuse the same list on later taps.
                final mibao mibao = JSONParseUtil.parseObject(responseInfo, mibao.class);
                miBaoAdapter miBaoAdapter = new miBaoAdapter(LoginMiBaoActivity.this, mibao.getDataList());
                listView.setAdapter(miBaoAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                        isClick = false;

                        // The same question is stored under two keys; FindPwdActivity reads
                        // "zhwt".
                        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, mibao.getDataList().get(position), "mbwt");
                        FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, mibao.getDataList().get(position), "zhwt");
                        Intent intent = new Intent(LoginMiBaoActivity.this, miBaoAnswerActivity.class);
                        intent.putExtra("from",comeFrom);
                        intent.putExtra("mb", mibao.getDataList().get(position));
                        intent.putExtra("position",position);
                        // The total question count goes with the intent; an extra of the same name
                        // comes back on the "listlist" broadcast.
                        intent.putExtra("listSize",mibao.getDataList().size());
                        startActivity(intent);

                    }
                });
            }

            @Override
            public void exception() {
                showToast("设置失败");
            }
        };


        RequestParams requestParams = new RequestParams();
        // Sent with no parameters, so the whole question list is requested.
        asyncTask.get("/mobile_data/logon_question", requestParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(broadcastReceiver!=null){
            unregisterReceiver(broadcastReceiver);
        }
    }
}
