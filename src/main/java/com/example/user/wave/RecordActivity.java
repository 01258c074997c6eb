/*
 * Inflates the record layout as a screen with no further setup of its own.
 */
package com.example.user.wave;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.user.wave.Helper.DataHelper;
import com.github.mikephil.charting.charts.BarChart;

public class RecordActivity extends AppCompatActivity{

    private BarChart chart;
    private DataHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
    }
}
