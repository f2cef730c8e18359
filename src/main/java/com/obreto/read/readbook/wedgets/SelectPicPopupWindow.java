package com.obreto.read.readbook.wedgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Store.SureOrderActivity;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.CarBookinfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of the book detail: pick the edition (e-book, paper or both) and a quantity, then
 * add it to the cart or buy it now.
 * <p>
 * Picking an edition broadcasts "com.yy.cn.select.state" with "state" ("1" e-book, "2" paper,
 * "3" both), "m" (old price) and "s" (new price); adding broadcasts "com.yy.cn.remove.add"
 * with "num" and the cart product "type". All extras are Strings. Buying now opens the order
 * confirmation (SureOrderActivity) with the one line as "car" and its total as "mn", as the cart's
 * checkout does.
 */
public class SelectPicPopupWindow extends PopupWindow implements View.OnClickListener {

    private static final int COLOR_SELECTED = Color.parseColor("#E53935");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private final Activity mContext;
    private final BookDetelInfo bookDetelInfo;
    private final boolean isMagazine;
    private final TextView txtPrice, txtEbook, txtPaper, txtBoth, txtNum;
    private boolean hasEbook, hasPaper;
    // Old (mobile) and new prices of each edition, "" when it is not on sale.
    private String ebookOld = "", ebookNew = "", paperOld = "", paperNew = "";
    private String state;
    private int num = 1;

    /**
     * @param itemsOnClick not used; the choice is reported through the broadcasts above
     * @param edition      the edition text shown on the detail screen, e.g. "纸质书" or "电子书纸质书"
     * @param hasEpub      1 when the book has no priced e-book edition
     */
    public SelectPicPopupWindow(BookDetelInfo bookDetelInfo, Activity context, View.OnClickListener itemsOnClick,
                                String edition, int hasEpub) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_edition, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        this.bookDetelInfo = bookDetelInfo;
        isMagazine = edition.contains("杂志");
        View view = getContentView();
        txtPrice = (TextView) view.findViewById(R.id.pop_price_id);
        txtEbook = (TextView) view.findViewById(R.id.pop_ebook_id);
        txtPaper = (TextView) view.findViewById(R.id.pop_paper_id);
        txtBoth = (TextView) view.findViewById(R.id.pop_both_id);
        txtNum = (TextView) view.findViewById(R.id.pop_num_id);
        if (isMagazine) {
            txtEbook.setText("电子杂志");
            txtPaper.setText("纸质杂志");
            txtBoth.setText("电子杂志+纸质杂志");
        }
        txtEbook.setOnClickListener(this);
        txtPaper.setOnClickListener(this);
        txtBoth.setOnClickListener(this);
        view.findViewById(R.id.pop_reduce_id).setOnClickListener(this);
        view.findViewById(R.id.pop_add_id).setOnClickListener(this);
        view.findViewById(R.id.pop_sure_id).setOnClickListener(this);
        view.findViewById(R.id.pop_buy_id).setOnClickListener(this);

        // Same test as the detail screen: an edition is on sale when it has a price or a mobile price.
        List<BookDetelInfo.DataListBean.PricesBean> prices = bookDetelInfo.getDataList().getPrices();
        for (BookDetelInfo.DataListBean.PricesBean bean : prices) {
            boolean priced = !TextUtils.isEmpty(bean.getMobile()) || !TextUtils.isEmpty(bean.getPrice());
            if (bean.getCode().equals("epub") && priced && hasEpub != 1) {
                hasEbook = true;
                ebookOld = bean.getMobile();
                ebookNew = bean.getPrice();
            } else if (bean.getCode().equals("paper") && priced) {
                hasPaper = true;
                paperOld = bean.getMobile();
                paperNew = bean.getPrice();
            }
        }
        txtEbook.setVisibility(hasEbook ? View.VISIBLE : View.GONE);
        txtPaper.setVisibility(hasPaper ? View.VISIBLE : View.GONE);
        txtBoth.setVisibility(hasEbook && hasPaper ? View.VISIBLE : View.GONE);

        // Start from the edition the detail screen shows, falling back to what is on sale.
        if (hasEbook && hasPaper && edition.contains("电子") && edition.contains("纸质")) {
            state = "3";
        } else if (hasPaper && (edition.contains("纸质") || !hasEbook)) {
            state = "2";
        } else {
            state = "1";
        }
        showState();

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupwindow_anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_ebook_id:
                selectState("1");
                break;
            case R.id.pop_paper_id:
                selectState("2");
                break;
            case R.id.pop_both_id:
                selectState("3");
                break;
            case R.id.pop_reduce_id:
                if (num > 1) {
                    num--;
                    txtNum.setText(String.valueOf(num));
                }
                break;
            case R.id.pop_add_id:
                // An e-book alone is bought once.
                if (!state.equals("1")) {
                    num++;
                    txtNum.setText(String.valueOf(num));
                }
                break;
            case R.id.pop_sure_id:
                Intent intent = new Intent("com.yy.cn.remove.add");
                intent.putExtra("num", String.valueOf(num));
                intent.putExtra("type", getProductType());
                mContext.sendBroadcast(intent);
                dismiss();
                break;
            case R.id.pop_buy_id:
                // A cart line (CarBookinfo): price is the old price, mobile the one paid.
                CarBookinfo.DataListBean line = new CarBookinfo.DataListBean();
                line.setId(bookDetelInfo.getDataList().getId());
                line.setName(bookDetelInfo.getDataList().getName());
                line.setImage(bookDetelInfo.getDataList().getImage());
                line.setType(getProductType());
                line.setNum(String.valueOf(num));
                line.setPrice(getOldPrice());
                line.setMobile(getNewPrice());
                ArrayList<CarBookinfo.DataListBean> list = new ArrayList<CarBookinfo.DataListBean>();
                list.add(line);
                Intent buy = new Intent(mContext, SureOrderActivity.class);
                buy.putExtra("car", list);
                buy.putExtra("mn", new BigDecimal(getNewPrice()).multiply(BigDecimal.valueOf(num)).floatValue());
                mContext.startActivity(buy);
                dismiss();
                break;
        }
    }

    private void selectState(String newState) {
        state = newState;
        if (state.equals("1")) {
            num = 1;
            txtNum.setText("1");
        }
        showState();
        Intent intent = new Intent("com.yy.cn.select.state");
        intent.putExtra("state", state);
        intent.putExtra("m", getOldPrice());
        intent.putExtra("s", getNewPrice());
        mContext.sendBroadcast(intent);
    }

    private void showState() {
        txtEbook.setTextColor(state.equals("1") ? COLOR_SELECTED : COLOR_NORMAL);
        txtPaper.setTextColor(state.equals("2") ? COLOR_SELECTED : COLOR_NORMAL);
        txtBoth.setTextColor(state.equals("3") ? COLOR_SELECTED : COLOR_NORMAL);
        txtPrice.setText("¥" + getNewPrice());
    }

    private String getOldPrice() {
        if (state.equals("1")) {
            return ebookOld;
        } else if (state.equals("2")) {
            return paperOld;
        }
        return add(ebookOld, paperOld);
    }

    private String getNewPrice() {
        if (state.equals("1")) {
            return ebookNew;
        } else if (state.equals("2")) {
            return paperNew;
        }
        return add(ebookNew, paperNew);
    }

    private static String add(String a, String b) {
        BigDecimal x = new BigDecimal(TextUtils.isEmpty(a) ? "0" : a);
        BigDecimal y = new BigDecimal(TextUtils.isEmpty(b) ? "0" : b);
        return x.add(y).toPlainString();
    }

    /** Cart product type: ebook/book/epbook, or emagazine/magazine/epmagazine. */
    private String getProductType() {
        String base = isMagazine ? "magazine" : "book";
        if (state.equals("1")) {
            return "e" + base;
        } else if (state.equals("2")) {
            return base;
        }
        return "ep" + base;
    }
}
