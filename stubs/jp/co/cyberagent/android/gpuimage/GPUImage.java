// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (GPUImage library, OpenGL ES renderer).
// No GL here: no filter is run, so a "filtered" bitmap is the input unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // This hands back the same object, where GPUImage returns a new bitmap.
        return bitmap;
    }
}
