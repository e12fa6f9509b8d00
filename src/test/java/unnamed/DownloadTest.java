package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class DownloadTest {
    // a career track that is not in the jar fails to download with the server down (state 17), then
    // downloads from the community server and plays
    @Test
    public void careerTrackDownloadsAndPlays() throws Exception {
        Phone.toCareer(Server.entryPoint());
        // Opens all tracks so the download track can be chosen.
        Phone.code("#6736");
        // RIGHT then DOWN select the track that is not in the jar.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the failed download", () -> Phone.state() == 17, 15000);
        Phone.sleep(1000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the track list", () -> Phone.state() == 13, 10000);
        // The server starts only after the failure; FIRE on the track list retries the download.
        Server.start();
        Phone.sleep(1000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the downloaded song", () -> Phone.state() == 9, 20000);
        // The name comes from the server's song.
        assertEquals("Server Side", Phone.songName());
        Phone.sleep(3000);
        Phone.press(Phone.FIRE);
        Phone.playNotes(true);
        Phone.waitFor("the results", () -> Phone.resultsState() == 4, 40000);
        assertTrue((Integer) Phone.get("totalHits") > 10);
    }

    @After
    public void stopServer() {
        Server.stop();
    }
}
