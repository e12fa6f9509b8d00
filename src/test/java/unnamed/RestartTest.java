package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RestartTest {
    // job 14: progress and settings survive a restart (record stores "a" and "b")
    @Test
    public void progressAndSettingsSurvive() throws Exception {
        Phone.toOptionsAfterFirstTrack();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        int best = (Integer) Phone.call("getCount", 0, 0);
        byte[] saved = Phone.record("a");
        Phone.call("hideNotify");
        Phone.waitFor("the saved progress", () -> !java.util.Arrays.equals(saved, Phone.recordOrNull("a")), 5000);
        Phone.start();
        Phone.reachMenu(1);
        assertEquals(Boolean.FALSE, Phone.get("enabled"));
        assertEquals(2, ((byte[]) Phone.get("trackStates"))[0]);
        assertEquals(best, Phone.call("getCount", 0, 0));
    }
}
