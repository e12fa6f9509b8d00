/*
 * Checks that a hint waits for input when a song starts. It then turns off the fourth options
 * entry, confirms enabled is false and starts a song again.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HintsTest {
    // a tutorial hint shows when a song starts; with hints turned off in the options none shows
    @Test
    public void hintsShowUntilTurnedOff() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        Phone.playTrack();
        Phone.waitFor("a hint", () -> (Boolean) Phone.get("waitingForInput"), 15000);
        Phone.quitSong();
        Phone.menuEntry(3);
        Phone.reachMenu(7);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.get("enabled"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(6);
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        Phone.press(Phone.DOWN);
        Phone.playTrack();
        // For 100 checks 100 ms apart, about ten seconds, no hint may be waiting for input.
        for (int i = 0; i < 100; i++) {
            assertFalse((Boolean) Phone.get("waitingForInput"));
            Phone.sleep(100);
        }
    }
}
