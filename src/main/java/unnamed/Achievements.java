package unnamed;

import java.util.Hashtable;

// Stands for the phone platform's achievement service: unlock() only records the id.
public final class Achievements {
    private static final Hashtable unlocked = new Hashtable();

    /**
     * Unlocking an id twice just overwrites its entry; nothing is reported back.
     */
    public static void unlock(int id) {
        unlocked.put(new Integer(id), Boolean.TRUE);
    }
}
