/*
 * Checks that main-menu entry 4, once its confirmation page 14 is accepted with the left soft key,
 * hands the JAD's catalogue link to the emulator's platformRequest and comes back to the main menu
 * (page 6).
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MoreGamesTest {
    // "more games" opens the JAD's catalogue link with platformRequest after its confirmation
    @Test
    public void confirmedLinkGoesToThePlatform() throws Exception {
        Phone.toMainMenu();
        MicroEmulator phone = MIDletBridge.getMicroEmulator();
        // A one-element array, because the proxy's lambda can only capture an effectively final
        // local.
        String[] asked = new String[1];
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        asked[0] = (String) args[0];
                        // The link is recorded and answered with false without reaching the real
                        // emulator; every other method still goes to it.
                        return false;
                    }
                    return method.invoke(phone, args);
                }));
        Phone.menuEntry(4);
        Phone.reachMenu(14);
        Phone.press(Phone.LEFT_SOFT);
        Phone.reachMenu(6);
        assertEquals("http://127.0.0.1:8765/games", asked[0]);
    }
}
