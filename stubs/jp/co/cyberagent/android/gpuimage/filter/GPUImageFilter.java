// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter (GPUImage library): the base of
// the filters, which here only keep the values they are given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
