/*
 * Checks the default top-10 table. It then plays a career to its end with a total high enough to
 * enter the table and enters the name "BD".
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTest {
    // the local top-10 table, and the name entry (multi-tap) after a career ends with a top-10 total
    @Test
    public void careerEndEntersTheNameIntoTheTable() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(5);
        Phone.reachMenu(15);
        // The default table has 10 rows, with "AAA" first and 4000 as the tenth score.
        assertEquals(10, Phone.entries());
        assertEquals("AAA", new String(((char[][]) Phone.get("names"))[0]));
        assertEquals(4000, ((int[]) Phone.get("scores"))[9]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(6);
        Phone.newCareer();
        Phone.code("#6736");
        Phone.playTrack();
        Phone.waitFor("the song", () -> Phone.resultsState() == 2, 10000);
        // Eight #1104 codes add at least 8 × 500 = 4000, the tenth score in the default table.
        for (int i = 0; i < 8; i++) {
            Phone.code("#1104");
        }
        Phone.playTrackToTrackList();
        // the last venue's battle is the career's last track
        for (int i = 0; i < 5 && (Integer) Phone.get("selectedIndex2") != 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.playTrack();
        assertEquals(19, Phone.get("currentIndex"));
        Phone.sleep(1000);
        Phone.press(Phone.FIRE);
        Phone.sleep(3000);
        Phone.code("#1101");
        Phone.waitFor("the won battle", () -> Phone.resultsState() == 4, 10000);
        // the won battle's item and medal screens come first
        for (int i = 0; i < 6 && Phone.resultsState() != 6; i++) {
            Phone.sleep(1500);
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.waitFor("the career's end", () -> Phone.resultsState() == 6, 10000);
        Phone.sleep(1000);
        Phone.press(Phone.FIRE);
        Phone.reachPage(6, 25);
        // Multi-tap input: two presses of '2' give B, and the pause commits it. One press of '3'
        // then gives D, so the name is "BD".
        Phone.press('2');
        Phone.press('2');
        Phone.sleep(1500);
        Phone.press('3');
        Phone.sleep(1500);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the table", () -> Phone.state() != 6, 10000);
        boolean found = false;
        for (char[] name : (char[][]) Phone.get("names")) {
            found |= "BD".equals(new String(name));
        }
        assertTrue(found);
    }
}
