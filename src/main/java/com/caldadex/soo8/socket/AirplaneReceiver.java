/*
 * Reacts to airplane-mode broadcasts by stopping the socket service when the mode turns on. When
 * it turns off, it restarts the service (stop, then start), but only if SocketService.isRunning
 * says it was running.
 */
package com.caldadex.soo8.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldadex.soo8.utils.CommonUtil;

public class AirplaneReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        //判断当前是否为飞行模式
        boolean isAirplaneModeOpened = CommonUtil.getAirplaneMode(context);
        if (isAirplaneModeOpened) {
            SocketService.stop(context,false);
            Log.i("Socket_log", "开启了飞行模式,stopSocket");
        } else {
            Log.i("Socket_log", "关闭了飞行模式,stopSocket,startSocket");
            if (SocketService.isRunning) {
                SocketService.stop(context,false);
                SocketService.start(context, null);
            }
        }

    }
}
