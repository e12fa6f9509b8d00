/*
 * Types the # codes one after another in a single career session. After each code, waitFor polls a
 * game field for up to three seconds, so each check depends on the state left by the codes before
 * it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CheatCodesTest {
    // the # codes typed on the keypad: FPS overlay, song timer, unlocks, score, battle cut-scene
    @Test
    public void codesTakeEffect() throws Exception {
        Phone.toCareer();
        Phone.type("#7377");
        Phone.waitFor("the FPS overlay", () -> ((char[][]) Phone.get("labels"))[0] != null, 3000);
        Phone.type("#6666");
        Phone.waitFor("the song timer", () -> (Boolean) Phone.get("showDebug"), 3000);
        Phone.type("#6736");
        Phone.waitFor("all tracks open", () -> {
            for (byte track : (byte[]) Phone.get("trackStates")) {
                if (track == 0) {
                    return false;
                }
            }
            return true;
        }, 3000);
        Phone.playTrack();
        Phone.waitFor("the song", () -> Phone.resultsState() == 2, 10000);
        // Takes the score just before #1104, which must raise it by at least 500.
        int score = (Integer) Phone.get("roundIndex");
        Phone.type("#1104");
        Phone.waitFor("the score code", () -> (Integer) Phone.get("roundIndex") >= score + 500, 3000);
        // the cut-scene's text band is drawn on the screen, over the frozen song
        Phone.type("#6679");
        Phone.waitFor("the cut-scene", () -> (Boolean) Phone.get("cutsceneActive"), 3000);
        // paint draws onto a black 240x320 image, so any white pixels come from the game.
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
        javax.microedition.lcdui.Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        Phone.call("paint", g);
        int[] row = new int[240];
        boolean band = false;
        // Scans rows 160 to 319 for one whose first and last pixels are both white. The mask
        // ignores alpha.
        for (int y = 160; y < 320 && !band; y++) {
            screen.getRGB(row, 0, 240, 0, y, 240, 1);
            band = (row[0] & 0xffffff) == 0xffffff && (row[239] & 0xffffff) == 0xffffff;
        }
        assertTrue(band);
    }
}
