/*
 * Runs the frame loop: each pass applies any code sequence typed on the keypad, snapshots key
 * state, calls updateFrame, repaints, then sleeps out the rest of getFrameDuration. Key events
 * reach onKeyInput on another thread and only record a pending item index, which run consumes on
 * its own thread. Item 0 toggles a frame-rate row, item 1 toggles two memory rows drawn by paint
 * after drawOverlay, and later items go to onCheatCode. paint and the per-frame update share this
 * object's monitor, so they never overlap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas2 extends LinkCanvas {
    public Font font;
    /**
     * Three text rows drawn top to bottom: row 0 frames per second, row 1 free memory, row 2 total
     * memory; null hides a row.
     */
    private char[][] labels;
    public int frameCount;
    private StringBuffer buffer;
    private long lastTime;
    private Vector items;
    private int pendingItem;
    /**
     * Length of the longest registered item, which caps how many digits a typed sequence may
     * collect.
     */
    private int maxItemLength;

    public GameCanvas2() {
        items = new Vector();
        maxItemLength = 0;
        pendingItem = -1;
        labels = new char[3][];
        // Key buffers are created here and again at the start of run, which drops presses recorded
        // before the loop starts.
        initBuffers();
        initInput();
        addItem("#7377");
        addItem("#2006");
        running = true;
    }

    public abstract int getFrameDuration();

    public final void addItem(String item) {
        items.addElement(item);
        maxItemLength = Math.max(item.length(), maxItemLength);
    }

    public abstract void onCheatCode(String item);

    /**
     * Typing '#' starts a new sequence; digits are appended only while the buffer is shorter than
     * maxItemLength, '*' and '#' always, and any other key abandons it. Example:
     * '#','7','3','7','7' builds "#7377", which equals item 0, so pendingItem becomes 0 and the
     * buffer is cleared.
     */
    public final void onKeyInput(int keyCode) {
        if (keyCode == '#') {
            buffer = new StringBuffer();
        }

        if (buffer != null) {
            if ((buffer.length() < maxItemLength && keyCode >= '0' && keyCode <= '9')
                    || keyCode == '*' || keyCode == '#') {
                buffer.append((char) keyCode);

                int index = items.indexOf(buffer.toString());
                if (index != -1) {
                    buffer = null;
                    pendingItem = index;
                }
            } else {
                buffer = null;
            }
        }
    }

    public final synchronized void paint(Graphics g) {
        drawOverlay(g);
        if (labels[0] != null || (labels[2] != null && font != null)) {
            g.setClip(0, 0, screenWidth, screenHeight);
            int lineHeight = font.getHeight() + 1;
            int y = 0;

            for (int i = 0; i < 3; i++) {
                char[] label = labels[i];
                if (label != null) {
                    int textWidth = font.charsWidth(label, 0, label.length);
                    g.setColor(16711935);
                    g.fillRect(0, y, textWidth, lineHeight);
                    g.setColor(0);
                    font.drawChars(g, label, 0, label.length, 0, y, 20);
                }
                // y advances for a hidden row too, so each row keeps its own line.
                y += lineHeight;
            }
        }
    }

    public abstract void drawOverlay(Graphics g);

    public final void run() {
        initBuffers();
        lastTime = Watchdog.now();
        long fpsTimer = Watchdog.now();
        int fpsCount = 0;
        boolean justStarted = true;

        while (running) {
            if (pendingItem != -1) {
                if (pendingItem == 0) {
                    labels[0] = (labels[0] == null) ? "N/A".toCharArray() : null;
                } else if (pendingItem == 1) {
                    // Rows 1 and 2 are shown or hidden together, keyed on whether row 2 is
                    // currently shown.
                    labels[2] = labels[1] = (labels[2] == null) ? "N/A".toCharArray() : null;
                } else {
                    String item = (String) items.elementAt(pendingItem);
                    onCheatCode(item);
                }
                pendingItem = -1;
            }

            saveKeyStates();
            pollInput();
            int frameDuration = getFrameDuration();
            onFrame(frameDuration);
            repaintNow();
            fpsCount++;
            frameCount++;
            finishPause();
            justStarted = true;

            // Sleeps until frameDuration has passed since lastTime, and the first pass after each
            // frame sleeps at least 1 ms even when the frame overran. Example: with frameDuration
            // 50, a 30 ms frame sleeps 20, while a 70 ms frame sleeps 1 and then leaves.
            do {
                long now = Watchdog.now();
                int sleepTime = (int) (frameDuration - (now - lastTime));
                if (justStarted) {
                    sleepTime = Math.max(1, sleepTime);
                    justStarted = false;
                }

                if (sleepTime <= 0) {
                    // Measuring from when waiting ended means an overrun does not shorten the next
                    // frame.
                    lastTime = now;
                    char[][] displayLabels = labels;
                    if (now - fpsTimer > 1000L) {
                        fpsTimer = now;
                        if (displayLabels[0] != null) {
                            displayLabels[0] = Integer.toString(fpsCount).toCharArray();
                        }
                        fpsCount = 0;
                    }

                    if (displayLabels[2] != null) {
                        displayLabels[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
                        displayLabels[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                    }
                    break;
                }

                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                }
            } while (true);
        }

        threadFinished();
        if (AppContext.getInstance() != null) {
            AppContext.getInstance().notifyDestroyed();
        }
    }

    private synchronized void onFrame(int frameDuration) {
        updateFrame(frameDuration);
    }

    public abstract void updateFrame(int frameDuration);
}
