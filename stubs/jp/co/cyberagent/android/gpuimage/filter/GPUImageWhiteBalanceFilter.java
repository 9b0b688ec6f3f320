// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float temperature;

    /**
     * The temperature and tint are dropped, where GPUImage applies them.
     */
    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
