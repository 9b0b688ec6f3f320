// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageMonochromeFilter extends GPUImageFilter {
    private float intensity;

    /**
     * The intensity and color are dropped, where GPUImage applies them.
     */
    public GPUImageMonochromeFilter(float intensity, float[] color) {
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
