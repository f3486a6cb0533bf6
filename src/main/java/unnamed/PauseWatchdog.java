/*
 * A max-priority thread that ticks every 500 ms while SDKMIDlet.a_2() returns true. When more than
 * SDKMIDlet.a ms pass between ticks, it adds the gap to totalPaused, calls hideNotify, sleeps 200
 * ms, then calls showNotify on the GameCanvas instance.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class PauseWatchdog extends Thread {

    private long lastTick = System.currentTimeMillis();

    private static long totalPaused = 0L;

    public final void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        while (SDKMIDlet.a_2()) {
            if (System.currentTimeMillis() - lastTick > SDKMIDlet.a) {
                totalPaused += System.currentTimeMillis() - lastTick;
                GameCanvas.getInstance().hideNotify();
                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                }
                GameCanvas.getInstance().showNotify();
            }
            lastTick = System.currentTimeMillis();
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }
    }
}
