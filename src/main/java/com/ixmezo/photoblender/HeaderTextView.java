/*
 * A TextView that draws its text in the bundled PICOWA font from assets, applied in the
 * constructor used when inflating from XML.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class HeaderTextView extends TextView {
    public HeaderTextView(Context context,
                @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "PICOWA__.ttf"));
    }
}
