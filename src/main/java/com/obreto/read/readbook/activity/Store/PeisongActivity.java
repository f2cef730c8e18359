/*
 * Lists the delivery options for the current member's cart and marks one of them as chosen.
 * onCreate reads a delivery id chosen earlier from the "choosedDelivery" extra, binds the list,
 * then requests the options by user id. The response handler flags the option with that id, or the
 * first option when no id was given, and then hands the list to PeisongAdapter.
 */
package com.obreto.read.readbook.activity.Store;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.PeisongAdapter;
import com.obreto.read.readbook.bean.Addressinfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Delivery;
import com.obreto.read.readbook.core.CoreActivity;

public class PeisongActivity extends CoreActivity {
    private ListView listView;
    private PeisongAdapter peisongAdapter;
    /**
     * Id of the delivery to pre-select; when TextUtil.isEmpty reports it empty, the first option
     * is selected instead.
     */
    private String id="";
    private Addressinfo addressinfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("配送方式");
        hideRightImage();
        if(getIntent()!=null){
            id=getIntent().getStringExtra("choosedDelivery");
        }
        init();
        loadData();
        CoreUtil.addAppActivity(this);
    }

    private void init(){
        listView = (ListView) findViewById(R.id.lv_id);
        // Taps on list items are received but do nothing here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_peisong;
    }
    /**
     * 加载配送方式
     */
    private void loadData() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "addr");
                addressinfo = JSONParseUtil.parseObject(responseInfo, Addressinfo.class);
                // With an id given, every option whose id matches is flagged: duplicate ids would
                // all be flagged, and an unknown id flags none.
                if(!TextUtil.isEmpty(id)) {
                    for (int i = 0; i < addressinfo.getDatalist().getDelivery().size();i++) {
                        if(addressinfo.getDatalist().getDelivery().get(i).getId().equals(id)) {
                            addressinfo.getDatalist().getDelivery().get(i).setChoosed(true);
                        }
                    }
                }else {
                    // Without an id, the first option becomes the default choice; this reads index
                    // 0, so the delivery list must not be empty.
                    addressinfo.getDatalist().getDelivery().get(0).setChoosed(true);
                }
                // The adapter is built after the flags are set, so the list shows the choice as
                // soon as it appears.
                peisongAdapter = new PeisongAdapter(PeisongActivity.this, addressinfo.getDatalist().getDelivery());
                listView.setAdapter(peisongAdapter);
            }
            @Override
            public void exception() {
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id",Constants.MEMBER_ID_VALUE);//用户id
        asyncTask.get("/mobile_data/cart_express", requestParams);
    }
}
