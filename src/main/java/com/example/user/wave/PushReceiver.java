/*
 * Acts on pass-through messages from the push SDK unless the "switch_control" preference is off;
 * it is on by default. Content "virbate" vibrates the phone for 1000 ms and "splash" flashes the
 * light for 1000 ms; any other content is ignored. After acting, it posts a notice text as message
 * 2 to NavigationDrawerActivity's static handler if one is set.
 */
package com.example.user.wave;

import android.content.Context;
import android.os.Message;

import com.example.user.wave.Helper.FlashLightHelper;
import com.example.user.wave.Helper.VibratorHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (!context.getSharedPreferences("control", Context.MODE_PRIVATE).getBoolean("switch_control", true)) {
            return;
        }
        String text;
        if ("virbate".equals(message.getContent())) {
            new VibratorHelper(context).vibrate(1000);
            text = "舍友震动了你的手机";
        } else if ("splash".equals(message.getContent())) {
            new FlashLightHelper(context).splash(1000);
            text = "舍友打开了你的闪光灯";
        } else {
            return;
        }
        if (NavigationDrawerActivity.handler != null) {
            Message msg = NavigationDrawerActivity.handler.obtainMessage(2, text);
            NavigationDrawerActivity.handler.sendMessage(msg);
        }
    }
}
