/*
 * Shows the loudest of a list of timed samples: its level, its time and a derived score. It can
 * also snapshot its whole view as a bitmap. onCreateView binds the views, then onViewCreated asks
 * the host activity to load data, which arrives through updateData.
 */
package com.example.user.wave;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AnalyseFragment extends Fragment{

    private TextView tv_maxDB;
    private TextView tv_maxDB_time;
    private TextView tv_number;
    /**
     * Root of the inflated layout, kept for getCardViewBitmap; it is null until onCreateView runs.
     */
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_analyse,container,false);
        tv_maxDB = (TextView) rootView.findViewById(R.id.textView_maxDB);
        tv_maxDB_time = (TextView) rootView.findViewById(R.id.textView_max_time);
        tv_number = (TextView) rootView.findViewById(R.id.textView_number);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host is RecordWithTABActivity; by now onCreateView has bound the
        // text views.
        RecordWithTABActivity activity = (RecordWithTABActivity) getActivity();
        activity.loadAnalyseFragment();
    }

    public void updateData(List<Map<String,Object>> sum){
        // An empty list leaves the views untouched.
        if(sum.size()!=0){

            // Sorts the caller's list in place, ascending by the Double under "value", so the
            // largest ends last; every map needs a non-null Double there.
            Collections.sort(sum, new Comparator<Map<String,Object>>() {
                @Override
                public int compare(Map<String,Object> o1, Map<String,Object> o2) {
                    Double  db1 = (Double) o1.get("value");
                    Double db2 = (Double) o2.get("value");
                    return db1.compareTo(db2);
                }
            });

            Map<String,Object> maxmap = sum.get(sum.size()-1);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
            // The "time" entry must be a boxed Long of epoch milliseconds for this unboxing cast.
            long milles = (long)maxmap.get("time");
            Date date = new Date(milles);
            String time = simpleDateFormat.format(date);

            String maxValue = maxmap.get("value").toString();
            // Truncates to four characters rather than rounding: 63.25 shows as "63.2 d B".
            tv_maxDB.setText(maxValue.substring(0,Math.min(4,maxValue.length()))+" "+"d B");
            // The score is twice the excess over 50. For 63.25 it is 26.5, shown as at most five
            // characters; levels under 50 give negatives.
            double number = ((double)maxmap.get("value")-50)*2;
            String numberText = String.valueOf(number);
            tv_number.setText(numberText.substring(0,Math.min(5,numberText.length())));
            if((double)maxmap.get("value")>50)
            {
                tv_maxDB.setTextColor(Color.RED);
            }
            tv_maxDB_time.setText(time);
        }
    }

    public Bitmap getCardViewBitmap(){
        rootView.setDrawingCacheEnabled(true);
        // The cache bitmap is copied before the cache is switched off, since disabling can discard
        // it; the view must already be laid out.
        Bitmap viewBmp = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return viewBmp;
    }

}
