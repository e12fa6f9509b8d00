package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class JudgementTest {
    // hit judgement: a key in a lane without a note is no hit, and the miss breaks the streak
    @Test
    public void wrongLaneKeysMiss() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        Phone.playTrack();
        Phone.playNotes(false);
        Phone.waitFor("the results", () -> Phone.resultsState() >= 4, 40000);
        int hits = (Integer) Phone.get("totalHits");
        int moves = (Integer) Phone.get("totalMoves");
        // Every other note gets a wrong lane's key, so some notes miss: hits stay above zero but
        // below moves.
        assertTrue(hits > 0 && hits < moves);
        // A miss breaks the streak, so the best streak stays below the hit count.
        assertTrue((Integer) Phone.get("maxStreak") < hits);
    }
}
