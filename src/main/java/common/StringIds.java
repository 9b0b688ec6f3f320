package common;

import com.ixmezo.photoblender.R;

public abstract class StringIds {
    public static int errorPrefix = R.string.errorPrefix;
    public static int errorSuffix = R.string.errorSuffix;
}
