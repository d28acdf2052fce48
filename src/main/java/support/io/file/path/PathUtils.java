package support.io.file.path;

import java.io.File;

public class PathUtils {

    /**
     * Joins a folder and a path below it with one separator.
     */
    public static String join(String folder, String path) {
        return new File(folder, path).getPath();
    }
}
