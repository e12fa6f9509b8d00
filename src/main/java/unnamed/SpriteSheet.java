/*
 * Builds a sheet from a text descriptor and a list of PNG resources. "F" lines become frame
 * records of at least seven ints, and "A" lines become animations made of a loop flag followed by
 * frame and time pairs. A frame names an image index, a source rectangle and a draw offset, and
 * drawFrame draws that region of the image at the offset. MenuRenderer reads the animation arrays
 * directly, so animFrames, animTimes and animLoops are package-visible and share one index per
 * animation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Frames and animations of a .uspac descriptor over a list of PNG images.
public final class SpriteSheet {
    private ImageAsset[] images;
    private int[][] frames;     // {image, sx, sy, w, h, ox, oy}
    int[][] animFrames;         // per animation: the sheet frame of each step
    int[][] animTimes;          // per animation: the milliseconds of each step
    boolean[] animLoops;

    // pngs is a comma-separated list; with subset, its k-th name is image subset[k] of imageCount images
    public static SpriteSheet load(String uspac, String pngs, Object unused, int imageCount, int[] subset) {
        Vector lines = ResourceLoader.readLines(uspac);
        if (lines == null) {
            return null;
        }
        SpriteSheet s = new SpriteSheet();
        Vector names = new Vector();
        // Splits on commas, so "a.png, b.png" gives "a.png" and "b.png"; an empty string or a
        // trailing comma adds an empty name, which loads no image.
        for (int start = 0; pngs != null && start <= pngs.length(); ) {
            int end = pngs.indexOf(',', start);
            if (end < 0) {
                end = pngs.length();
            }
            names.addElement(pngs.substring(start, end).trim());
            start = end + 1;
        }
        // Sized for both the declared count and the names given; indices whose image isn't loaded
        // stay null.
        s.images = new ImageAsset[Math.max(imageCount, names.size())];
        for (int k = 0; k < names.size(); k++) {
            // With a subset, names past its end get -1, and out-of-range indices are skipped.
            int index = subset == null ? k : (k < subset.length ? subset[k] : -1);
            if (index >= 0 && index < s.images.length) {
                javax.microedition.lcdui.Image img = ResourceLoader.loadImage((String) names.elementAt(k));
                if (img != null) {
                    s.images[index] = new ImageAsset(img);
                }
            }
        }
        Vector frames = new Vector();
        Vector anims = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            // A malformed line is skipped by the catch, and the lines after it are still read.
            try {
                if (line.startsWith("F")) {
                    int[] v = parseInts(line.substring(1), ' ');
                    // Frame lines with fewer than seven numbers are ignored; extra numbers are
                    // kept.
                    if (v.length >= 7) {
                        frames.addElement(v);
                    }
                } else if (line.startsWith("A")) {
                    // Animation numbers may be split by ':' as well as spaces, e.g. "A1:0 100:1
                    // 100" loops frames 0 and 1 for 100 ms each.
                    anims.addElement(parseInts(line.substring(1), ':'));
                }
            } catch (Exception e) {
            }
        }
        s.frames = new int[frames.size()][];
        frames.copyInto(s.frames);
        int n = anims.size();
        s.animFrames = new int[n][];
        s.animTimes = new int[n][];
        s.animLoops = new boolean[n];
        for (int a = 0; a < n; a++) {
            int[] v = (int[]) anims.elementAt(a);   // loop, then frame, ms pairs
            // An odd trailing number is dropped; an "A" line with no numbers gives zero steps and
            // no looping, since (0 - 1) / 2 is 0 in Java.
            int steps = (v.length - 1) / 2;
            s.animLoops[a] = v.length > 0 && v[0] != 0;
            s.animFrames[a] = new int[steps];
            s.animTimes[a] = new int[steps];
            for (int k = 0; k < steps; k++) {
                s.animFrames[a][k] = v[1 + 2 * k];
                s.animTimes[a][k] = v[2 + 2 * k];
            }
        }
        return s;
    }

    // the integers of a line, separated by spaces (and by sep)
    private static int[] parseInts(String line, char sep) {
        Vector v = new Vector();
        int i = 0;
        int len = line.length();
        while (i < len) {
            char c = line.charAt(i);
            if (c == ' ' || c == sep || c == '\t') {
                i++;
                continue;
            }
            int start = i;
            while (i < len && (c = line.charAt(i)) != ' ' && c != sep && c != '\t') {
                i++;
            }
            // A token that isn't a number makes parseInt throw, and load then skips that line.
            v.addElement(new Integer(Integer.parseInt(line.substring(start, i))));
        }
        int[] r = new int[v.size()];
        for (int k = 0; k < r.length; k++) {
            r[k] = ((Integer) v.elementAt(k)).intValue();
        }
        return r;
    }

    private int[] frame(int f) {
        return (frames != null && f >= 0 && f < frames.length) ? frames[f] : null;
    }

    // transform -1 draws normally; other values are a Sprite TRANS_* transform
    public void drawFrame(Graphics g, int frame, int transform, int x, int y) {
        int[] f = frame(frame);
        // An unknown frame, a bad image index or an image that failed to load draws nothing.
        if (f == null || f[0] < 0 || f[0] >= images.length || images[f[0]] == null) {
            return;
        }
        // -1 becomes 0, which is Sprite.TRANS_NONE, and the frame's offset moves the draw point.
        images[f[0]].drawRegion(g, f[1], f[2], f[3], f[4], transform == -1 ? 0 : transform, x + f[5], y + f[6]);
    }

    public int getFrameWidth(int frame) {
        int[] f = frame(frame);
        return f == null ? 0 : f[3];
    }

    public int getFrameHeight(int frame) {
        int[] f = frame(frame);
        return f == null ? 0 : f[4];
    }

    public int getFrameX(int frame) {
        int[] f = frame(frame);
        return f == null ? 0 : f[5];
    }

    public int getFrameY(int frame) {
        int[] f = frame(frame);
        return f == null ? 0 : f[6];
    }

    // a new {ox, oy, w, h} on each call
    public int[] getFrameRect(int frame) {
        int[] f = frame(frame);
        // An unknown frame gives an all-zero rectangle.
        return f == null ? new int[4] : new int[] {f[5], f[6], f[3], f[4]};
    }

    public ImageAsset[] getImages() {
        return images;
    }
}
