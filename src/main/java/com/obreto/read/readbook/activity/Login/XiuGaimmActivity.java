/*
 * Lets a member change their password by entering the current one, a new one and a confirmation.
 * The title-bar save action calls pd. pd checks the current password against the MD5 hash cached
 * under "mmcg", then checks the new pair, and only then calls pushMm. pushMm posts the MD5 of the
 * new password with Constants.MEMBER_ID_VALUE. On any reply other than "ERROR" it writes that hash
 * back under "mmcg" and closes the screen after one second. init binds every field that pd and the
 * watchers read.
 */
package com.obreto.read.readbook.activity.Login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Logion;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.utils.WordReplacement;

public class XiuGaimmActivity extends CoreActivity implements View.OnClickListener {


    private EditText mm;// 原密码
    private EditText xmm;// 新密码
    private EditText qrmm;// 确认密码
    private ImageView img1; // 清空
    private ImageView img2;// 清空

    private ImageView img3;// 清空

    /**
     * Created while the activity is built on the main thread, so the delayed finish posted after a
     * successful change also runs there.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("修改密码");
        hideRightImage();
        CoreUtil.addAppActivity(this);
        // The save action is the only caller of pd. It can run before init binds the fields only
        // in theory, because a click cannot arrive until onCreate has returned.
        setTittle3Text("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                pd();
            }
        });
        init();
    }



    /**
     * Checks run in a fixed order and stop at the first failure. A failure marks the field with an
     * inline error, or shows the mismatch dialog, and sends nothing. For example, with a correct
     * current password, new "abc12345" and confirmation "abc12346", if both pass the format check
     * the run ends at the dialog.
     */
    public void pd() {

        if (TextUtil.isEmpty(mm.getText().toString())) {
            mm.setError("密码不能为空");
        } else {


            // pushMm writes this key with the same FileLocalCache.md5, so a correct entry produces
            // an equal string.
            String s = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mmcg");
            if (!FileLocalCache.md5(mm.getText().toString()).equals(s)) {
                mm.setError("原密码错误");
            } else {

                if (TextUtil.isEmpty(xmm.getText().toString())) {
                    xmm.setError("新密码不能为空");
                } else if (TextUtil.isEmpty(qrmm.getText().toString())) {
                    qrmm.setError("确认密码不能为空");
                } else if (!TextUtil.rexCheckPassword(mm.getText().toString())) {
                    mm.setError("密码为6-20 位的字母、数字、字符");
                } else if (!TextUtil.rexCheckPassword(xmm.getText().toString())) {
                    xmm.setError("密码为6-20 位的字母、数字、字符");
                } else if (!TextUtil.rexCheckPassword(qrmm.getText().toString())) {
                    qrmm.setError("密码为6-20 位的字母、数字、字符");
                } else if (!xmm.getText().toString().equals(qrmm.getText().toString())) {
                    showDialog();
                } else {
                    pushMm();
                }
            }
        }
    }

    public void init() {

        mm = (EditText) findViewById(R.id.mm);
        xmm = (EditText) findViewById(R.id.xmm);
        qrmm = (EditText) findViewById(R.id.qrmm);
        img1 = (ImageView) findViewById(R.id.img_id);
        img2 = (ImageView) findViewById(R.id.img1_id);
        img3 = (ImageView) findViewById(R.id.img2_id);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        // Must come after the field lookups above, because the watchers and the transformation
        // loop use those references.
        TOclick();
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_xiu_gaimm;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_id:
                mm.setText("");
                break;
            case R.id.img1_id:
                xmm.setText("");
                break;
            case R.id.img2_id:
                qrmm.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 各种事件
     */
    public void TOclick() {
        // Each watcher shows its clear icon only while its field holds text. Until the first edit,
        // the icon keeps whatever visibility the layout gave it.
        mm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    img1.setVisibility(View.GONE);
                } else {
                    img1.setVisibility(View.VISIBLE);
                }
            }
        });
        xmm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    img2.setVisibility(View.GONE);
                } else {
                    img2.setVisibility(View.VISIBLE);
                }
            }
        });
        qrmm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    img3.setVisibility(View.GONE);
                } else {
                    img3.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each field gets its own WordReplacement as its TransformationMethod, which changes only
        // what is displayed. getText still returns the typed characters, so validation and hashing
        // see the real input.
        EditText mArray[] = {mm, xmm, qrmm};

        for (int i = 0; i < mArray.length; i++) {
            mArray[i].setTransformationMethod(new WordReplacement());
        }

    }

    private void showDialog() {
        // Not cancelable, so only the button closes it. The null listener just dismisses it and
        // leaves the fields as typed.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage("两次密码输入不一致，请重新输入");
        b.setCancelable(false);
        b.setPositiveButton("好", null);
        b.show();
    }

    private void pushMm() {
        // post sends the parameters to the given path, and the response text is handed to
        // loadSuccess.
        AsyncTask as = new AsyncTask() {
            @Override
            public void loadSuccess(String response) {
                L.e(response + "密码");
                Logion l = JSONParseUtil.parseObject(response, Logion.class);
                // Only a respCode of exactly "ERROR" counts as failure. Any other value is taken
                // as success.
                if (l.getRespCode().equals("ERROR")) {
                    showToast("密码修改失败！");

                } else {

                    showToast("密码修改成功");
                    // The confirmation text equals the new password by the time pd reaches pushMm.
                    // Caching its hash makes the next change on this screen compare against the
                    // new password.
                    FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, FileLocalCache.md5(qrmm.getText().toString()), "mmcg");
                    // The 1000 ms delay keeps the activity open long enough for the success toast
                    // to appear before finish.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }

            @Override
            public void exception() {

            }
        };
        // Only the MD5 of the new password is sent, never the plain text.
        String s = FileLocalCache.md5(qrmm.getText().toString());
        RequestParams rp = new RequestParams();
        rp.put("user_id", Constants.MEMBER_ID_VALUE);
        rp.put("password", s);
        as.post("/mobile_data/logon_change_password", rp);
    }
}
