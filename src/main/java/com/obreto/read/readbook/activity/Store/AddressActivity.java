/*
 * Shows the user's delivery addresses fetched from the server and keeps one of them marked as
 * selected, caching it locally. Each onResume re-registers three receivers and reloads the list.
 * One receiver deletes an address and reloads, one records the contact saved on the edit screen,
 * and one asks the server to make an address the default. The selected row is the one matching
 * editAddr field by field, or the first row when editAddr is null; it is saved under "contact"
 * plus the member id. onDestroy unregisters whatever receivers are still held.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.AddressAdapter;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Contact;
import com.obreto.read.readbook.bean.result;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//地址列表
public class AddressActivity extends CoreActivity {

    private List<Contact> contacts;
    private ListView listView;
    private AddressAdapter addressAdapter;
    private BroadcastReceiver broadcastReceiver1;
    private BroadcastReceiver broadcastReceiver2;
    private BroadcastReceiver broadcastReceiver3;
    private Contact contact;
    /**
     * Address to show as selected: the "checkedAddr" extra on start, later replaced by the contact
     * broadcast after a successful edit. When it is null, the first row is selected.
     */
    private Contact editAddr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("收货地址");


        // editAddr ends up as the extra itself, so it is null when the extra is absent; the new
        // Contact is replaced at once.
        if (getIntent() != null) {
            editAddr = new Contact();
            editAddr = (Contact) getIntent().getSerializableExtra("checkedAddr");

        }

        showRightImage(R.mipmap.add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressActivity.this, AddrAddActivity.class);
                startActivity(intent);
            }
        });
        listView = (ListView) this.findViewById(R.id.lv_id);

        CoreUtil.addAppActivity(this);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_address;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered again on every resume, and each register method first
        // unregisters its previous receiver, so only one of each stays active. Receivers stay
        // registered while the activity is paused, which is how an edit made on another screen
        // reaches editAddr before this reload.
        broadEditAddr();
        loadData();
        broadRemoveAddr();
        broadDefaultAddr();

    }

    private void loadData() {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                try {
                    JSONObject ob = new JSONObject(responseInfo);
                    // Expects dataList.contact to be an array. A missing key or field throws
                    // JSONException, which is printed and ends the loop. The adapter is then built
                    // from whatever contacts holds: the rows added so far, or the earlier list.
                    JSONArray jsonArray = ob.getJSONObject("dataList").getJSONArray("contact");
                    contacts = new ArrayList<Contact>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.getJSONObject(i);

                        Contact contact = new Contact();
                        contact.setCheck(false);
                        contact.setName(temp.getString("name"));

                        contact.setId(temp.getString("id"));

                        String addr = "";

                        // Region parts are stored and joined only when non-empty, giving the same
                        // unseparated text that editAddr is compared against.
                        if (!TextUtil.isEmpty(temp.getString("addressPro"))) {
                            contact.setAddressPro(temp.getString("addressPro"));
                            addr = temp.getString("addressPro");
                        }
                        if (!TextUtil.isEmpty(temp.getString("addressCity"))) {
                            contact.setAddressCity(temp.getString("addressCity"));
                            addr = addr + temp.getString("addressCity");
                        }
                        if (!TextUtil.isEmpty(temp.getString("addressArea"))) {
                            contact.setAddressArea(temp.getString("addressArea"));
                            addr = addr + temp.getString("addressArea");
                        }

                        contact.setDetailaddress(temp.getString("detailAddress"));
                        contact.setPhone(temp.getString("phone"));

                        if (editAddr != null) {
                            String s = "";

                            if (!TextUtil.isEmpty(editAddr.getAddressPro())) {
                                s = editAddr.getAddressPro();
                            }
                            if (!TextUtil.isEmpty(editAddr.getAddressCity())) {
                                s = s + editAddr.getAddressCity();
                            }
                            if (!TextUtil.isEmpty(editAddr.getAddressArea())) {
                                s = s + editAddr.getAddressArea();
                            }

                            // A row counts as selected only when its name, joined region, detail
                            // address and phone all equal editAddr's. Every matching row is
                            // checked and written to the cache under the same key, and if none
                            // match, no row is checked.
                            if (!TextUtil.isEmpty(editAddr.getName()) && editAddr.getName().equals(temp.getString("name")) &&
                                    addr.equals(s) && editAddr.
                                    getDetailaddress().equals(temp.getString("detailAddress")) && editAddr.getPhone().equals(temp.getString("phone"))) {

                                contact.setCheck(true);
                                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, contact, "contact" + Constants.MEMBER_ID_VALUE);
                            }

                            //没有选中的地址时默认选中第一个并保存到本地
                        } else if (i == 0) {

                            contact.setCheck(true);
                            FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, contact, "contact" + Constants.MEMBER_ID_VALUE);

                        }

                        contacts.add(contact);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is rebuilt on each load rather than updated.
                addressAdapter = new AddressAdapter(AddressActivity.this, contacts);
                listView.setAdapter(addressAdapter);

            }

            @Override
            public void exception() {
                T.showLong(AddressActivity.this, "加载失败");

            }
        };
        RequestParams reParams = new RequestParams();
        reParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/cart_express", reParams);

    }


    //删除地址
    public void broadRemoveAddr() {
        // Unregisters the receiver from the previous resume before creating a new one, so repeated
        // resumes do not stack receivers.
        if (broadcastReceiver1 != null) {
            unregisterReceiver(broadcastReceiver1);
        }

        broadcastReceiver1 = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Deletes by the "addrid" extra; the list reloads only after a SUCCESS response.
                removeAddr(intent.getStringExtra("addrid"));
            }
        };
        registerReceiver(broadcastReceiver1,
                new IntentFilter("com.yy.cn.removeaddr"));
    }

    public void broadEditAddr() {
        if (broadcastReceiver2 != null) {
            unregisterReceiver(broadcastReceiver2);
        }
        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only stores the contact; the list reflects it at the next loadData, which
                // onResume runs.
                if (intent.getSerializableExtra("editaddr") != null) {
                    editAddr = (Contact) intent.getSerializableExtra("editaddr");
                }
            }
        };

        registerReceiver(broadcastReceiver2, new IntentFilter(
                "com.css.editaddr"));
    }


    private void removeAddr(String addrId) {
        AsyncTask re = new AsyncTask() {

            @Override
            public void exception() {

            }

            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "remove addr");

                result _result = JSONParseUtil.parseObject(responseInfo, result.class);
                // On any respMsg other than "SUCCESS", nothing is shown and the list is not
                // reloaded.
                if (_result.getRespMsg().equals("SUCCESS")) {
                    T.showLong(AddressActivity.this, "删除成功");
                    loadData();
                }

            }
        };

        RequestParams re2 = new RequestParams();
        re2.put("address_id", addrId);
        re.get("/mobile_data/del_address", re2);
    }

    //默认地址
    public void broadDefaultAddr() {
        if (broadcastReceiver3 != null) {
            unregisterReceiver(broadcastReceiver3);
        }

        broadcastReceiver3 = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Shares the "com.yy.cn" action with AddrEditActivity's receiver. This one reacts
                // only when an "info" contact is present, and keeps it in contact before sending
                // its id.
                if (intent.getSerializableExtra("info") != null) {
                    contact = (Contact) intent.getSerializableExtra("info");
                    defaultAddr(contact.getId());
                }

            }
        };

        IntentFilter inFilter = new IntentFilter("com.yy.cn");
        registerReceiver(broadcastReceiver3, inFilter);

    }

    private void defaultAddr(String addrId) {
        AsyncTask re = new AsyncTask() {

            @Override
            public void exception() {
            }

            @Override
            public void loadSuccess(String responseInfo) {
                // Only logs the response; nothing on screen is refreshed here.
                L.e(responseInfo + "defaut addr");

            }
        };

        RequestParams re3 = new RequestParams();
        re3.put("address_id", addrId);
        re.get("/mobile_data/set_default_address", re3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receivers left from the last onResume; the null checks cover any receiver
        // that was never created.
        if (broadcastReceiver1 != null) {
            unregisterReceiver(broadcastReceiver1);
        }
        if (broadcastReceiver2 != null) {
            unregisterReceiver(broadcastReceiver2);
        }
        if (broadcastReceiver3 != null) {
            unregisterReceiver(broadcastReceiver3);
        }
    }
}
