package unnamed;

public final class Screen {

    /**
     * World x of the screen's left and right edges, set by GameCanvas from its size.
     */
    public static int left;

    /**
     * Set to getWidth(), one past the last column.
     */
    public static int right;

    /**
     * World y at the screen's top row: 0, since nothing scrolls vertically.
     */
    public static int getTop() {
        return 0;
    }
}
