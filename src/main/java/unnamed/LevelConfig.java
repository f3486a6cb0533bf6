package unnamed;

/**
 * Only row 0 exists, so Stage.levelIndex must stay 0.
 */
public final class LevelConfig {

    /**
     * A row a level; [21] is the scatter in pixels of landed particles around the ground line.
     */
    public static int[][] levels = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8}
    };
}
