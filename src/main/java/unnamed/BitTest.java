/*
 * True when every bit of flag is set in flags, so a zero flag always passes.
 */
package unnamed;

public final class BitTest {
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
