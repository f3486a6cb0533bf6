/*
 * Runs short-lived visual effects from a fixed pool of 50 reusable Particle slots. Load methods
 * fetch shared images and animations; spawn methods pick velocities, timers and flags and pass
 * them to addActor, which claims the first free slot and registers it with ActorList in group 2.
 * Each frame updateAll advances animations, lands falling particles on the ground and frees them
 * by timer, animation end or leaving the screen; drawFront and drawBack draw them split by the
 * foreground flag. A particle hands out its velocity once in stepVelocity and bounces or
 * disappears on message 8. initPool must run before any spawn or update.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Particle implements Entity {

    /**
     * Rows of velX, velY and arcTime that spawnBurst kind 0 passes to spawnFlashAt; each pair
     * mirrors x, so the six flashes fan out evenly to both sides.
     */
    private static int[][] flashTable = {
        {24, 120, 1200},
        {-24, 120, 1200},
        {48, 96, 1200},
        {-48, 96, 1200},
        {72, 72, 1000},
        {-72, 72, 1000}
    };

    /**
     * Same row layout for spawnSparks, with an arcTime of 900 on every row.
     */
    private static int[][] sparkTable = {
        {24, 120, 900},
        {-24, 120, 900},
        {48, 96, 900},
        {-48, 96, 900},
        {72, 72, 900},
        {-72, 72, 900}
    };

    /**
     * Rows of velX, velY and arcTime for spawnFlameAt; every x is positive, and spawnBurst kind 2
     * negates it to throw the flames the other way.
     */
    private static int[][] flameTable = {
        {24, 24, 550},
        {48, 24, 650},
        {72, 24, 620},
        {48, 48, 610},
        {72, 48, 580},
        {48, 72, 590}
    };

    /**
     * Triples of x offset, y offset and a delay in ms, which holds the ring back in three groups of
     * 0, 100 and 200.
     */
    private static final int[] offsetPattern = {
        12, -13, 0,
        -3, -12, 0,
        4, -18, 0,
        12, -26, 0,
        -3, -24, 0,
        5, -33, 0,
        9, -44, 100,
        -1, -42, 100,
        19, -38, 100,
        -10, -37, 100,
        15, -54, 200,
        3, -54, 200,
        -8, -51, 200,
        10, -64, 200,
        -2, -66, 200,
        3, -75, 200,
        -13, -27, 200,
        22, -27, 200
    };

    /**
     * The 50 slots made by initPool; null before that and after releasePool, when removeAllActors
     * returns at once.
     */
    private static Particle[] pool;

    /**
     * Incremented by addActor and decremented by removeActor, so it counts slots whose state is
     * not 0 as long as each particle is removed only once.
     */
    private static int activeCount;

    /**
     * Highest slot with a nonzero state, or -1 when none; removeActor rescans only up to it.
     */
    private static int highestActiveIndex;

    private static Image[] smokeImages;

    private static Image sparkImage;

    private static Image[] smokeImagesAlt;

    private static Image fireballImage;

    private static Image bulletImage;

    public static Image puffImage;

    /**
     * Shared with spawnPuffRing, which picks this or puffAnimAlt at random for each puff.
     */
    public static Animation puffAnim;

    private static Animation puffAnimAlt;

    private static Image shardImage;

    private static Animation[] shardAnims;

    private static Animation flashAnim;

    private static Animation sparkAnim;

    private static Animation smokeAnim;

    private static Animation sparkAnimAlt;

    private static Animation smokeAnimAlt;

    private static Animation fireballAnim;

    private static Animation bulletAnim;

    // x and y in [0] and [1] are stored in 24.8 fixed point
    private int[] fixedPosition;

    /**
     * When set, message 8 bounces the particle instead of removing it; cleared once both bounces
     * are used up.
     */
    private boolean bounceOnHit;

    /**
     * Bounces taken since the last spawn; reset to 0 by addActor and capped at 2 by handleMessage.
     */
    private int bounceCount;

    /**
     * Velocity and arc time last handed out by stepVelocity, before jitter; handleMessage halves
     * these for each bounce.
     */
    private int prevVelX = 0;

    private int prevVelY = 0;

    private int prevArcTime = 0;

    /**
     * Pending velocity in whole units, scaled by 256 when stepVelocity hands it out and zeroed
     * afterwards.
     */
    private int velX;

    private int velY;

    private int arcTime;

    /**
     * Copy of the spawn delay kept for stepVelocity, which reports it in data[1]; fixedPosition[2]
     * holds the value that gates update and draw.
     */
    private int delay;

    /**
     * 0 marks a free slot, 1 a particle drawn with image and anim, 2 a landed particle drawn with
     * altImage and altAnim.
     */
    private int state;

    /**
     * Chooses the frame setup in addActor; kind 5 instead takes its frame from the direction of
     * motion in updateAll.
     */
    private int kind;

    /**
     * Milliseconds left for end mode 0, reduced by GameState.frameDelta each update.
     */
    private int timer;

    private boolean removeOffscreen;

    private boolean removeOnHit;

    private boolean randomJitter;

    /**
     * 0 removes the particle when timer runs out, 1 when Animation.frameTicks of its frame state
     * reads 0; any other value, such as the 2 used by shards and rocks, leaves removal to other
     * paths.
     */
    private int endMode;

    private boolean landsOnGround;

    private Image image;

    private Image altImage;

    private Animation anim;

    private Animation altAnim;

    /**
     * Packed frame value handed to Animation; Animation.frameNumber and Animation.frameTicks read
     * parts of it.
     */
    private int frameState;

    /**
     * Set by stepVelocity from the sign of velX and used in updateAll to let kind 5 frames turn
     * only one way.
     */
    private boolean thrownRight;

    /**
     * Change in the 24.8 position since the previous update, used for the kind 5 frame angle and
     * to detect downward motion.
     */
    private int deltaX;

    private int deltaY;

    /**
     * 24.8 position at the previous update or at the velocity hand-off.
     */
    private int lastX;

    private int lastY;

    /**
     * Picks drawFront over drawBack; landing sets it so landed particles draw in front.
     */
    private boolean foreground;

    /**
     * First entry is the image id passed to ResourceLoader.loadImage, then pairs of arguments for
     * Animation.load, giving (17 - 1) / 2 = 8 animations.
     */
    private static int[] shardSpec = {134217838, 134217759, 1, 134217760, 1, 134217761, 1, 134217762, 1, 134217763, 1, 134217764, 1, 134217765, 1, 134217766, 1};

    /**
     * Same layout as shardSpec; its 23 entries give 11 animations.
     */
    private static int[] rockSpec = {134217827, 134217731, 1, 134217732, 1, 134217733, 1, 134217734, 1, 134217735, 1, 134217736, 1, 134217736, 1, 134217737, 1, 134217738, 1, 134217738, 1, 134217739, 1};

    private static Image dustImage;

    private static Animation dustAnim;

    private static Image rockImage;

    private static Animation[] rockAnims;

    /**
     * initPool must run again before any spawn, update or draw, since they all read pool.
     */
    public static void releasePool() {
        pool = null;
    }

    public static void releaseAll() {
        // Runs first, while the pool still exists, so each active particle is unregistered and
        // loses its references before the shared resources go.
        removeAllActors();
        smokeImages = null;
        smokeImagesAlt = null;
        flashAnim = null;
        smokeAnimAlt = null;
        smokeAnim = null;
        shardImage = null;
        shardAnims = null;
        rockImage = null;
        rockAnims = null;
        dustImage = null;
        dustAnim = null;
        bulletImage = null;
        // Clears sparkImage, sparkAnim and sparkAnimAlt, so the next loadSpark reloads them.
        releaseSparkResources();
        puffImage = null;
        puffAnim = null;
        puffAnimAlt = null;
        fireballImage = null;
        fireballAnim = null;
    }

    public static void releaseBulletImage() {
        bulletImage = null;
    }

    public static void releaseSparkResources() {
        sparkImage = null;
        sparkAnimAlt = null;
        sparkAnim = null;
    }

    public static void initPool() {
        // Count and highest index are reset with the new pool, since every new slot starts with
        // state 0.
        pool = new Particle[50];
        activeCount = 0;
        highestActiveIndex = -1;
        for (byte i = 0; i < 50; i++) {
            pool[i] = new Particle();
            // Slots [0] and [1] hold the 24.8 position, [2] the delay, which keeps a particle
            // out of update and draw while positive, and [7] the level. The array is reused across
            // spawns.
            pool[i].fixedPosition = new int[11];
        }
    }

    /**
     * Fills slot 1 of the smoke arrays, which loadFlash must have created, as this indexes them
     * directly; slot 1 serves spawnBurst calls with type 1. A failed load is swallowed; if the
     * first image fails, slot 1 stays null and the next call tries again.
     */
    public static void loadSmoke() {
        if (smokeImages[1] != null) return;
        try {
            smokeImages[1] = ResourceLoader.loadImage(134217825, 134217822);
            smokeImagesAlt[1] = ResourceLoader.loadImage(134217826, 134217823);
        } catch (Exception e) {
        }
    }

    /**
     * Frees only slot 1; slot 0 from loadFlash stays.
     */
    public static void unloadSmoke() {
        smokeImages[1] = null;
        smokeImagesAlt[1] = null;
    }

    /**
     * Returns at once while sparkImage is set; releaseSparkResources clears it so a later call
     * reloads all three.
     */
    public static void loadSpark() {
        if (sparkImage != null) return;
        try {
            sparkImage = ResourceLoader.loadImage(134217843);
            sparkAnim = Animation.load(134217773, 1);
            sparkAnimAlt = Animation.load(134217774, 0);
        } catch (Exception e) {
        }
    }

    public static void loadBullet() {
        if (bulletImage != null) return;
        try {
            bulletImage = ResourceLoader.loadImage(134217841);
            bulletAnim = Animation.load(134217771, 0);
        } catch (Exception e) {
        }
    }

    public static void loadFireball() {
        if (fireballImage != null) return;
        try {
            // 0 in low-color mode and 3 otherwise, passed to the image loader as a byte.
            int tclipshift = GameState.isLowColor() ? 0 : 3;
            fireballImage = ResourceLoader.loadImage(134217840, (byte) tclipshift);
            fireballAnim = Animation.load(134217770, 0);
        } catch (Exception e) {
        }
    }

    public static void loadFlash() {
        // The guard checks only that the arrays exist, so once they are allocated a load that
        // threw is not tried again until releaseAll nulls them.
        if (smokeImages != null) return;
        try {
            // Two slots each: slot 0 is filled here and slot 1 by loadSmoke.
            smokeImages    = new Image[2];
            smokeImagesAlt = new Image[2];
            int tclipshift = GameState.isLowColor() ? 0 : 3;
            smokeImages[0]    = ResourceLoader.loadImage(134217825, (byte) tclipshift);
            smokeImagesAlt[0] = ResourceLoader.loadImage(134217826, (byte) tclipshift);
            flashAnim     = Animation.load(134217729, 1);
            smokeAnim     = Animation.load(134217728, 0);
            smokeAnimAlt  = Animation.load(134217730, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Makes one flying smoke particle that lands on the ground: kind 5 turns its frame with its
     * path, flashAnim plays in flight and smokeAnim once landed. The timer is arcTime plus a
     * random 1000 to 2000, so a 1200 arc lasts roughly 2200 to 3200 ms before end mode 0 removes
     * it. type picks the smoke image slot.
     */
    private static void spawnFlashAt(int x, int y, int velX, int velY,
                                          int arcTime, int type) {
        // Does nothing while effects are switched off, so bursts then skip their flashes.
        if (!GameState.isEffectsEnabled()) return;
        addActor(x, y, velX, velY, arcTime, 0, 5, 0,
                             arcTime + MathUtil.randomInt(1000, 2000), (byte)5, false, true,
                             false, false, true, false,
                             smokeImages[type], flashAnim,
                             smokeImages[type], smokeAnim);
    }

    public static void spawnPuffRing(int x, int y) {
        // Walks offsetPattern three ints at a time, giving 18 puffs; each ends when its animation
        // ends (end mode 1), and the ring is not gated by the effects setting.
        for (int k = 0; k < offsetPattern.length; k += 3) {
            int dx     = x + offsetPattern[k];
            int dy     = y + offsetPattern[k + 1];
            int delay = offsetPattern[k + 2];
            Animation a = MathUtil.randomInt(0, 1) == 0 ? puffAnim : puffAnimAlt;
            addActor(dx, dy, 1, 1, 1000, delay, 5, 1, 0, (byte)2,
                                 false, false, false, false, false, false,
                                 puffImage, a, puffImage, a);
        }
    }

    /**
     * Flame particle: fixed 500 ms timer, removed on leaving the screen or on message 8, jitter on
     * its first throw, no landing, and flashAnim in both states.
     */
    private static void spawnFlameAt(int x, int y, int velX, int velY,
                                          int arcTime, int type) {
        if (!GameState.isEffectsEnabled()) return;
        addActor(x, y, velX, velY, arcTime, 0, 5, 0, 500, (byte)5,
                             false, false, true, true, true, false,
                             smokeImages[type], flashAnim,
                             smokeImages[type], flashAnim);
    }

    /**
     * A stationary fireball that end mode 1 removes once its animation has played; kind 2 sets the
     * animation mode to 0.
     */
    public static void spawnFireball(int x, int y) {
        if (!GameState.isEffectsEnabled()) return;
        addActor(x, y, 0, 0, 0, 0, 0, 1, 0, (byte)2,
                             false, false, false, false, false, false,
                             fireballImage, fireballAnim,
                             fireballImage, fireballAnim);
    }

    public static void spawnBullet(int x, int y, boolean foreground, boolean altKind) {
        // Kind 3 starts from the animation's start frame, kind 2 from frame state 1; both play
        // with mode 0.
        byte kind = altKind ? (byte)3 : (byte)2;
        addActor(x, y, 0, 0, 0, 0, 0, 1, 0, kind, false, false,
                             false, false, false, foreground,
                             bulletImage, bulletAnim, bulletImage, bulletAnim);
    }

    public static void spawnSparks(int x, int y) {
        // Six sparks from sparkTable, not gated by the effects setting; they land like flashes and
        // switch to sparkAnimAlt on the ground.
        for (int i = 0; i < sparkTable.length; i++) {
            int dx  = sparkTable[i][0];
            int dy  = sparkTable[i][1];
            int arcTime = sparkTable[i][2];
            addActor(x, y, dx, dy, arcTime, 0, 5, 0, arcTime + MathUtil.randomInt(1000, 2000),
                                 (byte)5, false, true, false, false, true, false,
                                 sparkImage, sparkAnim, sparkImage, sparkAnimAlt);
        }
    }

    /**
     * burstKind 0 puts a smoke particle at the centre, gated by the effects setting, and throws
     * the six flashTable flashes; 1 throws the six flames and three flashes at (48, 48) to the
     * right; 2 does the same mirrored left. Any other value spawns nothing, and type picks the
     * smoke image slot.
     */
    public static void spawnBurst(int burstKind, int x, int y, int type) {
        switch (burstKind) {
        case 0:
            if (GameState.isEffectsEnabled()) {
                addActor(x, y, 0, 0, 0, 0, 0, 1, 0, (byte)2,
                                     false, false, false, false, false, false,
                                     smokeImagesAlt[type], smokeAnimAlt,
                                     smokeImagesAlt[type], smokeAnimAlt);
            }
            for (int i = 0; i < flashTable.length; i++) {
                spawnFlashAt(x, y, flashTable[i][0], flashTable[i][1], flashTable[i][2], type);
            }
            break;
        case 1:
            for (int i = 0; i < flameTable.length; i++) {
                spawnFlameAt(x, y, flameTable[i][0], flameTable[i][1], flameTable[i][2], type);
            }
            spawnFlashAt(x, y, 48,  48, 600, type);
            spawnFlashAt(x, y, 48,  48, 600, type);
            spawnFlashAt(x, y, 48,  48, 600, type);
            break;
        case 2:
            for (int i = 0; i < flameTable.length; i++) {
                spawnFlameAt(x, y, -flameTable[i][0], flameTable[i][1], flameTable[i][2], type);
            }
            spawnFlashAt(x, y, -48,  48, 600, type);
            spawnFlashAt(x, y, -48,  48, 600, type);
            spawnFlashAt(x, y, -48,  48, 600, type);
            break;
        }
    }

    private static void removeActor(Particle p) {
        // Group 2 matches the group addActor inserts into.
        ActorList.remove(p, 2);
        p.state    = 0;
        p.image    = null;
        p.anim   = null;
        p.altImage    = null;
        p.altAnim   = null;
        activeCount--;
        // Rescans from slot 0 to the old highest; the removed slot already reads state 0, so it is
        // skipped. Example: with slots 0 and 3 active, removing 3 leaves 0 as highest; removing
        // the last one gives -1.
        byte newHighest = -1;
        for (byte i = 0; i <= highestActiveIndex; i++) {
            if (pool[i].state != 0) newHighest = i;
        }
        highestActiveIndex = newHighest;
    }

    /**
     * Returns false and spawns nothing when all 50 slots are busy. Kinds 0 to 4 call setMode on
     * anim, so anim must be non-null for them.
     */
    public static boolean addActor(int x, int y, int velX, int velY,
                                          int arcTime, int delay, int level, int endMode,
                                          int timer, byte kind, boolean bounceOnHit,
                                          boolean landsOnGround, boolean removeOffscreen,
                                          boolean removeOnHit, boolean randomJitter,
                                          boolean foreground, Image image, Animation anim,
                                          Image altImage, Animation altAnim) {

        // First fit: the lowest free slot is reused, so low slots are refilled before
        // highestActiveIndex grows.
        byte slot = -1;
        for (byte i = 0; i < 50; i++) {
            if (pool[i].state == 0) {
                slot = i;
                break;
            }
        }
        if (slot == -1) return false;
        // Pixel to 24.8 fixed point, e.g. x 100 becomes 25600.
        pool[slot].fixedPosition[0]   = x << 8;
        pool[slot].fixedPosition[1]   = y << 8;
        pool[slot].velX      = velX;
        pool[slot].velY      = velY;
        pool[slot].arcTime   = arcTime;
        pool[slot].delay  = delay;
        pool[slot].fixedPosition[2] = delay;
        pool[slot].fixedPosition[7] = level;
        pool[slot].endMode   = endMode;
        pool[slot].timer     = timer;
        pool[slot].kind  = kind;
        pool[slot].bounceOnHit   = bounceOnHit;
        pool[slot].landsOnGround = landsOnGround;
        pool[slot].removeOffscreen = removeOffscreen;
        pool[slot].removeOnHit  = removeOnHit;
        pool[slot].randomJitter  = randomJitter;
        pool[slot].image    = image;
        pool[slot].anim   = anim;
        pool[slot].altImage      = altImage;
        pool[slot].altAnim     = altAnim;
        pool[slot].foreground    = foreground;
        pool[slot].state    = 1;
        pool[slot].bounceCount     = 0;
        // Kinds 0, 2 and 4 start at frame state 1 and kind 1 at 2, each with its own animation
        // mode; kind 3 starts at the animation's start frame. Kind 5 matches no case; stepVelocity
        // picks its first frame from the throw direction.
        switch (kind) {
        case 0:
            pool[slot].frameState = 1;
            pool[slot].anim.setMode(1);
            break;
        case 1:
            pool[slot].frameState = 2;
            pool[slot].anim.setMode(1);
            break;
        case 2:
            pool[slot].frameState = 1;
            pool[slot].anim.setMode(0);
            break;
        case 3:
            pool[slot].frameState = 2;
            pool[slot].anim.setMode(0);
            pool[slot].frameState = pool[slot].anim.getStartFrame();
            break;
        case 4:
            pool[slot].frameState = 1;
            pool[slot].anim.setMode(2);
            break;
        }
        ActorList.insert(pool[slot], 2);
        activeCount++;
        // Raises the rescan bound used by removeActor.
        if (slot > highestActiveIndex) highestActiveIndex = slot;
        return true;
    }

    public static void updateAll() {
        // Visits all 50 slots rather than stopping at highestActiveIndex.
        for (int i = 0; i < pool.length; i++) {
            Particle p;
            if ((p = pool[i]) == null) continue;
            if (p.state == 0) continue;
            // While the delay is positive the particle is skipped here and in drawActor.
            if (p.fixedPosition[2] > 0) continue;
            // Motion since the last update in 24.8 units; lastX and lastY were set by stepVelocity
            // when the velocity was handed out.
            p.deltaX = p.fixedPosition[0] - p.lastX;
            p.deltaY = p.fixedPosition[1] - p.lastY;
            p.lastX = p.fixedPosition[0];
            p.lastY = p.fixedPosition[1];
            switch (p.state) {
            case 1:
                if (p.kind == 5) {
                    if (p.state == 1) {
                        // The angle of motion is scaled to a frame index: with 8 frames, an angle
                        // of 90 gives 90 * 8 / 360 = 2.
                        int angle = MathUtil.angle(p.deltaX, p.deltaY);
                        int newFrame = angle * p.anim.getFrameCount() / 360;
                        int oldFrame = Animation.frameNumber(p.frameState);
                        // The frame can only move one way. With thrownRight it never drops below
                        // the current frame; otherwise it never rises above it.
                        if (newFrame != oldFrame) {
                            if (p.thrownRight) {
                                if (newFrame < oldFrame) newFrame = oldFrame;
                            } else {
                                if (newFrame > oldFrame) newFrame = oldFrame;
                            }
                            p.frameState = p.anim.startOfFrame(newFrame);
                        }
                    }
                } else {
                    // Other kinds advance by the elapsed frame time.
                    p.frameState = p.anim.advance(p.frameState, GameState.frameDelta);
                }

                // Checked only while moving down, as y grows toward the ground. The box height is
                // shifted into 24.8 before halving, so a 16-pixel box puts the bottom 2048, i.e. 8
                // pixels, below the position. Reaching groundLevel snaps y onto it and switches to
                // state 2 and altAnim from frame state 1.
                if (p.landsOnGround && p.deltaY > 0) {
                    int[] box = new int[4];
                    p.anim.measure(Animation.frameNumber(p.frameState), p.image, 0, box, 0);
                    int boxHeight = box[3] - box[1] << 8;
                    int bottom = (boxHeight / 2) + p.fixedPosition[1];
                    if (bottom >= ActorList.groundLevel) {
                        p.frameState = 1;
                        p.state = 2;
                        p.fixedPosition[1] = ActorList.groundLevel;
                        if (p.randomJitter) {
                            // Spreads landed particles over a band: for a level value of 10,
                            // randomInt(0, 10) - 5 moves y by about -5 to 5 pixels.
                            int j = MathUtil.randomInt(0, LevelConfig.levels[Stage.levelIndex][21]) - (LevelConfig.levels[Stage.levelIndex][21] / 2);
                            p.fixedPosition[1] += j << 8;
                        }
                        p.foreground = true;
                    }
                }
                break;
            case 2:
                p.frameState = p.altAnim.advance(p.frameState, GameState.frameDelta);
                break;
            }
            switch (p.endMode) {
            case 0:
                // Removed only once the timer drops below 0: with 500 ms and a frameDelta of 50,
                // the 11th update reaches -50.
                p.timer = p.timer - GameState.frameDelta;
                if (p.timer < 0) removeActor(p);
                break;
            case 1:
                if (Animation.frameTicks(p.frameState) == 0) removeActor(p);
                break;
            }
            // The state test keeps a particle just freed by its end mode from being removed again,
            // which would reduce activeCount twice. The bounds are pixel x limits shifted by the
            // camera.
            if (p.state != 0 && p.removeOffscreen
                    && (p.fixedPosition[0] >> 8 < Screen.left - GameState.cameraX
                    || p.fixedPosition[0] >> 8 > Screen.right - GameState.cameraX)) removeActor(p);
        }
    }

    private Particle() { }

    /**
     * Together with drawBack, draws each active particle once, chosen by its foreground flag;
     * landing moves a particle to this pass.
     */
    public static void drawFront() {
        for (int i = 0; i < pool.length; i++) {
            Particle p;
            if ((p = pool[i]) == null) continue;
            if (p.state == 0) continue;
            if (!p.foreground) continue;
            drawActor(p);
        }
    }

    public static void drawBack() {
        for (int i = 0; i < pool.length; i++) {
            Particle p;
            if ((p = pool[i]) == null) continue;
            if (p.state == 0) continue;
            if (p.foreground) continue;
            drawActor(p);
        }
    }

    private static void drawActor(Particle p) {
        // A delayed particle is not drawn yet.
        if (p.fixedPosition[2] > 0) return;
        int x  = p.fixedPosition[0] >> 8;
        int y  = p.fixedPosition[1] >> 8;
        // World to screen: pixel x 100 with Screen.left 0 and cameraX -40 draws at 60.
        x -= Screen.left - GameState.cameraX;
        y -= Screen.getTop();
        switch (p.state) {
        case 1:
            if (p.image == null) return;
            if (p.anim == null) return;
            p.anim.draw(p.frameState, p.image, x, y, 0);
            break;
        case 2:
            if (p.altImage == null) return;
            if (p.altAnim == null) return;
            p.altAnim.draw(p.frameState, p.altImage, x, y, 0);
            break;
        }
    }

    /**
     * True only after landing.
     */
    public final boolean isFinished() {
        if (state == 2) return true;
        return false;
    }

    public final int[] getFixedPosition() {
        return fixedPosition;
    }

    /**
     * The Entity hooks for draw info, frame value, hiding and overlap report nothing; particles
     * draw themselves through drawFront and drawBack.
     */
    public final boolean fillDrawInfo(int[] arr) {
        return false;
    }

    public final boolean fillDrawInfoAt(int value, int[] arr1, int arrStart) {
        return false;
    }

    public final int getFrameValue(int left) {
        return 0;
    }

    /**
     * Hands the pending velocity over once. It is written into data at 24.8 scale and then zeroed,
     * so later calls return false until a bounce sets a new velocity. prev* keeps the values for
     * the bounce.
     */
    public final boolean stepVelocity(int[] data, int idx) {
        // Nothing pending, either before any velocity is set or after a hand-off until a bounce
        // sets a new one.
        if (velX == 0 && velY == 0) return false;
        // Saved before jitter, so bounces halve the unjittered throw.
        prevVelX = velX;
        prevVelY = velY;
        prevArcTime = arcTime;
        // Jitter of about ±12 applies only before the first bounce.
        if (bounceCount == 0 && randomJitter) {
            int j;
            j = MathUtil.randomInt(0, 24) - 12;
            velX += j;
            j = MathUtil.randomInt(0, 24) - 12;
            velY += j;
        }
        // data layout: [0] level, [1] delay, [2] arc time, [3] and [4] velocity in 24.8, e.g. velX
        // 24 becomes 6144.
        data[0] = fixedPosition[7];
        data[2] = arcTime;
        data[3] = velX << 8;
        data[4] = velY << 8;
        data[1] = delay;
        // Kind 5 starts on the first frame when velX is positive and on the last frame otherwise.
        // The thrownRight value set here limits turning in updateAll.
        if (kind == 5) {
            if (velX > 0) {
                thrownRight = true;
                frameState = anim.startOfFrame(0);
            } else {
                thrownRight = false;
                frameState = anim.startOfFrame(anim.getFrameCount() - 1);
            }
        }
        velX = 0;
        velY = 0;
        // Resets the delta base so the first update after the hand-off measures only the new
        // motion.
        lastX = fixedPosition[0];
        lastY = fixedPosition[1];
        return true;
    }

    public final boolean isHidden() {
        return false;
    }

    public final int measureOverlap(Entity entity, int[] b1, int[] b2) {
        return 0;
    }

    /**
     * Message 8 with bounceOnHit bounces the particle twice. Each bounce uses half the previous
     * velocity and arc time, truncated to short, makes y velocity non-negative and sets the level
     * to 5. The third hit clears bounceOnHit, so later hits reach the removeOnHit branch.
     */
    public final void handleMessage(int message) {
        switch (message) {
        case 8:
            if (bounceOnHit) {
                boolean bounced = false;
                if (bounceCount < 2) {
                    bounceCount++;
                    // Worked example: a throw of (48, -120) with arc 840 bounces as (24, 60, 420);
                    // the next hand-off saves those, so the second bounce gives (12, 30, 210).
                    velX = (short)(prevVelX / 2);
                    velY = (short)(Math.abs(prevVelY) / 2);
                    arcTime = (short)(prevArcTime / 2);
                    fixedPosition[7] = 5;
                    bounced = true;
                }
                if (!bounced) {
                    bounceOnHit = false;
                    frameState = 0;
                }
            } else if (removeOnHit) {
                // Reached only when bounceOnHit is clear.
                removeActor(this);
            }
            break;
        }
    }

    public final void onIdle() {
    }

    public static void loadPuffs() {
        // Returns at once only when all three are loaded; otherwise all three are reloaded. Only
        // IOException is caught.
        if (puffImage != null && puffAnim != null && puffAnimAlt != null) return;
        try {
            puffImage = ResourceLoader.loadImage(134217835);
            puffAnim = Animation.load(134217755, 0);
            puffAnimAlt = Animation.load(134217756, 0);
        } catch (IOException e) {
        }
    }

    public static void spawnPuff(int x, int y, int x2, int delay) {
        // Horizontal velocity is the gap x2 - x, e.g. x 40 to x2 100 gives 60; arc 400, level 2
        // and a 1500 ms timer.
        addActor(x, y, x2 - x, y, 400, delay, 2, 0, 1500,
                             (byte)0, false, false, false, false, false, false, puffImage,
                             puffAnim, puffImage, puffAnim);
    }

    public static void spawnDebris(int x, int y, int x2, int y2) {
        // Velocity (x2 - x, y - y2) with arc 1000, level 2 and a 1000 ms timer; loadDust must have
        // run, as kind 0 calls setMode on dustAnim.
        addActor(x, y, x2 - x, y - y2, 1000, 0, 2, 0, 1000,
                             (byte)0, false, false, false, false, false, false, dustImage,
                             dustAnim, dustImage, dustAnim);
    }

    public static void loadShards() {
        if (shardImage != null && shardAnims != null) return;
        try {
            // Loads into locals and stores them only after every load succeeds, so a failure
            // leaves both fields unset and the next call tries again. j / 2 maps the odd indices
            // 1, 3, ... 15 to slots 0 to 7.
            Image image = ResourceLoader.loadImage(shardSpec[0]);
            Animation[] anims = new Animation[(shardSpec.length - 1) / 2];
            for (int j = 1; j < shardSpec.length; j += 2) {
                anims[j / 2] = Animation.load(shardSpec[j], shardSpec[j + 1]);
            }
            shardImage = image;
            shardAnims = anims;
        } catch (IOException e) {
        }
    }

    public static void loadRocks() {
        if (rockImage != null && rockAnims != null) return;
        try {
            Image image = ResourceLoader.loadImage(rockSpec[0]);
            Animation[] anims = new Animation[(rockSpec.length - 1) / 2];
            for (int j = 1; j < rockSpec.length; j += 2) {
                anims[j / 2] = Animation.load(rockSpec[j], rockSpec[j + 1]);
            }
            rockImage = image;
            rockAnims = anims;
        } catch (IOException e) {
        }
    }

    public static void loadDust() {
        if (dustImage != null && dustAnim != null) return;
        try {
            dustImage = ResourceLoader.loadImage(134217837);
            dustAnim = Animation.load(134217758, 0);
        } catch (IOException e) {
        }
    }

    public static void spawnShardBurst(int x, int y) {
        // Five columns at x offsets -18, -9, 0, 9 and 18, with one shard per animation stacked 7
        // pixels apart; with 8 animations that is 40 particles, and any beyond the free slots are
        // dropped. loadShards must have run.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < shardAnims.length; j++) {
                int cx  = 0;
                int cy  = 0;

                switch (i) {
                case 0:
                    cx = -18;
                    break;
                case 1:
                    cx = -9;
                    break;
                case 2:
                    cx = 0;
                    break;
                case 3:
                    cx = 9;
                    break;
                case 4:
                    cx = 18;
                    break;
                }
                cy -= j * 7;

                // Sideways spread of about -48 to 48 and vertical speed 120 to 165. With end mode
                // 2 neither timer nor animation removes a shard, and bounceOnHit makes message 8
                // bounce it.
                int vx = MathUtil.randomInt(0, 96) - 48;
                int vy = MathUtil.randomInt(120, 165);
                // The arc time follows launch speed: vy 120 gives 840.
                int arcTime = vy * 7;
                addActor(x + cx, y + cy, vx, vy, arcTime, 0, 5, 2, 0, (byte)0,
                                     true, false, false, false, true, false, shardImage,
                                     shardAnims[j], shardImage, shardAnims[j]);
            }
        }
    }

    public static void spawnRockFall(int x, int y) {
        // One rock per rock animation, 11 with rockSpec. off picks a side: right gives vx 6 to 12
        // plus 24, left the mirror, so vx 2 throws at 32 on the right and at -32 on the left.
        for (int j = 0; j < rockAnims.length; j++) {
            int vx = MathUtil.randomInt(0, 6);
            int vy = MathUtil.randomInt(120, 165);
            int arcTime = vy * 7;

            int off = MathUtil.randomInt(0, 1);
            if (off > 0) vx += 6;
            else vx = -vx - 6;

            // A delay of j * 100 staggers the rocks.
            addActor(x, y, vx + (off > 0 ? 24 : -24), vy, arcTime, j * 100, 5, 2, 0,
                                 (byte)0, true, false, false, false, true, false, rockImage,
                                 rockAnims[j], rockImage, rockAnims[j]);
        }
    }

    public static void removeAllActors() {
        // Returns at once when no pool exists, as after releasePool.
        if (pool == null) return;
        for (int j = 0; j < pool.length; j++) {
            if (pool[j] != null && pool[j].state != 0) removeActor(pool[j]);
        }
    }
}
