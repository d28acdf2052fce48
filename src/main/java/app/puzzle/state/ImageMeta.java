package app.puzzle.state;

/**
 * Plain holder for one image's pack name, number and folder, with no validation.
 */
public class ImageMeta {
    public String packageName;
    public int imageNumber;
    public String folder;
}
