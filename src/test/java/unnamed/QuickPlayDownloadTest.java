/*
 * The JAD points at a free port where nothing listens yet, so the sixth song of page 57 first
 * fails on page 55; after Server starts, the same choice reaches page 56 with "Server Side" and
 * plays it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class QuickPlayDownloadTest {
    // quick play of a song not yet downloaded fails with the server down (page 55), then fetches it first
    @Test
    public void undownloadedSongIsFetchedThenPlayed() throws Exception {
        Phone.toCareer(Server.entryPoint());
        Phone.code("#6736");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(6);
        Phone.menuEntry(1);
        Phone.reachMenu(57);
        // Five DOWN presses select the sixth entry of the song list.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.reachMenu(55);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(6);
        Server.start();
        Phone.menuEntry(1);
        Phone.reachMenu(57);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.reachMenu(56);
        assertEquals("Server Side", Phone.songName());
        Phone.playTrack();
    }

    /**
     * This runs even when the test fails, so the server process is ended either way.
     */
    @After
    public void stopServer() {
        Server.stop();
    }
}
