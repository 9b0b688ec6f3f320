/*
 * Loads images into an ImageView through Glide from a resource id, from a URL with an avatar
 * placeholder, or from a URL with an animated placeholder. The last path then resizes the view to
 * the image's aspect ratio. Every method catches any exception, reports it through CrashReporter
 * with a generic message and returns without rethrowing.
 */
package brarora;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

public abstract class ImageLoader {
    public static void loadImageResource(final int resId, final ImageView imageView, final Context context) {
        try {
            // dontAnimate skips Glide's transition, so the image replaces the placeholder at once.
            Glide.with(context).load(resId).placeholder(DrawableIds.imagePlaceholder).dontAnimate().into(imageView);
        } catch (Exception e) {
            e.fillInStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }
    }

    public static void loadImageResized(final String url, final ImageView imageView, final Context context, final int width, final int height) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            final Resources resources = context.getResources();
            // A new animation is inflated from XML on each call and started here, so the
            // placeholder is already running when Glide shows it.
            final AnimationDrawable animationDrawable = (AnimationDrawable) Drawable.createFromXml(resources, resources.getXml(XmlIds.loadingAnimation));
            animationDrawable.start();
            final RequestListener listener = new RequestListener() {
                // Both callbacks return false, which lets Glide still hand the image or the
                // failure to the view as usual.
                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource source, boolean isFirstResource) {
                    return resizeToImage((Drawable) resource, model, target, source, isFirstResource);
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                // Sizes the view to the given width, keeping the loaded image's aspect ratio.
                public boolean resizeToImage(Drawable drawable, Object model, Target target, DataSource source, boolean isFirstResource) {
                    final int intrinsicWidth = drawable.getIntrinsicWidth();
                    final int intrinsicHeight = drawable.getIntrinsicHeight();
                    final int viewWidth = width;
                    imageView.getLayoutParams().width = viewWidth;
                    // Example: width 600 and a 1200x800 image give a height of 600 * (800 / 1200)
                    // = 400.
                    imageView.getLayoutParams().height = (int) (viewWidth * ((float) intrinsicHeight / intrinsicWidth));
                    imageView.setPadding(0, 0, 0, 0);
                    // FIT_XY now fills a box that already has the image's ratio, replacing the
                    // FIT_CENTER used while the placeholder showed.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.postInvalidate();
                    imageView.requestLayout();
                    return false;
                }
            };
            // A nonzero height decodes at half the requested size, so 800x600 becomes 400x300; a
            // zero height keeps the source size. Both branches skip the memory cache and keep
            // source and resized data on disk.
            if (height != 0) {
                Glide.with(context).load(url).override(width / 2, height / 2).skipMemoryCache(true).placeholder(animationDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).listener(listener).into(imageView);
            } else {
                Glide.with(context).load(url).skipMemoryCache(true).placeholder(animationDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).listener(listener).into(imageView);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }
    }

    public static void loadImageUrl(final String url, final ImageView imageView, final Context context) {
        try {
            Glide.with(context).load(url).placeholder(DrawableIds.defaultAvatar).dontAnimate().into(imageView);
        } catch (Exception e) {
            e.fillInStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }
    }
}
