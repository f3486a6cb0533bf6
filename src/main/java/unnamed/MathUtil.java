package unnamed;

import java.util.Random;

public final class MathUtil {

    private static final Random random = new Random();

    /**
     * A number from lo to hi, both included.
     */
    public static int randomInt(int lo, int hi) {
        // hi must be at least lo. randomInt(0, 1) gives 0 or 1.
        return lo + random.nextInt(hi - lo + 1);
    }

    /**
     * Degrees 0 to 359 of a direction on screen (y grows downward), clockwise from straight up:
     * up 0, right 90, down 180, left 270.
     */
    public static int angle(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax == 0 && ay == 0) return 0;
        // Arctangent of the smaller ratio in degrees, within half a degree, measured from the
        // nearer axis.
        float r = ax <= ay ? (float) ax / ay : (float) ay / ax;
        // For (3, -4): r is 0.75, 33.75 + 3.16 + 0.5 truncates to 37.
        int a = (int) (45 * r + r * (1 - r) * (14.02f + 3.8f * r) + 0.5f);
        if (ax > ay) a = 90 - a;
        if (dy > 0) a = 180 - a;
        if (dx < 0) a = 360 - a;
        // Turns 360 into 0: (-1, -1000) rounds to 0 before 360 - a.
        return a % 360;
    }
}
