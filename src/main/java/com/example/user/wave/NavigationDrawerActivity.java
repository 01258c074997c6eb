/*
 * Runs the main screen: a gauge shows snore decibel values, a button starts and stops
 * RecordService, and the drawer and toolbar open the other screens. Values reach the gauge through
 * the public static handler, where message 1 carries a Double reading and message 2 carries text
 * for a toast. The handler is created in onCreate, recreated in onStart if it is null, and set to
 * null in onDestroy. The threshold, the ringtone and vibrator switches and the user's id and name
 * live in SharedPreferences files, so they outlive the activity. The button label and IFRECORDING
 * are re-read from the running-service list on create and on start.
 */
package com.example.user.wave;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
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
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvanix.dashboardview.view.DashboardView;
import com.example.user.wave.Helper.FlashLightHelper;
import com.example.user.wave.Helper.NetWorkHelper;
import com.example.user.wave.Helper.VibratorHelper;
import com.example.user.wave.Service.RecordService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NavigationDrawerActivity extends CheckPermissionsActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DashboardView dashboardView;
    private Button btn;
    private Switch switch_ringtone;
    private Switch switch_vibrator;
    private TextView tv_threshold;
    private View view;
    private Intent intent;
    private TextView tv_username;
    private TextView tv_userid;
    private View headerView;
    private FlashLightHelper flashLightHelper;
    private VibratorHelper vibratorHelper;

    /**
     * Static so code outside this activity can post gauge readings and toasts to it. It is null
     * after onDestroy, so anything posting must check for null first.
     */
    public static MainHandler handler;

    /**
     * True means the button currently stops recording. It is reset from the real service state in
     * onCreate and onStart, because a started service keeps running after the activity is gone.
     */
    private boolean IFRECORDING = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.getHeaderView(0);
        tv_username = (TextView) headerView.findViewById(R.id.tv_username);
        // Shows the stored nickname, or the default placeholder string when none has been saved.
        tv_username.setText(getUserName());
        tv_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname dialog accepts 1 to 16 characters. On confirm, saveUserName sends
                // the name and stores it, and then the header shows the new text.
                new MaterialDialog.Builder(NavigationDrawerActivity.this)
                        .title("修改昵称")
                        .inputRange(1, 16)
                        .input("", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                saveUserName(input.toString());
                                tv_username.setText(input);
                            }
                        }).show();
            }
        });
        tv_userid = (TextView) headerView.findViewById(R.id.tv_userid);
        tv_userid.setText(getUserInfo());

        // One intent serves both startRecord and stopRecord; stopService matches on the component,
        // so it stops what startService started.
        intent = new Intent(NavigationDrawerActivity.this, RecordService.class);
        // Makes sure the Sleep folder on external storage exists; RecordWithTABActivity writes its
        // share screenshots there.
        createFolder();
        handler = new MainHandler();
        flashLightHelper = new FlashLightHelper(this);
        vibratorHelper = new VibratorHelper(this);

        dashboardView = (DashboardView) findViewById(R.id.panView);
        dashboardView.setText("当前呼噜分贝");
        dashboardView.setUnit("dB/");
        btn = (Button) findViewById(R.id.btn_switch);
        switch_ringtone = (Switch) findViewById(R.id.switch_voice);
        // Each switch reads its own preferences file ("ringtone" or "vibrator"), and both are off
        // until first set.
        switch_ringtone.setChecked(getSettings("ringtone"));
        switch_vibrator = (Switch) findViewById(R.id.switch_vibrate);
        switch_vibrator.setChecked(getSettings("vibrator"));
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

        // Shows the stored threshold, or 80 when none has been saved.
        tv_threshold.setText(getThreshold() + " dB");
        tv_threshold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only digits can be typed (no sign), and at most two characters, so any stored
                // threshold is 0 to 99. The minimum length of 0 lets an empty entry through, which
                // the callback then ignores.
                new MaterialDialog.Builder(NavigationDrawerActivity.this)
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
                        })
                        .show();
            }
        });

        // Compares against the service's fully qualified class name, so renaming or moving
        // RecordService would make this check always false.
        if (isWorked("com.example.user.wave.Service.RecordService")) {
            btn.setText("结束");
            IFRECORDING = true;
        } else {
            btn.setText("开始");
            IFRECORDING = false;
        }

        // Flips between stopping and starting the service, and keeps the label and the flag in
        // step with the action just taken.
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
                }

            }
        });
    }

    /**
     * Back closes an open drawer first, and only leaves the screen when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the threshold as an int under "value". For example, the input "75" is saved as 75.
     * commit writes the value before returning. The input is digits only because of the dialog's
     * input type.
     */
    private void setThreshold(CharSequence input) {
        SharedPreferences mSharedPreferences = getSharedPreferences("threshold", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("value", Integer.parseInt(input.toString()));
        editor.commit();
        Log.d("number test", input.toString());
    }

    /**
     * Returns the threshold as text for display, falling back to 80 when nothing is stored.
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

    /**
     * Builds a form body such as userid=<id>&username=<name>, with the name URL-encoded as UTF-8
     * (so "a b" becomes "a+b"), and hands it to NetWorkHelper. The local copy in CurrentUser is
     * written afterwards without checking the request's outcome.
     */
    private void saveUserName(String username) {
        String url = "https://203.0.113.10/LendMeASeat/snore_server/setUsername";
        String para = null;
        try {
            para = "userid=" + getUserInfo() + "&username=" + URLEncoder.encode(username, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetWorkHelper helper = new NetWorkHelper(url, para, null);
        helper.doIt();
        SharedPreferences mSharedPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_name", username);
        editor.commit();
    }

    /**
     * Re-reads the nickname and id each time the activity resumes, so values written to
     * CurrentUser while another screen was open show up here.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        tv_username.setText(getUserName());
        tv_userid.setText(getUserInfo());
    }

    /**
     * Restores the static handler if it was cleared, and re-syncs the button with the service,
     * which may have started or stopped while this screen was hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (handler == null)
            handler = new MainHandler();
        if (dashboardView == null) {
            dashboardView = (DashboardView) findViewById(R.id.panView);
        }
        if (isWorked("com.example.user.wave.Service.RecordService")) {
            btn.setText("结束");
            IFRECORDING = true;
        } else {
            btn.setText("开始");
            IFRECORDING = false;
        }
    }

    /**
     * Drops the static reference so that the destroyed activity and its views can no longer be
     * reached through it.
     */
    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The discuss item opens BrowserActivity. Every item then still goes on to the superclass
     * handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_discuss:
                Intent intent_discuss = new Intent(NavigationDrawerActivity.this, BrowserActivity.class);
                startActivity(intent_discuss);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * mkdirs also creates any missing parent folders; its result is not checked.
     */
    private void createFolder() {
        File destDir = new File(Environment.getExternalStorageDirectory() + "/Sleep/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    /**
     * Runs on the thread that created it, which is the main thread because it is built in onCreate
     * or onStart, so it may touch views. For message 1, obj must be a Double and is truncated,
     * e.g. 63.8 becomes 63 on the gauge. For message 2, obj's text becomes a long toast. Any other
     * code is ignored.
     */
    public class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (dashboardView != null)
                    dashboardView.setPercent(((Double) msg.obj).intValue());
            } else if (msg.what == 2) {
                Toast.makeText(NavigationDrawerActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Walks every running service, since Integer.MAX_VALUE asks for all entries, and returns true
     * on the first exact class-name match.
     */
    private boolean isWorked(String className) {
        ActivityManager myManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                    .equals(className)) {
                Log.d("service work state", "is working");
                return true;
            }
        }
        Log.d("service work state", "is not working");
        return false;
    }

    /**
     * Each setting gets its own preferences file named after the item, with the value stored under
     * the key "switch".
     */
    private void setSettings(String item, boolean isChecked) {
        SharedPreferences mSharedPreferences = getSharedPreferences(item, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("switch", isChecked);
        editor.commit();
    }

    /**
     * Returns false when the setting has never been saved.
     */
    private boolean getSettings(String item) {
        SharedPreferences mSharedPreferences = getSharedPreferences(item, MODE_PRIVATE);
        return mSharedPreferences.getBoolean("switch", false);
    }

    /**
     * The default placeholder doubles as the "no user" marker that the drawer checks before
     * opening screens that need a login.
     */
    private String getUserInfo() {
        SharedPreferences mSharedPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
        return mSharedPreferences.getString("user_id", "未设置");
    }

    private String getUserName() {
        SharedPreferences mSharedPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
        return mSharedPreferences.getString("user_name", "未设置");
    }

    /**
     * Each launch is posted 300 ms later, so the new screen starts after the drawer has begun
     * closing at the end of this method. Returning true marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_auto) {
            // Nothing to open for this item
        } else if (id == R.id.nav_manual) {
            // Without a stored user id the placeholder is returned, so the login screen opens in
            // place of the requested one; the friendship item below does the same.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ("未设置".equals(getUserInfo())) {
                        startActivity(new Intent(NavigationDrawerActivity.this, LoginActivity.class));
                    } else
                        startActivity(new Intent(NavigationDrawerActivity.this, FriendsControlActivity.class));
                }
            }, 300);

        } else if (id == R.id.nav_record) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(NavigationDrawerActivity.this, RecordWithTABActivity.class));
                }
            }, 300);
        } else if (id == R.id.nav_friendship) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ("未设置".equals(getUserInfo())) {
                        startActivity(new Intent(NavigationDrawerActivity.this, LoginActivity.class));
                    } else
                        startActivity(new Intent(NavigationDrawerActivity.this, FriendshipActivity.class));
                }
            }, 300);
        } else if (id == R.id.nav_settings) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(NavigationDrawerActivity.this, SeetingsActivity.class));
                }
            }, 300);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
