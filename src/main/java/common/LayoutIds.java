package common;

import com.ixmezo.photoblender.R;

public abstract class LayoutIds {
    public static int activityCategories = R.layout.activity_categories;
    public static int itemCategory = R.layout.item_category;
    public static int activityBrowseBackgrounds = R.layout.activity_browse_backgrounds;
    public static int activityDisplayImage = R.layout.activity_display_image;
}
