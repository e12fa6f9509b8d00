package unnamed;

import org.junit.Test;

public class TouchTest {
    // touch works like keys: a tap on the left soft-key label selects the main menu's entry
    @Test
    public void tapOnTheLeftLabelSelects() throws Exception {
        Phone.toMainMenu();
        // Near the bottom-left corner of the 240x320 screen, on the left soft-key label; the tap
        // opens entry 0's page 57.
        Phone.call("pointerPressed", 6, 314);
        Phone.sleep(400);
        Phone.call("pointerReleased", 6, 314);
        Phone.reachMenu(57);
    }
}
