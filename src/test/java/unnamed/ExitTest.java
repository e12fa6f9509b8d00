/*
 * Opens the exit confirmation from main menu entry 7. It cancels with the right soft key back to
 * menu 6, then reopens it and confirms with the left soft key, which must stop the game.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
    // exit from the main menu after its confirmation
    @Test
    public void exitConfirmedEndsTheGame() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(7);
        Phone.reachMenu(21);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(6);
        Phone.menuEntry(7);
        Phone.reachMenu(21);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the game's end", () -> !Phone.gameRunning(), 5000);
    }
}
