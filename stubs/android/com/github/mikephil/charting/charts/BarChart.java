// Stand-in for MPAndroidChart's BarChart, which no reachable registry serves: draws the bars of the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    private BarData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3F51B5);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this draws nothing, whereas MPAndroidChart's chart draws its no-data text.
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        List<BarEntry> entries = data.getDataSet().getValues();
        float max = 1;
        for (BarEntry entry : entries) {
            max = Math.max(max, entry.getY());
        }
        float slot = getWidth() / (float) entries.size();
        for (int i = 0; i < entries.size(); i++) {
            float top = getHeight() * (1 - entries.get(i).getY() / max);
            canvas.drawRect(slot * i + slot * 0.1f, top, slot * (i + 1) - slot * 0.1f, getHeight(), paint);
        }
    }
}
