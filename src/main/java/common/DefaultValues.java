/*
 * Keeps one shared, reassignable drawable resource id for the placeholder image.
 */
package common;

import com.ixmezo.photoblender.R;

public class DefaultValues {

    public static int placeholderImage = R.drawable.ic_image_placeholder;

}
