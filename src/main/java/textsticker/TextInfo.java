/*
 * Plain mutable holder for one text box, read by TextStickerView.setTextInfo; getTextInfo writes
 * the moved place and rotation back into the same object. The alpha, shadow and font fields are
 * turned into Paint settings there, each on its own scale.
 */
package textsticker;

/**
 * What a text box shows and how: its place and size on the photo, the text, font, colours, shadow
 * and background, as the text editor hands them over.
 */
public class TextInfo {

    /**
     * Pixel translations from where the parent lays out the view.
     */
    private float x;
    private float y;
    /**
     * Pixel size of the box; the text size is derived from it when drawing.
     */
    private int width;
    private int height;
    /**
     * Split on "\n" into lines when drawn.
     */
    private String text;
    /**
     * An asset path for Typeface.createFromAsset; null or empty means Typeface.DEFAULT.
     */
    private String fontName;
    /**
     * Its alpha part is replaced by textAlpha when applied.
     */
    private int textColor;
    /**
     * A percentage from 0 to 100, scaled to 0 to 255 when applied, so 50 becomes 127.
     */
    private int textAlpha;
    private int shadowColor;
    /**
     * Used as the shadow's blur radius in pixels; 0 or less means no shadow.
     */
    private int shadowProgress;
    /**
     * Its alpha part is replaced by bgAlpha when applied.
     */
    private int bgColor;
    private String bgDrawable;
    /**
     * Applied as a Paint alpha from 0 to 255, with no scaling.
     */
    private int bgAlpha;
    /**
     * Degrees, as View.setRotation takes them.
     */
    private float rotation;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProgress() {
        return shadowProgress;
    }

    public void setShadowProgress(int shadowProgress) {
        this.shadowProgress = shadowProgress;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
