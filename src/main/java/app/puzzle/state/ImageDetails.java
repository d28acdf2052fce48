/*
 * Mutable per-pack display record; the three state flags start false, other fields at Java
 * defaults.
 */
package app.puzzle.state;

public class ImageDetails {
    public String packageName;
    public String title;
    public String description;
    public float scale;
    public boolean downloaded = false;
    public boolean downloading = false;
    public boolean selected = false;
    public int imagesCount;
    public int position;
}
