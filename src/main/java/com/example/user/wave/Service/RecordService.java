/*
 * Records for as long as the service lives: onCreate starts a RecordHelper tied to
 * NavigationDrawerActivity's static handler, and onDestroy stops it. Binding returns null.
 */
package com.example.user.wave.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.user.wave.Helper.RecordHelper;
import com.example.user.wave.NavigationDrawerActivity;

public class RecordService extends Service {
    private RecordHelper recordHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static handler is read once here, so the helper keeps the handler that existed when
        // the service was created.
        recordHelper = new RecordHelper(this, NavigationDrawerActivity.handler);
        recordHelper.startRecord();
    }

    @Override
    public void onDestroy() {
        recordHelper.stopRecord();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
