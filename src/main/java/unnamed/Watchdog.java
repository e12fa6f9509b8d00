package unnamed;

// Time source of the game; its thread pauses the game when the game loop stalls and resumes it after.
public final class Watchdog implements Runnable {
    /**
     * Starts at class load, so the thread sees no stall before the first now().
     */
    private static volatile long lastActivity = System.currentTimeMillis();
    private final MainCanvas canvas;

    public Watchdog(MainCanvas canvas) {
        this.canvas = canvas;
    }

    // the current time; also records it as the last activity
    public static long now() {
        long t = System.currentTimeMillis();
        lastActivity = t;
        return t;
    }

    public void run() {
        // Keeps the calls paired: one notifyHidden per stall and one notifyShown when activity
        // returns.
        boolean hidden = false;
        while (((Component) canvas).running) {
            boolean idle = System.currentTimeMillis() - lastActivity > canvas.getStallTimeout();
            if (idle && !hidden) {
                hidden = true;
                canvas.notifyHidden();
            } else if (!idle && hidden) {
                hidden = false;
                canvas.notifyShown();
            }
            try {
                // A pause or resume can follow the timeout by up to 250 ms.
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }
    }
}
