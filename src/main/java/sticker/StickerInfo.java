/*
 * Plain mutable holder for one sticker, read by StickerView.setComponentInfo. There, x and y
 * become the view's translation, width and height its layout size, rotation its rotation, and
 * stickerName the key used to load its picture bytes.
 */
package sticker;

/**
 * Where a sticker sits on the photo, how large it is and which picture it shows.
 */
public class StickerInfo {

    /**
     * Pixel offsets, applied as translation from where the parent lays out the view.
     */
    private float x;
    private float y;
    /**
     * Pixel size, used as the layout params width and height.
     */
    private int width;
    private int height;
    /**
     * Degrees, as View.setRotation takes them.
     */
    private float rotation;
    /**
     * Passed to the listener to load the picture, and to the listener again when the sticker is
     * selected.
     */
    private String stickerName;
    private String type;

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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public void setType(String type) {
        this.type = type;
    }
}
