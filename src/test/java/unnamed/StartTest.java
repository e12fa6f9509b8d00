package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    // loading, the sound question, the title screen and its timeout, the main menu
    @Test
    public void soundOffThenTitleTimesOutToMainMenu() throws Exception {
        Phone.start();
        Phone.reachMenu(1);
        Phone.press(Phone.DOWN);
        // Down then fire answers no, so isPaused stays false.
        Phone.press(Phone.FIRE);
        Phone.reachMenu(5);
        assertEquals(Boolean.FALSE, Phone.call("isPaused"));
        // With no key the title page gives way to page 6 within 12 s.
        Phone.waitFor("the title's timeout", () -> Phone.page() == 6, 12000);
    }
}
