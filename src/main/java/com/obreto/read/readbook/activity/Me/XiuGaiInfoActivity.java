/*
 * Edits one field of the signed-in user's profile. The launching intent's "a" extra names the
 * field and becomes the title and the hint. On Save, type maps that name to the server parameter
 * name, checking phone and email values first. loadData then sends user_id and that one parameter
 * to /mobile_data/profile_change and closes the screen two seconds after a success.
 */
package com.obreto.read.readbook.activity.Me;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.result;
import com.obreto.read.readbook.core.CoreActivity;

public class XiuGaiInfoActivity extends CoreActivity {

    private EditText editText;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String tittle=getIntent().getStringExtra("a");
        setTittleText(tittle);
        hideRightImage();
        init(tittle);
        CoreUtil.addAppActivity(this);
        setTittle3Text("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is caught here, so type and loadData always receive non-empty text.
                if (TextUtil.isEmpty(editText.getText().toString())){
                    T.showLong(XiuGaiInfoActivity.this,"请输入修改内容");
                }else {
                    type(tittle,editText.getText().toString());

                }
            }
        });
    }

    /**
     * 初始化
     */
    public void init(String tittle) {
        editText = (EditText) findViewById(R.id.name_id);
        imageView = (ImageView) findViewById(R.id.img_id);
        // The clear icon empties the field, and the watcher below then hides the icon because the
        // length drops to 0.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    editText.setText("");

            }
        });
        editText.setHint(tittle);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility changes only when the text changes, so the icon's state before the
                // first edit comes from the layout.
                if (s.length() == 0) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_xiu_gai_info;
    }

    /**
     * 个人中心修改数据
     */
    private void loadData(String type,String typeValue) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "llll");
                // A refused change (e.g. a taken user name) keeps the screen open.
                if (JSONParseUtil.parseObject(responseInfo, result.class).getRespCode().equals("ERROR")) {
                    showToast("修改失败");
                    return;
                }
                showToast("修改成功");
                // The 2000 ms delay keeps the success toast on screen before finish runs.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },2000);
            }

            @Override
            public void exception() {

            }

        };
        RequestParams params = new RequestParams();
        // user_id is read from Constants.MEMBER_ID_VALUE when the request is sent. The value goes
        // out under the name that type chose, for example "phone" for a new number.
        params.put("user_id", Constants.MEMBER_ID_VALUE);
        params.put(type, typeValue);
        asyncTask.get("/mobile_data/profile_change", params);
    }
    Handler mHandler=new Handler();

    /*
    判断对修改的内容判断有没有内容与判断值
     */
    public void type(String type,String typeValue) {
        // Matches the exact title text passed in "a". A title outside these four cases leaves type
        // unchanged, so the title itself goes out as the parameter name. Only phone and email are
        // validated; a failed check shows a toast and returns before any request is made.
        switch (type) {
            case "修改用户名":
                type = "user_name";
                break;
            case "修改手机号":
                type = "phone";
                if (!TextUtil.isPhone(typeValue)) {
                    T.showLong(this, "请输入正确的手机号");
                    return;
                }
                break;
            case "修改邮箱":
                type = "email";
                if (!TextUtil.isEmail(typeValue)) {
                    T.showLong(this, "请输入正确的邮箱");
                    return;
                }
                break;
            case "修改地址":
                type = "address";
                break;
        }
        loadData(type,typeValue);
    }
}
