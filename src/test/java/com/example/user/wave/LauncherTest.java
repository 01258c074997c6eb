/*
 * Checks that the launcher intent names NavigationDrawerActivity, and that after full setup the
 * screen shows the gauge, the start button's first label and the threshold label at 80 dB.
 */
package com.example.user.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsGaugeStartButtonAndThreshold() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher entry points at any other activity.
        assertEquals(NavigationDrawerActivity.class.getName(), launch.getComponent().getClassName());

        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.panView));
        assertEquals("开始", ((Button) activity.findViewById(R.id.btn_switch)).getText().toString());
        // 80 dB is what the label shows while no threshold is stored, matching the default of 80
        // that MonitoringTest reads from the "threshold" preferences.
        assertEquals("80 dB", ((TextView) activity.findViewById(R.id.textView_thresold)).getText().toString());
    }
}
