/*
 * Holds the XML resource id that ImageLoader inflates as its loading animation.
 */
package brarora;

public abstract class XmlIds {
	public static int loadingAnimation = 2131951616;
}
