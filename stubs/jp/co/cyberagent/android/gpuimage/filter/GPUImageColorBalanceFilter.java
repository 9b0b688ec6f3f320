// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageColorBalanceFilter extends GPUImageFilter {
    private float[] midtones;

    public void setMidtones(float[] midtones) {
        this.midtones = midtones;
    }
}
