/*
 * On connectivity broadcasts, restarts the socket service (stop, then start) when a network is
 * connected and SocketService.isRunning is set. It stops the service whenever no network is
 * connected.
 */
package com.caldadex.soo8.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldadex.soo8.utils.CommonUtil;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(CommonUtil.isNetworkConnected(context)) {
            if (SocketService.isRunning) {
                Log.i("Socket_log", "监听到有网络,启动连接socket");
                SocketService.stop(context,false);
                SocketService.start(context, null);
            }
        }
        else {
            Log.i("Socket_log", "监听到无网络,停止连接socket");
            SocketService.stop(context,false);
        }
    }
}
