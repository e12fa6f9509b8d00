package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CareerTest {
    // new career, a DJ, the venue intro, the track list, play, results, the next track; a new career over it
    // asks first (No keeps it); Continue resumes it, and the pause menu leads back to the track list
    @Test
    public void firstTrackOpensTheNextAndContinueResumes() throws Exception {
        Phone.toMainMenu();
        Phone.menuEntry(1);
        Phone.reachMenu(11);
        // RIGHT picks the second DJ, hence characterIndex 1.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the venue intro", () -> Phone.state() == 14, 10000);
        assertEquals(1, Phone.get("characterIndex"));
        Phone.sleep(1000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the track list", () -> Phone.state() == 13, 10000);
        Phone.sleep(1000);
        byte[] tracks = (byte[]) Phone.get("trackStates");
        // 1 marks the first track as open; 0 at index 3 marks a locked one.
        assertEquals(1, tracks[0]);
        assertEquals(0, tracks[3]);
        Phone.playTrack();
        Phone.playTrackToTrackList();
        // After a played track its state becomes 2.
        assertEquals(2, ((byte[]) Phone.get("trackStates"))[0]);
        assertTrue((Integer) Phone.call("getCount", 0, 0) > 0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(6);
        // Entry 2 is the new career. Menu 24 asks first, and RIGHT_SOFT (No) keeps the career,
        // checked by the unchanged track state.
        Phone.menuEntry(2);
        Phone.reachMenu(24);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(6);
        assertEquals(2, ((byte[]) Phone.get("trackStates"))[0]);
        // Entry 0 continues the career.
        Phone.menuEntry(0);
        Phone.waitFor("the track list", () -> Phone.state() == 13, 10000);
        Phone.sleep(1000);
        Phone.playTrack();
        Phone.sleep(3000);
        Phone.press(Phone.RIGHT_SOFT);
        // In the song, RIGHT_SOFT opens the pause menu (page 7/44). Five DOWNs reach the entry
        // that leads, after the LEFT_SOFT confirmation on page 47, to the track list.
        Phone.reachPage(7, 44);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.reachPage(7, 47);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the track list", () -> Phone.state() == 13, 10000);
    }
}
