// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private float shadows;

    /**
     * Both values are dropped, where GPUImage applies them.
     */
    public GPUImageHighlightShadowFilter(float shadows, float highlights) {
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }
}
