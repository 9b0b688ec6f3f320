// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBulgeDistortionFilter extends GPUImageFilter {
    private float scale;

    public void setScale(float scale) {
        this.scale = scale;
    }
}
