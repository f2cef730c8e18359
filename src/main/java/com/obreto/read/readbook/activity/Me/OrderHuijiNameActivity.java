/*
 * Lets the user pick the courier for a return from a list loaded from the server. Each row tap
 * marks that row and at once broadcasts the entry as "com.yy.cn.kd" with the "kd" extra, which
 * OrderHuijiActivity's receiver picks up. The Save button only checks that some row was tapped,
 * then closes the screen. The list and its tap handling exist only after the request succeeds with
 * a non-null list.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.JSONParseUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.miBaoAdapter;
import com.obreto.read.readbook.bean.HuiJWuLiu;
import com.obreto.read.readbook.core.CoreActivity;

/**
 * 回寄物流选择
 */
public class OrderHuijiNameActivity extends CoreActivity {

    private ListView listView;
    /**
     * True until any row is tapped; while it is true, Save shows a prompt instead of closing.
     */
    private boolean isClickss = true;
    /** The company tapped last; only its row shows the tick. */
    private int checked = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittle2Text("选择物流公司");
        hideTittleText();
        setTittle3Text("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickss == true) {
                    showToast("请选择物流公司");
                } else {
                    showToast("保存成功");
                    finish();
                }

            }
        });
        init();
        hideRightImage();
    }

    /**
     * 初始化
     */
    public void init() {
        listView = (ListView) findViewById(R.id.lv_id);

        loadHuiJiData();
    }

    /*
    回寄物流选择
     */
    private void loadHuiJiData() {
        // The request carries no parameters. If the response has no list, no adapter or tap
        // listener is set and the list stays empty.
        AsyncTask asyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                final HuiJWuLiu huiJWuLiu = JSONParseUtil.parseObject(responseInfo, HuiJWuLiu.class);
                if (huiJWuLiu.getDataList() != null) {
                    final miBaoAdapter adapter = new miBaoAdapter(OrderHuijiNameActivity.this, huiJWuLiu.getDataList()) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Both branches set the tick's visibility because rows are reused.
                            // With checked at 2, a recycled row that showed the tick at position 2
                            // is hidden again when it is bound to position 5.
                            View row = super.getView(position, convertView, parent);
                            row.findViewById(R.id.img_id).setVisibility(position == checked ? View.VISIBLE : View.GONE);
                            return row;
                        }
                    };
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            isClickss = false;
                            checked = position;
                            // notifyDataSetChanged redraws the rows, so the tick moves to the new
                            // position and leaves the old one. Tapping another row later sends
                            // another broadcast, which replaces the earlier choice.
                            adapter.notifyDataSetChanged();
                            Intent intent = new Intent();
                            intent.setAction("com.yy.cn.kd");
                            intent.putExtra("kd", huiJWuLiu.getDataList().get(position));
                            sendBroadcast(intent);
                        }
                    });

                }

            }

            @Override
            public void exception() {

            }
        };
        RequestParams params = new RequestParams();
        asyncTask.get("/mobile_data/center_get_logistics", params);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_order_huiji_name;
    }
}
