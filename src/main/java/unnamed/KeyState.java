/*
 * Tracks keypad state in two phases: key events write flag bytes into pressed under lock, and the
 * game loop calls saveKeyStates once per frame to copy them into snapshot and age them. Queries
 * read snapshot, so every check within a frame sees the same state. initBuffers must run before
 * any key event or query.
 */
package unnamed;

public abstract class KeyState extends InputBase {
    private static final int KEY_COUNT = 23;
    /**
     * PRESSED is set by a press, HANDLED by a release or markKeysHandled, and ONCE once a frame
     * has copied the press.
     */
    private static final int FLAG_PRESSED = 1;
    private static final int FLAG_HANDLED = 2;
    private static final int FLAG_ONCE = 4;

    private byte[] pressed;
    private byte[] snapshot;
    private Object lock;

    public final void initBuffers() {
        pressed = new byte[KEY_COUNT];
        snapshot = new byte[KEY_COUNT];
        lock = new Object();
    }

    public final boolean isPressedOnce(int key) {
        // Bit 0x8000000 checks the live buffer and marks a hit key as handled
        boolean repeat = (key & 0x8000000) != 0;
        byte[] check;
        boolean held;

        key &= 0xf7ffffff;
        check = (repeat) ? pressed : snapshot;

        if (repeat && isPressedOnce(key))
            return true;

        // True only in the first snapshot after a press; a press and release within one frame
        // still leaves value 3, which counts once before saveKeyStates clears it.
        held = (check[key] & FLAG_PRESSED) != 0 && (check[key] & FLAG_ONCE) == 0;

        if (repeat && held) {
            synchronized (lock) {
                pressed[key] |= FLAG_HANDLED;
            }
        }

        return held;
    }

    /**
     * Value 7, released after being seen, is excluded, while 1, 3 and 5 count as held.
     */
    public final boolean isHeldNow(int key) {
        return snapshot[key] != (FLAG_PRESSED | FLAG_HANDLED | FLAG_ONCE) &&
               ((snapshot[key] & FLAG_ONCE) != 0 || (snapshot[key] & FLAG_PRESSED) != 0);
    }

    /**
     * Indices 12 and 13 are never produced, and unmapped codes give -1, which updateKey ignores.
     */
    private static int keyToIndex(int key) {
        switch (key) {
        case '0': case '1': case '2': case '3': case '4': case '5':
        case '6': case '7': case '8': case '9':
            return key - '0';
        case '*':
            return 10;
        case '#':
            return 11;
        case -5:
            return 14;
        case -1:
            return 15;
        case -2:
            return 16;
        case -3:
            return 17;
        case -4:
            return 18;
        case -98:
            return 19;
        case -99:
            return 20;
        case -6:
            return 21;
        case -7:
            return 22;
        default:
            return -1;
        }
    }

    public final void keyPressed(int key) {
        // The raw code reaches onKeyInput before mapping, so typed sequences see '#' and digits
        // directly.
        onKeyInput(key);
        Watchdog.now();
        updateKey(key, FLAG_PRESSED);
    }

    public final void keyReleased(int key) {
        updateKey(key, FLAG_HANDLED);
    }

    private void updateKey(int key, int flags) {
        int index = keyToIndex(key);
        synchronized (lock) {
            if (index != -1) {
                // A press overwrites old flags; a release is dropped when no press was recorded.
                if (flags == FLAG_PRESSED) {
                    pressed[index] = (byte) flags;
                } else if (pressed[index] != 0) {
                    pressed[index] |= flags;
                }
            }
        }
    }

    public final void markKeysHandled() {
        synchronized (lock) {
            for (int i = 0; i < KEY_COUNT; i++) {
                if (pressed[i] != 0)
                    pressed[i] |= FLAG_HANDLED;
            }
        }
    }

    public final void saveKeyStates() {
        synchronized (lock) {
            System.arraycopy(pressed, 0, snapshot, 0, KEY_COUNT);
            for (int i = 0; i < KEY_COUNT; i++) {
                // Released keys are cleared after the copy, and keys still held gain ONCE so they
                // stop counting as new.
                if (pressed[i] == (FLAG_PRESSED | FLAG_HANDLED | FLAG_ONCE)
                        || pressed[i] == (FLAG_PRESSED | FLAG_HANDLED)) {
                    pressed[i] = 0;
                } else if (pressed[i] != 0) {
                    pressed[i] |= FLAG_ONCE;
                }
            }
        }
    }

    public abstract void onKeyInput(int key);
}
