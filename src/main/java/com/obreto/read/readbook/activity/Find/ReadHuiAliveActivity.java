/*
 * Shows a reading club topic's live message room. onCreate reads the topic id and the "isTalk"
 * flag, builds the views, then fetches the header with loadData and the full message list with
 * loadRecyclerData. One second later, and every three seconds after that, a pool thread calls
 * updateRecyclerData with last_time. Any newer messages are appended to mList, and the handler is
 * told to refresh the adapter. The talk area opens ReadHZBJActivity with the same id, and
 * onDestroy stops the polling.
 */
package com.obreto.read.readbook.activity.Find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.ReadAliveAdapter;
import com.obreto.read.readbook.bean.ReadAliveContent;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.task.MyInterface;
import com.obreto.read.readbook.task.MyTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReadHuiAliveActivity extends CoreActivity {

    /**
     * Has five threads, but only one periodic task is scheduled, and scheduleAtFixedRate never
     * runs the same task twice at once.
     */
    ScheduledExecutorService scheduledThreadPool;
    private ReadAliveContent aliveContent;
    private List<ReadAliveContent.DataListBean> mList;
    private RecyclerView mRecyclerView;
    private TextView mTime, mStatus, mTitle;
    private ReadAliveAdapter readAliveAdapter;
    private RelativeLayout mTalk;
    private int k = 1;
    private int isTalk = 1;                       //是否可以发表评论 0:不可以 1:可以
    private String book_id;
    /**
     * Holds the talkTime of the newest message seen, which each poll sends as last_time. It is
     * "blank" until a load or a poll sets it. Because it is static, every instance of this screen
     * shares it and it outlives them.
     */
    private static String last_time = "blank";
    /**
     * Made on the first poll and reused by each later one.
     */
    MyTask myTask;
    MyInterface myInterface;
    /**
     * The poll callback signals with what=1 instead of touching the adapter, so the refresh runs
     * on the thread this Handler was created on. Before the list load has made the adapter there
     * is nothing to refresh; the adapter shows mList when it is made.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (readAliveAdapter != null) {
                        readAliveAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        book_id = intent.getStringExtra("id");
        // Must run before initView, which hides the talk area when isTalk is 0. Only the exact
        // value "no" turns talking off.
        if (!TextUtil.isEmpty(intent.getStringExtra("isTalk")))
            if (intent.getStringExtra("isTalk").equals("no"))
                isTalk = 0;

        initView();
        mList = new ArrayList<>();
        setTittleText("读书会直播间");
        hideRightImage();

        loadData();
        loadRecyclerData();
        mTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadHuiAliveActivity.this, ReadHZBJActivity.class);
                intent.putExtra("id", book_id);
                startActivity(intent);
            }
        });

        scheduledThreadPool = Executors.newScheduledThreadPool(5);
        // Each run passes whatever last_time is at that moment. The first run comes 1 s after
        // onCreate, then one every 3 s.
        scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updateRecyclerData(last_time);
            }
        }, 1, 3, TimeUnit.SECONDS);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After shutdown no further scheduled runs start, so polling ends with the screen.
        scheduledThreadPool.shutdown();
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_read_hui_online;
    }

    private void initView() {
        mTalk = (RelativeLayout) findViewById(R.id.rv1_id);
        mTitle = (TextView) findViewById(R.id.book_title);
        mTime = (TextView) findViewById(R.id.time_id);
        mStatus = (TextView) findViewById(R.id.status);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        if (isTalk == 0) mTalk.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadData() {
        AsyncTask task = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                Log.e("AliveAc=====", responseInfo);
                // nextValue parses the reply, and the cast expects the top level to be a JSON
                // object.
                JSONTokener jsonParser = new JSONTokener(responseInfo);//this是json字符串
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

                    // A missing key throws JSONException, which is caught. Fields set before it
                    // keep their new text, and the rest keep the layout's text.
                    JSONObject data = jsonObject.getJSONObject("dataList");
                    mTitle.setText(data.getString("title"));
                    // The status line is filled only when topicStatus is "1". For example, a
                    // clickNum of 8 gives "进行中 | 8 人参与".
                    if (data.getString("topicStatus").equals("1")) {
                        mStatus.setText("进行中 | " + data.getString("clickNum") + " 人参与");
                    }
                    mTime.setText(data.getString("topicStartTime") + "~" + data.getString("topicEndTime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams params = new RequestParams();
        params.put("topic_id", book_id);
        task.get("/mobile_data/get_active_info.do", params);
    }

    private void loadRecyclerData() {
        AsyncTask task = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("loadRecyclerData===  " + responseInfo);
                aliveContent = JSONParseUtil.parseObject(responseInfo, ReadAliveContent.class);
                // This reply is checked through respCode, not respMsg as the comment screens do.
                if (aliveContent.getRespCode().equals("SUCCESS")) {
                    // The list holds every message, so it replaces what a poll answered first.
                    mList.clear();
                    mList.addAll(aliveContent.getDataList());
                    if (mList.size() != 0) {
                        // With three messages, position is 2. last_time becomes the third
                        // message's talkTime, so the next poll asks only for later messages.
                        int position = mList.size() - 1;
                        last_time = mList.get(position).getTalkTime();
                    }
                    // The adapter is only created here. The handler's refresh skips until this has
                    // run.
                    readAliveAdapter = new ReadAliveAdapter(ReadHuiAliveActivity.this, mList, aliveContent.getImgurl());
                    mRecyclerView.setAdapter(readAliveAdapter);
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams params = new RequestParams();
        params.put("topic_id", book_id);
        task.get("/mobile_data/get_active_content.do", params);
    }

    private void updateRecyclerData(String lasttime) {
        RequestParams params = new RequestParams();
        params.put("topic_id", book_id);
        params.put("last_time", lasttime);
        // Made lazily, so every poll reuses one task and one callback.
        if (myTask == null)
            myTask = new MyTask();

        if (myInterface == null) {
            myInterface = new MyInterface() {

                @Override
                public void loadSuccess(String responseInfo) {
                    L.e("updateRec===  " + responseInfo);
                    aliveContent = JSONParseUtil.parseObject(responseInfo, ReadAliveContent.class);
                    if (aliveContent.getRespCode().equals("SUCCESS")) {
                        // An empty list means there is nothing newer, so last_time stays the same
                        // and no refresh is sent.
                        if (aliveContent.getDataList().size() != 0) {
                            mList.addAll(aliveContent.getDataList());
                            if (mList != null) {
                                int position = mList.size() - 1;
                                // Moving last_time to the newest appended message stops the next
                                // poll from fetching the same messages again.
                                last_time = mList.get(position).getTalkTime();

                                Message msg = new Message();
                                msg.what = 1;// handler接收到消息的识别码
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }

                @Override
                public void exception() {

                }
            };
        }
        // Set again before each request, but it is the same callback object every time.
        myTask.setMyInterface(myInterface);
        myTask.get("/mobile_data/update_active_content.do", params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
