/*
 * Plays a quick-play song hitting every note and checks the results: every move a hit, one streak
 * covering them all, multiplier level 4, and roundIndex above the hit count.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class QuickPlayTest {
    // a song's notes on three lanes, hit judgement, streak and multiplier, results
    @Test
    public void hittingEveryNoteFillsTheStreakAndScore() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the loading screen", () -> Phone.state() == 9, 10000);
        Phone.sleep(3000);
        // There is no wait for state 8 here, because playNotes itself waits for the song with its
        // clock under 6000 ms.
        Phone.press(Phone.FIRE);
        Phone.playNotes(true);
        Phone.waitFor("the results", () -> Phone.resultsState() == 4, 40000);
        int hits = (Integer) Phone.get("totalHits");
        assertTrue(hits > 20);
        assertEquals(hits, Phone.get("totalMoves"));
        assertEquals(hits, Phone.get("maxStreak"));
        assertEquals(4, Phone.get("multiplierLevel"));
        assertTrue((Integer) Phone.get("roundIndex") > hits);
    }
}
