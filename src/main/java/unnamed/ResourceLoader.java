/*
 * Reads images, streams, byte arrays and text lines from the jar through Image.createImage and
 * Class.getResourceAsStream, turning failures into null. readLines builds on readBytes, decoding
 * the bytes as UTF-8 and splitting them into lines for the font and sprite descriptors.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// Loads resources from the MIDlet jar; every method returns null when the resource is missing.
public final class ResourceLoader {

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The stream stays open; the caller must close it.
     */
    public static DataInputStream openStream(String path) {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        return in == null ? null : new DataInputStream(in);
    }

    public static byte[] readBytes(String path) {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Stops at the first read that returns 0 or -1.
            while ((n = in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // The resource stream is closed whether reading succeeded or failed.
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    // the lines of a UTF-8 text resource (BOM and '\r' removed), or null when missing
    static Vector readLines(String path) {
        byte[] data = readBytes(path);
        if (data == null) {
            return null;
        }
        String s;
        try {
            s = new String(data, "UTF-8");
        } catch (Exception e) {
            // Falls back to the platform's default encoding when UTF-8 decoding throws.
            s = new String(data);
        }
        Vector lines = new Vector();
        int start = (s.length() > 0 && s.charAt(0) == '\uFEFF') ? 1 : 0;
        while (start <= s.length()) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = s.length();
            }
            String line = s.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // An empty piece after the last newline is dropped, so "a\nb\n" gives two lines while
            // empty lines in the middle are kept; an empty file gives an empty Vector.
            if (end < s.length() || line.length() > 0) {
                lines.addElement(line);
            }
            start = end + 1;
        }
        return lines;
    }
}
