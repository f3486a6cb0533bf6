package com.ea.sdk;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Stand-in for the vendor SDK's base MIDlet, which can't be had: only the members the game calls.
 * Subclasses call super.startApp() and super.destroyApp().
 */
public abstract class SDKMIDlet extends MIDlet {

    /**
     * The stall threshold in ms, above the watchdog's 500 ms tick.
     */
    public static long a = 1000L;

    private static boolean running;

    /**
     * True from startApp until destroyApp.
     */
    public static boolean a_2() {
        return running;
    }

    protected void startApp() throws MIDletStateChangeException {
        running = true;
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        running = false;
    }
}
