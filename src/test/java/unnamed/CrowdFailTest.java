package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CrowdFailTest {
    // missed notes bring the crowd meter to its bottom, which fails the song; retry plays it again
    @Test
    public void missedNotesFailTheSongAndRetryRestartsIt() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        // Two RIGHTs select difficulty 2.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        // Without played notes every note misses.
        Phone.playTrack();
        Phone.waitFor("the failed song", () -> Phone.resultsState() == 5, 60000);
        // -12 is the meter's bottom; no note was hit.
        assertEquals(-12, Phone.call("getValueA"));
        assertEquals(0, Phone.get("totalHits"));
        Phone.sleep(1000);
        Phone.press(Phone.LEFT_SOFT);
        // A timer under 3 s tells the restarted song from the failed one.
        Phone.waitFor("the song again", () -> Phone.resultsState() == 2 && Phone.timer(0) < 3000, 10000);
        assertEquals(0, Phone.call("getValueA"));
    }
}
