// Stand-in for the Xiaomi push SDK's receiver: the push service delivers an Intent with the extra "content".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceivePassThroughMessage(context, new MiPushMessage(intent.getStringExtra("content")));
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);
}
