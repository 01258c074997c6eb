/*
 * Provides a settings screen with a single "control" switch and a back arrow that finishes the
 * activity. The switch is stored in the preferences file "control" under the key "switch_control".
 * This is not the "switch" key used by the main screen's settings.
 */
package com.example.user.wave;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SeetingsActivity extends AppCompatActivity {

    private Switch aSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seetings);
        InitComponent();
    }

    /**
     * Sets up the toolbar with a white title and a back arrow, then loads the switch and saves it
     * on every change.
     */
    private void InitComponent() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        aSwitch = (Switch)findViewById(R.id.switch_control);
        aSwitch.setChecked(getSettings("control"));
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings("control",isChecked);
                Log.d("current status",String.valueOf(isChecked));
            }
        });
    }

    /**
     * commit writes the value before returning.
     */
    private void setSettings(String item,boolean isChecked){
        SharedPreferences mSharedPreferences = getSharedPreferences(item, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("switch_control", isChecked);
        editor.commit();
    }

    /**
     * Returns true when the setting has never been saved, so control starts enabled.
     */
    private boolean getSettings(String item){
        SharedPreferences mSharedPreferences = getSharedPreferences(item,MODE_PRIVATE);
        return mSharedPreferences.getBoolean("switch_control", true);
    }
}
