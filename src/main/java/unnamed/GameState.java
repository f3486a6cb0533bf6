package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Shared per-frame time and settings.
 */
public final class GameState {

    /**
     * Milliseconds the last frame took.
     */
    public static int frameDelta;

    /**
     * Camera offset in pixels; 0 while nothing scrolls.
     */
    public static int cameraX;

    /**
     * The effects setting, on by default.
     */
    public static boolean effectsEnabled = true;

    /**
     * True when the display shows fewer than 4096 colours.
     */
    public static boolean isLowColor() {
        // Needs GameMIDlet.instance, which startApp sets.
        return Display.getDisplay(GameMIDlet.instance).numColors() < 4096;
    }

    public static boolean isEffectsEnabled() {
        return effectsEnabled;
    }
}
