/*
 * Binds a list of orders to the rows of a ListView; each row holds a nested ListView of that
 * order's products, a status label and a set of action buttons. Which buttons show depends on the
 * adapter-wide studio value and, in some modes, on each order's own status. getView inflates a row
 * once and caches its views and two listener objects in a ViewHolder. On every bind it rewrites
 * the position tags that those listeners read when a click happens. Clicks either start an
 * activity with the order or its id, or send a broadcast carrying the order id; getStatus handles
 * the return-related statuses, and setListViewHeight sizes the nested product list so all of its
 * rows show.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Me.OderTalkActivity;
import com.obreto.read.readbook.activity.Me.OderxqActivity;
import com.obreto.read.readbook.activity.Me.OrderHuijiActivity;
import com.obreto.read.readbook.activity.Store.SeeWuliuActivity;
import com.obreto.read.readbook.activity.Store.TuiHuoSQActivity;
import com.obreto.read.readbook.bean.OrderInfo;
import com.obreto.read.readbook.fragment.Me.OrderInfomeFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the order list by reference, so remove and every read act on the caller's list object
 * until setList swaps in another one.
 */
public class OrderInfoAdepter extends BaseAdapter {

    /**
     * Used to inflate rows, build intents, start activities and send the broadcasts from the click
     * handler.
     */
    private Context context;
    private List<OrderInfo.DataListBean> dataListBean;
    /**
     * Selects the mode in getView. "all" and "return" read each order's own status, while
     * "un_pay", "un_send", "send", "un_judge", "success" and "close" apply one fixed layout to
     * every row. It must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    private String studio;
    private OrderInfomeFragment orderInfomeFragment;

    /**
     * Stores the arguments as given, without copying the list; the notifyDataSetChanged call
     * reaches only observers registered so far.
     */
    public OrderInfoAdepter(Context context, List<OrderInfo.DataListBean> dataListBean,
                            String studio, OrderInfomeFragment orderInfomeFragment) {
        this.context = context;
        this.dataListBean = dataListBean;
        this.studio = studio;
        this.orderInfomeFragment = orderInfomeFragment;
        notifyDataSetChanged();
    }

    /**
     * Removes by index from the stored list, which is the caller's list object, then redraws.
     * location must lie in 0..getCount()-1, or the List throws IndexOutOfBoundsException.
     */
    public void remove(int location) {
        dataListBean.remove(location);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference instead of filling the old list. notifyDataSetInvalidated tells
     * observers that the old data is no longer valid, not just changed.
     */
    public void setList(List<OrderInfo.DataListBean> dataListBean){
        this.dataListBean=dataListBean;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return dataListBean.size();
    }

    @Override
    public Object getItem(int i) {
        return dataListBean.get(i);
    }

    /**
     * The position doubles as the id, so an order's id shifts after remove or setList.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds or recycles one order row. On first inflation it finds the views and creates the
     * nested adapter and listeners. On every call it retags the views with the current position,
     * refills the product list, resizes it, applies the status layout and writes the id, count,
     * freight and total.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Starts empty only so the nested product adapter can be built on first inflation; it is
        // reassigned to the bound order's products before use.
        List<OrderInfo.DataListBean.ProductsBean> productsBeen = new ArrayList<>();
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout_ attributes on the root of
            // item_order_info are not applied against the outer ListView at inflate time.
            view = LayoutInflater.from(context).inflate(R.layout.item_order_info, null);

            holder.cancelBtn = (TextView) view.findViewById(R.id.cancel_order_id);
            holder.cancelBtn1 = (TextView) view.findViewById(R.id.cancel_order_id1);
            holder.rtMoneyBtn = (TextView) view.findViewById(R.id.return_money_id);
            holder.toTalkBtn = (TextView) view.findViewById(R.id.talk_button_id);
            holder.txtOrder = (TextView) view.findViewById(R.id.order_id);
            holder.txtCk_order = (TextView) view.findViewById(R.id.see_Order_id);
            holder.txtNums = (TextView) view.findViewById(R.id.totol_id);
            holder.txtYf = (TextView) view.findViewById(R.id.yunfei_id);
            holder.txtHj = (TextView) view.findViewById(R.id.heji_id);
            holder.txt_huji = (TextView) view.findViewById(R.id.hui_ji_id);
            holder.txtpay = (TextView) view.findViewById(R.id.pay_Order_id);
            holder.txt_wl = (TextView) view.findViewById(R.id.wu_liu_id);
            holder.txtGood = (TextView) view.findViewById(R.id.que_ren_id);
            holder.txtTh = (TextView) view.findViewById(R.id.tui_huo_id);
            holder.txtCancelHuiji = (TextView) view.findViewById(R.id.cancel_huiji);
            holder.txt_Kuaidi_info = (TextView) view.findViewById(R.id.kuai_di_info);

            holder.listView = (ListView) view.findViewById(R.id.lv_id);
            holder.txtPj = (TextView) view.findViewById(R.id.pingjia_id);
            // One product adapter is made per row view and kept across recycles; each bind hands
            // it the current order's products.
            holder.sureOderOrderAdpter = new SureOderOrderAdpter(context, productsBeen);
            // Created once per row view, so it cannot capture the position. It reads the row index
            // from the nested ListView's tag, which is set on every bind, and opens the detail
            // screen for the whole order whichever product row i was tapped.
            holder.onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    int index = (int) holder.listView.getTag();
                    Intent intent = new Intent(context, OderxqActivity.class);
                    // The cast requires DataListBean to implement Serializable; otherwise a
                    // ClassCastException is thrown when the tap happens.
                    intent.putExtra("dataListBean", (Serializable) dataListBean.get(index));
                    intent.putExtra("position", index);
                    context.startActivity(intent);
                }
            };

            // Shared by every action button of this row view. It dispatches on the clicked view's
            // id and takes the row index from toTalkBtn's tag, which each bind sets to the same
            // position as the other tags, so this works for any button.
            holder.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) holder.toTalkBtn.getTag();
                    switch (view.getId()) {
                        case R.id.see_Order_id:
                            //订单详情
                            Intent intent = new Intent(context, OderxqActivity.class);
                            intent.putExtra("dataListBean", (Serializable) dataListBean.get(position));
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                            break;
                        // Passes the whole order under "product" in a Bundle, which carries the
                        // same Serializable requirement as the detail screen.
                        case R.id.talk_button_id:  //评价
                            Intent intent1 = new Intent(context, OderTalkActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("product", (Serializable) dataListBean.get(position));
                            intent1.putExtras(bundle);
                            context.startActivity(intent1);
                            break;
                        // Opens the return request screen with only the order id; the tui_huo_id
                        // case below starts the same activity in the same way.
                        case R.id.return_money_id:  //退货
                            Intent intent2 = new Intent(context, TuiHuoSQActivity.class);
                            intent2.putExtra("orderid", dataListBean.get(position).getId());
                            context.startActivity(intent2);
                            break;
                        // Both cancel buttons send the same "com.yy.cn.cancle.order" broadcast
                        // with the id under "orderid". They then switch this row's views to the
                        // closed label and hide both cancel buttons and pay at once. The order's
                        // stored status is not changed here, so the next bind draws the row again
                        // from whatever status the data holds then.
                        case R.id.cancel_order_id1:
                            Intent ocancelIntent1 = new Intent();
                            ocancelIntent1.setAction("com.yy.cn.cancle.order");
                            ocancelIntent1.putExtra("orderid", dataListBean.get(position).getId());
                            context.sendBroadcast(ocancelIntent1);
                            holder.txtPj.setText("已关闭");
                            holder.cancelBtn.setVisibility(View.GONE);
                            holder.cancelBtn1.setVisibility(View.GONE);
                            holder.txtpay.setVisibility(View.GONE);
                            break;
                        case R.id.cancel_order_id:
                            Intent cancelIntent = new Intent();
                            cancelIntent.setAction("com.yy.cn.cancle.order");
                            cancelIntent.putExtra("orderid", dataListBean.get(position).getId());
                            context.sendBroadcast(cancelIntent);
                            holder.txtPj.setText("已关闭");
                            holder.cancelBtn.setVisibility(View.GONE);
                            holder.cancelBtn1.setVisibility(View.GONE);
                            holder.txtpay.setVisibility(View.GONE);
                            break;
                        case R.id.hui_ji_id:
                            Intent intent3 = new Intent(context, OrderHuijiActivity.class);
                            intent3.putExtra("orderid", dataListBean.get(position).getId());
                            context.startActivity(intent3);
                            break;
                        // Payment is not started here; the broadcast only carries the order id
                        // under "orderid" to whichever receiver is registered for
                        // "com.yy.cn.pay.order".
                        case R.id.pay_Order_id:
                            Intent orderintent = new Intent();
                            orderintent.setAction("com.yy.cn.pay.order");
                            orderintent.putExtra("orderid", dataListBean.get(position).getId());
                            context.sendBroadcast(orderintent);
                            break;

                        case R.id.wu_liu_id:
                            Intent wuliu = new Intent(context, SeeWuliuActivity.class);
                            wuliu.putExtra("orderid", dataListBean.get(position).getId());
                            context.startActivity(wuliu);
                            break;
                        // Confirming receipt is likewise only broadcast, with the id under
                        // "orderid".
                        case R.id.que_ren_id:
                            Intent queren = new Intent();
                            queren.setAction("com.yy.cn.queren");
                            queren.putExtra("orderid", dataListBean.get(position).getId());
                            context.sendBroadcast(queren);
                            break;
                        case R.id.tui_huo_id:
                            Intent tuihuo = new Intent(context, TuiHuoSQActivity.class);
                            tuihuo.putExtra("orderid", dataListBean.get(position).getId());
                            context.startActivity(tuihuo);
                            break;
                        // This case and kuai_di_info below put the id under "orderId" with a
                        // capital I, unlike the "orderid" key used in the other cases, so
                        // receivers must read the matching key.
                        case R.id.cancel_huiji:
                            Intent canceljhijiIntent = new Intent();
                            canceljhijiIntent.setAction("com.yy.css.cancelhuiji");
                            canceljhijiIntent.putExtra("orderId", dataListBean.get(position).getId());
                            context.sendBroadcast(canceljhijiIntent);
                            break;
                        case R.id.kuai_di_info:
                            Intent check_kuaidi = new Intent();
                            check_kuaidi.setAction("com.yy.css.checkkusidi");
                            check_kuaidi.putExtra("orderId", dataListBean.get(position).getId());
                            context.sendBroadcast(check_kuaidi);
                            break;
                    }
                }
            };
            // Storing the holder on the row view lets a recycled view skip every findViewById call
            // and the creation of the adapter and listeners.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //set tag
        holder.toTalkBtn.setTag(position);
        // These tags must be rewritten on every bind, recycled or not, because the cached
        // listeners read the position from them at click time. Without this, a recycled row would
        // act on the order it showed before.
        holder.listView.setTag(position);
        holder.cancelBtn.setTag(position);
        holder.rtMoneyBtn.setTag(position);
        holder.txtpay.setTag(position);

        // The bound order's products replace the placeholder list before the nested adapter is
        // refreshed.
        productsBeen = dataListBean.get(position).getProducts();
        holder.sureOderOrderAdpter.setReflash(productsBeen);
        // Reattaching the adapter makes the nested ListView rebuild from it. setListViewHeight
        // then measures through that same adapter, so these two calls must come after setReflash.
        holder.listView.setAdapter(holder.sureOderOrderAdpter);
        // Fixes the nested list's height to the summed height of its items, so all products show
        // at once inside the outer row.
        setListViewHeight(holder.listView);

        // The same cached listener objects are set again on each bind; each setter replaces
        // whatever listener the view held.
        holder.txt_wl.setOnClickListener(holder.onClickListener);
        holder.listView.setOnItemClickListener(holder.onItemClickListener);
        holder.txtCk_order.setOnClickListener(holder.onClickListener);
        holder.cancelBtn.setOnClickListener(holder.onClickListener);
        holder.cancelBtn1.setOnClickListener(holder.onClickListener);
        holder.rtMoneyBtn.setOnClickListener(holder.onClickListener);
        holder.toTalkBtn.setOnClickListener(holder.onClickListener);
        holder.txt_huji.setOnClickListener(holder.onClickListener);
        holder.txtpay.setOnClickListener(holder.onClickListener);
        holder.txtGood.setOnClickListener(holder.onClickListener);
        holder.txtCancelHuiji.setOnClickListener(holder.onClickListener);
        holder.txt_Kuaidi_info.setOnClickListener(holder.onClickListener);

        // Because a recycled row still carries the visibility left by the order it showed last,
        // the branches set the label and the buttons' visibility explicitly. A studio value
        // matching no case leaves the row exactly as it was last drawn.
        switch (studio) {
            case "all":
                // In "all" mode the status checks are separate ifs over distinct literals, so at
                // most one of them applies; getStatus() must return non-null or equals throws. For
                // "send", rtMoneyBtn, txt_wl and txtGood show and every other button is hidden.
                if (dataListBean.get(position).getStatus().equals("send")) {
                    holder.txtPj.setText("已发货");
                    holder.rtMoneyBtn.setVisibility(View.VISIBLE);
                    holder.txtCk_order.setVisibility(View.GONE);
                    holder.txt_wl.setVisibility(View.VISIBLE);
                    holder.txtGood.setVisibility(View.VISIBLE);
                    holder.cancelBtn1.setVisibility(View.GONE);
                    holder.cancelBtn.setVisibility(View.GONE);
                    holder.toTalkBtn.setVisibility(View.GONE);
                    holder.txtpay.setVisibility(View.GONE);
                    holder.txt_huji.setVisibility(View.GONE);
                    holder.txt_Kuaidi_info.setVisibility(View.GONE);
                    holder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // For "un_judge", only toTalkBtn shows, and its click opens the review screen with
                // the order.
                if (dataListBean.get(position).getStatus().equals("un_judge")) {
                    holder.txtPj.setText("待评价");
                    holder.txtCk_order.setVisibility(View.GONE);
                    holder.toTalkBtn.setVisibility(View.VISIBLE);
                    holder.cancelBtn1.setVisibility(View.GONE);
                    holder.rtMoneyBtn.setVisibility(View.GONE);
                    holder.txt_wl.setVisibility(View.GONE);
                    holder.txtGood.setVisibility(View.GONE);
                    holder.cancelBtn.setVisibility(View.GONE);
                    holder.txtpay.setVisibility(View.GONE);
                    holder.txt_huji.setVisibility(View.GONE);
                    holder.txt_Kuaidi_info.setVisibility(View.GONE);
                    holder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // "success" and "close" hide every action button and differ only in the label
                // text.
                if (dataListBean.get(position).getStatus().equals("success")) {
                    holder.txtPj.setText("已完成");
                    holder.txtCk_order.setVisibility(View.GONE);
                    holder.toTalkBtn.setVisibility(View.GONE);
                    holder.cancelBtn.setVisibility(View.GONE);
                    holder.rtMoneyBtn.setVisibility(View.GONE);
                    holder.txt_wl.setVisibility(View.GONE);
                    holder.txtGood.setVisibility(View.GONE);
                    holder.cancelBtn1.setVisibility(View.GONE);
                    holder.txtpay.setVisibility(View.GONE);
                    holder.txt_huji.setVisibility(View.GONE);
                    holder.txt_Kuaidi_info.setVisibility(View.GONE);
                    holder.txtCancelHuiji.setVisibility(View.GONE);
                }
                if (dataListBean.get(position).getStatus().equals("close")) {
                    holder.txtPj.setText("已关闭");
                    holder.txtCk_order.setVisibility(View.GONE);
                    holder.toTalkBtn.setVisibility(View.GONE);
                    holder.txt_huji.setVisibility(View.GONE);
                    holder.rtMoneyBtn.setVisibility(View.GONE);
                    holder.txt_wl.setVisibility(View.GONE);
                    holder.txtGood.setVisibility(View.GONE);
                    holder.cancelBtn1.setVisibility(View.GONE);
                    holder.txtpay.setVisibility(View.GONE);
                    holder.cancelBtn.setVisibility(View.GONE);
                    holder.txt_Kuaidi_info.setVisibility(View.GONE);
                    holder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // For "un_send", only cancelBtn (cancel_order_id) shows. "un_pay" below shows
                // cancelBtn1 (cancel_order_id1) instead, and both send the same cancel broadcast.
                if (dataListBean.get(position).getStatus().equals("un_send")) {
                    holder.txtPj.setText("待发货");
                    holder.txtCk_order.setVisibility(View.GONE);
                    holder.cancelBtn.setVisibility(View.VISIBLE);
                    holder.rtMoneyBtn.setVisibility(View.GONE);
                    holder.cancelBtn1.setVisibility(View.GONE);
                    holder.txt_huji.setVisibility(View.GONE);
                    holder.toTalkBtn.setVisibility(View.GONE);
                    holder.txt_wl.setVisibility(View.GONE);
                    holder.txtGood.setVisibility(View.GONE);
                    holder.txtpay.setVisibility(View.GONE);
                    holder.txt_Kuaidi_info.setVisibility(View.GONE);
                    holder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // Example: for an order with status "un_pay" in "all" mode, the label reads 待付款,
                // txtpay and cancelBtn1 show and everything else is hidden. The getStatus call
                // that follows then matches nothing.
                if (dataListBean.get(position).getStatus().equals("un_pay")) {
                    holder.txtPj.setText("待付款");
                    holder.txtCk_order.setVisibility(View.GONE);
                    holder.txtpay.setVisibility(View.VISIBLE);
                    holder.cancelBtn1.setVisibility(View.VISIBLE);
                    holder.cancelBtn.setVisibility(View.GONE);
                    holder.toTalkBtn.setVisibility(View.GONE);
                    holder.rtMoneyBtn.setVisibility(View.GONE);
                    holder.txt_wl.setVisibility(View.GONE);
                    holder.txtGood.setVisibility(View.GONE);
                    holder.txt_huji.setVisibility(View.GONE);
                    holder.txt_Kuaidi_info.setVisibility(View.GONE);
                    holder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // Runs after the checks above to handle return-related statuses such as "applying"
                // or "backSend". Those strings differ from the ones checked above, so at most one
                // block in the whole chain changes the row.
                getStatus(holder, dataListBean.get(position));
                break;

            // The fixed modes below ignore each order's own status, so every row shows the layout
            // for that mode whatever its order's status is.
            case "un_pay":
                holder.txtPj.setText("待付款");
                holder.txtCk_order.setVisibility(View.GONE);
                holder.txtpay.setVisibility(View.VISIBLE);
                holder.cancelBtn1.setVisibility(View.VISIBLE);
                holder.cancelBtn.setVisibility(View.GONE);
                holder.rtMoneyBtn.setVisibility(View.GONE);
                holder.toTalkBtn.setVisibility(View.GONE);
                holder.txt_wl.setVisibility(View.GONE);
                holder.txtGood.setVisibility(View.GONE);
                holder.txt_huji.setVisibility(View.GONE);
                holder.txt_Kuaidi_info.setVisibility(View.GONE);
                holder.txtCancelHuiji.setVisibility(View.GONE);

                break;
            case "un_send":
                holder.txtPj.setText("待发货");
                holder.txtCk_order.setVisibility(View.GONE);
                holder.cancelBtn.setVisibility(View.VISIBLE);
                holder.rtMoneyBtn.setVisibility(View.GONE);
                holder.cancelBtn1.setVisibility(View.GONE);
                holder.txt_huji.setVisibility(View.GONE);
                holder.toTalkBtn.setVisibility(View.GONE);
                holder.txt_wl.setVisibility(View.GONE);
                holder.txtGood.setVisibility(View.GONE);
                holder.txtpay.setVisibility(View.GONE);
                holder.txt_Kuaidi_info.setVisibility(View.GONE);
                holder.txtCancelHuiji.setVisibility(View.GONE);
                break;


            case "send":
                holder.txtPj.setText("已发货");
                holder.rtMoneyBtn.setVisibility(View.VISIBLE);
                holder.txtCk_order.setVisibility(View.GONE);
                holder.txt_wl.setVisibility(View.VISIBLE);
                holder.txtGood.setVisibility(View.VISIBLE);
                holder.txt_huji.setVisibility(View.GONE);
                holder.toTalkBtn.setVisibility(View.GONE);
                holder.cancelBtn.setVisibility(View.GONE);
                holder.cancelBtn1.setVisibility(View.GONE);
                holder.txtpay.setVisibility(View.GONE);
                holder.txt_Kuaidi_info.setVisibility(View.GONE);
                holder.txtCancelHuiji.setVisibility(View.GONE);
                break;

            case "un_judge"://待评价
                holder.txtPj.setText("待评价");
                holder.rtMoneyBtn.setVisibility(View.GONE);
                holder.txtCk_order.setVisibility(View.GONE);
                holder.toTalkBtn.setVisibility(View.VISIBLE);
                holder.txt_wl.setVisibility(View.GONE);
                holder.txtGood.setVisibility(View.GONE);
                holder.txt_huji.setVisibility(View.GONE);
                holder.cancelBtn1.setVisibility(View.GONE);
                holder.cancelBtn.setVisibility(View.GONE);
                holder.txtpay.setVisibility(View.GONE);
                holder.txt_Kuaidi_info.setVisibility(View.GONE);
                holder.txtCancelHuiji.setVisibility(View.GONE);
                break;

            // Unlike the other fixed modes, this branch leaves txt_Kuaidi_info and txtCancelHuiji
            // as the recycled row had them.
            case "success"://已完成
                holder.txtPj.setText("已完成");
                holder.txtCk_order.setVisibility(View.GONE);
                holder.rtMoneyBtn.setVisibility(View.GONE);
                holder.toTalkBtn.setVisibility(View.GONE);
                holder.txt_wl.setVisibility(View.GONE);
                holder.txtGood.setVisibility(View.GONE);
                holder.txt_huji.setVisibility(View.GONE);
                holder.cancelBtn.setVisibility(View.GONE);
                holder.cancelBtn1.setVisibility(View.GONE);
                holder.txtpay.setVisibility(View.GONE);
                break;

            // In "return" mode only getStatus sets the label and buttons, so an order whose status
            // is none of those it checks keeps the recycled row's views.
            case "return": //退货
                getStatus(holder, dataListBean.get(position));
                break;
            case "close"://已关闭
                holder.txtPj.setText("已关闭");
                holder.txtCk_order.setVisibility(View.GONE);
                holder.rtMoneyBtn.setVisibility(View.GONE);
                holder.toTalkBtn.setVisibility(View.GONE);
                holder.txt_wl.setVisibility(View.GONE);
                holder.txtGood.setVisibility(View.GONE);
                holder.txt_huji.setVisibility(View.GONE);
                holder.cancelBtn.setVisibility(View.GONE);
                holder.cancelBtn1.setVisibility(View.GONE);
                holder.txtpay.setVisibility(View.GONE);
                holder.txt_Kuaidi_info.setVisibility(View.GONE);
                holder.txtCancelHuiji.setVisibility(View.GONE);
                break;
        }
        // The id, product count and total are written after the status switch and run in every
        // mode, including a studio value no case matched.
        holder.txtOrder.setText("订单号：" + dataListBean.get(position).getId());
        holder.txtNums.setText(dataListBean.get(position).getNum());
        // Example: an order whose ps is "12" reads "(含运费：¥12)", while one whose ps
        // TextUtil.isEmpty reports as empty reads "(含运费：¥0)".
        if (TextUtil.isEmpty(dataListBean.get(position).getPs())) {
            holder.txtYf.setText("(含运费：¥0)");
        } else {
            holder.txtYf.setText("(含运费：¥" + dataListBean.get(position).getPs() + ")");
        }
        // The total is shown exactly as the order returns it, with only a ¥ prefix.
        holder.txtHj.setText("¥" + dataListBean.get(position).getTotal());
        return view;
    }


    /**
     * 判断退货的所有状态
     */
    private void getStatus(ViewHolder holder, OrderInfo.DataListBean dataListBean) {
        // The blocks are independent ifs over distinct literals, so at most one applies, and any
        // other status leaves the views as they were. cancelApply and notPassApply both show the
        // shipped label with only txtGood (que_ren_id) visible: the same as "send", but without
        // txt_wl or rtMoneyBtn.
        if (dataListBean.getStatus().equals("cancelApply") || dataListBean.getStatus().equals("notPassApply")) {//已发货
            holder.txtPj.setText("已发货");
            holder.rtMoneyBtn.setVisibility(View.GONE);
            holder.txtCk_order.setVisibility(View.GONE);
            holder.txt_wl.setVisibility(View.GONE);
            holder.txtGood.setVisibility(View.VISIBLE);
            holder.cancelBtn1.setVisibility(View.GONE);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.toTalkBtn.setVisibility(View.GONE);
            holder.txtpay.setVisibility(View.GONE);
            holder.txt_huji.setVisibility(View.GONE);
            holder.txt_Kuaidi_info.setVisibility(View.GONE);
            holder.txtCancelHuiji.setVisibility(View.GONE);
        }
        // "confirm" hides every action button and shows only the refund-in-progress label.
        if (dataListBean.getStatus().equals("confirm")) {//退款中
            holder.txtPj.setText("退款中");
            holder.txtCk_order.setVisibility(View.GONE);
            holder.toTalkBtn.setVisibility(View.GONE);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.rtMoneyBtn.setVisibility(View.GONE);
            holder.txt_wl.setVisibility(View.GONE);
            holder.txtGood.setVisibility(View.GONE);
            holder.cancelBtn1.setVisibility(View.GONE);
            holder.txtpay.setVisibility(View.GONE);
            holder.txt_huji.setVisibility(View.GONE);
            holder.txt_Kuaidi_info.setVisibility(View.GONE);
            holder.txtCancelHuiji.setVisibility(View.GONE);
        }
        // "applying", "passApply" and "backSend" all show the same label 退换 and differ only in
        // their buttons; here only txtCancelHuiji, whose click broadcasts
        // "com.yy.css.cancelhuiji", shows.
        if (dataListBean.getStatus().equals("applying")) {//退换货
            holder.txtPj.setText("退换");
            holder.txtCk_order.setVisibility(View.GONE);
            holder.rtMoneyBtn.setVisibility(View.GONE);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.toTalkBtn.setVisibility(View.GONE);
            holder.txt_wl.setVisibility(View.GONE);
            holder.txtGood.setVisibility(View.GONE);
            holder.cancelBtn1.setVisibility(View.GONE);
            holder.txtpay.setVisibility(View.GONE);
            holder.txt_huji.setVisibility(View.GONE);
            holder.txt_Kuaidi_info.setVisibility(View.GONE);
            holder.txtCancelHuiji.setVisibility(View.VISIBLE);
        }
        // "return" hides every action button, like "confirm", with its own label.
        if (dataListBean.getStatus().equals("return")) {//退货完成
            holder.txtPj.setText("退货完成");
            holder.txtCk_order.setVisibility(View.GONE);
            holder.rtMoneyBtn.setVisibility(View.GONE);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.toTalkBtn.setVisibility(View.GONE);
            holder.txt_wl.setVisibility(View.GONE);
            holder.txtGood.setVisibility(View.GONE);
            holder.cancelBtn1.setVisibility(View.GONE);
            holder.txtpay.setVisibility(View.GONE);
            holder.txt_huji.setVisibility(View.GONE);
            holder.txt_Kuaidi_info.setVisibility(View.GONE);
            holder.txtCancelHuiji.setVisibility(View.GONE);
        }

        // "passApply" shows both txt_huji, which opens OrderHuijiActivity with the order id, and
        // txtCancelHuiji.
        if (dataListBean.getStatus().equals("passApply")) {//同意退货
            holder.txtPj.setText("退换");
            holder.txtCk_order.setVisibility(View.GONE);
            holder.rtMoneyBtn.setVisibility(View.GONE);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.toTalkBtn.setVisibility(View.GONE);
            holder.txt_wl.setVisibility(View.GONE);
            holder.txtGood.setVisibility(View.GONE);
            holder.cancelBtn1.setVisibility(View.GONE);
            holder.txtpay.setVisibility(View.GONE);
            holder.txt_huji.setVisibility(View.VISIBLE);
            holder.txtCancelHuiji.setVisibility(View.VISIBLE);
            holder.txt_Kuaidi_info.setVisibility(View.GONE);
        }
        // "backSend" shows only txt_Kuaidi_info, whose click broadcasts "com.yy.css.checkkusidi"
        // with the id under "orderId".
        if (dataListBean.getStatus().equals("backSend")) {//已发出
            holder.txtPj.setText("退换");
            holder.txtCk_order.setVisibility(View.GONE);
            holder.rtMoneyBtn.setVisibility(View.GONE);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.toTalkBtn.setVisibility(View.GONE);
            holder.txt_wl.setVisibility(View.GONE);
            holder.txtGood.setVisibility(View.GONE);
            holder.cancelBtn1.setVisibility(View.GONE);
            holder.txtpay.setVisibility(View.GONE);
            holder.txt_huji.setVisibility(View.GONE);
            holder.txt_Kuaidi_info.setVisibility(View.VISIBLE);
            holder.txtCancelHuiji.setVisibility(View.GONE);
        }
    }


    /**
     * Overrides only to call the superclass; the constructor and remove both go through it.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Caches a row's views together with the nested adapter and the two listeners made for that
     * row view. The listeners close over this holder, so they always act on the views of the row
     * they were created with.
     */
    class ViewHolder {
        TextView cancelBtn;
        TextView rtMoneyBtn;
        TextView toTalkBtn;
        TextView txtOrder;
        TextView txtCk_order;
        TextView txtNums;
        TextView txtYf;
        TextView txtHj;
        TextView txt_huji;
        TextView txt_wl;
        TextView txtTh;
        TextView cancelBtn1;
        TextView txtGood;
        TextView txtCancelHuiji;
        TextView txtpay;
        TextView txtPj;
        TextView txt_Kuaidi_info;
        ListView listView;
        SureOderOrderAdpter sureOderOrderAdpter;
        AdapterView.OnItemClickListener onItemClickListener;
        View.OnClickListener onClickListener;
    }

    /**
     * Sets the ListView's height to the total it needs to show every item without scrolling, using
     * the adapter's own item views to measure.
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter attached, the height is left unchanged.
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目

                // getView is called with a null convertView, so each item view is built freshly by
                // the product adapter just to be measured, then dropped.
                View listItem = listAdapter.getView(i, null, listView);
                // Passing 0 for both specs is MeasureSpec.UNSPECIFIED with size 0, so each item
                // reports the size it wants, unbounded by the list.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: 3 products each measuring 120 px with a 2 px divider give 360 + 2 × (3 − 1)
            // = 364 px. With no products, the sum is 0 and the divider term makes the height minus
            // one divider height, here −2.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    private void showDialog(final String id) {
    }
}
