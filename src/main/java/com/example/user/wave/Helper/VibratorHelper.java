/*
 * Wraps the system Vibrator service, fetched once at construction; vibrate runs it for the given
 * number of milliseconds.
 */
package com.example.user.wave.Helper;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {
    public Vibrator v;
    public VibratorHelper(Context context){
         v=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    public void vibrate(long milles){
        v.vibrate(milles);
    }

}
