package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class InterruptTest {
    // job 13: an interruption saves both record stores and comes back to the pause menu in play
    @Test
    public void hideDuringPlaySavesAndShowPauses() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        Phone.playTrack();
        Phone.sleep(7000);
        javax.microedition.rms.RecordStore.deleteRecordStore("a");
        javax.microedition.rms.RecordStore.deleteRecordStore("b");
        assertNull(Phone.record("a"));
        Phone.call("hideNotify");
        Phone.waitFor("the saved stores", () -> Phone.recordOrNull("a") != null && Phone.recordOrNull("b") != null, 5000);
        Phone.call("showNotify");
        Phone.reachPage(7, 44);
    }
}
