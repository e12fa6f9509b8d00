package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class CommunityTest {
    // job 18: from the high-score table (5/fire) the online pages: online scores fail with the server down, then
    // score submission, online scores, nickname registration and recommended games against the stand-in; another
    // player's registration of the same nickname is refused (page 32)
    @Test
    public void onlinePagesAnswerFromTheServer() throws Exception {
        Phone.toMainMenu(Server.entryPoint());
        Phone.menuEntry(5);
        Phone.reachMenu(15);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(30);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(38);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(30);
        Server.start();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(51);
        assertTrue(new String((char[]) Phone.get("messageChars")).length() > 0);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(30);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(35);
        assertEquals(1, Phone.entries());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(30);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(31);
        Phone.press('5');
        Phone.press('5');
        Phone.press('5');
        Phone.sleep(1500);
        Phone.press(Phone.LEFT_SOFT);
        Phone.reachMenu(34);
        assertEquals("L", new String((char[]) Phone.get("nickname")));
        Phone.press(Phone.FIRE);
        Phone.reachMenu(30);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor("the recommended games", () -> Phone.page() == 41 || Phone.page() == 42, 10000);
        Phone.toMainMenu(Server.entryPoint(), "UNITYUSERID: player2");
        Phone.menuEntry(5);
        Phone.reachMenu(15);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(30);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(31);
        Phone.type("555");
        Phone.sleep(1500);
        Phone.press(Phone.LEFT_SOFT);
        Phone.reachMenu(32);
        assertTrue(new String((char[]) Phone.get("messageChars")).contains("taken"));
    }

    @After
    public void stopServer() {
        Server.stop();
    }
}
