/*
 * Registers, on the held application context, a not-exported receiver that calls
 * PullHelper.pullNow on each broadcast of the push action.
 */
package com.lorrerex.push.core.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrerex.push.core.config.AppConfig;
import com.lorrerex.push.core.config.ContextHolder;

// answers PushBroadcaster's broadcast with a pull
final class PullScheduler implements Runnable {
    @Override
    public void run() {
        // Each run adds another receiver, so running it twice makes each broadcast pull twice.
        NotificationBuilder.register(ContextHolder.getInstance().getContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PullHelper.pullNow(context);
            }
        }, AppConfig.PUSH_ACTION_PREFIX);
    }
}
