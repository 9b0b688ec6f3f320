// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageDilationFilter extends GPUImageFilter {
}
