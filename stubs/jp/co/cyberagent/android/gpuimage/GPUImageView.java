// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageView (GPUImage library, OpenGL ES view).
// No GL here: it shows the image unfiltered in a plain ImageView, and capture() hands that image back.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageView extends FrameLayout {

    private final ImageView imageView;
    private Bitmap image;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * This is ignored, where GPUImageView keeps this aspect ratio.
     */
    public void setRatio(float ratio) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public void requestRender() {
    }

    public Bitmap capture() throws InterruptedException {
        // This is the setImage bitmap itself, or null before any, where GPUImageView draws a new
        // one.
        return image;
    }
}
