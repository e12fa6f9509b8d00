/*
 * Tracks sixteen held-key flags and forwards key events to the SoundPool control method reached by
 * casting this, so a concrete subclass must also be a SoundPool. Keys are released in bulk by
 * flushKeys, whose first call after resetKeys only sends the key and sets the guard.
 */
package unnamed;

public abstract class KeyController extends AlphaImageLoader {

    private boolean[] keysHeld = new boolean[16];
    private boolean keyGuard = false;

    public abstract int getCursorRow();

    public abstract int getCursorColumn();

    public abstract int getMenuPosition();

    public abstract int getScrollOffset();

    public abstract ContentPackage getSavedData();

    /**
     * Packs keyIndex into the high byte and keyCode into the low byte; for example, keyIndex 3 and
     * keyCode 65 give 0x341. Code 80 clears the flag and any other code sets it. An index outside
     * 0 to 15 throws after the control call and is swallowed.
     */
    public final void setKeyHeld(int playerIndex, int keyIndex, int keyCode) {
        try {
            ((SoundPool) this).control(1001, playerIndex, (keyIndex & 0xFF) << 8 | keyCode & 0xFF);
            if (keyCode != 80) {
                keysHeld[keyIndex] = true;
            } else {
                keysHeld[keyIndex] = false;
            }
        } catch (Exception ex) {
        }
    }

    public final void sendKey(int playerIndex, int keyIndex) {
        ContentPackage cp = getSavedData();
        // Type 0 forwards keys for any player, types 1 and 2 forward player 0 only, and any other
        // type sends nothing.
        if (cp.packageType == 0) {
            ((SoundPool) this).control(2, playerIndex, keyIndex);
        } else if (cp.packageType == 1 && playerIndex == 0) {
            ((SoundPool) this).control(1003, playerIndex, keyIndex & 0xFF);
        } else if (cp.packageType == 2 && playerIndex == 0) {
            ((SoundPool) this).control(2, playerIndex, keyIndex);
        }
    }

    public final void pressSelectKey() {
        flushKeys(80);
    }

    public final void flushKeys(int keyCode) {
        if (!keyGuard) {
            keyGuard = true;
            sendKey(0, keyCode);
        } else {
            // Release every held key except index 0
            for (int i = 0; i < keysHeld.length; i++) {
                if (keysHeld[i] && i != 0) {
                    ((SoundPool) this).control(1001, 0, (i & 0xFF) << 8 | keyCode & 0xFF);
                    keysHeld[i] = false;
                }
            }
        }
    }

    public final void resetKeys() {
        keysHeld = new boolean[16];
        keyGuard = false;
    }

    public final void holdAllKeys() {
        for (int i = 0; i < keysHeld.length; i++) {
            keysHeld[i] = true;
        }
    }
}
