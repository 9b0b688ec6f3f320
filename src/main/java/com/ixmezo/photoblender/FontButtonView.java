/*
 * A button that draws its text in the Amaranth font bundled in assets. It is meant to be inflated
 * from layout XML.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FontButtonView extends AppCompatButton {
    public FontButtonView(Context context,
                AttributeSet attrs) {
        super(context, attrs);
        // Each instance loads the typeface from assets anew.
        setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "AMARANTH-REGULAR.TTF"));

    }
}
