/*
 * Tests noise monitoring using a shadowed MediaRecorder whose loudness the test sets. Readings
 * come from advancing the main looper; the tests then check the gauge value, the newest snore row,
 * the camera light, vibration, and whether the ringtone service starts. They also check that
 * stopping ends the light and the readings. Further tests cover a recorder that cannot prepare,
 * the threshold dialog, which permissions the launcher requests, and the older MainActivity
 * screen.
 */
package com.example.user.wave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.user.wave.Helper.DataHelper;
import com.example.user.wave.Service.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitoringTest.Microphone.class)
public class MonitoringTest {

    /** Feeds the microphone's loudness. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static so the test and the shadow share one value; reading() sets it before advancing
         * the looper.
         */
        static int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }

        /** As on a device: start() needs a prepared recorder. */
        @Implementation
        protected void start() {
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException("not prepared");
            }
            super.start();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private NavigationDrawerActivity launch() {
        return Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
    }

    /**
     * Rows come newest first by _id, so get(0) is the latest reading; the database is closed after
     * each read.
     */
    private List<Map<String, Object>> rows() {
        DataHelper dataHelper = new DataHelper(app);
        List<Map<String, Object>> rows = dataHelper.getData("SELECT * FROM snore ORDER BY _id DESC");
        dataHelper.closeDB();
        return rows;
    }

    /** The camera that the recording's light helper holds. */
    private static Camera light(RecordService service) throws Exception {
        // Follows private fields by reflection, from service through recordHelper and
        // flashLightHelper to camera; renaming any of them breaks this.
        return (Camera) Support.field(Support.field(Support.field(service, "recordHelper"), "flashLightHelper"), "camera");
    }

    /** Enters a threshold in the dialog that the label opens, and confirms it. */
    private static void enterThreshold(TextView threshold, String input) {
        threshold.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Advances the main looper's clock by 108 ms, so tasks due within that time run and sample the
     * new amplitude.
     */
    private void reading(int amplitude) {
        Microphone.amplitude = amplitude;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(108));
    }

    @Test
    public void monitoringMovesGaugeStoresAndWakesOverThreshold() throws Exception {
        NavigationDrawerActivity activity = launch();
        // Turns vibration on before monitoring starts.
        activity.findViewById(R.id.switch_vibrate).performClick();
        Button button = (Button) activity.findViewById(R.id.btn_switch);
        button.performClick();
        assertEquals("结束", button.getText().toString());
        // The service start is only recorded, so the test builds the service from the recorded
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
        RecordService service = Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1).get();

        reading(31623); // 90 dB, over the default 80
        // Reads the gauge's private percent field, which holds the dB value.
        assertEquals(90, Support.field(activity.findViewById(R.id.panView), "percent"));
        // The newest stored row holds the same reading.
        assertEquals(90.0, (Double) rows().get(0).get("value"), 0.01);
        Camera camera = light(service);
        // A previewing camera means the light is on.
        assertTrue(shadowOf(camera).isPreviewing());
        // Over the threshold with vibration on, the phone vibrates for 400 ms.
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull("the ringtone switch is off", shadowOf(app).getNextStartedService());

        // With the ringtone switch on, the next loud reading starts BackgroundMusicService.
        activity.findViewById(R.id.switch_voice).performClick();
        reading(31623);
        assertEquals(BackgroundMusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Clears recorded starts so the null check below sees only what the quiet reading causes.
        shadowOf(app).clearStartedServices();
        reading(100); // 40 dB
        assertEquals(40, Support.field(activity.findViewById(R.id.panView), "percent"));
        // A reading under the threshold releases the camera, turning the light off.
        assertTrue("light off", shadowOf(camera).isReleased());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(40.0, (Double) rows().get(0).get("value"), 0.01);
    }

    @Test
    public void stopEndsRecordingAndButtonFollowsServiceState() throws Exception {
        NavigationDrawerActivity activity = launch();
        Button button = (Button) activity.findViewById(R.id.btn_switch);
        button.performClick();
        // create() alone starts recording, because RecordService starts its helper in onCreate.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                shadowOf(app).getNextStartedService()).create();
        reading(31623);
        Camera camera = light(service.get());
        // The second click stops monitoring.
        button.performClick();
        assertEquals("开始", button.getText().toString());
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded, so the service is destroyed by hand.
        service.destroy();
        assertTrue("light off at stop", shadowOf(camera).isReleased());
        // A reading after the stop must add no rows.
        int stored = rows().size();
        reading(1000);
        assertEquals("no readings after stop", stored, rows().size());

        // Reports RecordService as running, so a freshly launched screen shows the stop label even
        // though nothing in it was clicked.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RecordService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertEquals("结束", ((Button) launch().findViewById(R.id.btn_switch)).getText().toString());
    }

    @Test
    public void aRecorderThatCannotPrepareRecordsNothing() throws Exception {
        // A plain file placed where the "wave" folder belongs keeps the recorder from preparing.
        // The shadow's start() would throw if start ran unprepared, and the test expects no rows.
        File folder = new File(Environment.getExternalStorageDirectory(), "wave");
        // Removes anything left from earlier runs.
        folder.delete();
        assertTrue("a file where the recording's folder goes", folder.createNewFile());
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class).create();
        reading(31623);
        assertEquals(0, rows().size());
        service.destroy();
        // Cleanup, so later tests can create the folder.
        folder.delete();
    }

    @Test
    public void thresholdDialogStoresValueAndEmptyKeepsIt() {
        NavigationDrawerActivity activity = launch();
        TextView threshold = (TextView) activity.findViewById(R.id.textView_thresold);
        // The first pass sets 65; the empty second pass must keep 65 in both the label and the
        // "threshold" preference.
        for (String input : new String[]{"65", ""}) {
            enterThreshold(threshold, input);
            assertEquals("65 dB", threshold.getText().toString());
            assertEquals(65, app.getSharedPreferences("threshold", Context.MODE_PRIVATE).getInt("value", 80));
        }
    }

    @Test
    public void launcherAsksOnlyForMissingPermissions() {
        // Only one permission is granted, so the request must hold the other three in their
        // declared order.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(launch()).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With all four granted, the launcher makes no request.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void olderMainScreenShowsSettingsAndStartsAndStopsTheService() {
        // A stored ringtone switch shows as checked on the older screen, while vibration, never
        // stored, stays off.
        app.getSharedPreferences("ringtone", Context.MODE_PRIVATE).edit().putBoolean("switch", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((Switch) activity.findViewById(R.id.switch_voice)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switch_vibrate)).isChecked());
        TextView threshold = (TextView) activity.findViewById(R.id.textView_thresold);
        // Empty input keeps the default of 80.
        enterThreshold(threshold, "");
        assertEquals("80 dB", threshold.getText().toString());

        // The same start and stop round trip as on the drawer screen.
        Button button = (Button) activity.findViewById(R.id.btn_switch);
        button.performClick();
        assertEquals("结束", button.getText().toString());
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        button.performClick();
        assertEquals("开始", button.getText().toString());
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
