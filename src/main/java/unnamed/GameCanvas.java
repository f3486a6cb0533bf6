package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ea.sdk.SDKMIDlet;

/**
 * The game's one Canvas: runs the frame loop while the MIDlet runs, and paints the effects.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Made once by getInstance; the MIDlet and the tests share it.
     */
    private static GameCanvas instance;

    boolean paused;

    /**
     * When the last frame ended, in ms; showNotify restarts it, so time spent hidden or stalled
     * never reaches frameDelta.
     */
    long lastFrame = System.currentTimeMillis();

    public static GameCanvas getInstance() {
        if (instance == null) instance = new GameCanvas();
        return instance;
    }

    private GameCanvas() {
        Screen.left = 0;
        Screen.right = getWidth();
        // The ground line lies a quarter of the height above the bottom.
        ActorList.groundLevel = getHeight() * 3 / 4 << 8;
    }

    public void run() {
        while (SDKMIDlet.a_2()) {
            // Shares the lock with hideNotify and showNotify, so a pause never cuts a frame in
            // half, and no frame runs on a lastFrame older than a resume.
            synchronized (this) {
                if (!paused) frame(System.currentTimeMillis());
            }
            try {
                // About 40 ms between frames, so frameDelta is 40 plus the frame's own time.
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame, ending at now.
     */
    synchronized void frame(long now) {
        GameState.frameDelta = (int) (now - lastFrame);
        lastFrame = now;
        ActorList.update();
        Particle.updateAll();
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Must be set before the particles draw, since Animation.draw paints on it.
        Animation.graphics = g;
        // Back before front, so the front layer ends up on top.
        Particle.drawBack();
        Particle.drawFront();
    }

    protected synchronized void hideNotify() {
        paused = true;
    }

    protected synchronized void showNotify() {
        lastFrame = System.currentTimeMillis();
        paused = false;
    }
}
