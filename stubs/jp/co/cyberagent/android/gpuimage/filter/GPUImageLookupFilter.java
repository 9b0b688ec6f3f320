// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageLookupFilter extends GPUImageFilter {
    private android.graphics.Bitmap bitmap;

    public void setBitmap(android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
