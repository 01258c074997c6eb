/*
 * Shows snore records in a two-tab pager, a chart tab and an analysis tab. onCreate loads rows
 * from the last 24 hours into list through DataHelper without pushing them to the fragments.
 * loadChartFragmen and loadAnalyseFragment push the current list into one fragment on demand.
 * setTime reloads rows for a new range, pushes them to both fragments and writes the start date
 * into the first menu item's title. Sharing renders a tab's card to a JPEG in the Sleep folder and
 * opens a share chooser.
 */
package com.example.user.wave;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.user.wave.Helper.DataHelper;
import com.example.user.wave.Helper.DatePickerFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class RecordWithTABActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private DataHelper dataHelper;
    /**
     * Rows from the snore table as column-to-value maps. The same list object is handed to both
     * fragments.
     */
    private List<Map<String, Object>> list;
    private boolean isPrepared;
    /**
     * The range most recently passed to setTime.
     */
    private long start;
    private long end;
    /**
     * Kept so updateView can retitle item 0; it is null until onCreateOptionsMenu has run.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_with_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter is built with the support fragment manager so it can pick up fragments
        // restored after a configuration change.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // Loads only the list. The fragments receive it later through loadChartFragmen,
        // loadAnalyseFragment or setTime.
        queryData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_record_with_tab, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // DatePickerFragment is a framework DialogFragment, so it is shown with the framework
            // fragment manager rather than the support one.
            case R.id.action_select_date:
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                return true;
            // The chosen index goes to sharePicture, where 0 shares the chart card and 1 the
            // analysis card. This case has no return and continues to the superclass call.
            case R.id.action_share:
                new MaterialDialog.Builder(RecordWithTABActivity.this)
                        .title(R.string.dialog_title_share)
                        .items(R.array.share_item)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                sharePicture(which);
                            }
                        })
                        .show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The window is the last 24 hours: 24 * 3600 * 1000 = 86,400,000 ms, which still fits in int
     * arithmetic. Both bounds are compared against the time column as quoted text.
     */
    private void queryData() {
        long end = System.currentTimeMillis();
        long start = end - 24 * 3600 * 1000;
        String sql = "SELECT * FROM snore where time between '" + start + "' and '" + end + "'";
        dataHelper = new DataHelper(this);
        list = dataHelper.getData(sql);
        dataHelper.closeDB();
    }

    /**
     * Clears the old rows, queries the new range with a fresh DataHelper that is closed straight
     * after, and pushes the result to both fragments.
     */
    private void updateData(long start, long end) {
        list.clear();
        String sql = "SELECT * FROM snore where time between '" + start + "' and '" + end + "'";
        dataHelper = new DataHelper(this);
        list = dataHelper.getData(sql);
        dataHelper.closeDB();
        mSectionsPagerAdapter.updateChartView(list);
        mSectionsPagerAdapter.updateAnalyseView(list);
    }

    /**
     * Data is reloaded before the title is changed. The menu must already exist, or updateView
     * fails on a null menu.
     */
    public void setTime(long start, long end) {
        this.start = start;
        this.end = end;
        updateData(start, end);
        updateView(start, end);
    }

    /**
     * Shows only month and day of the range start in the device's time zone; e.g. a start on March
     * 5 becomes "03-05".
     */
    private void updateView(long start, long end) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        String d = format.format(start);
        menu.getItem(0).setTitle(d);
    }

    public void loadChartFragmen() {
        mSectionsPagerAdapter.updateChartView(list);
    }

    public void loadAnalyseFragment() {
        mSectionsPagerAdapter.updateAnalyseView(list);
    }

    private void regtowx(){

    }

    /**
     * Writes the card as a JPEG at quality 100 to Sleep/screenshot<current millis>.jpg and then
     * recycles the bitmap, so it must not be used again. The chooser receives a file URI to that
     * image.
     */
    private void sharePicture(int TYPE) {
        Bitmap bitmap = null;
        File file_sc = new File(Environment.getExternalStorageDirectory() + "/Sleep/", "screenshot" + System.currentTimeMillis() + ".jpg");
        if (TYPE == 1) {
            bitmap = mSectionsPagerAdapter.getAnalyseViewBitmap();
        } else if (TYPE == 0) {
            bitmap = mSectionsPagerAdapter.getChartViewBitmap();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(file_sc);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap.recycle();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file_sc));
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.action_share)));
    }

    /**
     * Holds one instance of each tab's fragment for the pager's lifetime, so updates always reach
     * the fragments being shown.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        ChartFragment chartFragment;
        AnalyseFragment analyseFragment;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            chartFragment = new ChartFragment();
            analyseFragment = new AnalyseFragment();
            // After a rotation the pager shows the fragments that the manager restored
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof ChartFragment)
                    chartFragment = (ChartFragment) fragment;
                if (fragment instanceof AnalyseFragment)
                    analyseFragment = (AnalyseFragment) fragment;
            }
        }

        /**
         * Positions past 1 fall back to the chart tab; getCount limits the pager to positions 0
         * and 1.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return chartFragment;
                case 1:
                    return analyseFragment;
                default:
                    return chartFragment;
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * Returns null for any position other than the two tabs.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "图表";
                case 1:
                    return "分析";
            }
            return null;
        }

        public void updateChartView(List<Map<String, Object>> list) {
            chartFragment.updateData(list);
        }

        public void updateAnalyseView(List<Map<String, Object>> list) {
            analyseFragment.updateData(list);
        }

        /**
         * Both bitmap getters delegate to the fragment's getCardViewBitmap; sharePicture recycles
         * the result once it is written.
         */
        public Bitmap getAnalyseViewBitmap() {
            return analyseFragment.getCardViewBitmap();
        }

        public Bitmap getChartViewBitmap() {
            return chartFragment.getCardViewBitmap();
        }
    }
}
