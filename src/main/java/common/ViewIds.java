package common;

import com.ixmezo.photoblender.R;

public abstract class ViewIds {
    public static int list = R.id.list;
    public static int text = R.id.text;
    public static int progress = R.id.progress;
    public static int container = R.id.container;
    public static int image = R.id.image;
    public static int title = R.id.title;
    public static int doneButton = R.id.doneButton;
}
