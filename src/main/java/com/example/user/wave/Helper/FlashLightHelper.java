/*
 * Drives the camera flash in torch mode. turnOnLight opens the default camera only when none is
 * held and sets torch mode before starting the preview. turnOffLight stops the preview, releases
 * the camera and clears the field, so the next turnOnLight opens it again. splash runs one on,
 * wait, off cycle on a new thread.
 */
package com.example.user.wave.Helper;

import android.content.Context;
import android.hardware.Camera;

public class FlashLightHelper {
    private Camera camera;
    private Camera.Parameters parameters;
    private boolean STATE=false;

    /**
     * The context parameter is not stored.
     */
    public FlashLightHelper(Context context){
    }
    public void turnOnLight(){
        if (camera==null){
            camera=Camera.open();
            parameters=camera.getParameters();
            parameters.setFlashMode("torch");
            camera.setParameters(parameters);
        }
        // Runs on every call, including when the camera was already open.
        camera.startPreview();
    }
    public void turnOffLight(){
            if (camera!=null){
                camera.stopPreview();
                camera.release();
                camera=null;
            }
    }
    /**
     * Returns at once while the worker thread keeps the light on for millis ms; an interrupt cuts
     * the wait short but still turns the light off.
     */
    public void splash(final long millis){
        new Thread(new Runnable() {
            @Override
            public void run() {
                turnOnLight();
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                turnOffLight();
            }
        }).start();

    }
}
