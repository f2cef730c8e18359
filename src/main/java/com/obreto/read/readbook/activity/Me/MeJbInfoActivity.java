/*
 * Shows the signed-in user's profile (name, phone, email, address and avatar) fetched from
 * /mobile_data/profile_info, and opens an edit screen from each row. The profile is fetched again
 * on every onResume, so edits made on XiuGaiInfoActivity show on return. Tapping the avatar row
 * opens the system image picker. The picked image is shrunk by decodeAvatar, shown at once, saved
 * locally as Base64 through SharePrefrenceTools and posted to /mobile_data/profile_change_avatar.
 * A successful upload triggers another profile fetch.
 */
package com.obreto.read.readbook.activity.Me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Login.XiuGaimmActivity;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.PersonInfo;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.core.LoadImageUtil;
import com.obreto.read.readbook.utils.SharePrefrenceTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 基本信息：头像、用户名、手机号、邮箱、地址，修改密码
 */
public class MeJbInfoActivity extends CoreActivity implements View.OnClickListener {
    /**
     * Request code for the image picker; onActivityResult acts only on results carrying it.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * 上传前头像缩到的最大边长（像素）
     */
    private static final int AVATAR_SIZE = 200;

    private CircleImageView head;
    private TextView txtName, txtPhone, txtEmail, txtAddr;
    /**
     * Last parsed profile response, replaced on each successful fetch.
     */
    private PersonInfo personInfo;

    @Override
    protected int showContentView() {
        return R.layout.activity_me_jb_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittleText("基本信息");
        hideRightImage();
        CoreUtil.addAppActivity(this);
        head = (CircleImageView) findViewById(R.id.head_id);
        txtName = (TextView) findViewById(R.id.name_id);
        txtPhone = (TextView) findViewById(R.id.phone_id);
        txtEmail = (TextView) findViewById(R.id.email_id);
        txtAddr = (TextView) findViewById(R.id.addr_id);
        findViewById(R.id.head_rl).setOnClickListener(this);
        findViewById(R.id.name_rl).setOnClickListener(this);
        findViewById(R.id.phone_rl).setOnClickListener(this);
        findViewById(R.id.email_rl).setOnClickListener(this);
        findViewById(R.id.addr_rl).setOnClickListener(this);
        findViewById(R.id.mm_rl).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从修改页面回来时重新取资料
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_rl:
                // ACTION_PICK on the external images provider returns a content Uri in the
                // result's data, which onActivityResult reads.
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.name_rl:
                xiuGai("修改用户名");
                break;
            case R.id.phone_rl:
                xiuGai("修改手机号");
                break;
            case R.id.email_rl:
                xiuGai("修改邮箱");
                break;
            case R.id.addr_rl:
                xiuGai("修改地址");
                break;
            case R.id.mm_rl:
                // The password row opens its own screen and passes no extra.
                creatActivity(XiuGaimmActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 打开修改页面，"a"为标题，也决定修改的字段
     */
    private void xiuGai(String title) {
        Intent intent = new Intent(this, XiuGaiInfoActivity.class);
        intent.putExtra("a", title);
        startActivity(intent);
    }

    /**
     * 获取个人资料
     */
    private void loadData() {
        AsyncTask asyncTask = new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "profile_info");
                // Each response replaces personInfo and refills all four text rows before the
                // avatar is chosen.
                personInfo = JSONParseUtil.parseObject(responseInfo, PersonInfo.class);
                txtName.setText(personInfo.getDataList().getUser_name());
                txtPhone.setText(personInfo.getDataList().getPhone());
                txtEmail.setText(personInfo.getDataList().getEmail());
                txtAddr.setText(personInfo.getDataList().getAddress());
                String avatar = personInfo.getDataList().getAvatar();
                // A server avatar counts only when its string contains ".jpg" or ".png" anywhere.
                // Otherwise the locally saved Base64 image is tried, and the bundled placeholder
                // is the last fallback.
                if (avatar != null && (avatar.indexOf(".jpg") != -1 || avatar.indexOf(".png") != -1)) {
                    LoadImageUtil.getInstancee().displayHeaderImage(avatar, head);
                } else if (!TextUtil.isEmpty(SharePrefrenceTools.getBase64(MeJbInfoActivity.this))) {
                    // 服务器还没有头像地址时显示本机保存的头像
                    head.setImageBitmap(SharePrefrenceTools.getBitmap(SharePrefrenceTools.getBase64(MeJbInfoActivity.this)));
                } else {
                    head.setImageResource(R.mipmap.img_header);
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams params = new RequestParams();
        params.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/profile_info", params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a Uri are ignored, leaving the current avatar as it
        // is.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = decodeAvatar(data.getData());
            if (bitmap == null) {
                showToast("图片读取失败");
                return;
            }
            // The shrunk bitmap is shown before the upload. Its Base64 is stored locally first, so
            // the fallback in loadData can show it while the server has no image URL.
            head.setImageBitmap(bitmap);
            String base64 = SharePrefrenceTools.getBase64(bitmap);
            SharePrefrenceTools.putBase64(this, base64);
            pushAvatar(base64);
        }
    }

    /**
     * 读取选中的图片，缩到不超过 AVATAR_SIZE 的边长
     */
    private Bitmap decodeAvatar(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only reads the image size into options and allocates no pixels. The
            // stream is then closed and reopened because this pass has consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample size while both halved sides still reach AVATAR_SIZE. A 1000x800
            // image goes 1 → 2 (500x400) → 4 (250x200) and stops before 8 (125x100), so it decodes
            // at about 250x200.
            while (options.outWidth / (sample * 2) >= AVATAR_SIZE && options.outHeight / (sample * 2) >= AVATAR_SIZE) {
                sample *= 2;
            }
            // Fresh options leave inJustDecodeBounds false, so the second decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // Scales the longer side down to exactly AVATAR_SIZE and keeps the aspect ratio with
            // integer division, so 250x200 becomes 200x160. Images already within 200 pixels are
            // kept as decoded.
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (max > AVATAR_SIZE) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * AVATAR_SIZE / max,
                        bitmap.getHeight() * AVATAR_SIZE / max, true);
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a stream error; the caller then shows the read-failure toast.
        return null;
    }

    /**
     * 上传头像（Base64），图片较大，用 POST
     */
    private void pushAvatar(String base64) {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "profile_change_avatar");
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(responseInfo).nextValue();
                    // Only a respMsg of exactly SUCCESS counts, and a missing key gives an empty
                    // string and the failure toast. A success refetches the profile so the
                    // server's new avatar URL replaces the local image.
                    if (jsonObject.optString("respMsg").equals("SUCCESS")) {
                        showToast("头像修改成功");
                        loadData();
                    } else {
                        showToast("头像修改失败");
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed as JSON is only logged and shows no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {
                showToast("头像修改失败");
            }
        };
        RequestParams params = new RequestParams();
        params.put("user_id", Constants.MEMBER_ID_VALUE);
        params.put("avatar", base64);
        asyncTask.post("/mobile_data/profile_change_avatar", params);
    }
}
