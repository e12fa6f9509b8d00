/*
 * Tests a DJ battle. It types #6736, moves three entries down the track list and starts the track,
 * which must open in player mode 1. A separate bot thread plays the notes while the main thread
 * polls the game. Each time the CPU has a turn with a power-up pending, it presses the left soft
 * key and records whether a timer started.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {
    // a DJ battle against a CPU DJ: alternating turns, a power-up fired with the left soft key during the
    // CPU's turn, the winner by accuracy
    @Test
    public void playerWinsTheBattleByAccuracy() throws Exception {
        Phone.toCareer();
        Phone.type("#6736");
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.playTrack();
        assertEquals(1, Phone.get("playerMode"));
        Phone.sleep(1000);
        Phone.press(Phone.FIRE);
        // Playing runs on its own thread so the loop below can react during the CPU's turns.
        Thread bot = new Thread(() -> Phone.playNotes(true));
        bot.start();
        boolean cpuTurn = false;
        boolean fired = false;
        long end = System.currentTimeMillis() + 90000;
        // Stops when the song state 8 ends, when results reach 4, or after 90 seconds.
        while (Phone.state() == 8 && Phone.resultsState() < 4 && System.currentTimeMillis() < end) {
            cpuTurn |= (Integer) Phone.get("mode") == 1;
            if ((Integer) Phone.get("mode") == 1 && (Integer) Phone.call("getPending", 0) != 0) {
                Phone.press(Phone.LEFT_SOFT);
                fired |= (Integer) Phone.call("getTimer", 1) != 0;
            }
            Phone.sleep(100);
        }
        // Waits for the bot before the accuracy of side 0 is compared with side 1.
        bot.join(60000);
        assertTrue(cpuTurn);
        assertTrue(fired);
        assertTrue((Integer) Phone.call("getAccuracy", 0) > (Integer) Phone.call("getAccuracy", 1));
        assertEquals(4, Phone.resultsState());
    }
}
