package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RestartTest {
    // progress and settings survive the main menu's Exit and a restart (record stores "a" and "b")
    @Test
    public void progressAndSettingsSurviveExit() throws Exception {
        Phone.toOptionsAfterFirstTrack();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The best count is read before Exit and must match after the restart.
        int best = (Integer) Phone.call("getCount", 0, 0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(6);
        // with a career, Exit is the ninth entry
        Phone.menuEntry(8);
        Phone.reachMenu(21);
        Phone.press(Phone.LEFT_SOFT);
        // The second start must wait until the game loop has ended.
        Phone.waitFor("the game's end", () -> !Phone.gameRunning(), 5000);
        // Same home, so record stores "a" and "b" from this run are read back.
        Phone.start();
        Phone.reachMenu(1);
        assertEquals(Boolean.FALSE, Phone.get("enabled"));
        // 2 after the first track was played, where erase gives 1.
        assertEquals(2, ((byte[]) Phone.get("trackStates"))[0]);
        assertEquals(1, Phone.get("currentIndex"));
        assertEquals(best, Phone.call("getCount", 0, 0));
    }

    // the record written at the first start's sound question holds every row that a start reads back
    @Test
    public void firstSaveReadsBack() throws Exception {
        Phone.toMainMenu();
        // Fails if store "a" is missing or readSlotA throws, as on a record shorter than it reads.
        Phone.call("readSlotA", new java.io.DataInputStream(new java.io.ByteArrayInputStream(Phone.record("a"))));
    }
}
