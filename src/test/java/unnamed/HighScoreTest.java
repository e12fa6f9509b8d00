package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTest {
    // job 9: the local top-10 table, highest first
    @Test
    public void tableShowsTheTopTen() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(5);
        Phone.reachMenu(15);
        assertEquals(10, Phone.entries());
        assertEquals("AAA", new String(((char[][]) Phone.get("names"))[0]));
        int[] scores = (int[]) Phone.get("scores");
        for (int i = 1; i < scores.length; i++) {
            assertTrue(scores[i - 1] > scores[i]);
        }
    }
}
