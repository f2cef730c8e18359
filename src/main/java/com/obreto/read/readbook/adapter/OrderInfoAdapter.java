/*
 * Binds a list of order records to RecyclerView rows. Each row shows the order number, item count,
 * freight, total and a nested ListView of the order's products, plus a status label and a set of
 * action labels whose visibility depends on the order's status. The studio string given at
 * construction picks how rows are styled: "all" tests each order's own status and then runs
 * setStatus, a single-status value styles every row the same way, and "return" relies on setStatus
 * alone. One click listener per bind serves every action label; it reads the row position from a
 * view tag, then either starts a screen with the order id or order bean, or sends a broadcast
 * carrying the order id for another component to act on.
 */
package com.obreto.read.readbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfoAdapter extends RecyclerView.Adapter<OrderInfoAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to start every screen and send every broadcast, so it must
     * stay valid for as long as the adapter is attached.
     */
    private Context context;
    /**
     * Filter key matched against the case labels in onBindViewHolder; a null value makes the
     * String switch throw NullPointerException, and a value matching no case styles nothing,
     * leaving only order number, count, freight and total set.
     */
    private String studio;

    /**
     * The list is kept by reference, not copied, so remove and any outside change to it act on the
     * same data the rows read.
     */
    public OrderInfoAdapter(Context context, List<OrderInfo.DataListBean> dataListBean, String studio) {
        this.context = context;
        this.dataListBean = dataListBean;
        this.studio = studio;
    }

    /**
     * Removes the order at location and rebinds every row; an index outside 0..size-1 throws
     * IndexOutOfBoundsException from the list. Rebinding all rows, rather than only the removed
     * one, refreshes the position tags the click handlers read, so rows after the removed one do
     * not keep their old index.
     */
    public void remove(int location) {
        dataListBean.remove(location);
        notifyDataSetChanged();
    }

    /**
     * Order records backing the rows; getItemCount returns its size and every bind and click
     * indexes into it by adapter position.
     */
    private List<OrderInfo.DataListBean> dataListBean;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_order_info without attaching it; RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_info, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Starts empty and is replaced with the order's products further down, before the nested
        // adapter is set on the ListView.
        List<OrderInfo.DataListBean.ProductsBean> productsBeen = new ArrayList<>();
        // A fresh nested adapter is built on every bind, so a recycled holder never shows the
        // previous order's products.
        viewHolder.sureOderOrderAdpter = new SureOderOrderAdpter(context, productsBeen);
        // Tapping any product row opens the detail screen for the whole order. The inner position
        // parameter is the product's index and is ignored; the order index comes from the
        // ListView's tag, set later in this bind.
        viewHolder.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = (int) viewHolder.listView.getTag();
                Intent intent = new Intent(context, OderxqActivity.class);
                // The bean must implement Serializable, otherwise this cast throws
                // ClassCastException at tap time.
                intent.putExtra("dataListBean", (Serializable) dataListBean.get(index));
                intent.putExtra("position", index);
                context.startActivity(intent);
            }
        };

        // Shared by every action label in the row; it is built per bind and captures this holder,
        // so it reads the position at click time rather than at bind time.
        viewHolder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is always taken from toTalkBtn's tag, whichever label was clicked,
                // so that tag must be set in every bind before the row can be tapped.
                int position = (int) viewHolder.toTalkBtn.getTag();
                switch (v.getId()) {
                    // Opens the order detail screen with the same extras as a product tap: the
                    // bean under "dataListBean" and its index under "position".
                    case R.id.see_Order_id:
                        Intent intent4 = new Intent(context, OderxqActivity.class);
                        intent4.putExtra("dataListBean", (Serializable) dataListBean.get(position));
                        intent4.putExtra("position", position);
                        context.startActivity(intent4);
                        break;
                    // Sends the cancel broadcast, then shows the closed label and hides both
                    // cancel labels and the pay label straight away. The order's status in
                    // dataListBean is not changed here, so a later rebind shows whatever status
                    // the list then holds.
                    case R.id.cancel_order_id:
                        Intent intent1 = new Intent();
                        intent1.setAction("com.yy.cn.cancle.order");
                        intent1.putExtra("orderid", dataListBean.get(position).getId());
                        context.sendBroadcast(intent1);
                        viewHolder.txtPj.setText("已关闭");
                        viewHolder.cancelBtn.setVisibility(View.GONE);
                        viewHolder.cancelBtn1.setVisibility(View.GONE);
                        viewHolder.txtpay.setVisibility(View.GONE);
                        break;
                    // Same broadcast and view changes as the label above; the two labels are shown
                    // in different states (cancelBtn for un_send, cancelBtn1 for un_pay).
                    case R.id.cancel_order_id1:
                        Intent intent2 = new Intent();
                        intent2.setAction("com.yy.cn.cancle.order");
                        intent2.putExtra("orderid", dataListBean.get(position).getId());
                        context.sendBroadcast(intent2);
                        viewHolder.txtPj.setText("已关闭");
                        viewHolder.cancelBtn.setVisibility(View.GONE);
                        viewHolder.cancelBtn1.setVisibility(View.GONE);
                        viewHolder.txtpay.setVisibility(View.GONE);
                        break;
                    // Opens the return request screen with the order id under "orderid".
                    case R.id.return_money_id://退货
                        Intent intent3 = new Intent(context, TuiHuoSQActivity.class);
                        intent3.putExtra("orderid", dataListBean.get(position).getId());
                        context.startActivity(intent3);
                        break;
                    // Opens the return shipping request screen for this order.
                    case R.id.hui_ji_id://申请回寄
                        Intent huiji = new Intent(context, OrderHuijiActivity.class);
                        huiji.putExtra("orderid", dataListBean.get(position).getId());
                        context.startActivity(huiji);
                        break;
                    // Passes the whole order bean, not a single product, under the "product" key.
                    case R.id.talk_button_id:
                        Intent intent = new Intent(context, OderTalkActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", (Serializable) dataListBean.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    // Payment itself is handled by whoever receives this broadcast; this row
                    // changes nothing locally.
                    case R.id.pay_Order_id:
                        Intent intent5 = new Intent();
                        intent5.setAction("com.yy.cn.pay.order");
                        intent5.putExtra("orderid", dataListBean.get(position).getId());
                        context.sendBroadcast(intent5);
                        break;
                    // Opens the same return request screen as return_money_id, with the same
                    // extra.
                    case R.id.tui_huo_id:
                        Intent intent6 = new Intent(context, TuiHuoSQActivity.class);
                        intent6.putExtra("orderid", dataListBean.get(position).getId());
                        context.startActivity(intent6);
                        break;
                    // Opens the logistics screen for this order.
                    case R.id.wu_liu_id:
                        Intent wuliu = new Intent(context, SeeWuliuActivity.class);
                        wuliu.putExtra("orderid", dataListBean.get(position).getId());
                        context.startActivity(wuliu);
                        break;
                    // Confirm-receipt broadcast; as with pay, the row is not updated here.
                    case R.id.que_ren_id:
                        Intent queren = new Intent();
                        queren.setAction("com.yy.cn.queren");
                        queren.putExtra("orderid", dataListBean.get(position).getId());
                        context.sendBroadcast(queren);
                        break;
                    // This broadcast and the next put the id under "orderId", while the others use
                    // "orderid"; receivers must read the matching key.
                    case R.id.cancel_huiji:
                        Intent cancelhui = new Intent();
                        cancelhui.setAction("com.yy.css.cancelhuiji");
                        cancelhui.putExtra("orderId", dataListBean.get(position).getId());
                        context.sendBroadcast(cancelhui);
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
        // Position tags are refreshed on every bind, which keeps recycled holders from reporting
        // the index of the order they showed before.
        viewHolder.toTalkBtn.setTag(position);
        viewHolder.listView.setTag(position);
        viewHolder.cancelBtn.setTag(position);
        viewHolder.rtMoneyBtn.setTag(position);
        viewHolder.txtpay.setTag(position);
        // Replaces the empty list with this order's products; the nested adapter is then given the
        // list through setReflash and attached to the ListView.
        productsBeen = dataListBean.get(position).getProducts();
        viewHolder.sureOderOrderAdpter.setReflash(productsBeen);
        viewHolder.listView.setAdapter(viewHolder.sureOderOrderAdpter);
        // Every action label gets the same listener; the switch inside it tells them apart by view
        // id.
        viewHolder.txt_wl.setOnClickListener(viewHolder.onClickListener);
        viewHolder.listView.setOnItemClickListener(viewHolder.onItemClickListener);
        viewHolder.txtCk_order.setOnClickListener(viewHolder.onClickListener);
        viewHolder.cancelBtn.setOnClickListener(viewHolder.onClickListener);
        viewHolder.cancelBtn1.setOnClickListener(viewHolder.onClickListener);
        viewHolder.rtMoneyBtn.setOnClickListener(viewHolder.onClickListener);
        viewHolder.toTalkBtn.setOnClickListener(viewHolder.onClickListener);
        viewHolder.txt_huji.setOnClickListener(viewHolder.onClickListener);
        viewHolder.txtpay.setOnClickListener(viewHolder.onClickListener);
        viewHolder.txtGood.setOnClickListener(viewHolder.onClickListener);
        viewHolder.txtCancelHuiji.setOnClickListener(viewHolder.onClickListener);
        viewHolder.txt_Kuaidi_info.setOnClickListener(viewHolder.onClickListener);
        // For a single-status filter the row is styled by the filter alone, without reading the
        // order's status; only "all" and "return" look at each order's own status.
        switch (studio) {
            // The status checks below are separate ifs, not else-ifs, and each sets the label and
            // every action label it touches, so at most one applies. A status matching none of
            // them, and none in setStatus, leaves text and visibility as the recycled view last
            // had them; a null status throws NullPointerException at the first equals.
            case "all":
                // Shipped: offers return, logistics and confirm receipt.
                if (dataListBean.get(position).getStatus().equals("send")) {
                    viewHolder.txtPj.setText("已发货");
                    viewHolder.rtMoneyBtn.setVisibility(View.VISIBLE);
                    viewHolder.txtCk_order.setVisibility(View.GONE);
                    viewHolder.txt_wl.setVisibility(View.VISIBLE);
                    viewHolder.txtGood.setVisibility(View.VISIBLE);
                    viewHolder.cancelBtn1.setVisibility(View.GONE);
                    viewHolder.cancelBtn.setVisibility(View.GONE);
                    viewHolder.toTalkBtn.setVisibility(View.GONE);
                    viewHolder.txtpay.setVisibility(View.GONE);
                    viewHolder.txt_huji.setVisibility(View.GONE);
                    viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                    viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // Awaiting review: only the talk label is shown.
                if (dataListBean.get(position).getStatus().equals("un_judge")) {
                    viewHolder.txtPj.setText("待评价");
                    viewHolder.txtCk_order.setVisibility(View.GONE);
                    viewHolder.toTalkBtn.setVisibility(View.VISIBLE);
                    viewHolder.cancelBtn1.setVisibility(View.GONE);
                    viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                    viewHolder.txt_wl.setVisibility(View.GONE);
                    viewHolder.txtGood.setVisibility(View.GONE);
                    viewHolder.cancelBtn.setVisibility(View.GONE);
                    viewHolder.txtpay.setVisibility(View.GONE);
                    viewHolder.txt_huji.setVisibility(View.GONE);
                    viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                    viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // Completed: every action label is hidden.
                if (dataListBean.get(position).getStatus().equals("success")) {
                    viewHolder.txtPj.setText("已完成");
                    viewHolder.txtCk_order.setVisibility(View.GONE);
                    viewHolder.toTalkBtn.setVisibility(View.GONE);
                    viewHolder.cancelBtn.setVisibility(View.GONE);
                    viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                    viewHolder.txt_wl.setVisibility(View.GONE);
                    viewHolder.txtGood.setVisibility(View.GONE);
                    viewHolder.cancelBtn1.setVisibility(View.GONE);
                    viewHolder.txtpay.setVisibility(View.GONE);
                    viewHolder.txt_huji.setVisibility(View.GONE);
                    viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                    viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // Closed: every action label is hidden.
                if (dataListBean.get(position).getStatus().equals("close")) {
                    viewHolder.txtPj.setText("已关闭");
                    viewHolder.txtCk_order.setVisibility(View.GONE);
                    viewHolder.toTalkBtn.setVisibility(View.GONE);
                    viewHolder.txt_huji.setVisibility(View.GONE);
                    viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                    viewHolder.txt_wl.setVisibility(View.GONE);
                    viewHolder.txtGood.setVisibility(View.GONE);
                    viewHolder.cancelBtn1.setVisibility(View.GONE);
                    viewHolder.txtpay.setVisibility(View.GONE);
                    viewHolder.cancelBtn.setVisibility(View.GONE);
                    viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                    viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // Awaiting shipment: only cancelBtn is offered.
                if (dataListBean.get(position).getStatus().equals("un_send")) {
                    viewHolder.txtPj.setText("待发货");
                    viewHolder.txtCk_order.setVisibility(View.GONE);
                    viewHolder.cancelBtn.setVisibility(View.VISIBLE);
                    viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                    viewHolder.cancelBtn1.setVisibility(View.GONE);
                    viewHolder.txt_huji.setVisibility(View.GONE);
                    viewHolder.toTalkBtn.setVisibility(View.GONE);
                    viewHolder.txt_wl.setVisibility(View.GONE);
                    viewHolder.txtGood.setVisibility(View.GONE);
                    viewHolder.txtpay.setVisibility(View.GONE);
                    viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                    viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // Awaiting payment: offers pay and cancelBtn1.
                if (dataListBean.get(position).getStatus().equals("un_pay")) {
                    viewHolder.txtPj.setText("待付款");
                    viewHolder.txtCk_order.setVisibility(View.GONE);
                    viewHolder.txtpay.setVisibility(View.VISIBLE);
                    viewHolder.cancelBtn1.setVisibility(View.VISIBLE);
                    viewHolder.cancelBtn.setVisibility(View.GONE);
                    viewHolder.toTalkBtn.setVisibility(View.GONE);
                    viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                    viewHolder.txt_wl.setVisibility(View.GONE);
                    viewHolder.txtGood.setVisibility(View.GONE);
                    viewHolder.txt_huji.setVisibility(View.GONE);
                    viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                    viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                }
                // Runs after the checks above so return-flow statuses such as applying or
                // passApply are styled too; for the six statuses above setStatus matches nothing
                // and changes nothing.
                setStatus(viewHolder, dataListBean.get(position));
                break;
            // Each single-status case below repeats the styling of the matching branch under
            // "all", applied to every row.
            case "un_pay":
                viewHolder.txtPj.setText("待付款");
                viewHolder.txtCk_order.setVisibility(View.GONE);
                viewHolder.txtpay.setVisibility(View.VISIBLE);
                viewHolder.cancelBtn1.setVisibility(View.VISIBLE);
                viewHolder.cancelBtn.setVisibility(View.GONE);
                viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                viewHolder.toTalkBtn.setVisibility(View.GONE);
                viewHolder.txt_wl.setVisibility(View.GONE);
                viewHolder.txtGood.setVisibility(View.GONE);
                viewHolder.txt_huji.setVisibility(View.GONE);
                viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                break;
            case "un_send":
                viewHolder.txtPj.setText("待发货");
                viewHolder.txtCk_order.setVisibility(View.GONE);
                viewHolder.cancelBtn.setVisibility(View.VISIBLE);
                viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                viewHolder.cancelBtn1.setVisibility(View.GONE);
                viewHolder.txt_huji.setVisibility(View.GONE);
                viewHolder.toTalkBtn.setVisibility(View.GONE);
                viewHolder.txt_wl.setVisibility(View.GONE);
                viewHolder.txtGood.setVisibility(View.GONE);
                viewHolder.txtpay.setVisibility(View.GONE);
                viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                break;
            case "send":
                viewHolder.txtPj.setText("已发货");
                viewHolder.rtMoneyBtn.setVisibility(View.VISIBLE);
                viewHolder.txtCk_order.setVisibility(View.GONE);
                viewHolder.txt_wl.setVisibility(View.VISIBLE);
                viewHolder.txtGood.setVisibility(View.VISIBLE);
                viewHolder.txt_huji.setVisibility(View.GONE);
                viewHolder.toTalkBtn.setVisibility(View.GONE);
                viewHolder.cancelBtn.setVisibility(View.GONE);
                viewHolder.cancelBtn1.setVisibility(View.GONE);
                viewHolder.txtpay.setVisibility(View.GONE);
                viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                break;
            // This branch leaves txt_Kuaidi_info and txtCancelHuiji as the recycled view last had
            // them.
            case "success":
                viewHolder.txtPj.setText("已完成");
                viewHolder.txtCk_order.setVisibility(View.GONE);
                viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                viewHolder.toTalkBtn.setVisibility(View.GONE);
                viewHolder.txt_wl.setVisibility(View.GONE);
                viewHolder.txtGood.setVisibility(View.GONE);
                viewHolder.txt_huji.setVisibility(View.GONE);
                viewHolder.cancelBtn.setVisibility(View.GONE);
                viewHolder.cancelBtn1.setVisibility(View.GONE);
                viewHolder.txtpay.setVisibility(View.GONE);
                break;
            case "un_judge":
                viewHolder.txtPj.setText("待评价");
                viewHolder.txtCk_order.setVisibility(View.GONE);
                viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                viewHolder.toTalkBtn.setVisibility(View.VISIBLE);
                viewHolder.txt_wl.setVisibility(View.GONE);
                viewHolder.txtGood.setVisibility(View.GONE);
                viewHolder.txt_huji.setVisibility(View.GONE);
                viewHolder.cancelBtn1.setVisibility(View.GONE);
                viewHolder.cancelBtn.setVisibility(View.GONE);
                viewHolder.txtpay.setVisibility(View.GONE);
                viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                break;

            case "close":
                viewHolder.txtPj.setText("已关闭");
                viewHolder.txtCk_order.setVisibility(View.GONE);
                viewHolder.rtMoneyBtn.setVisibility(View.GONE);
                viewHolder.toTalkBtn.setVisibility(View.GONE);
                viewHolder.txt_wl.setVisibility(View.GONE);
                viewHolder.txtGood.setVisibility(View.GONE);
                viewHolder.txt_huji.setVisibility(View.GONE);
                viewHolder.cancelBtn.setVisibility(View.GONE);
                viewHolder.cancelBtn1.setVisibility(View.GONE);
                viewHolder.txtpay.setVisibility(View.GONE);
                viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
                viewHolder.txtCancelHuiji.setVisibility(View.GONE);
                break;
            // The return tab holds orders in several return states, so each row is styled from its
            // own status by setStatus.
            case "return":
                setStatus(viewHolder, dataListBean.get(position));
                break;
        }
        // The empty string appended makes the id concatenate as text whatever type getId returns.
        viewHolder.txtOrder.setText("订单号：" + dataListBean.get(position).getId() + "");
        viewHolder.txtNums.setText(dataListBean.get(position).getNum());
        // A missing or empty freight shows as ¥0; a freight of "8" gives "(含运费：¥8)".
        if (TextUtil.isEmpty(dataListBean.get(position).getPs())) {
            viewHolder.txtYf.setText("(含运费：¥0)");
        } else {
            viewHolder.txtYf.setText("(含运费：¥" + dataListBean.get(position).getPs() + ")");
        }
        // Total is shown as returned, prefixed with ¥; a total of "36.5" shows as "¥36.5".
        viewHolder.txtHj.setText("¥" + dataListBean.get(position).getTotal());
    }

    /**
     * Styles the row for return-flow statuses; each branch sets the label and all eleven action
     * labels it handles, and a status matching none leaves the views untouched. A null status
     * throws NullPointerException at the first equals.
     */
    private void setStatus(ViewHolder viewHolder, OrderInfo.DataListBean dataListBean) {
        // A withdrawn or refused return request puts the order back to shipped, offering only
        // confirm receipt; unlike the plain shipped state, return and logistics stay hidden.
        if (dataListBean.getStatus().equals("cancelApply")
                || dataListBean.getStatus().equals("notPassApply")) {
            viewHolder.txtPj.setText("已发货");
            viewHolder.rtMoneyBtn.setVisibility(View.GONE);
            viewHolder.txtCk_order.setVisibility(View.GONE);
            viewHolder.txt_wl.setVisibility(View.GONE);
            viewHolder.txtGood.setVisibility(View.VISIBLE);
            viewHolder.cancelBtn1.setVisibility(View.GONE);
            viewHolder.cancelBtn.setVisibility(View.GONE);
            viewHolder.toTalkBtn.setVisibility(View.GONE);
            viewHolder.txtpay.setVisibility(View.GONE);
            viewHolder.txt_huji.setVisibility(View.GONE);
            viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
            viewHolder.txtCancelHuiji.setVisibility(View.GONE);
        }
        // Refund in progress: every action label is hidden.
        if (dataListBean.getStatus().equals("confirm")) {
            viewHolder.txtPj.setText("退款中");
            viewHolder.txtCk_order.setVisibility(View.GONE);
            viewHolder.toTalkBtn.setVisibility(View.GONE);
            viewHolder.cancelBtn.setVisibility(View.GONE);
            viewHolder.rtMoneyBtn.setVisibility(View.GONE);
            viewHolder.txt_wl.setVisibility(View.GONE);
            viewHolder.txtGood.setVisibility(View.GONE);
            viewHolder.cancelBtn1.setVisibility(View.GONE);
            viewHolder.txtpay.setVisibility(View.GONE);
            viewHolder.txt_huji.setVisibility(View.GONE);
            viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
            viewHolder.txtCancelHuiji.setVisibility(View.GONE);
        }
        // Return applied for: only cancelling the return shipping is offered.
        if (dataListBean.getStatus().equals("applying")) {
            viewHolder.txtPj.setText("退换");
            viewHolder.txtCk_order.setVisibility(View.GONE);
            viewHolder.rtMoneyBtn.setVisibility(View.GONE);
            viewHolder.cancelBtn.setVisibility(View.GONE);
            viewHolder.toTalkBtn.setVisibility(View.GONE);
            viewHolder.txt_wl.setVisibility(View.GONE);
            viewHolder.txtGood.setVisibility(View.GONE);
            viewHolder.cancelBtn1.setVisibility(View.GONE);
            viewHolder.txtpay.setVisibility(View.GONE);
            viewHolder.txt_huji.setVisibility(View.GONE);
            viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
            viewHolder.txtCancelHuiji.setVisibility(View.VISIBLE);
        }
        // Return finished: every action label is hidden.
        if (dataListBean.getStatus().equals("return")) {
            viewHolder.txtPj.setText("退货完成");
            viewHolder.txtCk_order.setVisibility(View.GONE);
            viewHolder.rtMoneyBtn.setVisibility(View.GONE);
            viewHolder.cancelBtn.setVisibility(View.GONE);
            viewHolder.toTalkBtn.setVisibility(View.GONE);
            viewHolder.txt_wl.setVisibility(View.GONE);
            viewHolder.txtGood.setVisibility(View.GONE);
            viewHolder.cancelBtn1.setVisibility(View.GONE);
            viewHolder.txtpay.setVisibility(View.GONE);
            viewHolder.txt_huji.setVisibility(View.GONE);
            viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
            viewHolder.txtCancelHuiji.setVisibility(View.GONE);
        }
        // Return approved: the user may request return shipping or cancel it.
        if (dataListBean.getStatus().equals("passApply")) {//同意退货
            viewHolder.txtPj.setText("退换");
            viewHolder.txtCk_order.setVisibility(View.GONE);
            viewHolder.rtMoneyBtn.setVisibility(View.GONE);
            viewHolder.cancelBtn.setVisibility(View.GONE);
            viewHolder.toTalkBtn.setVisibility(View.GONE);
            viewHolder.txt_wl.setVisibility(View.GONE);
            viewHolder.txtGood.setVisibility(View.GONE);
            viewHolder.cancelBtn1.setVisibility(View.GONE);
            viewHolder.txtpay.setVisibility(View.GONE);
            viewHolder.txt_huji.setVisibility(View.VISIBLE);
            viewHolder.txtCancelHuiji.setVisibility(View.VISIBLE);
            viewHolder.txt_Kuaidi_info.setVisibility(View.GONE);
        }
        // Return shipping approved: only the courier info label is shown.
        if (dataListBean.getStatus().equals("backSend")) {//同意回寄
            viewHolder.txtPj.setText("退换");
            viewHolder.txtCk_order.setVisibility(View.GONE);
            viewHolder.rtMoneyBtn.setVisibility(View.GONE);
            viewHolder.cancelBtn.setVisibility(View.GONE);
            viewHolder.toTalkBtn.setVisibility(View.GONE);
            viewHolder.txt_wl.setVisibility(View.GONE);
            viewHolder.txtGood.setVisibility(View.GONE);
            viewHolder.cancelBtn1.setVisibility(View.GONE);
            viewHolder.txtpay.setVisibility(View.GONE);
            viewHolder.txt_huji.setVisibility(View.GONE);
            viewHolder.txt_Kuaidi_info.setVisibility(View.VISIBLE);
            viewHolder.txtCancelHuiji.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the list given to the constructor was null.
        return dataListBean.size();
    }

    /**
     * Holds the row's views together with the listener pair and nested product adapter, all of
     * which onBindViewHolder replaces on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set per bind, not in the constructor, because it captures the holder and reads the
         * current position tag.
         */
        AdapterView.OnItemClickListener onItemClickListener;
        /**
         * Casts in the constructor require these ids to be TextViews in item_order_info; a missing
         * id leaves the field null and the first setVisibility or setText on it throws
         * NullPointerException.
         */
        TextView cancelBtn, cancelBtn1, rtMoneyBtn, toTalkBtn, txtOrder
                , txtCk_order, txtNums, txtYf, txtHj
                , txt_huji, txtpay, txt_wl, txtGood, txtTh, txtCancelHuiji, txt_Kuaidi_info;
        ListView listView;
        TextView txtPj;
        /**
         * Replaced on every bind with a new instance fed the current order's products.
         */
        SureOderOrderAdpter sureOderOrderAdpter;
        View.OnClickListener onClickListener;

        /**
         * Looks up each view once per holder, so binds reuse the references instead of searching
         * the layout again.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            cancelBtn = (TextView) convertView.findViewById(R.id.cancel_order_id);
            cancelBtn1 = (TextView) convertView.findViewById(R.id.cancel_order_id1);
            rtMoneyBtn = (TextView) convertView.findViewById(R.id.return_money_id);
            toTalkBtn = (TextView) convertView.findViewById(R.id.talk_button_id);
            txtOrder = (TextView) convertView.findViewById(R.id.order_id);
            txtCk_order = (TextView) convertView.findViewById(R.id.see_Order_id);
            txtNums = (TextView) convertView.findViewById(R.id.totol_id);
            txtYf = (TextView) convertView.findViewById(R.id.yunfei_id);
            txtHj = (TextView) convertView.findViewById(R.id.heji_id);
            txt_huji = (TextView) convertView.findViewById(R.id.hui_ji_id);
            txtpay = (TextView) convertView.findViewById(R.id.pay_Order_id);
            txt_wl = (TextView) convertView.findViewById(R.id.wu_liu_id);
            txtGood = (TextView) convertView.findViewById(R.id.que_ren_id);
            txtTh = (TextView) convertView.findViewById(R.id.tui_huo_id);
            txtCancelHuiji = (TextView) convertView.findViewById(R.id.cancel_huiji);
            txt_Kuaidi_info = (TextView) convertView.findViewById(R.id.kuai_di_info);
            // The nested product list; its tag carries the order index read by the item click
            // listener.
            listView = (ListView) convertView.findViewById(R.id.lv_id);
            // Despite the id, this is the status label every styling branch writes to.
            txtPj = (TextView) convertView.findViewById(R.id.pingjia_id);
        }
    }
}
