/*
 * Builds the account page: builderView binds the views, fills the name line from
 * Constants.MEMBER_ID_VALUE and the cached "nm" entry, and routes every click to this fragment's
 * onClick. onClick sends a tap either to LoginActivity or to the entry's own screen, depending on
 * whether the member id is empty, while the head and name check their shown text instead. Each
 * onResume requests the profile from /mobile_data/profile_info to choose the avatar, then
 * refreshes the name line. Logging out goes through a confirmation dialog that clears the member
 * id and the cached userid and resets the header.
 */
package com.obreto.read.readbook.fragment.Me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.activity.Me.AboutActivity;
import com.obreto.read.readbook.activity.Me.CollectionActivity;
import com.obreto.read.readbook.activity.Me.JiFenActivity;
import com.obreto.read.readbook.activity.Me.MeFootActivity;
import com.obreto.read.readbook.activity.Me.MeJbInfoActivity;
import com.obreto.read.readbook.activity.Me.MePingLunActivity;
import com.obreto.read.readbook.activity.Me.MeReadHActivity;
import com.obreto.read.readbook.activity.Me.MyOrderActivity;
import com.obreto.read.readbook.activity.Store.AddressActivity;
import com.obreto.read.readbook.activity.Store.CarActivity;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.PersonInfo;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.core.LoadImageUtil;
import com.obreto.read.readbook.utils.SharePrefrenceTools;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

public class MeFragmentActivity extends BaseFragment implements View.OnClickListener {

    private TextView name;
    private TextView txt_addr;
    private RelativeLayout out;
    private ImageView txtFoot;
    private ImageView txtSc;
    private RelativeLayout txtAbout;
    private ImageView txtJf;
    private RelativeLayout txtJbInfo;
    private ImageView txtReadH;
    private ImageView txtPl;
    private CircleImageView head;
    /**
     * Last profile parsed by loadData; only its avatar field is read here.
     */
    private PersonInfo personInfo;
    private ImageView img_cars, img_order;
    /**
     * Address entry (R.id.add_id), which opens AddressActivity once a member id is set.
     */
    private RelativeLayout relativeLayout;
    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_me, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile request is sent on every resume with whatever member id is current, even an
        // empty one, and its callback alone decides the avatar.
        loadData();
        // Refreshes the name line only when a member id is set; with an empty id, the text left by
        // builderView or by logout stays.
        if (TextUtil.stringIsNotNull(Constants.MEMBER_ID_VALUE)) {
            String s = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "nm");
            if (TextUtil.stringIsNotNull(s)) {
                name.setText(s);
            } else {
                // With an id but no cached name, the head and name get their own listeners that
                // open LoginActivity unconditionally. These replace the fragment-wide listener set
                // in builderView, so the text check in onClick no longer runs for these two views.
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
                name.setText("登录/注册");
                head.setImageResource(R.mipmap.img_header);
            }
        }
    }

    @Override
    public void builderView(View rootView) {
        head = rootView.findViewById(R.id.head_id);
        img_order = rootView.findViewById(R.id.order_id);
        txt_addr = rootView.findViewById(R.id.adds_text_id);
        out = rootView.findViewById(R.id.out);
        name = rootView.findViewById(R.id.name_id);
        img_cars = rootView.findViewById(R.id.cars_id);
        txtFoot = rootView.findViewById(R.id.foot_id);
        txtSc = rootView.findViewById(R.id.collect_id);
        txtPl = rootView.findViewById(R.id.comment_id);
        txtAbout = rootView.findViewById(R.id.about);
        txtJf = rootView.findViewById(R.id.jifen_id);
        txtJf.setOnClickListener(this);
        txtJbInfo = rootView.findViewById(R.id.jb_info_id);
        txtReadH = rootView.findViewById(R.id.resdbook_id);
        relativeLayout = rootView.findViewById(R.id.add_id);
        // Same name rule as onResume, except that a missing member id also shows the placeholder
        // "登录/注册", which onClick later matches on "登录".
        if (TextUtil.stringIsNotNull(Constants.MEMBER_ID_VALUE)) {
            String s = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "nm");
            if (TextUtil.stringIsNotNull(s)) {
                name.setText(s);
            } else {
                name.setText("登录/注册");
                head.setImageResource(R.mipmap.img_header);
            }
        } else {
            name.setText("登录/注册");
            head.setImageResource(R.mipmap.img_header);
        }
        // All entries, including the head and name, report to onClick, which tells them apart by
        // view id.
        name.setOnClickListener(this);
        head.setOnClickListener(this);
        txtFoot.setOnClickListener(this);
        txtSc.setOnClickListener(this);
        txtAbout.setOnClickListener(this);
        txtJbInfo.setOnClickListener(this);
        txtReadH.setOnClickListener(this);
        txtPl.setOnClickListener(this);
        img_cars.setOnClickListener(this);
        img_order.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each member-only entry opens LoginActivity when Constants.MEMBER_ID_VALUE is empty and
        // its own screen otherwise.
        switch (v.getId()) {
            case R.id.head_id:
                // only opens login while the placeholder text is shown
                if (name.getText().toString().indexOf("登录") != -1) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.resdbook_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE))
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else
                    startActivity(new Intent(getActivity(), MeReadHActivity.class));
                break;
            case R.id.jifen_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), JiFenActivity.class));
                break;
            case R.id.cars_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), CarActivity.class));
                break;
            case R.id.order_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            case R.id.add_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), AddressActivity.class));
                break;
            case R.id.foot_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), MeFootActivity.class));
                break;
            case R.id.name_id:
                // Like the head: a shown user name makes the tap do nothing, and only text
                // containing "登录" leads to login.
                if (name.getText().toString().indexOf("登录") != -1) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.collect_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), CollectionActivity.class));
                break;
            case R.id.comment_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), MePingLunActivity.class));
                break;
            case R.id.jb_info_id:
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), MeJbInfoActivity.class));
                break;
            case R.id.about:
                // About is the one entry that needs no member id.
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.out:
                // Logout is offered only with a member id; without one a toast is shown and
                // nothing changes.
                if (TextUtil.stringIsNotNull(Constants.MEMBER_ID_VALUE)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage("确定退出登录？");
                    // The dialog can't be dismissed by back or an outside tap, so the user must
                    // pick 退出 or 取消.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming removes the cached userid entry and resets the header and
                            // name to the placeholder. It also empties the member id, so every
                            // gated entry sends to login again, and calls
                            // SharePrefrenceTools.CleanBase64.
                            FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "userid");
                            head.setImageResource(R.mipmap.img_header);
                            name.setText("登录/注册");
                            Constants.MEMBER_ID_VALUE = "";
                            SharePrefrenceTools.CleanBase64(getActivity());

                        }
                    });
                    // A null listener leaves 取消 to just close the dialog.
                    alertDialog.setNegativeButton("取消", null);
                    alertDialog.show();
                } else
                    T.show(getActivity(), "登录成功才能退出应用哟", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the profile for the current member id with a GET to /mobile_data/profile_info;
     * requireNonNull throws if getAbstractActivity returns null when this is called.
     */
    private void loadData() {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "lllllllllllllllllll");
                personInfo = JSONParseUtil.parseObject(responseInfo, PersonInfo.class);
                // The avatar is loaded only when it is non-null and contains ".jpg" or ".png"
                // anywhere. For example "u/7.png" is displayed, while "u/7.gif" or null falls back
                // to img_header.
                if (personInfo.getDataList().getAvatar() != null
                        && (personInfo.getDataList().getAvatar().indexOf(".jpg") != -1
                        || personInfo.getDataList().getAvatar().indexOf(".png") != -1)
                        ) {
                    LoadImageUtil.getInstancee().displayHeaderImage(personInfo.getDataList().getAvatar(), head);
                } else {
                    head.setImageResource(R.mipmap.img_header);
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/profile_info", requestParams);
    }

}
