/*
 * Runs the game on its own thread and coordinates pausing, resuming and stopping it with lifecycle
 * calls. pauseGame and signalResume only change state under monitor. The game thread itself must
 * call finishPause to actually block, and must call threadFinished when run ends. The subclass's
 * save, restore, sleep and time-accounting hooks run around each pause.
 */
package unnamed;

public abstract class Component extends RecordPersistence implements Runnable
{
    private Thread thread;
    private byte[] stopLock;
    /**
     * Must already be true when startGame is called for a thread to be created; shutdown clears
     * it.
     */
    public volatile boolean running;

    public long pausedAt;
    // 0 = running, 1 = pause requested, 2 = paused, 3 = resumed before the pause took effect
    private volatile int state;

    private byte[] monitor;
    private boolean destroying;

    public Component()
    {
        stopLock = new byte[0];
        monitor = new byte[0];
        pausedAt = -1L;
        state = 0;
    }

    public abstract void onPause();

    public final void finishPause()
    {
        synchronized (monitor)
        {
            // On a requested pause, the state is saved and the thread blocks until signalResume
            // notifies, then the paused interval is credited. For example, pausedAt 5000 and a
            // resume at 8000 give accumulateTime(5000, 3000).
            if (state == 1)
            {
                saveGameState();
                state = 2;
                prepareSleep();
                try
                {
                    monitor.wait();
                }
                catch (Exception e) {}
                accumulateTime(pausedAt, Watchdog.now() - pausedAt);
                pausedAt = -1L;
                restoreGameState();
            }
            else if (state == 3)
            {
                // The resume arrived before the pause was carried out, so the same hooks run
                // without waiting.
                saveGameState();
                prepareSleep();
                accumulateTime(pausedAt, Watchdog.now() - pausedAt);
                pausedAt = -1L;
                restoreGameState();
                state = 0;
            }
        }
    }

    public abstract void saveGameState();

    public abstract void restoreGameState();

    public final void startGame()
    {
        synchronized (monitor)
        {
            if (thread == null && running)
            {
                state = 0;
                thread = new Thread(this);
                thread.start();
            }
            else
            {
                signalResume();
            }
        }
    }

    public final void signalResume()
    {
        synchronized (monitor)
        {
            // A resume during a pending pause is recorded as state 3 instead of waking anyone,
            // because the game thread is not waiting yet.
            if (state == 1)
            {
                state = 3;
            }
            else if (state == 3)
            {
            }
            else
            {
                state = 0;
                monitor.notifyAll();
            }
        }
    }

    public final void pauseGame()
    {
        synchronized (monitor)
        {
            // Keeps the earliest time when pauses repeat before a resume, so the whole interval is
            // counted.
            if (pausedAt == -1L)
            {
                pausedAt = Watchdog.now();
            }
            onPause();
            if (running && state != 2)
            {
                state = 1;
            }
        }
    }

    public final void requestStop()
    {
        shutdown(false);
    }

    public final void shutdown(boolean destroy)
    {
        destroying = destroy;
        running = false;
        signalResume();
        // The game thread must not wait here, because it is the thread that calls threadFinished.
        if (Thread.currentThread() != thread)
        {
            synchronized (stopLock)
            {
                if (thread != null)
                {
                    try
                    {
                        stopLock.wait();
                    }
                    catch (Exception e) {}
                }
            }
        }
    }

    public final void threadFinished()
    {
        cleanup();
        synchronized (stopLock)
        {
            thread = null;
            stopLock.notifyAll();
        }
    }

    public abstract void prepareSleep();

    public abstract void accumulateTime(long start, long elapsed);

    public abstract void cleanup();

    public final void showNotify()
    {
        signalResume();
    }

    public final void hideNotify()
    {
        pauseGame();
    }

    public abstract void run();
}
