/*
 * TextView that swaps its typeface for kalinga.ttf, read from the app's assets each time an
 * instance is built from layout attributes.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class SimpleTextView extends TextView {

    public SimpleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "kalinga.ttf"));
    }
}
