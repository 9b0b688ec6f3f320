/*
 * One text box drawn as a custom View. setTextInfo turns the TextInfo into layout params, a
 * transform and paint settings. onDraw fills the background, then picks the largest text size that
 * fits the lines into the box, then draws the lines centred. Touches select the box, pass through
 * a double-tap detector and then through TouchTransformListener. getTextInfo reads the resulting
 * translation and rotation back into the info.
 */
package textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixmezo.photoblender.TouchTransformListener;

/**
 * One text box over the photo, drawn from its TextInfo: background, shadow and the text's lines
 * fitted to the box, with a border while selected. A finger drags it, two fingers scale and rotate
 * it, and a double tap asks the host to edit it.
 */
public class TextStickerView extends View {

    /** The host hears of touches and of the double tap that edits the text. */
    public interface TextTouchListener {
        void onDelete();

        void onDoubleTap();

        void onTouchDown(View v);

        void onTouchUp(View v);

        void onTextSelected(View v, String text);
    }

    private TextInfo info;
    private TextTouchListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final TouchTransformListener transformListener = new TouchTransformListener();
    /**
     * Only the double tap is acted on; the other gestures it sees are ignored.
     */
    private final GestureDetector gestureDetector;
    private boolean borderVisible = true;

    public TextStickerView(Context context) {
        super(context);
        // With centre alignment, the x given to drawText is the middle of each line, which is why
        // onDraw passes getWidth() / 2.
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                // Returning true marks the double tap as handled by the detector.
                return true;
            }
        });
    }

    public void setTextTouchListener(TextTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the box's place, size, rotation and look from the info.
     */
    public void setTextInfo(TextInfo info) {
        // Kept by reference, so getTextInfo later updates the same object the caller passed in.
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
        setTranslationX(info.getX());
        setTranslationY(info.getY());
        setRotation(info.getRotation());

        // setColor also sets the alpha from the colour, so setAlpha has to come after it to take
        // effect; 50 percent gives 50 * 255 / 100 = 127 with integer division.
        textPaint.setColor(info.getTextColor());
        textPaint.setAlpha(info.getTextAlpha() * 255 / 100);
        if (info.getShadowProgress() > 0) {
            // A zero offset makes the shadow a glow all around the text, with shadowProgress as
            // its blur radius.
            textPaint.setShadowLayer(info.getShadowProgress(), 0, 0, info.getShadowColor());
        } else {
            textPaint.clearShadowLayer();
        }
        Typeface typeface = Typeface.DEFAULT;
        if (info.getFontName() != null && info.getFontName().length() > 0) {
            try {
                // createFromAsset throws when the asset cannot be loaded; the exception is caught,
                // and the default typeface is kept.
                typeface = Typeface.createFromAsset(getContext().getAssets(), info.getFontName());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        textPaint.setTypeface(typeface);
        // The same order as for the text paint, so bgAlpha overrides the colour's own alpha.
        bgPaint.setColor(info.getBgColor());
        bgPaint.setAlpha(info.getBgAlpha());
        requestLayout();
        invalidate();
    }

    /**
     * The info with the place and rotation the box has been moved to.
     */
    public TextInfo getTextInfo() {
        // Touches change only translation and rotation, so those are read back from the view;
        // width and height stay as they were set.
        info.setX(getTranslationX());
        info.setY(getTranslationY());
        info.setRotation(getRotation());
        return info;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (info == null) {
            return;
        }
        // The background goes down first so the text draws over it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        // String.split never returns an empty array here: an empty text gives one empty line, and
        // trailing empty lines are dropped.
        String[] lines = info.getText().split("\n");
        // The largest size at which the widest line fills nine tenths of the box and all lines fit
        // its height.
        textPaint.setTextSize(100);
        // Starting at 1 avoids dividing by zero when every line is empty.
        float widest = 1;
        for (String line : lines) {
            widest = Math.max(widest, textPaint.measureText(line));
        }
        // Example: a 500x200 box whose widest line measures 900 px at size 100, with 2 lines,
        // gives min(100 * 500 * 0.9 / 900, 200 * 0.9 / 2) = min(50, 90) = 50.
        float size = Math.min(100 * getWidth() * 0.9f / widest, getHeight() * 0.9f / lines.length);
        // Size 1 is the floor for boxes too small to give a positive size.
        textPaint.setTextSize(Math.max(size, 1));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        // Centres the block of lines vertically; subtracting ascent, which is negative, moves from
        // the block's top to the first baseline. With height 200, line height 60, 2 lines and
        // ascent -46, the first baseline is at 40 + 46 = 86.
        float top = (getHeight() - lineHeight * lines.length) / 2 - metrics.ascent;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], getWidth() / 2f, top + i * lineHeight, textPaint);
        }
        if (borderVisible) {
            // Inset by 1 so most of the 3 px stroke falls inside the view.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first finger sends ACTION_DOWN, so the box is selected once per gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            // The host clears every border first, so this one is shown last.
            listener.onTouchDown(this);
            listener.onTextSelected(this, info != null ? info.getText() : null);
            setBorderVisibility(true);
        }
        // The detector sees every event before the transform does, so that it can spot the second
        // tap.
        gestureDetector.onTouchEvent(event);
        // Also brings the box to the front, which makes it the last child: the one the host edits
        // on a double tap.
        transformListener.onTouch(this, event);
        // ACTION_UP comes only when the last finger lifts.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTouchUp(this);
        }
        // Claiming ACTION_DOWN is what keeps the rest of the gesture coming to this view.
        return true;
    }
}
