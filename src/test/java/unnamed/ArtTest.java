/*
 * Checks the effects' art on the running canvas: each spawn paints its expected colour at its
 * spawn point, a palette swap changes colour alone, alpha clipping keeps whole levels, released
 * art draws nothing until reloaded, Animation.advance follows its mode, and one-shots, the grouped
 * ring and the front and back passes draw as they should. Each test starts cleared by
 * Started.pause, moves time with step, and reads pixels with rgb, which paints the whole canvas on
 * the display's event thread over black.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ArtTest extends Started {

    /**
     * Copies the whole image into one ARGB int per pixel, row by row, with the width as scan
     * length.
     */
    private static int[] argb(Image image) {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return argb;
    }

    @Test
    public void eachLoadedEffectDrawsItsPlaceholder() throws Exception {
        // Paired by index with colours below; the layer is cleared before each spawn, so only that
        // effect can paint the pixel at 40, 40.
        Runnable[] spawns = {
            () -> Particle.spawnBurst(0, 40, 40, 0),
            () -> Particle.spawnBurst(0, 40, 40, 1),
            () -> Particle.spawnSparks(40, 40),
            () -> Particle.spawnFireball(40, 40),
            () -> Particle.spawnBullet(40, 40, false, false),
            () -> Particle.spawnPuffRing(28, 53),
            () -> Particle.spawnDebris(40, 40, 40, 40),
            () -> Particle.spawnShardBurst(40, 40),
            () -> Particle.spawnRockFall(40, 40)
        };
        int[] colours = {0xa0a0a0, 0xc87828, 0xffffa0, 0xff780a, 0xffff0a, 0xe6e6e6, 0xb49664,
                         0x64c8ff, 0x8c5a28};
        for (int i = 0; i < spawns.length; i++) {
            Particle.removeAllActors();
            spawns[i].run();
            // A 1 ms frame runs ActorList.update and Particle.updateAll before the pixel is read,
            // moving the new effect hardly at all.
            step(1, 1);
            assertEquals("spawn " + i, colours[i], rgb(40, 40));
        }
    }

    @Test
    public void paletteChangesColourAloneClipKeepsAlphaLevelsAndMissingIdsThrow() throws Exception {
        // The same image plain, with a palette resource, with tclipshift 0 and with tclipshift 3;
        // neither change alters the size, so one index walks all four.
        int[] plain = argb(ResourceLoader.loadImage(134217825));
        int[] variant = argb(ResourceLoader.loadImage(134217825, 134217822));
        int[] drawnOrClear = argb(ResourceLoader.loadImage(134217825, (byte) 0));
        int[] eightLevels = argb(ResourceLoader.loadImage(134217825, (byte) 3));
        for (int i = 0; i < plain.length; i++) {
            // Only the PLTE colours are swapped, so each pixel keeps its alpha while its RGB must
            // differ.
            assertEquals(plain[i] >>> 24, variant[i] >>> 24);
            assertNotEquals(plain[i] & 0xFFFFFF, variant[i] & 0xFFFFFF);
            // With tclipshift 0 the step is 256, so alpha rounds to 0 or 256, and Math.min turns
            // 256 into 255.
            assertTrue(drawnOrClear[i] >>> 24 == 0 || drawnOrClear[i] >>> 24 == 255);
        }
        // With tclipshift 3 the step is 32, and any alpha from 80 to 111 becomes 96: for 100, (100
        // + 16) / 32 = 3, times 32 is 96.
        assertEquals(96, eightLevels[0] >>> 24);
        // No resource is expected under id 1, so open throws IOException, through loadImage here
        // and through Animation.load below.
        assertThrows(IOException.class, () -> ResourceLoader.loadImage(1));
        assertThrows(IOException.class, () -> Animation.load(1, 0));
    }

    @Test
    public void releasedArtDrawsNothingUntilLoadedAgain() throws Exception {
        // With the bullet art released, the bullet's spawn point must stay at the black that paint
        // fills first.
        Particle.releaseBulletImage();
        Particle.spawnBullet(40, 40, false, false);
        step(1, 1);
        assertEquals(0, rgb(40, 40));
        // loadBullet restores the art, and the same spawn paints the bullet's colour again.
        Particle.loadBullet();
        Particle.spawnBullet(40, 40, false, false);
        step(1, 1);
        assertEquals(0xffff0a, rgb(40, 40));
    }

    @Test
    public void advanceEndsLoopsOrHoldsByMode() throws IOException {
        // A play-once animation; the tests read frames 0 to 2 of it.
        Animation a = Animation.load(134217728, 0);
        int last = a.startOfFrame(2);
        // 150 ms runs out frame 0 and leaves 50 ms in frame 1, which holds when the two frames
        // last 200 ms together.
        assertEquals(1 << 16 | 50, a.advance(a.startOfFrame(0), 150));
        // In mode 0, once the last frame's time is used up, advance returns frame << 16 with no
        // ticks left: the ended state.
        assertEquals(0, Animation.frameTicks(a.advance(last, 100)));
        a.setMode(1);
        // Mode 1 wraps past the last frame to frame 0 and adds its duration.
        assertEquals(0, Animation.frameNumber(a.advance(last, 100)));
        a.setMode(2);
        // Mode 2 neither moves on nor wraps, so the loop adds the last frame's duration until time
        // is left: frame 2 held.
        int held = a.advance(last, 250);
        assertEquals(2, Animation.frameNumber(held));
        assertTrue(Animation.frameTicks(held) > 0);
    }

    @Test
    public void oneShotsEndWithTheirAnimationsAndTheRingComesInGroups() throws Exception {
        // Three one-shots: after 150 ms one has ended with its animation, and by 250 ms all three
        // have.
        Particle.spawnFireball(40, 40);
        Particle.spawnBullet(80, 40, false, false);
        Particle.spawnBullet(120, 40, true, true);
        step(3, 50);
        assertEquals(2, live());
        step(2, 50);
        assertEquals(0, live());

        // The ring comes in three groups; group g's sample pixel turns non-black only from frame
        // shownAfter[g] on.
        Particle.spawnPuffRing(60, 100);
        int[][] firsts = {{72, 87}, {69, 56}, {75, 46}};
        int[] shownAfter = {1, 2, 4};
        for (int frame = 1; frame <= 4; frame++) {
            step(1, 50);
            for (int g = 0; g < 3; g++) {
                assertEquals(frame >= shownAfter[g], rgb(firsts[g][0], firsts[g][1]) != 0);
            }
        }
        step(4, 50);
        assertEquals(0, live());
    }

    @Test
    public void heldBackActorsNeitherMoveNorDrawAndPassesLayerFrontOverBack() throws Exception {
        // Actor 0 has moved after one frame while actor 1, held back, keeps both coordinates and
        // draws nothing at its spawn point.
        Particle.spawnRockFall(40, 60);
        int[] start = pos(1).clone();
        step(1, 50);
        assertNotEquals(start[1], pos(0)[1]);
        assertEquals(start[0], pos(1)[0]);
        assertEquals(start[1], pos(1)[1]);
        assertEquals(0, rgb(40, 60));

        Particle.removeAllActors();
        // At one point the bullet's colour wins over the fireball's, and both are drawn shifted by
        // cameraX, so it shows at 110 and 100 stays black.
        Particle.spawnBullet(100, 40, true, false);
        Particle.spawnFireball(100, 40);
        GameState.cameraX = 10;
        step(1, 1);
        assertEquals(0xffff0a, rgb(110, 40));
        assertEquals(0, rgb(100, 40));

        Particle.removeAllActors();
        GameState.cameraX = 0;
        // The spark is stepped in 20 ms frames until it finishes, in fewer than 100; a finished
        // spark still draws, in front of a fireball spawned at its last point.
        Particle.spawnSparks(100, ground() - 10);
        Particle spark = actor(0);
        for (int i = 0; !spark.isFinished(); i++) {
            assertTrue(i < 100);
            step(1, 20);
        }
        // The shift by 8 turns the 24.8 position into whole pixels.
        int x = spark.getFixedPosition()[0] >> 8;
        int y = spark.getFixedPosition()[1] >> 8;
        Particle.spawnFireball(x, y);
        step(1, 1);
        assertEquals(0xffffa0, rgb(x, y));
    }
}
