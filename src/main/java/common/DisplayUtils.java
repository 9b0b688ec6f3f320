/*
 * Static helpers for sizing: converting dp to pixels, reading the screen size, fitting an aspect
 * ratio into a box, and decoding a drawable at a reduced size.
 */
package common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DisplayUtils {

    public static int dpToPx(Context context,int dp){
        // Example: 2 dp at density 2.75 is 5.5, which rounds to 6 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(){
        // Resources.getSystem reports the metrics of the whole display and needs no Context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(){
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    //largest {width,height} with the given ratio (height/width) that fits in maxWidth x maxHeight.
    public static int[] getFittedSize(float ratio,int maxWidth,int maxHeight){
        int width = maxWidth;
        // Example: ratio 1.5 in a 400x500 box gives a height of 600, which is too tall, so the
        // height becomes 500 and the width 333.
        int height = Math.round(maxWidth * ratio);
        if(height > maxHeight){
            height = maxHeight;
            width = Math.round(maxHeight / ratio);
        }
        return new int[]{width,height};
    }

    //decodes a drawable resource no larger than needed and scales it to width x height.
    public static Bitmap decodeSampledResource(Context context,int resId,int width,int height){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        int inSampleSize = 1;
        // The sample size doubles while the next halving still covers the target. For a 1000x800
        // source and a 200x150 target this gives 2, then 4, and stops because 1000/8 is below 200,
        // so the image decodes at 250x200.
        while((options.outWidth / (inSampleSize * 2)) >= width && (options.outHeight / (inSampleSize * 2)) >= height){
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        // Scales to exactly width x height, so the source's aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

}
