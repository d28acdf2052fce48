package app.puzzle.state;

public class ImageDetails {
    public String packageName;
    public String imageName;
    public String category;
    public float scale;
    public boolean favorite = false;
    public boolean downloaded = false;
    public boolean visible = false;
    public int width;
    public int height;
}
