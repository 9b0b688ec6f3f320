/*
 * Collects color resource ids in one place: eight fixed integers and named fields read from the
 * generated R class.
 */
package brarora;

import com.ixmezo.photoblender.R;

public abstract class ColorIds {
    /**
     * All fields are public, static and non-final, so any code can reassign them and every later
     * reader sees the new value.
     */
    public static int colorIdLowerA = 2131099685;
    public static int colorIdLowerB = 2131099709;
    public static int colorIdLowerC = 2131099711;
    public static int colorIdLowerD = 2131099712;
    public static int colorIdLowerE = 2131099789;
    public static int colorIdLowerF = 2131100302;
    public static int colorIdLowerG = 2131100312;
    public static int colorIdLowerH = 2131100313;
	/**
	 * These named fields get their values from R when the class is first initialized, not from
	 * written-in numbers.
	 */
	public static int accent = R.color.accent;
	public static int adPrimary = R.color.adPrimary;
	public static int adSecondary = R.color.adSecondary;
	public static int buttonBackground = R.color.buttonBackground;
	public static int premiumBackground = R.color.premiumBackground;
	public static int signedInName = R.color.signedInName;
	public static int signedOutName = R.color.signedOutName;
	public static int surface = R.color.surface;
	public static int tabText = R.color.tabText;
	public static int tabTextSelected = R.color.tabTextSelected;
	public static int textPrimary = R.color.textPrimary;
}
