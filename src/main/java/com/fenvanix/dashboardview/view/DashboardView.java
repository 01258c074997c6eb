/*
 * Custom view that draws a gauge: a 240° track with a rounded progress arc over it, tick labels
 * spread evenly along the arc, a filled centre circle showing the value, and a caption below. Its
 * look comes from XML attributes, with defaults set in the constructor. setPercent, setText and
 * setUnit change state and invalidate, and onDraw works out all geometry from the current size on
 * every frame.
 */
package com.fenvanix.dashboardview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fenvanix.dashboardview.R;
import com.fenvanix.dashboardview.util.StringUtil;

public class DashboardView extends View {

    /**
     * Canvas measures degrees clockwise from 3 o'clock. The arc runs from 150° to 390°, which is
     * 30°, leaving a 120° gap at the bottom.
     */
    private static final float START_ANGLE = 150;
    private static final float SWEEP_ANGLE = 240;

    private float padding;
    private float progressStrokeWidth;
    private String unit;
    private int backgroundColor;
    private int textColor;
    private int progressColor;
    private int startNumber;
    private int maxNumber;
    private CharSequence[] tikeStrArray;
    private float tikeStrSize;
    private int tikeStrColor;
    private int centerCircleColor;
    private String text;
    private float textSize;

    /**
     * The gauge value, kept inside startNumber..maxNumber and starting at startNumber.
     */
    private int percent;
    /**
     * One Paint serves every drawing step, so each step sets style, size and colour before it
     * draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each default below applies when the XML leaves that attribute out; the TypedArray is
        // recycled once everything is read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardView);
        padding = a.getDimension(R.styleable.DashboardView_padding, dp(12));
        progressStrokeWidth = a.getDimension(R.styleable.DashboardView_progressStrokeWidth, dp(14));
        unit = a.getString(R.styleable.DashboardView_unit);
        if (unit == null) {
            unit = "";
        }
        backgroundColor = a.getColor(R.styleable.DashboardView_backgroundColor, 0xFFE0E0E0);
        textColor = a.getColor(R.styleable.DashboardView_textColor, 0xFF212121);
        progressColor = a.getColor(R.styleable.DashboardView_progressColor, 0xFFFF5722);
        startNumber = a.getInt(R.styleable.DashboardView_startNumber, 0);
        maxNumber = a.getInt(R.styleable.DashboardView_maxNumber, 120);
        tikeStrArray = a.getTextArray(R.styleable.DashboardView_tikeStrArray);
        if (tikeStrArray == null) {
            // These labels fit the default range of 0 to 120.
            tikeStrArray = new CharSequence[]{"0", "20", "40", "60", "80", "100", "120"};
        }
        tikeStrSize = a.getDimension(R.styleable.DashboardView_tikeStrSize, dp(11));
        tikeStrColor = a.getColor(R.styleable.DashboardView_tikeStrColor, 0xFF757575);
        centerCircleColor = a.getColor(R.styleable.DashboardView_centerCircleColor, 0xFF3F51B5);
        text = a.getString(R.styleable.DashboardView_android_text);
        if (text == null) {
            text = "";
        }
        textSize = a.getDimension(R.styleable.DashboardView_android_textSize, dp(14));
        a.recycle();
        percent = startNumber;
    }

    /**
     * Converts dp to pixels for this display.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * Clamps to the range: with 0–120, 150 becomes 120 and −5 becomes 0.
     */
    public void setPercent(int percent) {
        this.percent = Math.max(startNumber, Math.min(maxNumber, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A stroke is centred on its path, so half its width is kept inside the padding. A 300 px
        // view with 12 px padding and a 14 px stroke gives 150 − 12 − 7 = 131.
        float radius = size / 2f - padding - progressStrokeWidth / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(backgroundColor);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(progressColor);
        // The share of the range that is filled: 90 in 0–120 gives 0.75, so the arc sweeps 180°.
        float ratio = (percent - startNumber) / (float) (maxNumber - startNumber);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * ratio, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(tikeStrSize);
        paint.setColor(tikeStrColor);
        // Labels sit inside the arc, one stroke width and one text size in from the radius.
        float tikeRadius = radius - progressStrokeWidth - tikeStrSize;
        for (int i = 0; i < tikeStrArray.length; i++) {
            // n labels get n−1 gaps, so the first and last sit at the arc's ends. Seven labels are
            // 40° apart, at 150°, 190° and so on up to 390°.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / (tikeStrArray.length - 1));
            canvas.drawText(tikeStrArray[i].toString(),
                    cx + (float) (tikeRadius * Math.cos(angle)),
                    cy + (float) (tikeRadius * Math.sin(angle)) + tikeStrSize / 3, paint);
        }

        float centerRadius = radius / 2.2f;
        paint.setColor(centerCircleColor);
        canvas.drawCircle(cx, cy, centerRadius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(centerRadius / 3.2f);
        // Shows the formatted value, then unit, then maxNumber, with nothing between them but what
        // unit holds.
        canvas.drawText(StringUtil.floatFormat(percent) + unit + maxNumber, cx, cy + centerRadius / 6, paint);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The caption sits 0.85 radius below the centre, in the gap at the bottom of the arc.
        canvas.drawText(text, cx, cy + radius * 0.85f, paint);
    }
}
