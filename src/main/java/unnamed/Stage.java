package unnamed;

/**
 * levelIndex must index a row that LevelConfig.levels has.
 */
public final class Stage {

    /**
     * The level played: the row of LevelConfig.levels in use.
     */
    public static int levelIndex = 0;
}
