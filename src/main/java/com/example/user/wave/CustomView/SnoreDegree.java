/*
 * Compound view that inflates the snoredegree layout into itself and keeps five TextViews as a
 * stepped level meter. updateZ maps a value onto how many of the five labels are visible, from one
 * to five in bands of 5000. The rest are hidden with INVISIBLE, so they keep their space in the
 * layout.
 */
package com.example.user.wave.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.user.wave.R;

public class SnoreDegree extends RelativeLayout {
    public TextView tv_12;
    public TextView tv_18;
    public TextView tv_24;
    public TextView tv_30;
    public TextView tv_36;
    public View view;

    public SnoreDegree(Context context) {
        this(context, null);
    }

    public SnoreDegree(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnoreDegree(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, the inflated children are added to this RelativeLayout and the
        // returned view is this layout itself, so the lookups below search its children.
        view= LayoutInflater.from(context).inflate(R.layout.snoredegree,this,true);
        tv_12=(TextView)view.findViewById(R.id.tv_12);
        tv_18=(TextView)view.findViewById(R.id.tv_18);
        tv_24=(TextView)view.findViewById(R.id.tv_24);
        tv_30=(TextView)view.findViewById(R.id.tv_30);
        tv_36=(TextView)view.findViewById(R.id.tv_36);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
    /**
     * Each band includes its upper bound: 5000 or less shows one label, anything above 5000 up to
     * 10000 shows two, and anything above 20000 shows all five. For example, 12000 falls in the
     * third band and shows tv_12, tv_18 and tv_24. A NaN fails every comparison, so no branch runs
     * and visibility stays as it was.
     */
    public void updateZ(float degree){
        if (degree<=5000){
            tv_12.setVisibility(View.VISIBLE);
            tv_18.setVisibility(View.INVISIBLE);
            tv_24.setVisibility(View.INVISIBLE);
            tv_30.setVisibility(View.INVISIBLE);
            tv_36.setVisibility(View.INVISIBLE);
        }else if (5000<degree&&degree<=10000){
            tv_12.setVisibility(View.VISIBLE);
            tv_18.setVisibility(View.VISIBLE);
            tv_24.setVisibility(View.INVISIBLE);
            tv_30.setVisibility(View.INVISIBLE);
            tv_36.setVisibility(View.INVISIBLE);
        }else if (10000<degree&&degree<=15000){
            tv_12.setVisibility(View.VISIBLE);
            tv_18.setVisibility(View.VISIBLE);
            tv_24.setVisibility(View.VISIBLE);
            tv_30.setVisibility(View.INVISIBLE);
            tv_36.setVisibility(View.INVISIBLE);
        }else if (15000<degree&&degree<=20000){
            tv_12.setVisibility(View.VISIBLE);
            tv_18.setVisibility(View.VISIBLE);
            tv_24.setVisibility(View.VISIBLE);
            tv_30.setVisibility(View.VISIBLE);
            tv_36.setVisibility(View.INVISIBLE);
        }else if (degree>20000){
            tv_12.setVisibility(View.VISIBLE);
            tv_18.setVisibility(View.VISIBLE);
            tv_24.setVisibility(View.VISIBLE);
            tv_30.setVisibility(View.VISIBLE);
            tv_36.setVisibility(View.VISIBLE);
        }
        invalidate();
    }
}
