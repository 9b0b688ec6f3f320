/*
 * One sticker drawn as a custom View. setComponentInfo sizes and places the view, and it loads the
 * picture through the listener, so setTouchListener has to run first or no picture is loaded.
 * onDraw stretches the picture over the whole view at alphaProg, then adds the border if it is
 * visible. Touch events report a selection on the first finger down, pass every event to
 * TouchTransformListener, and report the last finger up.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixmezo.photoblender.TouchTransformListener;

/**
 * One sticker over the photo: draws its picture stretched to its size at the chosen alpha, with a
 * border while selected. A finger drags it, two fingers scale and rotate it.
 */
public class StickerView extends View {

    /** The host gives the sticker its picture and hears of touches. */
    public interface StickerTouchListener {
        /**
         * name is null when no info has been set.
         */
        void onStickerSelected(View v, String name);

        /**
         * Returns the encoded image bytes for a sticker name; a null or empty array leaves the
         * current picture as it is.
         */
        byte[] loadResourceBytes(Context context, String name);

        void onDelete();

        void onTouchDown(View v);

        void onTouchUp(View v);
    }

    private StickerInfo info;
    private StickerTouchListener listener;
    private Bitmap picture;
    /**
     * Bitmap filtering smooths the picture when it is stretched to the view's size.
     */
    private final Paint picturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint();
    private final TouchTransformListener transformListener = new TouchTransformListener();
    /**
     * Starts true, so a newly made sticker shows its border until the host hides it.
     */
    private boolean borderVisible = true;
    /** Alpha on the scale of the alpha bar, 0 (clear) to 255 (opaque). */
    private int alphaProg = 255;
    /** The size of the area the sticker is placed on. */
    private int viewWidth, viewHeight;

    public StickerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setTouchListener(StickerTouchListener listener) {
        // Must be set before setComponentInfo, which uses the listener to load the picture.
        this.listener = listener;
    }

    /**
     * Sizes and places the view from the info and loads its picture through the listener. A
     * picture that cannot be decoded leaves the sticker empty.
     */
    public void setComponentInfo(StickerInfo info) {
        this.info = info;
        // A view already in its container keeps the container's kind of params.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(info.getWidth(), info.getHeight());
        } else {
            params.width = info.getWidth();
            params.height = info.getHeight();
        }
        setLayoutParams(params);
        // Translation moves the view without changing its layout params.
        setTranslationX(info.getX());
        setTranslationY(info.getY());
        setRotation(info.getRotation());
        if (listener != null) {
            byte[] bytes = listener.loadResourceBytes(getContext(), info.getStickerName());
            // Null or empty bytes keep any earlier picture; bytes that cannot be decoded make
            // decodeByteArray return null, which clears the picture.
            if (bytes != null && bytes.length > 0) {
                picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        invalidate();
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    public void setAlphaProg(int alphaProg) {
        // Stored as given and applied to the paint at the next draw.
        this.alphaProg = alphaProg;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture != null) {
            // Alpha is applied on every draw because setAlphaProg only stores the value.
            picturePaint.setAlpha(alphaProg);
            // A null source rect takes the whole bitmap, and the destination is the view's bounds,
            // so the picture fills the view without keeping its aspect ratio.
            canvas.drawBitmap(picture, null, new Rect(0, 0, getWidth(), getHeight()), picturePaint);
        }
        if (borderVisible) {
            // The 3 px stroke is centred on the rect's edge; insetting by 1 keeps most of it
            // inside the view's bounds.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first finger sends ACTION_DOWN, because a second finger arrives as
        // ACTION_POINTER_DOWN, so one gesture selects the sticker only once.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            // The host clears every border first, so this one is shown last.
            listener.onTouchDown(this);
            listener.onStickerSelected(this, info != null ? info.getStickerName() : null);
            setBorderVisibility(true);
        }
        // Every event goes to the transform, including the down event just handled.
        transformListener.onTouch(this, event);
        // ACTION_UP comes only when the last finger lifts.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTouchUp(this);
        }
        // Returning true for ACTION_DOWN is what makes the view receive the rest of the gesture.
        return true;
    }
}
