/*
 * Process-wide static settings: font file names, grid column counts, a preview flag and a debug
 * flag, plus a helper that starts CategoriesActivity. The values live in static fields, so a
 * change made through a setter holds for every later reader.
 */
package common;

import android.app.Activity;
import android.content.Intent;

import com.quareto.backgroundsystem.CategoriesActivity;

public class LayoutConfig {

    /**
     * setTitleFont writes the value that getHeaderFont returns, and setTextFont writes the value
     * that getContentFont returns.
     */
    private static String headerFont = "PICOWA__.ttf";
    private static String contentFont = "kalinga.ttf";
    private static boolean debug = false;
    /**
     * ImageGridAdapter reads the portrait count as its default column count.
     */
    private static int portraitSpanCount = 2;
    private static int landscapeSpanCount = 3;
    private static boolean previewEnabled = true;

    public static void setTitleFont(String font){
        headerFont = font;
    }

    public static String getHeaderFont(){
        return headerFont;
    }

    public static void setTextFont(String font){
        contentFont = font;
    }

    public static String getContentFont(){
        return contentFont;
    }

    public static void setDebug(boolean isDebug){
        debug = isDebug;
    }

    public static int getPortraitSpanCount(){
        return portraitSpanCount;
    }

    public static int getLandscapeSpanCount(){
        return landscapeSpanCount;
    }

    public static boolean isPreviewEnabled(){
        return previewEnabled;
    }

    //opens the categories screen; the picked image comes back to 'activity' as the "ImagePath" extra.
    public static void open(Activity activity,String packageName,int requestCode){
        // The package name travels as the "packageName" extra, and requestCode comes back to the
        // activity's onActivityResult.
        Intent intent = new Intent(activity, CategoriesActivity.class);
        intent.putExtra("packageName", packageName);
        activity.startActivityForResult(intent, requestCode);
    }

}
