// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageRGBFilter extends GPUImageFilter {
    private float red;

    /**
     * All three values are dropped, where GPUImage applies them.
     */
    public GPUImageRGBFilter(float red, float green, float blue) {
    }

    public void setRed(float red) {
        this.red = red;
    }
}
