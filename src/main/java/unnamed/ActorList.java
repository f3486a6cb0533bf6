package unnamed;

import java.util.Vector;

/**
 * Entity lists by layer, and the motion step that moves them once a frame.
 *
 * Motion slots of getFixedPosition(): [3] and [4] the throw's velocity in 24.8 pixels per second
 * (positive y is up), [5] its arc time in ms (0: at rest), [6] the ms since the throw, [8] and [9]
 * the 24.8 launch point.
 */
public final class ActorList {

    /**
     * The ground line's y in 24.8.
     */
    public static int groundLevel;

    static final Vector[] layers = {new Vector(), new Vector(), new Vector()};

    /**
     * Scratch that stepVelocity fills: [0] the level, [2] the arc time, [3] and [4] the velocity;
     * step copies it into the entity's slots.
     */
    private static final int[] throwData = new int[5];

    public static void insert(Entity e, int layer) {
        int[] d = e.getFixedPosition();
        for (int i = 3; i < d.length; i++) {
            // Every motion slot but the level [7] is cleared, so an entity reused from the pool
            // starts at rest; position [0], [1] and the hold [2] are kept.
            if (i != 7) d[i] = 0;
        }
        layers[layer].addElement(e);
    }

    /**
     * An entity that is not in the layer is left alone.
     */
    public static void remove(Entity e, int layer) {
        layers[layer].removeElement(e);
    }

    public static void update() {
        for (int l = 0; l < layers.length; l++) {
            // Backwards, since an entity may remove itself while it is stepped.
            for (int i = layers[l].size() - 1; i >= 0; i--) {
                step((Entity) layers[l].elementAt(i), i);
            }
        }
    }

    private static void step(Entity e, int i) {
        int[] d = e.getFixedPosition();
        // While [2] is positive the entity is held back: it is neither stepped nor moved, and the
        // hold counts down by frame time.
        if (d[2] > 0) {
            d[2] -= GameState.frameDelta;
            return;
        }
        if (e.isFinished()) return;
        if (e.stepVelocity(throwData, i)) {
            d[7] = throwData[0];
            d[3] = throwData[3];
            d[4] = throwData[4];
            d[5] = throwData[2];
            d[6] = 0;
            d[8] = d[0];
            d[9] = d[1];
        }
        if (d[5] == 0) return;
        // long, since 24.8 velocity times ms soon passes int: 100 px/s is 25600, and 25600 *
        // 100000 ms overflows.
        long t = d[6] += GameState.frameDelta;
        // For example, vx 25600 (100 px/s) at t 500 adds 12800, which is 50 px.
        d[0] = d[8] + (int) (d[3] * t / 1000);
        if (d[7] != 5) {
            d[1] = d[9] - (int) (d[4] * t / 1000);
            return;
        }
        // Level 5 falls: gravity 2 * vy / time brings the throw back to its launch height when
        // the arc time is up.
        d[1] = d[9] - (int) (d[4] * t * (d[5] - t) / (1000L * d[5]));
        // Lands only on the way down, past half the arc, and at or below the ground line.
        if (2 * t > d[5] && d[1] >= groundLevel) {
            d[1] = groundLevel;
            d[5] = 0;
            e.handleMessage(8);
        }
    }
}
