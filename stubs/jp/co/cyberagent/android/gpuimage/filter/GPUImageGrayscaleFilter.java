// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
