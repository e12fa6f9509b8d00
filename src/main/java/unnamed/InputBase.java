/*
 * Pointer callbacks from the UI thread append (x, y, type) triples to a fixed short array under
 * that array's lock. pollInput, run on the game thread, passes each triple to handleTouch and
 * empties the buffer. initInput must run before either side, because both lock the array it
 * creates.
 */
package unnamed;

// Queues MIDP's pointer events and replays them on the game thread as handleTouch(x, y, 0 press / 1 release / 2 drag)
public abstract class InputBase extends SoundPool {
    public Device device;
    private short[] touches;
    private int touchCount;

    public abstract void handleTouch(int x, int y, short type);

    public final void initInput() {
        device = new Device();
        touches = new short[3 * 32];
    }

    public final void pollInput() {
        synchronized (touches) {
            // handleTouch runs while the lock is held, so new pointer events wait until the whole
            // batch is handled.
            for (int i = 0; i < touchCount; i += 3) {
                handleTouch(touches[i], touches[i + 1], touches[i + 2]);
            }
            touchCount = 0;
        }
    }

    private void queueTouch(int x, int y, int type) {
        synchronized (touches) {
            // Room for 32 events; further ones are dropped until the next poll. Coordinates are
            // narrowed to short.
            if (touchCount < touches.length) {
                touches[touchCount++] = (short) x;
                touches[touchCount++] = (short) y;
                touches[touchCount++] = (short) type;
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        queueTouch(x, y, 0);
    }

    protected void pointerReleased(int x, int y) {
        queueTouch(x, y, 1);
    }

    protected void pointerDragged(int x, int y) {
        queueTouch(x, y, 2);
    }
}
