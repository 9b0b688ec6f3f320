/*
 * Builds a row of equal-width text tabs in a horizontal LinearLayout, where a tab's position is
 * its child index. A tap selects that tab, clears the others, and then passes the position and
 * name to the listener if one is set.
 */
package com.example.demo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmezo.photoblender.R;

/**
 * A horizontal strip of text tabs. A tap marks the tab selected and reports it; setTabSelected
 * only marks.
 */
public class TabHost extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int position, String tabName);
    }

    private OnTabClickListener onTabClickListener;

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public void addTab(final String tabName) {
        final TextView tab = new TextView(getContext());
        tab.setText(tabName);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(getResources().getColor(R.color.tab_text));
        tab.setBackgroundResource(R.drawable.tab_background);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = indexOfChild(v);
                setTabSelected(position);
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(position, tabName);
                }
            }
        });
        // Width 0 with weight 1 shares the row equally, so three tabs in 300 px get 100 px each.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * The listener stays set, so tabs added later still report to it.
     */
    public void removeAllTabs() {
        removeAllViews();
    }

    public void setTabSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside 0..count-1, such as -1, clears every tab.
            getChildAt(i).setSelected(i == position);
        }
    }
}
