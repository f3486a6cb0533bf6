package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of one picture, read from an animation resource. A frame state is one int: the frame
 * number in the high 16 bits and the ms left in it in the low 16.
 */
public final class Animation {

    /**
     * The Graphics that GameCanvas.paint hands over; draw paints on it.
     */
    public static Graphics graphics;

    /**
     * Per frame: duration in ms, the x, y, width and height of its rectangle in the image, and the
     * x and y of the rectangle's top left corner from the anchor.
     */
    private final int[][] frames;

    private final int startFrame;

    private int mode;

    private Animation(int[][] frames, int startFrame, int mode) {
        this.frames = frames;
        this.startFrame = startFrame;
        this.mode = mode;
    }

    /**
     * Mode 0 plays once and ends, 1 loops, 2 plays once and holds its last frame.
     */
    public static Animation load(int id, int mode) throws IOException {
        DataInputStream in = new DataInputStream(ResourceLoader.open(id));
        try {
            // Layout: a byte of frame count, a byte of start frame, then seven signed shorts for
            // each frame.
            int[][] frames = new int[in.readUnsignedByte()][7];
            int startFrame = in.readUnsignedByte();
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 7; j++) frames[i][j] = in.readShort();
            }
            return new Animation(frames, startFrame, mode);
        } finally {
            in.close();
        }
    }

    public static int frameNumber(int state) {
        return state >> 16;
    }

    /**
     * The ms left in the frame; 0 once a play-once animation has ended.
     */
    public static int frameTicks(int state) {
        return state & 0xFFFF;
    }

    public int startOfFrame(int n) {
        // For example, frame 2 lasting 100 ms gives 2 << 16 | 100 = 131172.
        return n << 16 | frames[n][0];
    }

    public int getStartFrame() {
        return startOfFrame(startFrame);
    }

    public int getFrameCount() {
        return frames.length;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int advance(int state, int ms) {
        int frame = frameNumber(state);
        int left = frameTicks(state) - ms;
        // Skips as many frames as the ms cover. At the last frame, mode 2 keeps the frame and adds
        // its duration again, which holds it there.
        while (left <= 0) {
            if (frame + 1 < frames.length) frame++;
            else if (mode == 0) return frame << 16;
            else if (mode == 1) frame = 0;
            left += frames[frame][0];
        }
        return frame << 16 | left;
    }

    /**
     * Puts the left, top, right and bottom of the frame around the anchor into box[off..off+3].
     */
    public void measure(int frame, Image image, int transform, int[] box, int off) {
        int[] f = frames[frame];
        box[off] = f[5];
        box[off + 1] = f[6];
        box[off + 2] = f[5] + f[3];
        box[off + 3] = f[6] + f[4];
    }

    public void draw(int state, Image image, int x, int y, int transform) {
        int[] f = frames[frameNumber(state)];
        // The anchor plus the frame offset gives the rectangle's top left corner, which is why TOP
        // | LEFT is used.
        graphics.drawRegion(image, f[1], f[2], f[3], f[4], transform, x + f[5], y + f[6],
                            Graphics.TOP | Graphics.LEFT);
    }
}
