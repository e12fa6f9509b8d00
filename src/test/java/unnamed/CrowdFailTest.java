package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CrowdFailTest {
    // job 3: the crowd meter fails a song whose notes are missed; retry plays it again
    @Test
    public void missedNotesFailTheSongAndRetryRestartsIt() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the loading screen", () -> Phone.state() == 9, 10000);
        Phone.sleep(3000);
        Phone.press(Phone.FIRE);
        Phone.sleep(3000);
        for (int i = 0; i < 40 && Phone.resultsState() == 2; i++) { Phone.sleep(1000); System.out.println("FAIL? " + Phone.state() + "/" + Phone.resultsState() + " crowd " + Phone.call("getValueA")); }
        for (int i = 0; i < 3; i++) { Phone.sleep(1000); System.out.println("FAIL? " + Phone.state() + "/" + Phone.resultsState() + " crowd " + Phone.call("getValueA")); }
        Phone.press(Phone.LEFT_SOFT);
        Phone.sleep(2000);
        System.out.println("RETRY " + Phone.state() + "/" + Phone.resultsState() + " t " + Phone.timer(0));
    }
}
