/*
 * A TextView that draws its text in the Amaranth font bundled in assets. It is meant to be
 * inflated from layout XML.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class FontTextView extends TextView {
    public FontTextView(Context context,
                @Nullable AttributeSet attrs) {

        super(context, attrs);
        // Each instance loads the typeface from assets anew.
        setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "AMARANTH-REGULAR.TTF"));

    }
}
