package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the packed game in MicroEmulator's headless device and drives the real MainCanvas:
// keys in; state, page, fields and record stores out (the game's classes live in the MIDlet class loader).
public final class Phone {
    /**
     * Negative codes for the soft and direction keys; digit and # keys go as their char values
     * (see type and code).
     */
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static Object game;

    public static void start(String... properties) throws Exception {
        // Index 3 is the JAD path; with properties it is swapped for the temporary JAD.
        String[] args = {"--resizableDevice", "240", "320", System.getProperty("jad", "target/djgame.jad"), "--rms", "file"};
        if (properties.length > 0) {
            // a JAD of its own beside the jar, with the extra settings
            java.io.File jad = java.io.File.createTempFile("game", ".jad", new java.io.File(args[3]).getParentFile());
            jad.deleteOnExit();
            StringBuilder text = new StringBuilder(new String(java.nio.file.Files.readAllBytes(new java.io.File(args[3]).toPath())));
            for (String line : properties) {
                // The key keeps its colon: "UNITYLANGUAGE: de" gives "UNITYLANGUAGE:", and its old
                // line is dropped before the new one goes on.
                String key = line.substring(0, line.indexOf(':') + 1);
                // a bare "KEY:" leaves the setting out
                text = new StringBuilder(text.toString().replaceAll("(?m)^" + key + ".*\n", ""));
                if (line.length() > key.length()) {
                    text.append(line).append('\n');
                }
            }
            java.nio.file.Files.write(jad.toPath(), text.toString().getBytes());
            args[3] = jad.getPath();
        }
        // game is static, so only the first start in this JVM picks a new home; later starts, in
        // any test, read the same record stores.
        if (game != null) {
            javax.microedition.midlet.MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            midlet.getClass().getMethod("destroyApp", boolean.class).invoke(midlet, true);
        } else {
            // the record stores live in files under a new home of this test's own
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
        }
        Headless.main(args);
        // Both the MIDlet and a current Displayable must be there before game can be taken.
        waitFor("the game canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null, 20000);
        game = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    // state 5 is the menus; the page is GameEngine.state
    public static int state() {
        // call works on the Displayable from start, found through the superclasses.
        return (Integer) call("getState");
    }

    public static int page() {
        return (Integer) get("state");
    }

    // loading, the sound question (yes), the title screen (5/fire), the main menu
    public static void toMainMenu(String... properties) throws Exception {
        start(properties);
        reachMenu(1);
        press(FIRE);
        reachMenu(5);
        press(FIRE);
        reachMenu(6);
    }

    // new career with the first DJ, through the venue intro to the track list
    public static void toCareer(String... properties) throws Exception {
        toMainMenu(properties);
        newCareer();
    }

    // from the main menu: new career with the first DJ, through the venue intro to the track list
    public static void newCareer() {
        menuEntry(1);
        reachMenu(11);
        press(FIRE);
        waitFor("the venue intro", () -> state() == 14, 10000);
        sleep(1000);
        press(FIRE);
        waitFor("the track list", () -> state() == 13, 10000);
        sleep(1000);
    }

    // opens the selected track (or song) and starts it from its loading screen
    public static void playTrack() {
        press(FIRE);
        waitFor("the loading screen", () -> state() == 9, 20000);
        sleep(3000);
        press(FIRE);
        waitFor("the song", () -> state() == 8, 5000);
    }

    // plays the started track through to its results and back to the track list
    public static void playTrackToTrackList() {
        playNotes(true);
        waitFor("the results", () -> resultsState() == 4, 40000);
        sleep(1500);
        press(LEFT_SOFT);
        waitFor("the track list", () -> state() == 13, 10000);
        sleep(1000);
    }

    // a new career whose first track is played, then the main menu's options (after Continue, entry 4)
    public static void toOptionsAfterFirstTrack() throws Exception {
        toCareer();
        playTrack();
        playTrackToTrackList();
        // The right soft key leaves the track list for the main menu.
        press(RIGHT_SOFT);
        reachMenu(6);
        menuEntry(4);
        reachMenu(7);
    }

    // pauses the song and quits it from the pause menu to the main menu
    public static void quitSong() {
        press(RIGHT_SOFT);
        reachPage(7, 44);
        // Five steps down reach the quit entry, which asks on page 46.
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        press(FIRE);
        reachPage(7, 46);
        press(LEFT_SOFT);
        reachMenu(6);
    }

    // the main menu's entries: 0 quick play, 1 new career, 2 extras, 3 options, 4 more games, 5 high scores, 6 help, 7 exit
    public static void menuEntry(int index) {
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    // the number of entries on the current menu page
    public static int entries() {
        try {
            Object page = get("currentPage");
            return ((int[]) page.getClass().getMethod("getLineIndices").invoke(page)).length;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Component.running, hidden below by ScriptPlayer.running
    public static boolean gameRunning() {
        // The search starts at the game's class and walks up to unnamed.Component; with no such
        // superclass, getName throws on null.
        try {
            Class<?> c = game.getClass();
            while (!c.getName().equals("unnamed.Component")) {
                c = c.getSuperclass();
            }
            Field f = c.getDeclaredField("running");
            f.setAccessible(true);
            return f.getBoolean(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String songName() {
        try {
            Object song = get("currentSong");
            return (String) song.getClass().getMethod("getName").invoke(song);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int resultsState() {
        return (Integer) get("m_nState");
    }

    public static void reachPage(int state, int page) {
        // Each reach ends with a 600 ms pause before the next key.
        waitFor("state " + state + " page " + page, () -> state() == state && page() == page, 30000);
        sleep(600);
    }

    public static void reachMenu(int page) {
        waitFor("page " + page, () -> state() == 5 && page() == page, 30000);
        sleep(600);
    }

    public static void press(int key) {
        // Each press takes 500 ms, 250 held and 250 after release.
        call("keyPressed", key);
        sleep(250);
        call("keyReleased", key);
        sleep(250);
    }

    public static void type(String keys) {
        for (char c : keys.toCharArray()) {
            // The char goes as its code, so '1' is key 49.
            press(c);
        }
    }

    // plays the running song like a player: each active note's lane keys at its hit time, held for long notes;
    // without hitAll every other note gets a wrong lane's key;
    // lanes: keys 1, 2, 3. Returns after the song's last note (or as soon as the state leaves play).
    public static void playNotes(boolean hitAll) {
        // The timer under 6000 means the song is still in its first 6 s, before the first note can
        // be due.
        waitFor("the song", () -> state() == 8 && get("eventTimes") != null && timer(0) < 6000, 30000);
        int[] times = (int[]) get("eventTimes");
        int[] flags = (int[]) get("eventFlags");
        short[] values = (short[]) get("eventValues");
        int difficulty = (Integer) call("getScrollOffset");
        java.util.TreeMap<Long, Integer> events = new java.util.TreeMap<>();
        // The last event is never played.
        for (int i = 0; i < times.length - 1; i++) {
            // Bits 3 and 4 of a flag give the lowest difficulty of the note; notes above
            // getScrollOffset are skipped.
            if ((flags[i] >> 3 & 3) > difficulty) {
                continue;
            }
            // without hitAll every other note gets the key of a lane that has no note
            int lanes = hitAll || i % 2 != 0 ? flags[i] & 7 : ~flags[i] & 7 & -(~flags[i] & 7);
            // Event times run 6000 ms behind timer 0: a note at 1200 is pressed at 7200.
            long at = times[i] + 6000L;
            for (int lane = 0; lane < 3; lane++) {
                if ((lanes & 1 << lane) != 0) {
                    // Release after the note's length (a negative length counts as 0) plus 150 ms.
                    long up = at + Math.max(values[i], 0) + 150;
                    while (events.containsKey(at)) at++;
                    events.put(at, '1' + lane);
                    while (events.containsKey(up)) up++;
                    events.put(up, -('1' + lane));
                }
            }
        }
        for (java.util.Map.Entry<Long, Integer> e : events.entrySet()) {
            // Keys go 30 ms early; leaving both the song (8) and the pause (7) states ends the
            // playing.
            while (timer(0) < e.getKey() - 30) {
                if (state() != 8 && state() != 7) {
                    return;
                }
                sleep(5);
            }
            // Key codes are '1' to '3'; a negative value marks the release.
            call(e.getValue() > 0 ? "keyPressed" : "keyReleased", Math.abs(e.getValue()));
        }
    }

    // a static method of one of the game's classes, in the game's class loader
    public static Object callStatic(String className, String name, Object... args) {
        try {
            // The first public method with the name and argument count wins; overloads with the
            // same count are not told apart.
            for (Method m : game.getClass().getClassLoader().loadClass("unnamed." + className).getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    return m.invoke(null, args);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name);
    }

    public static char[] text(int id) {
        return (char[]) callStatic("TextResources", "getText", id);
    }

    // ProfileTimer of the game's class loader
    public static long timer(int index) {
        try {
            Class<?> c = game.getClass().getClassLoader().loadClass("unnamed.ProfileTimer");
            // Loaded through the game's class loader, as its ProfileTimer is a separate class from
            // any in this test's loader.
            return (Long) c.getMethod("getElapsed", int.class).invoke(null, index);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // a # code typed quickly, as the keypad sends it
    public static void code(String keys) {
        // Unlike press, 30 ms per key, with no pause between press and release.
        for (char c : keys.toCharArray()) {
            call("keyPressed", (int) c);
            call("keyReleased", (int) c);
            sleep(30);
        }
        sleep(300);
    }

    public static Object call(String name, Object... args) {
        // Declared methods, private ones too, from the game's class upwards, so an override in a
        // subclass wins; a wrong argument type fails inside invoke.
        for (Class<?> c = game.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(game, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    // the record store's first record, or null
    public static byte[] record(String store) throws Exception {
        // listRecordStores gives null when the MIDlet has no stores.
        String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
        if (stores == null || !java.util.Arrays.asList(stores).contains(store)) {
            return null;
        }
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
        // Only record id 1 is read; the store is opened without create, so a missing store never
        // gets made here.
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    public static byte[] recordOrNull(String store) {
        try {
            return record(store);
        } catch (Exception e) {
            // Any failure, a missing record 1 too, gives null.
            return null;
        }
    }

    public static Object get(String name) {
        try {
            return field(name).get(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(String name, Object value) {
        try {
            field(name).set(game, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // The nearest declared field wins, so a subclass field hides one of the same name above
        // it.
        for (Class<?> c = game.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                // With no game yet, state and page show as -1 instead of being called.
                throw new AssertionError("timed out waiting for " + what + " (state " + (game == null ? -1 : state())
                        + ", page " + (game == null ? -1 : page()) + ")");
            }
            // The check is polled every 50 ms; it can run once past the deadline before the
            // timeout throws.
            sleep(50);
        }
    }

    public static void sleep(long millis) {
        try {
            // An interrupt only ends the sleep early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
