// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGammaFilter extends GPUImageFilter {
    private float gamma;

    /**
     * The gamma is dropped, where GPUImage applies it.
     */
    public GPUImageGammaFilter(float gamma) {
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }
}
