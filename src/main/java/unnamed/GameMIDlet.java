package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import com.ea.sdk.SDKMIDlet;

/**
 * The start: makes the particle pool, loads the effects, shows the canvas and runs its frame loop
 * and the stall watchdog until the MIDlet is destroyed.
 */
public final class GameMIDlet extends SDKMIDlet {

    static GameMIDlet instance;

    Thread frameLoop;

    PauseWatchdog watchdog;

    protected void startApp() throws MIDletStateChangeException {
        // Must come first: both loops run only while a_2() is true.
        super.startApp();
        // startApp runs again after pauseApp; everything is made once.
        if (frameLoop != null) return;
        instance = this;
        Particle.initPool();
        Particle.loadFlash();
        Particle.loadSmoke();
        Particle.loadSpark();
        Particle.loadBullet();
        Particle.loadFireball();
        Particle.loadPuffs();
        Particle.loadShards();
        Particle.loadRocks();
        Particle.loadDust();
        // The canvas and its loop start only after every effect is loaded, so the first frame
        // finds them.
        GameCanvas canvas = GameCanvas.getInstance();
        Display.getDisplay(this).setCurrent(canvas);
        frameLoop = new Thread(canvas);
        frameLoop.start();
        watchdog = new PauseWatchdog();
        watchdog.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Makes a_2() false first; without that, the joins below would never return.
        super.destroyApp(unconditional);
        // Both loops end once a_2() is false; the effects go only after they have.
        try {
            frameLoop.join();
            watchdog.join();
        } catch (InterruptedException e) {
        }
        Particle.releaseAll();
        Particle.releasePool();
    }
}
