package brarora;

import com.ixmezo.photoblender.R;

public abstract class XmlIds {
	public static int xmlIdLowerA = 2131951616;
	public static int loadingAnimation = R.xml.anim;
}
