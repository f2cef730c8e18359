/*
 * Runs the splash screen. It starts ListenNetStateService, reduces a list of seven permissions to
 * those not yet granted, sets up the image loader and restores the stored user id into
 * Constants.MEMBER_ID_VALUE. It also deletes cached "zhda" and "mbda" answers and reports the
 * start to /mobile_data/first_start with a device UUID. Two seconds later it either opens
 * MainActivity or, when NetWorkUtil.NETWORK is false, offers the network settings. The permissions
 * field is shared state: onCreate and onActivityResult remove granted entries, and
 * startRequestPermission requests whatever is left. Coming back from the network settings runs
 * init again.
 */
package com.obreto.read.readbook.activity.Login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.syletro.core.network.ListenNetStateService;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.core.CoreActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class WelcomeActivity extends CoreActivity {
    /**
     * Result code for the network settings screen; 123 marks the app-settings screen and 321 the
     * permission request.
     */
    private static final int SETTING_NETWORK_CODE = 11;
    private AlertDialog dialog;
    private DisplayImageOptions options;

    private Handler handler;
    /**
     * Starts with seven entries and only ever shrinks, so it holds the permissions still missing.
     */
    private List<String> permissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(WelcomeActivity.this, ListenNetStateService.class));
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Runtime permissions exist only from API 23; below that, no filtering happens and the
        // list keeps all seven entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int j = 0; j < permissions.size(); j++) {
                int i = ContextCompat.checkSelfPermission(this, permissions.get(j));
                if (i == PackageManager.PERMISSION_GRANTED) {
                    L.e("获得了授权~~~~~========" + permissions.get(j));
                    // Removing an entry shifts later ones left, so j-- makes the loop check the
                    // same index again. Given [A granted, B], A is removed, B moves to index 0,
                    // and j goes back to -1 and then to 0. Without the decrement, B would be
                    // skipped.
                    permissions.remove(j);
                    j--;
                }
            }
            if (permissions.size() > 0) {
                for (int i = 0; i < permissions.size(); i++) {
                    L.e("未获得授权~~~~~========" + permissions.get(i));
                }
            }
        }
        init();
    }

    /**
     * 提示用户应该去启动权限
     */
    private void showDialogTipUserRequestPermission() {
        // 提示用户为什么要开启该权限
        new AlertDialog.Builder(WelcomeActivity.this)
                .setTitle("定位权限不可用")
                .setMessage("需要开启")
                // 启动该权限
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                // 不启动该权限
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).show();
    }

    /** 开始提交请求权限 */
    private void startRequestPermission() {
        // Requests only the entries still in the list; 321 is matched in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 321);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Here permissions is the parameter, the array returned by the system, not the field.
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int j = 0; j < permissions.length; j++) {
                if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                    // False after a denial that the system will no longer ask about. Each such
                    // permission opens the settings dialog, and the dialog field keeps the last
                    // one opened.
                    boolean b = shouldShowRequestPermissionRationale(permissions[j]);

                    if (!b) {
                        // 提示用户去应用设置界面手动开启权限
                        showDialogTipUserGoToAppSettting();
                    }
                } else {
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /** 提示用户去应用设置界面手动开启权限 */
    private void showDialogTipUserGoToAppSettting() {

        // Kept in a field so onActivityResult can dismiss it once a permission is granted.
        dialog = new AlertDialog.Builder(this).setTitle("定位权限不可用").setMessage("请在-应用设置-权限-中，开启定位权限").setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToAppSetting();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false).show();
    }

    /** 跳转到当前应用的设置界面 */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Code 123 makes onActivityResult check the list again when the user returns.
        startActivityForResult(intent, 123);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_welcome;
    }

    public void init() {
        ImageView mImage = (ImageView) findViewById(R.id.img);
        //全局配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        // Images are cached in memory and on disk and drawn with a corner radius of 5.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
        ImageLoader.getInstance().displayImage("drawable://2131492960", mImage, options);
        String userId = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "userid");
        // With a stored id, sendFirstStart runs here and again at the end of init, so two start
        // reports go out.
        if (!TextUtil.isEmpty(userId)) {
            Constants.MEMBER_ID_VALUE = userId;
            sendFirstStart();
        } else {
            // Reset to empty so that first_start omits user_id.
            Constants.MEMBER_ID_VALUE = "";
        }
        //密保问题与密保答案删除
        for (int i = 0; i < 3; i++) {
            if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i) != null) {
                FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "zhda" + i);
            }
            if (FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i) != null) {
                FileLocalCache.delSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "mbda" + i);
            }
        }
        CoreUtil.addAppActivity(this);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //判断有没有网络
                if (!NetWorkUtil.NETWORK) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
                    builder.setMessage("是否设置网络");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling still opens MainActivity, just without network.
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        }
                    });
                    builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            // Coming back with SETTING_NETWORK_CODE runs init again, which
                            // restarts the 2 s check and sends first_start again.
                            startActivityForResult(intent, SETTING_NETWORK_CODE);
                        }
                    });
                    builder.show();
                } else {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                }
            }
        };
        // The message value 0 is ignored; handleMessage acts on any message.
        handler.sendEmptyMessageDelayed(0, 2000);
        sendFirstStart();
    }

    @SuppressLint("MissingPermission") public String initCode() {
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice = "", tmSerial = "";
        final String androidId;
        try {
            // String concatenation turns a null result into the text "null", so the later hashCode
            // calls never see null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // Refused without READ_PHONE_STATE (never asked for here) and always from Android 10:
            // the device is then told by ANDROID_ID alone.
        }
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the ANDROID_ID hash. The low 64 bits combine the device id
        // hash, shifted into the upper 32 bits, with the SIM serial hash by bitwise OR.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    private void sendFirstStart() {
        // Both callbacks are empty, so the response and any failure are ignored.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
            }

            @Override
            public void exception() {
            }
        };
        RequestParams params = new RequestParams();
        params.put("source", "android");
        params.put("mac_id", initCode());
        // user_id is sent only when a stored id was restored.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        asyncTask.get("/mobile_data/first_start", params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Filters the list again after the app-settings screen, using the same j-- step, and
        // closes the settings dialog once any permission is found granted.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for (int j = 0; j < permissions.size(); j++) {
                int i = ContextCompat.checkSelfPermission(this, permissions.get(j));
                if (i == PackageManager.PERMISSION_GRANTED) {
                    permissions.remove(j);
                    j--;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(this, "权限获取成功" + j, Toast.LENGTH_SHORT).show();
                }
            }

            // Shows the request dialog again only when more than one permission is still missing.
            if (permissions.size() > 1) {
                for (int i = 0; i < permissions.size(); i++) {
                }
                showDialogTipUserRequestPermission();
            }
        }


        // Checked separately from the 123 branch; returning from the network settings runs the
        // whole init again.
        if (requestCode == SETTING_NETWORK_CODE) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
