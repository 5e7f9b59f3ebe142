package net.lorrerel.GUI.switchpane;

/**
 * The size of the thumbnails: width in pixels and aspect ratio (width / height), with the size
 * class (small, medium, large) the table's thumbnail column follows.
 */
public class ThumbnailDimension {

    public enum Size {
        small, medium, large
    }

    private final Size size;

    private final int width;

    private final double aspectRatio;

    public ThumbnailDimension(int width) {
        this(width, 1.0);
    }

    /** The size class is the smallest whose predefined width holds the width (96, 128, larger). */
    public ThumbnailDimension(int width, double aspectRatio) {
        this(width <= 96 ? Size.small : width <= 128 ? Size.medium : Size.large, width, aspectRatio);
    }

    public ThumbnailDimension(Size size, int width, double aspectRatio) {
        this.size = size;
        this.width = width;
        this.aspectRatio = aspectRatio;
    }

    public Size getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public int getHeight() {
        return (int) Math.round(width / aspectRatio);
    }

    /** Equal when width and aspect ratio are. */
    public boolean equals(Object o) {
        return o instanceof ThumbnailDimension && ((ThumbnailDimension) o).width == width
                && Double.compare(((ThumbnailDimension) o).aspectRatio, aspectRatio) == 0;
    }

    public int hashCode() {
        return 31 * width + Double.hashCode(aspectRatio);
    }

    public String toString() {
        return size + "[" + width + ", " + aspectRatio + "]";
    }
}
