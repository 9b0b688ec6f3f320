// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageToonFilter extends GPUImageFilter {
    private float threshold;

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
