/*
 * Opens the extras menu from main menu entry 2. It expects 5 entries on the first page and 6 on
 * the second, returning to menu 9 in between.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExtrasTest {
    // the extras: the items won per DJ and the medals
    @Test
    public void itemsAndMedalsPages() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(2);
        Phone.reachMenu(9);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(10);
        assertEquals(5, Phone.entries());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(9);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(8);
        assertEquals(6, Phone.entries());
    }
}
