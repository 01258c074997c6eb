/*
 * Shows the main control screen for RecordService, with a gauge for the incoming level, a
 * start/stop button, two alert switches and an editable threshold. IFRECORDING mirrors whether the
 * service is running. It is re-read from the system's running-services list in onCreate and
 * onStart, so the button label matches the real state. Other code reaches the gauge through the
 * static handler, which posts Double values that are shown as whole numbers and is cleared in
 * onDestroy. Each setting lives in its own SharedPreferences file: "ringtone" and "vibrator" under
 * key "switch", and "threshold" under key "value" with a default of 80.
 */
package com.example.user.wave;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvanix.dashboardview.view.DashboardView;
import com.example.user.wave.Service.RecordService;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private DashboardView dashboardView;
    /**
     * Decides whether a button press starts or stops the service; it can drift if the service
     * stops by itself, which is why onStart checks again.
     */
    private boolean IFRECORDING = false;
    private Intent intent;
    /**
     * Static so senders can post values without a reference to this activity; it is null after
     * onDestroy, so anything posting through it must expect that.
     */
    public static MainHandler handler;
    private Button btn;
    private Switch switch_ringtone;
    private Switch switch_vibrator;
    private TextView tv_threshold;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The same intent is used for both startService and stopService, so both target the same
        // service.
        intent = new Intent(this, RecordService.class);
        createFolder();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //把菜单加载到toolbar上
        setSupportActionBar(toolbar);

        handler = new MainHandler();
        dashboardView = (DashboardView) findViewById(R.id.panView);
        dashboardView.setText("当前呼噜分贝");
        dashboardView.setUnit("dB/");
        btn = (Button) findViewById(R.id.btn_switch);
        switch_ringtone = (Switch) findViewById(R.id.switch_voice);
        // Switches show false until the user has changed them once.
        switch_ringtone.setChecked(getSharedPreferences("ringtone", MODE_PRIVATE).getBoolean("switch", false));
        switch_vibrator = (Switch) findViewById(R.id.switch_vibrate);
        switch_vibrator.setChecked(getSharedPreferences("vibrator", MODE_PRIVATE).getBoolean("switch", false));
        tv_threshold = (TextView) findViewById(R.id.textView_thresold);
        view = findViewById(R.id.main_view);
        switch_ringtone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings("ringtone", isChecked);
            }
        });
        switch_vibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings("vibrator", isChecked);
            }
        });
        tv_threshold.setText(getThreshold() + " dB");
        tv_threshold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(MainActivity.this)
                        .title(R.string.threshold)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(0, 2)
                        .input("", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // An empty entry keeps the stored threshold
                                if (input.length() == 0) {
                                    return;
                                }
                                setThreshold(input);
                                tv_threshold.setText(input + " dB");
                            }
                        }).show();
            }
        });
        // Syncs the button label and flag with whether the service is already running, e.g. after
        // the screen is recreated.
        if(isWorked("com.example.user.wave.Service.RecordService")){
            btn.setText("结束");
            IFRECORDING = true;
        }else {
            btn.setText("开始");
            IFRECORDING = false;
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IFRECORDING) {
                    stopRecord();
                    btn.setText("开始");
                    IFRECORDING = false;
                } else {
                    startRecord();
                    btn.setText("结束");
                    IFRECORDING = true;
                    // After starting, a snackbar offers a shortcut to RecordWithTABActivity.
                    Snackbar.make(view, R.string.snackbar_hint, Snackbar.LENGTH_LONG)
                            .setAction(R.string.snackbar_action, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MainActivity.this, RecordWithTABActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                }

            }
        });
    }

    /**
     * Parses the digits entered in the dialog, e.g. "75" is stored as 75; commit writes before
     * returning.
     */
    private void setThreshold(CharSequence input) {
        SharedPreferences mSharedPreferences = getSharedPreferences("threshold", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("value", Integer.parseInt(input.toString()));
        editor.commit();
        Log.d("number test", input.toString());
    }

    /**
     * Returned as text for the label; this is 80 when nothing has been saved.
     */
    private String getThreshold() {
        SharedPreferences mSharedPreferences = getSharedPreferences("threshold", MODE_PRIVATE);
        return String.valueOf(mSharedPreferences.getInt("value", 80));
    }

    private void startRecord() {
        startService(intent);
    }

    private void stopRecord() {
        stopService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recreates the handler if onDestroy of an earlier instance cleared the shared static
        // field.
        if(handler==null){
            handler=new MainHandler();
        }
        if (dashboardView==null){
            dashboardView = (DashboardView) findViewById(R.id.panView);
        }

        // The service may have started or stopped while this screen was hidden, so the state is
        // read again here.
        if(isWorked("com.example.user.wave.Service.RecordService")){
            btn.setText("结束");
            IFRECORDING = true;
        }else {
            btn.setText("开始");
            IFRECORDING = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference before teardown so later senders no longer reach this
        // destroyed activity's handler.
        handler = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_discuss:
                Intent intent_discuss = new Intent(this, BrowserActivity.class);
                startActivity(intent_discuss);
                break;
        }
        // Returns the superclass result even after opening BrowserActivity for the discuss item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * msg.obj must be a Double; intValue truncates, so 63.8 is shown as 63. The null check skips
     * updates when the gauge view is missing.
     */
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (dashboardView != null) {
                dashboardView.setPercent(((Double) msg.obj).intValue());
            }
        }
    }

    private void createFolder() {
        // Creates a "Sleep" folder under the external storage root; the result of mkdirs is not
        // checked.
        File destDir = new File(Environment.getExternalStorageDirectory() + "/Sleep/");// 目标目录  //判断目标目录是否存在
        if (!destDir.exists()) {
            //不存在则创建
            destDir.mkdirs();
        }
    }
    /**
     * Scans every running service (Integer.MAX_VALUE sets no cap) and returns true on the first
     * one whose class name equals className exactly.
     */
    private boolean isWorked(String className) {
        ActivityManager myManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService =
                myManager.getRunningServices(Integer.MAX_VALUE);
        for(int i=0;i<runningService.size();i++){
            if(runningService.get(i).service.getClassName()
                    .equals(className)){
                Log.d("service work state","is working");
                return true;
            }
        }
        Log.d("service work state","is not working");
        return false;
    }

    /**
     * item names the preferences file, so each switch keeps its own "switch" key; commit writes
     * synchronously.
     */
    private void setSettings(String item, boolean isChecked) {
        SharedPreferences mSharedPreferences = getSharedPreferences(item, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("switch", isChecked);
        editor.commit();
    }
}
