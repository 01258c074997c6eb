/*
 * Draws stored readings as a bar chart and can capture its own view as a bitmap. The fragment
 * loads nothing itself: once its view exists, onViewCreated calls the host activity's
 * loadChartFragmen. updateData takes rows holding "time" and "value", orders them by time and
 * redraws the chart.
 */
package com.example.user.wave;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ChartFragment extends Fragment {

    private BarChart chart;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chart, container, false);
        chart = (BarChart) rootView.findViewById(R.id.chart);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        RecordWithTABActivity activity = (RecordWithTABActivity) getActivity();
        activity.loadChartFragmen();
    }

    /**
     * Each row needs a Long under "time" and a Double under "value", or the casts throw. A bar's x
     * is its position after sorting, not its timestamp: times 300, 100 and 200 become bars 0, 1
     * and 2 for times 100, 200 and 300.
     */
    public void updateData(List<Map<String, Object>> sum) {
        // AnalyseFragment sorts the same list by value: take the bars in time order
        List<Map<String, Object>> byTime = new ArrayList<>(sum);
        Collections.sort(byTime, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                return ((Long) o1.get("time")).compareTo((Long) o2.get("time"));
            }
        });
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < byTime.size(); i++) {
            entries.add(new BarEntry(i, ((Double) byTime.get(i).get("value")).floatValue()));
        }
        chart.setData(new BarData(new BarDataSet(entries, "分贝")));
        // invalidate makes the chart redraw with the new data.
        chart.invalidate();
    }

    /**
     * The view must already be laid out: getDrawingCache can return null for a view without a
     * size, and createBitmap then throws.
     */
    public Bitmap getCardViewBitmap() {
        rootView.setDrawingCacheEnabled(true);
        Bitmap viewBmp = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return viewBmp;
    }
}
