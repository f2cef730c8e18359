/*
 * Runs a shopping-cart screen that loads the user's cart from the server, lists it, and lets the
 * user tick rows, change quantities, delete or bookmark ticked rows, and go on to order
 * confirmation. loadCarList fetches and parses the cart into carBookinfo and renumbers each
 * entry's idcar to its index. It then calls loadData, whose LoadDataTask hands that list to
 * mListData, and refreshListView binds it to the ListAdapter. Selection is shared state spread
 * over mSelectState (keyed by idcar), checkedList, dataListBeen and the running totalPrice.
 * onClick, onItemClick and the row plus/minus buttons each update these together. onPause clears
 * all selection and reloads the cart, so ticks never survive leaving the screen.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.bean.CarBookinfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.result;
import com.obreto.read.readbook.core.AbstractActivity;
import com.obreto.read.readbook.core.LoadImageUtil;
import com.obreto.read.readbook.utils.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every header and footer control; mDelete and js are bound to the same view,
 * so both route to the tv_cart_buy_or_del case.
 */
public class CarActivity extends AbstractActivity implements View.OnClickListener {
    private ListView mListView;
    /**
     * Rows the adapter shows; LoadDataTask.onPostExecute swaps in the list taken from carBookinfo
     * rather than copying items, and doDelete removes rows from it directly.
     */
    private List<CarBookinfo.DataListBean> mListData = new ArrayList<>();
    /**
     * Ticked beans sent to SureOrderActivity as the "car" extra; filled by select-all and
     * onItemClick, and trimmed on untick by matching name and type.
     */
    private List<CarBookinfo.DataListBean> checkedList = new ArrayList<>();
    /**
     * Running sum of num times mobile over ticked rows, rounded to two decimals after every
     * change; e.g. a ticked row with num 2 and mobile "12.5" contributes 25.0.
     */
    private Float totalPrice = 0.0f;
    private TextView mEdit;
    /**
     * Receives the same additions as checkedList on each tick, but unlike checkedList it is not
     * trimmed on untick; it is only reset together with checkedList.
     */
    private List<CarBookinfo.DataListBean> dataListBeen = new ArrayList<>();
    private TextView mDelete;
    private ListAdapter mListAdapter;
    private CheckBox mCheckAll;
    private TextView mPriceAll;
    private TextView mSelectNum;
    private TextView mFavorite;
    private TextView delet, allselect, yf;
    /**
     * Maps idcar to true for each ticked row; unticking deletes the key rather than storing false,
     * so size() is the ticked count used for the "(n)" label and the all-ticked test.
     */
    private SparseArray<Boolean> mSelectState = new SparseArray<>();
    /**
     * True while the footer is in edit mode, where delete and favourite replace the totals and pay
     * panel.
     */
    private boolean isBatchModel;
    /**
     * Operation code for LoadDataTask: this value makes onPostExecute replace mListData; any other
     * value appends to it.
     */
    private static final int INITIALIZE = 0;
    private TextView totalMoney, js, totalNum, store;
    private ImageView imgLeft, img;
    private RelativeLayout relativeLayout, head, bottom,body;
    /**
     * Last parsed cart response; LoadDataTask reads its list on a background thread, so it must be
     * set before loadData runs.
     */
    private CarBookinfo carBookinfo;
    /**
     * Quantity written back as 1 when the plus or minus button fires on a video, ebook or music
     * row.
     */
    private int i = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before loadCarList because the response callback toggles body, head,
        // mListView and bottom; listeners are attached last.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        dataListBeen = new ArrayList<>();
        checkedList = new ArrayList<>();
        mSelectState = new SparseArray<>();
        initView();
        CoreUtil.addAppActivity(this);

        loadCarList();
        initListener();
    }

    /**
     * Removes ticked rows locally and asks the server to delete them by cartid. For each row whose
     * idcar is in ids, its cartid is appended with a comma, then the row and the matched id are
     * removed. i-- and j-- step back so the element that shifts into the freed slot is not
     * skipped. Example: ids [0,2] over rows with idcar 0,1,2 and cartid 7,8,9 gives "7,9,",
     * trimmed to "7,9". The caller's ids list is emptied of every match.
     */
    private void doDelete(List<Integer> ids) {
        String str = "";
        for (int i = 0; i < mListData.size(); i++) {
            int dataId = mListData.get(i).getIdcar();
            for (int j = 0; j < ids.size(); j++) {
                int deleteId = ids.get(j);
                if (dataId == deleteId) {
                    str += mListData.get(i).getCartid() + ",";
                    mListData.remove(i);
                    i--;
                    ids.remove(j);
                    j--;
                }
            }
        }

        // Drops the trailing comma; when nothing matched, str stays empty and is still sent.
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }

        // The request is fired without waiting; rows already removed from mListData stay removed
        // whatever the server replies.
        removeCarList(str);

        // Remaining rows keep their original idcar, so after a delete idcar no longer equals list
        // position; selection and totals are wiped so no stale key points at a removed row.
        refreshListView();
        mSelectState.clear();
        dataListBeen = new ArrayList<>();
        checkedList = new ArrayList<>();
        totalPrice = 0.0f;
        mSelectNum.setText("0");
        mPriceAll.setText("￥0.0");
        mCheckAll.setChecked(false);
    }

    /**
     * Returns the keys whose value is true; SparseArray keeps keys sorted, so ids come out in
     * ascending idcar order, which matches list order from the last load.
     */
    private final List<Integer> getSelectedIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mSelectState.size(); i++) {
            if (mSelectState.valueAt(i)) {
                ids.add(mSelectState.keyAt(i));
            }
        }
        return ids;
    }

    //    绑定控件
    private void initView() {
        // Several fields share one view: mPriceAll and totalMoney are tv_cart_total, mSelectNum
        // and totalNum are tv_cart_select_num, and mDelete and js are tv_cart_buy_or_del.
        TextView tv = (TextView) this.findViewById(R.id.tittle_id);
        tv.setText("购物车");
        mCheckAll = (CheckBox) findViewById(R.id.check_box);
        mEdit = (TextView) findViewById(R.id.subtitle);
        store = (TextView) findViewById(R.id.btn_id);
        mPriceAll = (TextView) findViewById(R.id.tv_cart_total);
        mSelectNum = (TextView) findViewById(R.id.tv_cart_select_num);
        mFavorite = (TextView) findViewById(R.id.tv_cart_move_favorite);
        mDelete = (TextView) findViewById(R.id.tv_cart_buy_or_del);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setSelector(R.drawable.list_selector);
        delet = (TextView) findViewById(R.id.delete_id);
        allselect = (TextView) findViewById(R.id.id_tv_allselect);
        yf = (TextView) findViewById(R.id.id_tv_total);
        totalMoney = (TextView) findViewById(R.id.tv_cart_total);
        js = (TextView) findViewById(R.id.tv_cart_buy_or_del);
        totalNum = (TextView) findViewById(R.id.tv_cart_select_num);
        imgLeft = (ImageView) findViewById(R.id.left_img);
        relativeLayout = (RelativeLayout) findViewById(R.id.pay_rv_id);
        head = (RelativeLayout) findViewById(R.id.rv_id);
        bottom = (RelativeLayout) findViewById(R.id.bottom_commit_id);
        body= (RelativeLayout) findViewById(R.id.rv8_id);
        img = (ImageView) findViewById(R.id.right_add);
        img.setVisibility(View.GONE);
        // The pay panel starts grey; it turns red once anything is ticked and back to grey when
        // the selection empties.
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.grey_999));
        // Leaves the adapter's source empty until LoadDataTask supplies the loaded list.
        mListData.clear();

    }


    //    注册点击监听
    private void initListener() {
        // Re-run from onPause; setting the same listener again just replaces it, and the two
        // registrations on the shared tv_cart_buy_or_del view leave this as its one listener.
        mEdit.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mCheckAll.setOnClickListener(this);
        delet.setOnClickListener(this);
        mFavorite.setOnClickListener(this);
        js.setOnClickListener(this);
        imgLeft.setOnClickListener(this);
    }

    private void loadData() {

        // Always uses INITIALIZE, so the loaded list replaces mListData instead of being appended.
        new LoadDataTask().execute(new Params(INITIALIZE));
    }

    /**
     * The first call creates the adapter and also registers it as the item click listener; later
     * calls only notify. The adapter reads the mListData field on every call, so a swapped list
     * reference is picked up by the notify.
     */
    private void refreshListView() {
        if (mListAdapter == null) {
            mListAdapter = new ListAdapter();
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.e(">>>>>>>>>>>>>>>onPause");

        // Selection and totals are reset before the reload because loadCarList renumbers idcar
        // from 0 and old keys would point at the wrong rows; returning from SureOrderActivity
        // therefore shows a freshly fetched, unticked cart.
        totalPrice = 0.0f;
        mPriceAll.setText("￥0.0");
        mCheckAll.setChecked(false);
        dataListBeen = new ArrayList<>();
        checkedList = new ArrayList<>();
        mSelectState = new SparseArray<>();
        loadCarList();
        initListener();
    }

    //    点击事件
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the header check box has already flipped its own
        // state by the time its click reaches this method.
        switch (v.getId()) {
            case R.id.check_box:
                // Select-all rebuilds the selection from scratch instead of adding to it: the map
                // is cleared, then every row is put, added to both lists and summed. Example: rows
                // (num 2, mobile "12.5") and (num 1, mobile "3.333") give 25.0, then 28.333,
                // rounded to 28.33.
                if (mCheckAll.isChecked()) {
                    relativeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                    totalPrice = 0.0f;
                    if (mListData != null) {
                        mSelectState.clear();
                        int size = mListData.size();
                        if (size != 0) {
                            dataListBeen = new ArrayList<>();
                            checkedList = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                int _id = mListData.get(i).getIdcar();
                                mSelectState.put(_id, true);
                                // Both parses throw NumberFormatException if num or mobile is not
                                // numeric text; the "0" that bindListItem shows for an empty
                                // mobile changes only the label, not the bean.
                                totalPrice += Integer.parseInt(mListData.get(i).getNum()) * Float.parseFloat(mListData.get(i).getMobile());
                                dataListBeen.add(mListData.get(i));
                                checkedList.add(mListData.get(i));
                                totalPrice = Math.round(totalPrice * 100) / (float) 100.0;
                            }
                            refreshListView();
                            mPriceAll.setText("￥" + totalPrice);
                            mSelectNum.setText("(" + mSelectState.size() + ")");
                        }
                    }
                } else {
                    // Unticking all only does anything once the adapter exists, that is after the
                    // first load has been displayed.
                    if (mListAdapter != null) {
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color.grey_999));
                        totalPrice = 0.0f;
                        mSelectState.clear();
                        dataListBeen = new ArrayList<>();
                        checkedList = new ArrayList<>();
                        refreshListView();
                        mPriceAll.setText("￥0.0");
                        mSelectNum.setText("(0)");
                    }
                }
                break;

            case R.id.delete_id:
                // Deletion works only on ticked rows; with none ticked, the message asking the
                // user to choose items is passed to T.
                List<Integer> idss = getSelectedIds();
                if (idss.size() > 0) {
                    doDelete(idss);
                } else {
                    T.showShort(this, "选择要删除的商品");
                }
                break;

            case R.id.left_img:
                finish();
                break;

            case R.id.subtitle:
                // Flips between normal and edit mode; the subtitle label set here (menu_enter or
                // menu_edit) is what the checkout case compares against to tell the modes apart.
                isBatchModel = !isBatchModel;
                if (isBatchModel) {
                    mEdit.setText(getResources().getString(R.string.menu_enter));
                    mFavorite.setVisibility(View.VISIBLE);
                    delet.setVisibility(View.VISIBLE);
                    yf.setVisibility(View.GONE);
                    totalMoney.setVisibility(View.GONE);
                    allselect.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.GONE);
                    totalNum.setVisibility(View.GONE);
                } else {
                    mEdit.setText(getResources().getString(R.string.menu_edit));
                    relativeLayout.setVisibility(View.VISIBLE);
                    delet.setVisibility(View.GONE);
                    mFavorite.setVisibility(View.GONE);
                    yf.setVisibility(View.VISIBLE);
                    totalMoney.setVisibility(View.VISIBLE);
                    allselect.setVisibility(View.VISIBLE);
                    totalNum.setVisibility(View.VISIBLE);
                    js.setText("去结算");
                }

                break;

            case R.id.tv_cart_buy_or_del:

                // With no member id the user is sent to LoginActivity first, and the checkout is
                // not resumed afterwards by any code shown here.
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                } else {
                    // A label equal to menu_edit means normal mode, so this branch is checkout; it
                    // also restores the normal-mode footer widgets before leaving.
                    if (mEdit.getText().equals(getResources().getString(R.string.menu_edit))) {
                        L.e("---------------" + (mEdit.getText().equals(getResources().getString(R.string.menu_edit))));
                        delet.setVisibility(View.GONE);
                        mFavorite.setVisibility(View.GONE);
                        yf.setVisibility(View.VISIBLE);
                        totalMoney.setVisibility(View.VISIBLE);
                        allselect.setVisibility(View.VISIBLE);
                        totalNum.setVisibility(View.VISIBLE);
                        js.setText("去结算");
                        // Needs at least one row and one tick; the ticked beans travel as a
                        // Serializable list and the total is rounded to two decimals again for the
                        // "mn" extra.
                        if (mListData.size() > 0 && mSelectState.size() > 0) {
                            Intent mIntent = new Intent(this, SureOrderActivity.class);
                            Bundle bundle = new Bundle();
                            mIntent.putExtra("car", (Serializable) checkedList);
                            bundle.putFloat("mn", Math.round(totalPrice * 100) / (float) 100.0);
                            mIntent.putExtras(bundle);
                            startActivity(mIntent);
                        } else {
                            T.showShort(this, "选择商品");
                        }
                    } else if (mEdit.getText().equals(getResources().getString(R.string.menu_enter))) {
                        delet.setVisibility(View.GONE);
                        mFavorite.setVisibility(View.GONE);
                        yf.setVisibility(View.VISIBLE);
                        totalMoney.setVisibility(View.VISIBLE);
                        allselect.setVisibility(View.VISIBLE);
                        totalNum.setVisibility(View.VISIBLE);
                        js.setText("去结算");
                    }
                }
                break;

            case R.id.tv_cart_move_favorite:
                // Bookmarking also works only on ticked rows, but unlike delete it leaves the rows
                // and the selection in place.
                List<Integer> ids = getSelectedIds();
                if (ids.size() > 0) {
                    doCollect(ids);
                } else {
                    T.showShort(this, "选择移入收藏夹的商品");
                }
                break;
        }
    }

    /**
     * Builds a comma-separated list of the server ids (getId, not cartid) of ticked rows, e.g.
     * ticked rows with ids 31 and 40 give "31,40". mListData and selection are not changed here.
     */
    private void doCollect(List<Integer> ids) {
        String str = "";
        for (int i = 0; i < mListData.size(); i++) {
            int dataId = mListData.get(i).getIdcar();
            for (int j = 0; j < ids.size(); j++) {
                int deleteId = ids.get(j);
                if (dataId == deleteId) {
                    str += mListData.get(i).getId() + ",";

                }

            }


        }
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }

        collectCarList(str);
    }

    /**
     * Requests the cart for the current member id; exception() is empty, so a failed request
     * leaves the screen as it was.
     */
    public void loadCarList() {
        AsyncTaskQ asyncTask = new AsyncTaskQ() {
            @Override
            public void exception() {

            }

            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "car LIST");
                carBookinfo = JSONParseUtil.parseObject(responseInfo, CarBookinfo.class);

                // An empty cart shows only the body panel, whose button opens MainActivity and
                // closes this screen; the header, list and footer are hidden.
                if (carBookinfo.getDataList().size() == 0) {
                    body.setVisibility(View.VISIBLE);
                    store.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CarActivity.this,MainActivity.class));
                            finish();
                        }
                    });
                   head.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    bottom.setVisibility(View.GONE);
                } else {
                    body.setVisibility(View.GONE);
                    head.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                    // idcar is overwritten with the row's position in server order, making it the
                    // unique key for mSelectState within one load; types is reset to "0" on every
                    // entry.
                    for (int i = 0; i < carBookinfo.getDataList().size(); i++
                            ) {
                        carBookinfo.getDataList().get(i).setIdcar(i);
                        carBookinfo.getDataList().get(i).setTypes("0");
                    }

                    // mListData is not updated yet; it changes only when
                    // LoadDataTask.onPostExecute runs on the UI thread.
                    loadData();
                }

            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/cart_list", requestParams);
    }

    /**
     * Sends the comma-joined cartids built by doDelete; a respMsg of "SUCCESS" picks the success
     * text and any other value the failure text, and the reply never restores rows.
     */
    public void removeCarList(String attr) {
        AsyncTaskQ asyncTask = new AsyncTaskQ() {
            @Override
            public void exception() {

            }

            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "remove car LIST");
                T.showShort(CarActivity.this, "SUCCESS".equals(JSONParseUtil.parseObject(responseInfo, result.class).getRespMsg()) ? "删除成功" : "删除失败");
            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("cartids", attr);
        asyncTask.get("/mobile_data/cart_delete", requestParams);
        L.e("/mobile_data/cart_deleteremoveCarList");
    }

    /**
     * Same request pattern as removeCarList, sending the ids built by doCollect under "ids" and
     * reporting success only when respMsg is "SUCCESS".
     */
    public void collectCarList(String attr) {
        AsyncTaskQ asyncTask = new AsyncTaskQ() {
            @Override
            public void exception() {

            }

            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "collect car LIST");
                T.showShort(CarActivity.this, "SUCCESS".equals(JSONParseUtil.parseObject(responseInfo, result.class).getRespMsg()) ? "收藏成功" : "收藏失败");
            }
        };

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("ids", attr);
        asyncTask.get("/mobile_data/cart_bookmark", requestParams);
        L.e("/mobile_data/cart_bookmarkcollectCarList");
    }

    //    创建ViewHolder内部类
    class ViewHolder {

        CheckBox checkBox;
        ImageView image;
        TextView content;
        TextView carNum;
        TextView price;
        TextView add;
        TextView red;
        TextView moble;
        TextView type;

        public ViewHolder(View view) {
            // Looked up inside the row view, so it is the row's own box, distinct from the header
            // box with the same id that initView binds.
            checkBox = (CheckBox) view.findViewById(R.id.check_box);
            image = (ImageView) view.findViewById(R.id.iv_adapter_list_pic);
            content = (TextView) view.findViewById(R.id.tv_intro);
            carNum = (TextView) view.findViewById(R.id.tv_num);
            price = (TextView) view.findViewById(R.id.tv_price);
            add = (TextView) view.findViewById(R.id.tv_add);
            red = (TextView) view.findViewById(R.id.tv_reduce);
            moble = (TextView) view.findViewById(R.id.id_tv_goods_huibi);
            type = (TextView) view.findViewById(R.id.id_tv_someinfo);

        }
    }

    //    列表适配器及ListView点击事件
    private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows are otherwise keyed by idcar.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles convertView; the plus and minus listeners are reattached on every bind
            // because each captures the current position.
            View view = convertView;
            ViewHolder holder;

            if (view == null) {
                view = LayoutInflater.from(CarActivity.this).inflate(R.layout.cart_list_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            CarBookinfo.DataListBean data = mListData.get(position);
            bindListItem(holder, data);

//            没有此种商品加减功能
            if (mListData.get(position).getType().equals("video") || mListData.get(position).getType().equals("ebook") || mListData.get(position).getType().equals("music")) {
                holder.add.setVisibility(View.INVISIBLE);
                holder.red.setVisibility(View.INVISIBLE);
                holder.carNum.setVisibility(View.INVISIBLE);
            } else {
                holder.add.setVisibility(View.VISIBLE);
                holder.red.setVisibility(View.VISIBLE);
                holder.carNum.setVisibility(View.VISIBLE);
            }

//           增加按钮
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Digital rows only reach here if the hidden button is somehow triggered;
                    // their quantity is just forced back to 1 and the total is left alone.
                    if (mListData.get(position).getType().equals("video") || mListData.get(position).getType().equals("ebook") || mListData.get(position).getType().equals("music")) {
                        i = 1;
                        mListData.get(position).setNum(i + "");
                    } else {
                        int _id = mListData.get(position).getIdcar();
                        boolean selected = mSelectState.get(_id, false);
                        // num is stored as text, so it is parsed, incremented and written back as
                        // a string; notifyDataSetChanged redraws the quantity label.
                        mListData.get(position).setNum(Integer.parseInt(mListData.get(position).getNum()) + 1 + "");
                        notifyDataSetChanged();
                        // The total moves by one unit price only when the row is ticked; e.g.
                        // total 25.0 with mobile "12.5" becomes 37.5.
                        if (selected) {
                            totalPrice += Float.parseFloat(mListData.get(position).getMobile());
                            totalPrice = Math.round(totalPrice * 100) / (float) 100.0;
                            mPriceAll.setText("￥" + String.valueOf(totalPrice));
                        }
                    }
                }
            });

//          减少按钮
            holder.red.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quantity never drops below 1: when num is "1" the click does nothing, and
                    // anything other than a parseable integer throws here.
                    if (Integer.parseInt(mListData.get(position).getNum()) != 1) {
                        if (mListData.get(position).getType().equals("video") || mListData.get(position).getType().equals("ebook") || mListData.get(position).getType().equals("music")) {
                            i = 1;
                            mListData.get(position).setNum(i + "");
                        } else {
                            int _id = mListData.get(position).getIdcar();
                            boolean selected = mSelectState.get(_id, false);
                            // Mirror of the plus button: e.g. num 3 ticked at mobile "12.5" with
                            // total 37.5 becomes num 2 and total 25.0.
                            mListData.get(position).setNum(Integer.parseInt(mListData.get(position).getNum()) - 1 + "");
                            notifyDataSetChanged();
                            if (selected) {
                                totalPrice -= Float.parseFloat(mListData.get(position).getMobile());
                                totalPrice = Math.round(totalPrice * 100) / (float) 100.0;
                                mPriceAll.setText("￥" + String.valueOf(totalPrice));
                            }

                        }
                    }
                }
            });
            return view;
        }

        /**
         * Fills the row's text and sets the image size by type: video and music get a 99 by 59 dp
         * landscape box, while book and magazine types get 57 by 80 dp portrait. A type matching
         * no branch keeps whatever size the recycled view last had. The cast requires the image's
         * parent in cart_list_item to be a RelativeLayout.
         */
        private void bindListItem(ViewHolder holder, CarBookinfo.DataListBean data) {
            holder.content.setText(data.getName());
            holder.carNum.setText(data.getNum() + "");
            RelativeLayout.LayoutParams linearParams = null;
            if (data.getType().equals("video")) {
                linearParams = (RelativeLayout.LayoutParams)holder.image.getLayoutParams(); // 取图片控件当前的布局参数
                linearParams.height =DensityUtil.dip2px(CarActivity.this,59)
                ;
                linearParams.width =DensityUtil.dip2px(CarActivity.this,99);
                holder.image.setLayoutParams(linearParams);
                holder.type.setText("视频");


            } else if (data.getType().equals("book")) {
                linearParams = (RelativeLayout.LayoutParams)holder.image.getLayoutParams(); // 取图片控件当前的布局参数
                linearParams.height =DensityUtil.dip2px(CarActivity.this,80);
                linearParams.width =DensityUtil.dip2px(CarActivity.this,57);
                holder.image.setLayoutParams(linearParams);
                holder.type.setText("纸质书");
            } else if (data.getType().equals("ebook")) {

                linearParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams(); // 取图片控件当前的布局参数
                linearParams.height = DensityUtil.dip2px(CarActivity.this, 80)
                ;
                linearParams.width = DensityUtil.dip2px(CarActivity.this, 57);
                holder.image.setLayoutParams(linearParams);
                holder.type.setText("电子书");
            } else if (data.getType().equals("epbook")) {
                linearParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams(); // 取图片控件当前的布局参数
                linearParams.height = DensityUtil.dip2px(CarActivity.this, 80)
                ;
                linearParams.width = DensityUtil.dip2px(CarActivity.this, 57);
                holder.image.setLayoutParams(linearParams);
                holder.type.setText("电子书和纸质书");
            } else if (data.getType().equals("magazine")) {
                linearParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams(); // 取图片控件当前的布局参数
                linearParams.height = DensityUtil.dip2px(CarActivity.this, 80)
                ;
                linearParams.width = DensityUtil.dip2px(CarActivity.this, 57);
                holder.image.setLayoutParams(linearParams);
                holder.type.setText("纸质杂志");
            } else if (data.getType().equals("emagazine")) {
                linearParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams(); // 取图片控件当前的布局参数
                linearParams.height = DensityUtil.dip2px(CarActivity.this, 80)
                ;
                linearParams.width = DensityUtil.dip2px(CarActivity.this, 57);
                holder.image.setLayoutParams(linearParams);
                holder.type.setText("电子杂志");
            } else if (data.getType().equals("music")) {
                linearParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams(); // 取图片控件当前的布局参数
                linearParams.height = DensityUtil.dip2px(CarActivity.this, 59)
                ;
                linearParams.width = DensityUtil.dip2px(CarActivity.this, 99);
                holder.image.setLayoutParams(linearParams);
                holder.type.setText("音频");

            } else if (data.getType().equals("epmagazine")) {
                linearParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams(); // 取图片控件当前的布局参数
                linearParams.height = DensityUtil.dip2px(CarActivity.this, 80)
                ;
                linearParams.width = DensityUtil.dip2px(CarActivity.this, 57);
                holder.image.setLayoutParams(linearParams);
                holder.type.setText("电子杂志和纸质杂志");
            } else if (data.getType().equals("music")) {
                linearParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams(); // 取图片控件当前的布局参数
                linearParams.height = DensityUtil.dip2px(CarActivity.this, 59)
                ;
                linearParams.width = DensityUtil.dip2px(CarActivity.this, 99);
                holder.image.setLayoutParams(linearParams);
                holder.type.setText("音频");
            }


            LoadImageUtil.getInstancee().displayImage(data.getImage(), holder.image);
            // An empty price or mobile shows "0" on screen only; the bean keeps its empty value,
            // which the total calculations still parse.
            if (TextUtil.isEmpty(data.getPrice())) {
                holder.price.setText("0");
            } else {
                holder.price.setText(data.getPrice());
            }
            if (TextUtil.isEmpty(data.getMobile())) {
                holder.moble.setText("0");
            } else {
                holder.moble.setText(data.getMobile());
            }

            // The row box is driven from mSelectState on every bind, so recycled views never carry
            // another row's tick.
            int _id = data.getIdcar();
            boolean selected = mSelectState.get(_id, false);
            holder.checkBox.setChecked(selected);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CarBookinfo.DataListBean bean = mListData.get(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            int _id = bean.getIdcar();
            boolean selected = !mSelectState.get(_id, false);
            holder.checkBox.toggle();

            // Ticking adds the bean to both lists, records the key, and adds num times mobile at
            // the current quantity.
            if (selected) {
                dataListBeen.add(bean);
                checkedList.add(bean);
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.red_color));
                mSelectState.put(_id, true);
                totalPrice = totalPrice + Integer.parseInt(bean.getNum()) * Float.parseFloat(bean.getMobile());
                totalPrice = Math.round(totalPrice * 100) / (float) 100.0;

            } else {
                // The untick search compares name and type rather than object identity, so any
                // entry with the same name and type is removed too.
                for (int g = 0; g < checkedList.size(); g++) {

                    if (checkedList.get(g).getName().equals(bean.getName()) && checkedList.get(g).getType().equals(bean.getType())) {
                        checkedList.remove(g);
                    }
                }


                if (checkedList.size() == 0) {
                    relativeLayout.setBackgroundColor(getResources().getColor(R.color.grey_999));
                }
                mSelectState.delete(_id);
                // Subtracts at the current quantity; because plus and minus already moved the
                // total by one unit per step, this cancels exactly. Example: ticked at num 2
                // (25.0), plus to 3 (37.5), untick subtracts 3 × 12.5 and leaves 0.0.
                totalPrice = totalPrice - Integer.parseInt(bean.getNum()) * Float.parseFloat(bean.getMobile());
                totalPrice = Math.round(totalPrice * 100) / (float) 100.0;
            }

            mSelectNum.setText("(" + mSelectState.size() + ")");
            mPriceAll.setText("￥" + String.valueOf(totalPrice));

            // setChecked does not fire the OnClickListener, so syncing the header box here does
            // not re-enter the select-all branch.
            if (mSelectState.size() == mListData.size()) {
                mCheckAll.setChecked(true);
            } else {
                mCheckAll.setChecked(false);
            }
        }
    }

//    数据显示
    private class LoadDataTask extends AsyncTask<Params, Void, Result> {

        @Override
        protected Result doInBackground(Params... params) {
            Params p = params[0];
            Result result = new Result();
            result.op = p.op;
            try {
                // Delays the display by half a second; an interruption only prints the stack trace
                // and the task still returns the list.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result.list = carBookinfo.getDataList();
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // INITIALIZE points mListData at the loaded list; any other op appends it and shows a
            // toast before refreshing.
            if (result.op == INITIALIZE) {
                mListData = result.list;
            } else {
                mListData.addAll(result.list);
                Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_SHORT).show();
            }
            refreshListView();
        }
    }

    /**
     * Carries the op back together with the list, so onPostExecute knows whether to replace or
     * append.
     */
    class Result {
        int op;
        List<CarBookinfo.DataListBean> list;
    }

    /**
     * Single input to LoadDataTask; only p.op is read, and the list itself comes from carBookinfo.
     */
    class Params {
        int op;

        public Params(int op) {
            this.op = op;
        }
    }

}
