/*
 * Wraps a broadcast receiver that calls the listener on each system volume change. The caller
 * keeps the returned receiver and passes it to unregister to stop listening.
 */
package com.talvorix.uniplugin_baiduface2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** 监听音量变化 */
public class VolumeUtils {
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    public interface VolumeChangeListener {
        void onVolumeChanged();
    }

    public static BroadcastReceiver register(Context context, VolumeChangeListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again even though the filter already limits it, so any
                // other intent this receiver is given is ignored.
                if (VOLUME_CHANGED_ACTION.equals(intent.getAction())) {
                    listener.onVolumeChanged();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
        return receiver;
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so a second unregister only prints the error.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
