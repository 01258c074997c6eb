/*
 * Samples microphone loudness while recording and reacts when it is loud. startRecord prepares a
 * MediaRecorder that writes AMR to a timestamped file in the wave folder of external storage, then
 * schedules a runnable every 108 ms. Each tick converts the peak amplitude to decibels, sends it
 * to the view Handler as message 1 and stores it through DataHelper. Above the threshold, it turns
 * the torch on and, when enabled in settings, starts the ringtone service and vibrates; otherwise
 * it turns the torch off. stopRecord cancels the ticks, releases the recorder, turns the light off
 * and closes the database.
 */
package com.example.user.wave.Helper;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

public class RecordHelper {
    private MediaRecorder mediaRecorder;
    private File file;
    private Context context;
    private int RECORDETIME=0;
    private float RATIO=0.0f;
    private FlashLightHelper flashLightHelper;
    private RingToneHelper ringToneHelper;
    private VibratorHelper vibratorHelper;
    private DataHelper dataHelper;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs this helper, and
     * that thread must have a Looper.
     */
    private Handler handler=new Handler();
    private Handler handler_view;
    public RecordHelper(Context context, Handler handler){
        this.context=context;
        this.handler_view=handler;
        flashLightHelper=new FlashLightHelper(context);
        ringToneHelper=new RingToneHelper(context);
        vibratorHelper=new VibratorHelper(context);
        dataHelper=new DataHelper(context);
        String filename= Environment.getExternalStorageDirectory()+"/wave/YY"+System.currentTimeMillis()+".amr";
        file=new File(filename);
        File destDir=new File(Environment.getExternalStorageDirectory()+"/wave");
        if (!destDir.exists()){
            destDir.mkdirs();
        }
    }
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // Re-posts itself first, so sampling continues every 108 ms until stopRecord removes
            // the callback.
            handler.postDelayed(this,108);
            RATIO=mediaRecorder.getMaxAmplitude();
            double db=0;
            if (RATIO==0.0f){
                db=0.0;
            }else {
                // getMaxAmplitude returns the peak since the previous call, so a peak of 1000
                // gives 60 dB and the maximum 32767 gives about 90.3. A zero peak is reported as 0
                // rather than negative infinity.
                db=20*Math.log10(RATIO);
            }
            Message message=new Message();
            message.what=1;
            message.obj=db;
            handler_view.sendMessage(message);
            dataHelper.saveData(System.currentTimeMillis(),db);
            // The default threshold of 80 applies when no value is saved in the threshold
            // preferences.
            if (mediaRecorder!=null&&db>getThreshold()){
                flashLightHelper.turnOnLight();
                if (getSettings("ringtone"))
                    ringToneHelper.play();
                if (getSettings("vibrator"))
                vibratorHelper.vibrate(400);
            }else {
                flashLightHelper.turnOffLight();
            }
        }
    };
    public void startRecord(){
        if (mediaRecorder==null)
            mediaRecorder=new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        try {
            file.createNewFile();
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // If prepare fails, the recorder is released and nulled, and no sampling is scheduled.
            mediaRecorder.release();
            mediaRecorder=null;
            return;
        }
        mediaRecorder.start();
        handler.postDelayed(runnable,108);
        file.delete();
    }
    public void stopRecord(){
        handler.removeCallbacks(runnable);
        if (mediaRecorder!=null){
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder=null;
            file.delete();
        }
        flashLightHelper.turnOffLight();
        dataHelper.closeDB();
    }
    /**
     * Each setting lives in its own preferences file named after the item, under the key switch,
     * and defaults to off.
     */
    private boolean getSettings(String item){
        return context.getSharedPreferences(item,Context.MODE_PRIVATE).getBoolean("switch",false);
    }
    private int getThreshold(){
        return context.getSharedPreferences("threshold",Context.MODE_PRIVATE).getInt("value",80);
    }
}
