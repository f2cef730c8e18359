/*
 * Mirrors the device's connectivity into the static flags NetWorkUtil.NETWORK and NetWorkUtil.WIFI
 * while the service runs. It reads the active network once on creation, then again on every
 * connectivity broadcast the receiver gets, until onDestroy removes the receiver.
 */
package com.syletro.core.network;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;

/**
 * Keeps NetWorkUtil.NETWORK and NetWorkUtil.WIFI in step with the active connection while it runs.
 */
public class ListenNetStateService extends Service {

    private BroadcastReceiver netStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetState();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once before registering, so the flags are set even if no broadcast arrives.
        updateNetState();
        registerReceiver(netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void updateNetState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        NetWorkUtil.NETWORK = info != null && info.isConnected();
        // NETWORK is tested first, so when there is no active network (info null) info is never
        // dereferenced; a connected mobile network gives NETWORK true and WIFI false.
        NetWorkUtil.WIFI = NetWorkUtil.NETWORK && info.getType() == ConnectivityManager.TYPE_WIFI;
        L.i("--NETWORK-->:" + NetWorkUtil.NETWORK + ", WIFI-->:" + NetWorkUtil.WIFI);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service accepts no bindings; it runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(netStateReceiver);
        super.onDestroy();
    }
}
