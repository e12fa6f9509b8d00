package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageTest {
    // two languages and no UNITYLANGUAGE: the language list comes first, and the choice is kept
    @Test
    public void languageListFirstThenKept() throws Exception {
        // A bare "UNITYLANGUAGE:" drops that JAD line, so the start begins with the two-entry
        // language list.
        Phone.start("UNITYLANGUAGE:");
        Phone.reachMenu(0);
        assertEquals(2, Phone.entries());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(1);
        assertEquals("Ja", new String(Phone.text(5)));
        // Same JAD and home again: the list is skipped and page 1 still reads "Ja", so the choice
        // was stored.
        Phone.start("UNITYLANGUAGE:");
        Phone.reachMenu(1);
        assertEquals("Ja", new String(Phone.text(5)));
    }
}
