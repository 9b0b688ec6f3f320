// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
    private int radius;

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
