// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageExposureFilter extends GPUImageFilter {
    private float exposure;

    /**
     * The exposure is dropped, where GPUImage applies it.
     */
    public GPUImageExposureFilter(float exposure) {
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
