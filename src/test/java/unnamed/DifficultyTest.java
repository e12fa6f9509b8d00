/*
 * Plays quick play at difficulty 2 and counts the notes in the chart flags. The bot must then hit
 * exactly the hard count.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DifficultyTest {
    // quick play at a difficulty chosen with LEFT/RIGHT; the chart keeps the notes of that difficulty
    @Test
    public void hardKeepsMoreNotesThanEasy() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        // After three RIGHTs, selected reads 0, and one LEFT gives 2, so the choice wraps at both
        // ends.
        assertEquals(0, Phone.get("selected"));
        Phone.press(Phone.LEFT);
        assertEquals(2, Phone.get("selected"));
        Phone.playTrack();
        assertEquals(2, Phone.call("getScrollOffset"));
        int[] flags = (int[]) Phone.get("eventFlags");
        int hard = 0;
        int easy = 0;
        // The low three bits mark notes. Easy counts only events whose bits 3 and 4 are zero. The
        // last flag entry is left out of both counts.
        for (int i = 0; i < flags.length - 1; i++) {
            hard += Integer.bitCount(flags[i] & 7);
            easy += (flags[i] >> 3 & 3) == 0 ? Integer.bitCount(flags[i] & 7) : 0;
        }
        assertTrue(hard > easy);
        Phone.playNotes(true);
        Phone.waitFor("the results", () -> Phone.resultsState() == 4, 40000);
        assertEquals(hard, Phone.get("totalMoves"));
    }
}
