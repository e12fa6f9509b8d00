/*
 * Plays one career track, then walks the options page (7) from top to bottom and toggles each
 * entry before accepting the erase confirmation and checking what the erase resets.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
    // the options: language, sound, the second toggle, hints, erase data with its confirmation
    @Test
    public void togglesAndEraseData() throws Exception {
        Phone.toOptionsAfterFirstTrack();
        Phone.press(Phone.FIRE);
        Phone.reachMenu(23);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(7);
        // The second entry of the language list (page 23) switches the texts, and text 6 then
        // reads "Nein".
        assertEquals("Nein", new String(Phone.text(6)));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.call("isPaused"));
        Phone.press(Phone.DOWN);
        // This is read before the press, so the check holds whatever value this toggle had before.
        boolean second = (Boolean) Phone.get("paused");
        Phone.press(Phone.FIRE);
        assertEquals(!second, Phone.get("paused"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.get("enabled"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(13);
        Phone.press(Phone.LEFT_SOFT);
        Phone.reachMenu(6);
        // After the erase, the first track's state reads 1 again (RestartTest reads 2 after a
        // played track), and both toggles that were turned to FALSE above read TRUE.
        assertEquals(1, ((byte[]) Phone.get("trackStates"))[0]);
        assertEquals(Boolean.TRUE, Phone.call("isPaused"));
        assertEquals(Boolean.TRUE, Phone.get("enabled"));
    }
}
