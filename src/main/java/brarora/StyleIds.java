/*
 * Holds one fixed style id and the dialog theme id read from R.
 */
package brarora;

import com.ixmezo.photoblender.R;

public abstract class StyleIds {
    public static int styleIdLowerA = 2131820846;
	public static int DialogTheme = R.style.DialogTheme;
}
