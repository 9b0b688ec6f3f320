/*
 * Holds two fixed attribute id constants plus the slide-up and slide-down animation resource ids.
 */
package brarora;

import com.ixmezo.photoblender.R;

public abstract class AttrIds {
    public static int attrIdLowerA = 2130771980;
    public static int attrIdLowerB = 2130771981;
	public static int slideIn = R.anim.slide_up;
	public static int slideOut = R.anim.slide_down;
}
