/*
 * Keeps a static table of lcdui fonts paired with RGB colours, filled by load from a text resource
 * and looked up by id when a Font is built. Drawing selects the font, paints the text four times
 * in black at one-pixel offsets as an outline, then once in the font's own colour. Vertical
 * centring is done by moving y up half the font height and drawing with a TOP anchor, since
 * fixAnchor replaces VCENTER.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The game's fonts: an lcdui font and a colour, registered by id from the font files.
public final class Font {
    private static final Hashtable fonts = new Hashtable();

    private javax.microedition.lcdui.Font font;
    private int color;

    // each line of the file: <face> <style> <size> <rrggbb>, one line per id
    public static void load(int[] ids, String path) {
        // A parse error on any line ends the whole load; ids registered before it are kept.
        try {
            Vector lines = ResourceLoader.readLines(path);
            // Line i describes ids[i]; extra lines or extra ids are ignored, and a missing
            // resource registers nothing.
            for (int i = 0; lines != null && i < ids.length && i < lines.size(); i++) {
                String line = ((String) lines.elementAt(i)).trim();
                int[] v = new int[4];
                int pos = 0;
                for (int k = 0; k < 4; k++) {
                    while (pos < line.length() && line.charAt(pos) == ' ') {
                        pos++;
                    }
                    int end = line.indexOf(' ', pos);
                    if (end < 0) {
                        end = line.length();
                    }
                    // The first three fields are decimal lcdui face, style and size values and the
                    // fourth is hexadecimal, so "0 1 8 ffcc00" gives colour 0xFFCC00.
                    v[k] = Integer.parseInt(line.substring(pos, end), k == 3 ? 16 : 10);
                    pos = end;
                }
                fonts.put(new Integer(ids[i]), new Font(javax.microedition.lcdui.Font.getFont(v[0], v[1], v[2]), v[3]));
            }
        } catch (Exception e) {
        }
    }

    private Font(javax.microedition.lcdui.Font font, int color) {
        this.font = font;
        this.color = color;
    }

    /**
     * An id that load never registered falls back to the default lcdui font drawn in white.
     */
    public Font(int id) {
        Font f = (Font) fonts.get(new Integer(id));
        if (f != null) {
            font = f.font;
            color = f.color;
        } else {
            font = javax.microedition.lcdui.Font.getDefaultFont();
            color = 0xFFFFFF;
        }
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int charsWidth(char[] c, int off, int len) {
        return font.charsWidth(c, off, len);
    }

    // a dark outline keeps the text readable on light and dark art
    public void drawChars(Graphics g, char[] c, int off, int len, int x, int y, int anchor) {
        g.setFont(font);
        y -= vcenterShift(anchor);
        anchor = fixAnchor(anchor);
        g.setColor(0);
        for (int i = 0; i < 4; i++) {
            // Java's remainder keeps the sign, so i = 0..3 gives offsets (-1,0), (0,-1), (1,0),
            // (0,1): left, up, right, down.
            g.drawChars(c, off, len, x + (i - 1) % 2, y + (i - 2) % 2, anchor);
        }
        g.setColor(color);
        g.drawChars(c, off, len, x, y, anchor);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawChars(g, s.toCharArray(), 0, s.length(), x, y, anchor);
    }

    private int vcenterShift(int anchor) {
        // Integer half of the height, e.g. 7 for a 15-pixel font.
        return (anchor & Graphics.VCENTER) != 0 ? font.getHeight() / 2 : 0;
    }

    // one horizontal and one vertical lcdui anchor bit; VCENTER becomes TOP (see vcenterShift), custom bits dropped
    private static int fixAnchor(int anchor) {
        int h = (anchor & Graphics.HCENTER) != 0 ? Graphics.HCENTER
                : (anchor & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT;
        int v = (anchor & Graphics.VCENTER) != 0 ? Graphics.TOP
                : (anchor & Graphics.BOTTOM) != 0 ? Graphics.BOTTOM
                : (anchor & Graphics.BASELINE) != 0 ? Graphics.BASELINE : Graphics.TOP;
        return h | v;
    }
}
