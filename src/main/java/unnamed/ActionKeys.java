/*
 * Pairs of key-state indices name alternative keys for one action, and a group matches when any of
 * its indices has a fresh press.
 */
package unnamed;

public abstract class ActionKeys extends GameCanvas2 {
    public static final int[] keyGroupA = {14, 5};
    public static final int[] keyGroupB = {17, 4};
    public static final int[] keyGroupC = {18, 6};
    public static final int[] keyGroupD = {15, 2};
    public static final int[] keyGroupE = {16, 8};

    /**
     * Calls isPressedOnce on each index in turn; an empty group returns false.
     */
    public final boolean anyKeyHeld(int[] keyGroup) {
        for (int i = 0; i < keyGroup.length; i++) {
            if (isPressedOnce(keyGroup[i])) {
                return true;
            }
        }
        return false;
    }
}
