/*
 * Checks the MIDlet's life with the frame loop left running: startApp shows the canvas, loads the
 * effects and starts both loops only once, and destroyApp ends the loops before releasing the art.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest extends Started {

    @Override
    public void pause() {
        // The frame loop runs here.
    }

    @Test
    public void startRunsBothLoopsOnceAndDestroyEndsThemAndReleasesTheEffects() throws Exception {
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertNotNull(Particle.puffImage);
        Particle.spawnFireball(40, 40);
        assertEquals(1, live());
        // lastFrame must move on within 200 ms, so frames run on their own.
        long frame = canvas.lastFrame;
        Thread.sleep(200);
        assertTrue(canvas.lastFrame > frame);
        assertTrue(midlet.watchdog.isAlive());

        Thread loop = midlet.frameLoop;
        // startApp after pauseApp returns early, keeping the same frame loop thread.
        midlet.pauseApp();
        midlet.startApp();
        assertSame(loop, midlet.frameLoop);

        // destroyApp makes a_2 false, joins both threads and releases the art, so a later spawn
        // throws NullPointerException.
        midlet.destroyApp(true);
        assertFalse(loop.isAlive());
        assertFalse(midlet.watchdog.isAlive());
        assertNull(Particle.puffImage);
        assertThrows(NullPointerException.class, () -> Particle.spawnFireball(40, 40));
    }
}
