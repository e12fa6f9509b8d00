/*
 * Keeps a stack of up to five adjustable counters, each stored as seven shorts in data, and moves
 * the top counter: step nudges or jumps it from input, advance adds its step size, and getValue
 * scales it by duration. init must run first. pop stops at the bottom level, so once anything is
 * pushed, only init empties the stack again.
 */
package unnamed;

public abstract class SegmentStack extends Buffer {

    private short data[];
    private int top;

    public SegmentStack() {
    }

    public final void init() {
        top = -1;
        data = new short[35];
    }

    // Seven shorts per level: position, step, limit, scale, value, key set, fast flag.
    public final void push(int savedI, int value, int duration, int method, boolean fast) {
        // A sixth push overwrites the top level instead of growing the stack.
        top = Math.min(top + 1, 4);
        int idx = top * 7;
        // push(100, 20, 10, ...) stores step 10 and limit 10; a zero duration leaves both at 0.
        if (duration != 0) {
            data[idx + 1] = (short) (savedI / duration);
            data[idx + 2] = (short) (value - data[idx + 1]);
        } else {
            data[idx + 2] = 0;
            data[idx + 1] = 0;
        }
        data[idx + 3] = (short) duration;
        data[idx + 4] = (short) value;
        data[idx + 0] = 0;
        data[idx + 6] = (short) (fast ? 1 : 0);
        data[idx + 5] = (short) method;
    }

    public final void pop() {
        top = Math.max(top - 1, 0);
    }

    public final boolean step() {
        boolean changed = false;
        if (top != -1) {
            int idx = top * 7;
            boolean method = data[idx + 5] == 1;
            short originalI = data[idx + 0];
            short maxI = data[idx + 2];
            short value = data[idx + 4];
            short savedI = data[idx + 1];
            boolean fast = data[idx + 6] == 1;
            short newI = originalI;
            // Key set 1 reads groups C and B, other sets read E and D; pending commands 3 and 2
            // count as up and down and are reset.
            if (anyKeyHeld(method ? ActionKeys.keyGroupC : ActionKeys.keyGroupE) || DjGameScreen.getPendingCommand() == 3) {
                DjGameScreen.resetPending(true);
                if (newI < maxI) {
                    newI = (short) Math.min(newI + 1, maxI);
                }
            } else if (anyKeyHeld(method ? ActionKeys.keyGroupB : ActionKeys.keyGroupD) || DjGameScreen.getPendingCommand() == 2) {
                DjGameScreen.resetPending(true);
                newI = (short) Math.max(newI - 1, 0);
            } else if (fast && anyKeyHeld(ActionKeys.keyGroupA) && newI < value - savedI) {
                newI = (short) Math.min(newI + savedI, value - 1);
            }
            data[idx + 0] = newI;
            changed = originalI != newI;
        }
        return changed;
    }

    /**
     * An empty stack counts as both done and at start.
     */
    public final boolean isDone() {
        if (top != -1) {
            boolean flag = false;
            int idx = top * 7;
            if (data[idx + 0] >= data[idx + 4] - data[idx + 1]) {
                flag = true;
            }
            return flag;
        } else {
            return true;
        }
    }

    public final boolean isAtStart() {
        if (top != -1) {
            if (data[top * 7 + 0] == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public final void advance() {
        int i = top * 7;
        short current = data[i + 0];
        short limit = data[i + 4];
        short rate = data[i + 1];
        // With value 20 and step 10, position 0 advances to 10 and then stays there.
        if (current < limit - rate) {
            current = (short) Math.min(current + rate, limit - rate);
        }
        data[i + 0] = current;
    }

    public final int getValue() {
        int idx = top * 7;
        return data[idx + 0] * data[idx + 3];
    }

    public final int getRate() {
        return data[top * 7 + 1];
    }

    public final int getCurrent() {
        int idx = top * 7;
        return data[idx + 0];
    }
}
