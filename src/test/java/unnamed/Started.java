package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet headless in MicroEmulator, once in each test class's JVM, and steps its
 * canvas's frames as the frame loop does.
 */
public abstract class Started {

    static GameMIDlet midlet;

    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws InterruptedException {
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "unnamed.GameMIDlet"});
        // Set by startApp during Headless.main.
        midlet = GameMIDlet.instance;
        canvas = GameCanvas.getInstance();
        // The display shows the canvas through its event queue, and showNotify would resume a
        // paused loop: the tests begin once the queue has run.
        CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(shown::countDown);
        shown.await();
    }

    /**
     * Pauses the frame loop and clears the effects and settings, so that the test steps the frames.
     */
    @Before
    public void pause() {
        // Synchronized, so it waits for a frame in progress to finish.
        canvas.hideNotify();
        Particle.removeAllActors();
        GameState.effectsEnabled = true;
        GameState.cameraX = 0;
    }

    static void step(int frames, int ms) {
        // Passes lastFrame + ms, so frameDelta is exactly ms whatever the wall clock reads.
        for (int i = 0; i < frames; i++) canvas.frame(canvas.lastFrame + ms);
    }

    static int live() {
        // The particles are counted on layer 2.
        return ActorList.layers[2].size();
    }

    static Particle actor(int i) {
        return (Particle) ActorList.layers[2].elementAt(i);
    }

    static int[] pos(int i) {
        return actor(i).getFixedPosition();
    }

    static int ground() {
        return ActorList.groundLevel >> 8;
    }

    /**
     * The RGB of the canvas's pixel at x, y, painted now on the display's event thread, where
     * its own paints run too.
     */
    static int rgb(int x, int y) throws InterruptedException {
        // An off-screen copy: paint fills it black first, so 0 means nothing was drawn there.
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        CountDownLatch painted = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            canvas.paint(screen.getGraphics());
            painted.countDown();
        });
        painted.await();
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops the alpha byte.
        return pixel[0] & 0xFFFFFF;
    }

    static int frame(Particle p) throws Exception {
        Field f = Particle.class.getDeclaredField("frameState");
        f.setAccessible(true);
        return Animation.frameNumber(f.getInt(p));
    }
}
