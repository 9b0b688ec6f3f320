// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImagePixelationFilter extends GPUImageFilter {
    private float pixel;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }
}
