/*
 * Tests the particle pool and the stall watchdog on the running MIDlet: the pool takes 50 actors
 * and refuses the next, removeAllActors frees every slot, and a stall pauses and resumes the
 * canvas so that its time stays out of frameDelta.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ea.sdk.SDKMIDlet;

public class EngineTest extends Started {

    /**
     * One puff at 40, 40 with no motion; the result is false once no slot is free.
     */
    private static boolean spawn() {
        return Particle.addActor(40, 40, 0, 0, 0, 0, 0, 1, 0, (byte) 2, false, false, false, false,
                                 false, false, Particle.puffImage, Particle.puffAnim,
                                 Particle.puffImage, Particle.puffAnim);
    }

    @Test
    public void poolDropsTheFiftyFirstSpawnAndRemoveAllFreesEverySlotForNewSpawns() {
        Particle.spawnSparks(40, 40);
        step(1, 50);
        // Two rounds show removeAllActors hands back all 50 slots after a full pool, not only
        // after the first fill.
        for (int round = 0; round < 2; round++) {
            Particle.removeAllActors();
            assertEquals(0, live());
            for (int i = 0; i < 50; i++) assertTrue(spawn());
            assertFalse(spawn());
            assertEquals(50, live());
        }
        // A slot that held a thrown spark starts its new, unthrown particle at rest.
        step(1, 50);
        // 40 << 8 is 10240, the spawn x in 24.8.
        assertEquals(40 << 8, pos(0)[0]);
    }

    private static void waitUntilPaused(boolean paused) throws InterruptedException {
        // Polls every 5 ms, up to 400 times, for the watchdog to set the canvas's paused flag.
        for (int i = 0; canvas.paused != paused; i++) {
            assertTrue(i < 400);
            Thread.sleep(5);
        }
    }

    @Test
    public void stallCyclesTheCanvasWhichRestartsItsFrameClock() throws Exception {
        canvas.showNotify();
        // Every 500 ms tick now counts as a stall.
        SDKMIDlet.a = 0;
        waitUntilPaused(true);
        // With the threshold back, the watchdog resumes the canvas, and showNotify restarts
        // lastFrame.
        SDKMIDlet.a = 1000;
        waitUntilPaused(false);
        int longest = 0;
        for (int i = 0; i < 150; i++) {
            longest = Math.max(longest, GameState.frameDelta);
            Thread.sleep(1);
        }
        // Frames come about every 40 ms, so no delta near 150 ms shows the paused time never
        // reached frameDelta.
        assertTrue("frame of " + longest + " ms", longest < 150);
    }
}
