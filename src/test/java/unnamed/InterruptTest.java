package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class InterruptTest {
    // an interruption saves both record stores and comes back to the pause menu in play, and to the Paused
    // screen on the title
    @Test
    public void hideDuringPlaySavesAndShowPauses() throws Exception {
        Phone.start();
        Phone.reachMenu(1);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(5);
        // Hiding and showing on the title leads to the Paused screen (state 12).
        Phone.call("hideNotify");
        Phone.sleep(500);
        Phone.call("showNotify");
        Phone.waitFor("the Paused screen", () -> Phone.state() == 12, 5000);
        Phone.sleep(500);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(5);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(6);
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        Phone.playTrack();
        Phone.sleep(7000);
        // Both stores are deleted so the save on hide can be seen.
        javax.microedition.rms.RecordStore.deleteRecordStore("a");
        javax.microedition.rms.RecordStore.deleteRecordStore("b");
        assertNull(Phone.record("a"));
        Phone.call("hideNotify");
        // Hiding in play writes both stores again.
        Phone.waitFor("the saved stores", () -> Phone.recordOrNull("a") != null && Phone.recordOrNull("b") != null, 5000);
        Phone.call("showNotify");
        // Showing returns to the pause menu (page 7/44).
        Phone.reachPage(7, 44);
    }
}
