/*
 * Robolectric tests of the sleep-records screens. Each test writes timed sound readings into the
 * app database through DataHelper. It then opens RecordWithTABActivity, either through the
 * navigation drawer's Intent or directly, and reads the bar chart's entry count and the analysis
 * text views. Readings are timed relative to the moment the test instance was built, so the
 * default view covers only the recent ones, and a picked day or an explicit time window must bring
 * in the older ones. The remaining tests check sharing the analysis as a JPEG, the SnoreDegree
 * marks and that RecordActivity starts.
 */
package com.example.user.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.user.wave.CustomView.SnoreDegree;
import com.example.user.wave.Helper.DataHelper;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * JUnit builds a fresh instance for each test method, so this context and the timestamp below
     * belong to one test. Every stored reading is timed as an offset from now, in milliseconds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();

    /**
     * Writes one reading through the app's own DataHelper and closes the helper at once, so each
     * row is written before the activity under test is built.
     */
    private void store(long time, double value) {
        DataHelper dataHelper = new DataHelper(app);
        dataHelper.saveData(time, value);
        dataHelper.closeDB();
    }

    /** Opens the records from the drawer, as a user does. */
    private RecordWithTABActivity openRecords() {
        // setup() runs create, start and resume, so the drawer's views exist before its record
        // item is selected as a tap would select it.
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        drawer.onNavigationItemSelected(((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_record));
        // Moves the main looper clock 300 ms forward, so an activity start that the drawer posts
        // with a delay has happened before the next started Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        // The records screen is built from the drawer's own Intent, so any extras it carries reach
        // the activity as they would in the app.
        RecordWithTABActivity activity = Robolectric.buildActivity(RecordWithTABActivity.class, intent).setup().get();
        // Runs work the new activity posted during setup, such as filling the chart, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int bars(RecordWithTABActivity activity) {
        // Counts the entries of the chart's single data set. This throws if the activity never set
        // chart data, so a zero result means data was set but is empty.
        return ((BarChart) activity.findViewById(R.id.chart)).getData().getEntryCount();
    }

    private String text(RecordWithTABActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bothTabsShowTheLastDaysReadingsOnly() {
        // 3600_000 ms is one hour. Two readings are one and two hours old, and a third is three
        // days (259,200,000 ms) old, which the default view must leave out.
        store(now - 3600_000, 55.5);
        store(now - 7200_000, 70.25);
        store(now - 3 * 24 * 3600_000L, 99.0);
        RecordWithTABActivity activity = openRecords();
        // Two bars means only the readings of the last day are charted.
        assertEquals(2, bars(activity));
        // The maximum is the 70.25 reading two hours back, shown with one decimal and the unit.
        // The older 99.0 would have won had it been included.
        assertEquals("70.2 d B", text(activity, R.id.textView_maxDB));
        // The time of that maximum, formatted with the same pattern in the JVM's default time
        // zone, so the comparison does not depend on where the test runs.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(now - 7200_000)), text(activity, R.id.textView_max_time));
        assertEquals("40.5", text(activity, R.id.textView_number));
        // 0xFFFF0000 is opaque red in ARGB.
        assertEquals(0xFFFF0000, ((TextView) activity.findViewById(R.id.textView_maxDB)).getCurrentTextColor());
    }

    @Test
    public void analysisWithNoRowsKeepsItsViews() {
        RecordWithTABActivity activity = openRecords();
        // With an empty database the chart still gets an empty data set, and the analysis shows --
        // placeholders rather than numbers.
        assertEquals(0, bars(activity));
        assertEquals("--", text(activity, R.id.textView_maxDB));
        assertEquals("--", text(activity, R.id.textView_number));
    }

    @Test
    public void aPickedDayShowsThatDaysReadingsAndRetitlesTheItem() {
        Calendar day = Calendar.getInstance();
        // The picked day is three days back at hour 2, keeping the current minutes and seconds.
        // Its two readings lie one minute apart, and a third reading is stored at now.
        day.add(Calendar.DAY_OF_MONTH, -3);
        day.set(Calendar.HOUR_OF_DAY, 2);
        store(day.getTimeInMillis(), 60.0);
        store(day.getTimeInMillis() + 60_000, 65.0);
        store(now, 90.0);
        RecordWithTABActivity activity = openRecords();
        // Before a day is picked, only the reading at now is within the default range.
        assertEquals(1, bars(activity));

        shadowOf(activity).clickMenuItem(R.id.action_select_date);
        // Runs the pending fragment transaction so the date picker dialog is actually shown before
        // it is fetched.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months and DatePickerDialog months are both zero-based, so the fields pass
        // straight through.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the positive button, both readings of the picked day are charted with 65.0 as the
        // maximum. The first toolbar menu item is retitled with that day in MM-dd form.
        assertEquals(2, bars(activity));
        assertEquals("65.0 d B", text(activity, R.id.textView_maxDB));
        assertEquals(new SimpleDateFormat("MM-dd").format(day.getTime()),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void afterARotationAPickedDayUpdatesTheShownTabs() {
        store(now - 60_000, 75.0);
        // Built without an Intent, then recreated as on a rotation. controller.get() afterwards
        // returns the new instance, whose tabs are the ones setTime must update.
        ActivityController<RecordWithTABActivity> controller = Robolectric.buildActivity(RecordWithTABActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        RecordWithTABActivity activity = controller.get();
        assertEquals(1, bars(activity));
        // A window from three to two days back holds no readings, so the shown chart must drop to
        // zero bars.
        activity.setTime(now - 3 * 24 * 3600_000L, now - 2 * 24 * 3600_000L);
        assertEquals(0, bars(activity));
    }

    @Test
    public void shareSavesTheAnalysisAsJpegAndOpensTheChooser() {
        store(now - 60_000, 75.0);
        RecordWithTABActivity activity = openRecords();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share action shows a MaterialDialog list. Idling lays out its RecyclerView so that
        // the holder at position 1, expected to be the JPEG option, exists.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share Intent in EXTRA_INTENT. Its stream Uri is read with
        // getPath, so it must be a file Uri for that path to name the saved picture.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        File picture = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The picture must be saved in a Sleep folder directly under external storage, have a .jpg
        // name and be non-empty.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Sleep"), picture.getParentFile());
        assertTrue(picture.getName().endsWith(".jpg") && picture.length() > 0);
    }

    @Test
    public void snoreDegreeShowsOneToFiveMarks() {
        // Both constructors, with and without an attribute set, must give the same marks for the
        // same value.
        for (SnoreDegree degree : new SnoreDegree[]{new SnoreDegree(app),
                new SnoreDegree(app, Robolectric.buildAttributeSet().build())}) {
            degree.updateZ(12000);
            assertEquals(View.VISIBLE, degree.tv_24.getVisibility());
            assertEquals(View.INVISIBLE, degree.tv_30.getVisibility());
        }
    }

    @Test
    public void recordActivityOpens() {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // isShown is true only when the window's decor view and all its parents are visible and
        // attached.
        assertTrue(activity.getWindow().getDecorView().isShown());
    }
}
