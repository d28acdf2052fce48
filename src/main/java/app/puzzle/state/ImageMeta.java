package app.puzzle.state;

/**
 * Plain holder for one image's key, size and label, with no validation.
 */
public class ImageMeta {
    public String imageKey;
    public int imageSize;
    public String imageLabel;
}
