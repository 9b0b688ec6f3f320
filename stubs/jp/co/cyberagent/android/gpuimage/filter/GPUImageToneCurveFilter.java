// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter (GPUImage library):
// keeps the value it is given; nothing is rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private java.io.InputStream curveFile;

    public void setFromCurveFileInputStream(java.io.InputStream curveFile) {
        // The stream is stored unread, where GPUImage reads the curve right away.
        this.curveFile = curveFile;
    }
}
