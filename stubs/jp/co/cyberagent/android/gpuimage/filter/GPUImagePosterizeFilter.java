// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImagePosterizeFilter extends GPUImageFilter {
    private int colorLevels;

    public void setColorLevels(int colorLevels) {
        this.colorLevels = colorLevels;
    }
}
