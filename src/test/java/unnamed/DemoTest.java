package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DemoTest {
    // a demo build (UNITYDEMOMODE): the title starts the first song, no network, quick play limited to its
    // first song, only the first career track, the demo help line
    @Test
    public void demoLimitsStayInForce() throws Exception {
        // The UNITYDEMOMODE property makes this a demo build.
        Phone.start("UNITYDEMOMODE: 1");
        Phone.reachMenu(1);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(5);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the first song", () -> Phone.state() == 9, 10000);
        // A null session means no network.
        assertNull(Phone.get("session"));
        Phone.sleep(3000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the song", () -> Phone.state() == 8, 5000);
        Phone.sleep(2000);
        Phone.quitSong();
        Phone.menuEntry(0);
        Phone.reachMenu(57);
        // Quick play offers only its first song.
        assertEquals(1, Phone.entries());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(6);
        String help = new String((char[]) Phone.call("buildHelpText"));
        // The help contains text 28, the demo line.
        assertTrue(help.contains(new String((char[]) Phone.text(28))));
        Phone.newCareer();
        // The second track does not start; the game stays on the track list (state 13).
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.sleep(1000);
        assertEquals(13, Phone.state());
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the first track", () -> Phone.state() == 9, 10000);
    }
}
