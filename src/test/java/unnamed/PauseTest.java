/*
 * Pauses a running quick-play song into the pause menu (state 7, page 44), toggles sound, restarts
 * from confirmation page 45, then quits to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    // the right soft key pauses a song; sound toggle, restart, quit to the main menu
    @Test
    public void pauseMenuTogglesSoundRestartsAndQuits() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        Phone.playTrack();
        Phone.sleep(8000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachPage(7, 44);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.call("isPaused"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.reachPage(7, 45);
        Phone.press(Phone.LEFT_SOFT);
        // The old song had run past 8000 ms, so state 8 with timer(0) under 4000 shows that the
        // clock started over.
        Phone.waitFor("the restarted song", () -> Phone.state() == 8 && Phone.timer(0) < 4000, 10000);
        Phone.sleep(3000);
        Phone.quitSong();
    }
}
