/*
 * Starts BackgroundMusicService with one Intent built at construction; each play call delivers
 * that same intent to the service again.
 */
package com.example.user.wave.Helper;

import android.content.Context;
import android.content.Intent;

import com.example.user.wave.BackgroundMusicService;

public class RingToneHelper {
    public Intent music_intent;
    public Context context;

    public RingToneHelper(Context context){
        this.context=context;
        music_intent=new Intent(context,BackgroundMusicService.class);
    }
    public void play(){
        context.startService(music_intent);
    }
}
