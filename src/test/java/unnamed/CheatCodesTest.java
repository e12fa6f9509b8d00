package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CheatCodesTest {
    // job 20: the # codes typed on the keypad: FPS overlay, song timer, unlocks, score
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
        int score = (Integer) Phone.get("roundIndex");
        Phone.type("#1104");
        Phone.waitFor("the score code", () -> (Integer) Phone.get("roundIndex") >= score + 500, 3000);
    }
}
