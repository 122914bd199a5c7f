/*
 * Watches connectivity broadcasts and reports each change to one callback. Each report carries the
 * active network and a type code that is set only for a connected non-Wi-Fi network. create
 * registers the receiver on the given context, and release later unregisters it from that same
 * context.
 */
package app.core.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

/**
 * 网络监听：网络改变时回调当前网络。
 * networkType 为所用非 Wi-Fi 网络的类型(ConnectivityManager.TYPE_*)，在 Wi-Fi 下或无网络时为 -1
 */
public class ConnectivityMonitor extends BroadcastReceiver {

    public Context context;
    public Callback callback;

    public ConnectivityMonitor(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 创建并开始监听，注册时会先回调一次当前网络
     */
    public static ConnectivityMonitor create(Context context, Callback callback) {
        ConnectivityMonitor monitor = new ConnectivityMonitor(context, callback);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // RECEIVER_NOT_EXPORTED stops other apps from sending this action to the receiver.
        ContextCompat.registerReceiver(context, monitor, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // For example, connected mobile data gives TYPE_MOBILE. Wi-Fi, no network, or a network
        // that is present but not connected all give -1.
        int networkType = -1;
        if (networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            networkType = networkInfo.getType();
        }
        // networkInfo is passed even when it is not connected, so callers should check isConnected
        // and not only test for null.
        callback.onNetworkChanged(networkInfo, networkType);
    }

    /**
     * 停止监听
     */
    public void release() {
        // Calling this twice, or after the receiver was already unregistered, throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    /**
     * 网络改变回调
     */
    public interface Callback {
        /**
         * @param networkInfo 当前网络，无网络时为 null
         * @param networkType 非 Wi-Fi 网络的类型，Wi-Fi 或无网络时为 -1
         */
        void onNetworkChanged(NetworkInfo networkInfo, int networkType);
    }
}
