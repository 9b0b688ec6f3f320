/*
 * Static helpers that load images into ImageViews with Glide. Each one does nothing when the
 * context is null and absorbs any exception thrown while the request is set up. loadImage shows an
 * animated placeholder and, once the image arrives, resizes the view to a fixed width with the
 * image's aspect ratio. The other two load a profile picture or a drawable resource with a static
 * placeholder and no transition animation.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.xmlpull.v1.XmlPullParser;

public class GlideUtil {
    public static void loadImage(String url, ImageView img, Context context,int maxWidth,int maxHeight) {
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (context != null) {
            try {
                Resources res = context.getResources();
                // R.xml.anim must inflate to an AnimationDrawable. Otherwise the cast throws, the
                // catch absorbs it, and no image is requested.
                XmlPullParser parser = res.getXml(R.xml.anim);
                Drawable drawable = Drawable.createFromXml(res, parser);
                ((AnimationDrawable) drawable).start();
                RequestListener<String, GlideDrawable>requestListener=new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its own failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Sizes the view from the loaded image: an 800x600 image with maxWidth
                        // 1000 gives a 1000x750 view. FIT_XY then fills it exactly.
                        int width = resource.getIntrinsicWidth();
                        int height = resource.getIntrinsicHeight();
                        img.getLayoutParams().width = maxWidth;
                        img.getLayoutParams().height = (int) (maxWidth * ((float) height / width));
                        img.setPadding(0,0,0,0);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        img.postInvalidate();
                        img.requestLayout();
                        // Returning false lets Glide put the drawable into the view itself.
                        return false;
                    }
                };
                // A nonzero maxHeight asks Glide to decode at half of maxWidth and maxHeight. The
                // layout size set by the listener still uses the full maxWidth.
                if(maxHeight!=0) {

                    Glide.with(context).load(url).override(maxWidth / 2, maxHeight / 2).skipMemoryCache(true).placeholder(drawable).
                            diskCacheStrategy(DiskCacheStrategy.ALL).listener(requestListener).into(img);
                }
                else
                {
                    // In both branches the memory cache is skipped while the disk cache keeps the
                    // data, so repeat loads are read again from disk.
                    Glide.with(context).load(url).skipMemoryCache(true).placeholder(drawable).
                            diskCacheStrategy(DiskCacheStrategy.ALL).listener(requestListener).into(img);
                }
            } catch (Exception e) {
                // fillInStackTrace only records the trace, so the failure ends here without being
                // reported.
                e.fillInStackTrace();
            }
        }

    }

    /**
     * Shows the default avatar until the image loads. dontAnimate makes the image appear without a
     * crossfade.
     */
    public static void loadProfileIcon(String path, ImageView placeholder, Context mContext) {
        if (mContext != null) {
            try {
                Glide.with(mContext).
                        load(path).
                        placeholder(R.drawable.user_avatar).
                        dontAnimate().
                        into(placeholder);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    }

    /**
     * Loads a drawable resource by id through Glide, with a generic placeholder until it is ready.
     */
    public static void loadDrawable(final int res, final ImageView placeholder, Context mContext) {
        if (mContext != null) {
            try {
                Glide.with(mContext).
                        load(res).
                        placeholder(R.drawable.ic_image_placeholder).
                        dontAnimate().
                        into(placeholder);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    }
}
