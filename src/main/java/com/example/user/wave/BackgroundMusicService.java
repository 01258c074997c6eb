/*
 * Plays the device's default ringtone once, as a started service that stops itself when playback
 * ends or when no player can be created. The player is made only on the first start command, so
 * further starts during playback do not restart the sound. onDestroy releases the player.
 */
package com.example.user.wave;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

public class BackgroundMusicService extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While a player exists, later start commands fall through and change nothing.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            // MediaPlayer.create returns null when the URI can't be prepared, for example when no
            // default ringtone is set, so the service ends at once.
            if (mediaPlayer == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // stopSelf leads to onDestroy, which releases this player.
                    stopSelf();
                }
            });
            mediaPlayer.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field lets a later start build a fresh player.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
