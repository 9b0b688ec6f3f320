// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageVignetteFilter extends GPUImageFilter {
    private float vignetteStart;

    /**
     * All four values are dropped, where GPUImage applies them.
     */
    public GPUImageVignetteFilter(android.graphics.PointF vignetteCenter, float[] vignetteColor, float vignetteStart, float vignetteEnd) {
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }
}
