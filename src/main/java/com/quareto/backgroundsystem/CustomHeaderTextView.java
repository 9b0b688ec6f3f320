/*
 * Applies the header font asset named by LayoutConfig when inflated from XML, loading the typeface
 * from assets again for every instance.
 */
package com.quareto.backgroundsystem;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import common.LayoutConfig;

public class CustomHeaderTextView extends TextView {

    public CustomHeaderTextView(Context c,AttributeSet attrs){
        super(c,attrs);

        Typeface headerTypeFace;
        headerTypeFace = Typeface.createFromAsset(c.getAssets(), LayoutConfig.getHeaderFont());
        this.setTypeface(headerTypeFace);

    }

}
