package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class CommunityTest {
    // from the high-score table (5/fire) the online pages: online scores fail with the server down, then
    // score submission, online scores, nickname registration and recommended games against the stand-in; another
    // player's registration of the same nickname is refused (page 32)
    @Test
    public void onlinePagesAnswerFromTheServer() throws Exception {
        // The server is not running yet, so the online scores request fails (menu 38).
        toOnlineMenu(Server.entryPoint());
        Phone.press(Phone.FIRE);
        Phone.reachMenu(38);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(30);
        // From here on requests reach the server.
        Server.start();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Menu 51 shows the score submission's answer.
        Phone.reachMenu(51);
        assertTrue(new String((char[]) Phone.get("messageChars")).length() > 0);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(30);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(35);
        // The online table holds exactly one entry.
        assertEquals(1, Phone.entries());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.reachMenu(30);
        registerNickname();
        Phone.reachMenu(34);
        assertEquals("L", new String((char[]) Phone.get("nickname")));
        Phone.press(Phone.FIRE);
        Phone.reachMenu(30);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        // Either recommended-games page counts.
        Phone.waitFor("the recommended games", () -> Phone.page() == 41 || Phone.page() == 42, 10000);
        // A second launch as another user registers the same nickname "L".
        toOnlineMenu(Server.entryPoint(), "UNITYUSERID: player2");
        registerNickname();
        Phone.reachMenu(32);
        // Page 32 shows the refusal.
        assertTrue(new String((char[]) Phone.get("messageChars")).contains("taken"));
    }

    // from the main menu's high-score table (5/fire) to the online menu
    private static void toOnlineMenu(String... properties) throws Exception {
        Phone.toMainMenu(properties);
        Phone.menuEntry(5);
        Phone.reachMenu(15);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(30);
    }

    // from the online menu: types the nickname "L" (multi-tap 555) and registers it
    private static void registerNickname() {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.reachMenu(31);
        Phone.type("555");
        // The pause lets multi-tap commit the letter before LEFT_SOFT registers it.
        Phone.sleep(1500);
        Phone.press(Phone.LEFT_SOFT);
    }

    /**
     * Runs even when the test fails, so the next test starts with the server down.
     */
    @After
    public void stopServer() {
        Server.stop();
    }
}
