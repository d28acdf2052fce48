package app.puzzle.state;

import app.common.device.util.DeviceUtils;

/**
 * Maps between the shown level (the grid side, 3 to 8) and the difficulty mode (1 to 6), and gives
 * the key text stored for a mode.
 */
public class DifficultyMode {

    public static int forLevel(int level) {
        return level - 2;
    }

    /**
     * For example mode 1 gives "3x3".
     */
    public static String key(int mode) {
        int side = DeviceUtils.gridSizeForDifficulty(mode);
        return side + "x" + side;
    }
}
