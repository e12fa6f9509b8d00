/*
 * Checks that buildText wraps, breaks and substitutes, that formatText fills every placeholder,
 * and that an unloaded bank's text fails.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextTest {
    // the texts the screens rest on: word wrap to a width, line breaks, {k} arguments, an unloaded bank
    @Test
    public void wrapSubstituteAndBanks() throws Exception {
        Phone.start();
        Phone.reachMenu(1);
        Object font = Phone.get("smallFont");
        // The width of exactly "spin the deck" (13 chars), so that phrase fills one line.
        int width = (Integer) font.getClass().getMethod("charsWidth", char[].class, int.class, int.class)
                .invoke(font, "spin the deck".toCharArray(), 0, 13);
        char[][] lines = (char[][]) Phone.callStatic("TextResources", "buildText", font,
                "spin the deck {0}\nnow".toCharArray(), width, new char[][] {"again".toCharArray()});
        // "spin the deck" fills the width, so the {0} argument "again" wraps to line two, and \n
        // puts "now" on line three.
        assertEquals(3, lines.length);
        assertEquals("spin the deck", new String(lines[0]).trim());
        assertEquals("again", new String(lines[1]).trim());
        assertEquals("now", new String(lines[2]).trim());
        String keys = new String((char[]) Phone.callStatic("TextResources", "formatText", 30, Phone.get("keyGlyphs")));
        assertFalse(keys.contains("{"));
        try {
            Phone.text(131402);
            // fail throws an AssertionError, which the RuntimeException catch does not take.
            fail("the in-game bank is loaded only for a song");
        } catch (RuntimeException expected) {
        }
    }
}
