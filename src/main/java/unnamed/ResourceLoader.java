package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Opens resources by id: the file named by the id's decimal digits at the root of the jar.
 */
public final class ResourceLoader {

    static InputStream open(int id) throws IOException {
        // Id 134217825 opens "/134217825".
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + id);
        // A missing id becomes an IOException, the one failure kind callers handle.
        if (in == null) throw new IOException("no resource " + id);
        return in;
    }

    private static byte[] read(int id) throws IOException {
        InputStream in = open(id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static Image loadImage(int id) throws IOException {
        byte[] png = read(id);
        return Image.createImage(png, 0, png.length);
    }

    /**
     * The indexed PNG with the palette resource's colours in place of its PLTE chunk's.
     */
    public static Image loadImage(int id, int paletteId) throws IOException {
        byte[] png = read(id);
        byte[] palette = read(paletteId);
        // Chunks follow the 8-byte signature: length, type, data, CRC of type and data.
        for (int p = 8; p < png.length; p += 12 + readInt(png, p)) {
            if (!new String(png, p + 4, 4).equals("PLTE")) continue;
            int n = readInt(png, p);
            // The palette resource must hold at least the chunk's n bytes, or arraycopy throws.
            System.arraycopy(palette, 0, png, p + 8, n);
            // A new CRC over type and data, written big-endian after the data, so the changed
            // chunk still checks.
            int crc = crc(png, p + 4, n + 4);
            for (int i = 0; i < 4; i++) png[p + 8 + n + i] = (byte) (crc >> 24 - 8 * i);
        }
        return Image.createImage(png, 0, png.length);
    }

    /**
     * The image with only the top tclipshift bits of translucency: alpha is rounded to steps of
     * 256 >> tclipshift, so 3 keeps eight levels and 0 leaves each pixel drawn or clear.
     */
    public static Image loadImage(int id, byte tclipshift) throws IOException {
        Image image = loadImage(id);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        int step = 256 >> tclipshift;
        for (int i = 0; i < argb.length; i++) {
            // Shift 3 makes the step 32: alpha 200 becomes 192, and 255 rounds to 256, which is
            // capped at 255. With shift 0, 128 and up become 255 and the rest become 0.
            int a = Math.min(255, ((argb[i] >>> 24) + step / 2) / step * step);
            argb[i] = a << 24 | argb[i] & 0xFFFFFF;
        }
        return Image.createRGBImage(argb, w, h, true);
    }

    private static int readInt(byte[] b, int p) {
        // Big-endian; each byte is masked so the sign does not spread.
        return (b[p] & 0xFF) << 24 | (b[p + 1] & 0xFF) << 16 | (b[p + 2] & 0xFF) << 8 | b[p + 3] & 0xFF;
    }

    private static int crc(byte[] b, int off, int len) {
        int c = -1;
        for (int i = off; i < off + len; i++) {
            c ^= b[i] & 0xFF;
            // PNG's reflected CRC-32: -(c & 1) is all ones only when the low bit is set, and that
            // selects the polynomial.
            for (int k = 0; k < 8; k++) c = c >>> 1 ^ 0xEDB88320 & -(c & 1);
        }
        return ~c;
    }
}
