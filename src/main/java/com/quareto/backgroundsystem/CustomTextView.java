/*
 * Applies the content font asset named by LayoutConfig when inflated from XML, loading the
 * typeface from assets for every instance.
 */
package com.quareto.backgroundsystem;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import common.LayoutConfig;

public class CustomTextView extends TextView {

    public CustomTextView(Context c,AttributeSet attrs){
        super(c,attrs);

        Typeface contentTypeFace;
        contentTypeFace = Typeface.createFromAsset(c.getAssets(), LayoutConfig.getContentFont());
        this.setTypeface(contentTypeFace);

    }

}
