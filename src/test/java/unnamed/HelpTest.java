/*
 * Walks the three help pages from menu 17, using the right soft key to return each time. On the
 * credits page, the title, subtitle and footer must carry the values checked here.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    // help: instructions, controls, and the credits with name, version and vendor from the JAD
    @Test
    public void instructionsControlsAndCredits() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(6);
        Phone.reachMenu(17);
        assertEquals(3, Phone.entries());
        Phone.press(Phone.FIRE);
        Phone.reachMenu(18);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(17);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(19);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(17);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(20);
        assertEquals("DJ", Phone.call("getTitleText"));
        assertTrue(((String) Phone.call("getSubtitleText")).contains("1.0.0"));
        assertTrue(((String) Phone.call("getFooterText")).contains("Proofs and algorithms"));
        // the page's text: the three above, then the music credits
        Object page = Phone.get("currentPage");
        StringBuilder text = new StringBuilder();
        // Calls get(1) on the page object by reflection and joins the first element's lines with
        // spaces. An empty line adds only its space, which is why the expected text has two spaces
        // before "Music".
        for (char[] line : ((char[][][]) page.getClass().getMethod("get", int.class).invoke(page, 1))[0]) {
            text.append(line).append(' ');
        }
        assertTrue(text.toString(), text.toString().startsWith("DJ Version 1.0.0 Proofs and algorithms  Music in this game:"));
    }
}
