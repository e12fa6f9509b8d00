/*
 * Drives a page-based menu: a subclass builds a page with buildPage and addEntry, collects it with
 * takePendingPage and returns it from createPage when changePage switches state. update runs each
 * frame, turning key indices and DjGameScreen pending commands into entry stepping, activation and
 * soft-key actions, and fires onElapsed and onCycle from per-page timers. Soft-key labels are
 * looked up in the page by identity, so the name arrays given to the page must be the very arrays
 * later compared.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameEngine extends SegmentStack {
    public PageSet currentPage;
    private PageSet pendingPage;
    private Vector pendingEntries;
    public long elapsedTime;
    private long frameTime;
    public int state;
    public MainCanvas display;
    public int selected;
    public int elapsedSnapshot;
    public MenuRenderer cursor;

    /**
     * currentPage gets an empty page before createPages and init run, so code in them can read it.
     */
    public final void init2() {
        currentPage = new PageSet();
        createPages();
        init();
    }

    /**
     * Names with target -3 give the soft keys no action, and -1 switches both the anchor and limit
     * timers off.
     */
    public final void reset() {
        pendingEntries = null;
        state = 0;
        currentPage.setKind(0);
        currentPage.setLabels((char[][]) null);
        currentPage.setFirstName(null, -3);
        currentPage.setSecondName(null, -3);
        currentPage.setAnchor(-1);
        currentPage.setLimit(-1);
        currentPage.reset();
        selected = 0;
    }

    /**
     * Header slot 0 takes pageId, read back by getCapacity, slot 1 takes kind, and slots 5 and 6
     * start disabled at -1.
     */
    public final void buildPage(int pageId, int kind, char[] labels1, char[] name1,
            int id1, char[] name2, int id2) {
        pendingPage = new PageSet();
        int[] hdr = pendingPage.getHeader();
        hdr[0] = pageId;
        hdr[1] = kind;
        hdr[5] = -1;
        hdr[6] = -1;
        pendingPage.reset();
        char[][] labelRows = (labels1 == null) ? (char[][]) null
                : layoutText(labels1, ((GameCanvas2) display).font, null);
        pendingPage.setLabels(labelRows);
        pendingPage.setFirstName(name1, id1);
        pendingPage.setSecondName(name2, id2);
        pendingPage.setUserData((Object) null);
    }

    /**
     * pageId only picks the font: pages 6, 7, 9, 17 and 23 use the medium font, all others the
     * small one. Each entry adds two Vector elements, its laid-out rows and then {itemId,
     * targetPage}.
     */
    public final void addEntry(int pageId, int itemId, char[] name, char[][] linked, int targetPage) {
        Font font = display.smallFont;
        if (pageId == 6 || pageId == 7 || pageId == 9 || pageId == 17 || pageId == 23) {
            font = display.mediumFont;
        }
        char[][] labelRows = layoutText(name, font, (linked == null) ? (char[][]) null : linked);
        if (pendingEntries == null) {
            pendingEntries = new Vector(2);
        }
        pendingEntries.addElement(labelRows);
        pendingEntries.addElement(new int[] {itemId, targetPage});
    }

    /**
     * Unpacks the element pairs: pair i gives its rows and itemId to entry i and its targetPage to
     * slot 3, which activateCurrent follows. Returns null if buildPage was not called since the
     * last take.
     */
    public final PageSet takePendingPage() {
        PageSet result = pendingPage;
        pendingPage = null;
        if (pendingEntries != null) {
            result.allocate(pendingEntries.size() / 2);
            for (int i = 0; i < pendingEntries.size(); i += 2) {
                int[] entry = (int[]) pendingEntries.elementAt(i + 1);
                result.setPage(i / 2, (char[][]) pendingEntries.elementAt(i + 0), entry[0]);
                result.setLineIndex(i / 2, entry[1]);
            }
            pendingEntries = null;
            return result;
        }
        return result;
    }

    public final void changePage(int page) {
        int oldState = state;
        state = page;
        elapsedTime = 0L;
        frameTime = 0L;
        currentPage = createPage(page, oldState);

        // Page 11 always opens on its first entry.
        if (page == 11) {
            currentPage.setPageIndex(0);
        }

        leftLabel = currentPage.getFirstName();
        rightLabel = currentPage.getSecondName();

        // Re-entering the same state rebuilds the page but skips onPageChanged.
        if (page != oldState) {
            onPageChanged(currentPage, page);
        }
    }

    public final void render(Graphics g) {
        renderPage(g, currentPage, state);
    }

    public final void update(int delta) {
        long prevTime = elapsedTime;
        elapsedTime += delta;
        frameTime += delta;

        // Input is ignored while elapsedTime was still zero before this frame, as on the first
        // frame after changePage, so the press that opened a page does not act on it.
        if (prevTime > 0L) {
            int kind = currentPage.getKind();

            if (kind != 1 && step()) {
                onPageChanged(currentPage, state);
            }

            boolean isDialog = kind == 4 || kind == 8;

            // Kinds 4 and 8 hand the frame to tick or tickDigits instead of stepping entries.
            if (kind == 4) {
                tick(delta);
            } else if (kind == 8) {
                tickDigits(delta);
            } else if ((((isDialog && isPressedOnce(16)) || (!isDialog && anyKeyHeld(keyGroupE)))
                        && (kind != 1 || (currentPage.getCapacity() != 11 && currentPage.getCapacity() != 8)))
                    || (kind == 1 && (currentPage.getCapacity() == 11 || currentPage.getCapacity() == 8)
                        && (anyKeyHeld(keyGroupC) || DjGameScreen.getPendingCommand() == 1))
                    || DjGameScreen.getPendingCommand() == 3) {
                // Reached forward: kind-1 pages with id 11 or 8 step on keyGroupC or command 1,
                // all other pages on keyGroupE, and command 3 always steps. The timer id depends
                // on the same id test.
                DjGameScreen.resetPending(true);
                currentPage.nextPage();
                ProfileTimer.resetTimer(
                        (currentPage.getCapacity() == 11 || currentPage.getCapacity() == 8) ? 21 : 23);
                if (cursor != null) {
                    cursor.start(0, 0, 0, true);
                }
            } else if ((((isDialog && isPressedOnce(15)) || (!isDialog && anyKeyHeld(keyGroupD)))
                        && (kind != 1 || (currentPage.getCapacity() != 11 && currentPage.getCapacity() != 8)))
                    || (kind == 1 && (currentPage.getCapacity() == 11 || currentPage.getCapacity() == 8)
                        && (anyKeyHeld(keyGroupB) || DjGameScreen.getPendingCommand() == 0))
                    || DjGameScreen.getPendingCommand() == 2) {
                // Backward mirrors the forward case with keyGroupB, keyGroupD and commands 0 and
                // 2.
                DjGameScreen.resetPending(true);
                currentPage.prevPage();
                ProfileTimer.resetTimer(
                        (currentPage.getCapacity() == 11 || currentPage.getCapacity() == 8) ? 20 : 22);
                if (cursor != null) {
                    cursor.start(0, 0, 0, true);
                }
            } else if (currentPage.getCapacity() == 57) {
                // Page 57 switches mode only on frames where neither stepping branch fired.
                switchMode();
            }

            int targetId;

            if ((isDialog && isPressedOnce(14)) || (!isDialog && anyKeyHeld(keyGroupA))
                    || DjGameScreen.getPendingCommand() == 4 || DjGameScreen.getPendingCommand() == 6) {
                activateCurrent();
                DjGameScreen.resetPending(true);
            } else if ((isDialog && isPressedOnce(14)) || (!isDialog && anyKeyHeld(keyGroupA))
                    || DjGameScreen.getPendingCommand() == 5) {
                // The key test repeats the branch above, so only pending command 5 gets here,
                // selecting the entry given by getPendingArg.
                currentPage.setPageIndex(DjGameScreen.getPendingArg());
                DjGameScreen.resetPending(true);
            } else if (!isPressedOnce(21) && DjGameScreen.getPendingCommand() != -1) {
                // Index 22 or command -2 fires the right label; the final branch, reached when
                // index 21 is pressed or the command is -1, fires the left label. In both, -3 is
                // ignored, -2 activates the current entry, -1 calls onAction with the label, and
                // any other value is a page to change to.
                if (isPressedOnce(22) || DjGameScreen.getPendingCommand() == -2) {
                    DjGameScreen.resetPending(true);
                    char[] name = rightLabel;
                    targetId = currentPage.indexOfName(name);
                    if (targetId != -3) {
                        if (targetId == -2) {
                            activateCurrent();
                        } else if (targetId == -1) {
                            onAction(currentPage, state, name);
                        } else {
                            changePage(targetId);
                        }
                    }
                }
            } else {
                DjGameScreen.resetPending(true);
                char[] name = leftLabel;
                targetId = currentPage.indexOfName(name);
                if (targetId != -3) {
                    if (targetId == -2) {
                        activateCurrent();
                    } else if (targetId == -1) {
                        onAction(currentPage, state, name);
                    } else {
                        changePage(targetId);
                    }
                }
            }
        }

        if (currentPage.getCapacity() == 5) {
            elapsedSnapshot = (int) elapsedTime;
        }

        int capacity = currentPage.getAnchor();
        // onElapsed fires on every frame once elapsedTime passes the anchor, not just once.
        if (capacity != -1 && elapsedTime > capacity) {
            onElapsed(state);
        }

        int flags = currentPage.getLimit();
        // Subtracting keeps the remainder: with limit 100, frameTime 130 fires onCycle and leaves
        // 30; at most one call per frame.
        if (flags != -1 && frameTime > flags) {
            frameTime -= flags;
            onCycle(state);
        }

        if (cursor != null) {
            // An active cursor is restarted each frame before it advances by delta.
            if (cursor.active) {
                cursor.start(1, 1, 0, true);
            }
            cursor.update(delta);
        }
    }

    /**
     * Follows the current entry's target from slot 3: -3 does nothing, -1 calls onEnter, any other
     * value changes page; the page must have entries allocated.
     */
    private void activateCurrent() {
        int[] entries = currentPage.getLineIndices();
        int pageIdx = currentPage.getPageIndex();
        int linkId = entries[pageIdx];
        if (linkId != -3) {
            if (linkId == -1) {
                onEnter(currentPage, state);
            } else {
                changePage(linkId);
            }
        }
    }

    /**
     * selected cycles through 0 to 2, and the +3 keeps the modulo non-negative: 0 - 1 + 3 = 2.
     * onModeChanged is called even when no key matched.
     */
    public final void switchMode() {
        if (anyKeyHeld(keyGroupC) || DjGameScreen.getPendingCommand() == 1) {
            ProfileTimer.resetTimer(21);
            selected = (selected + 1 + 3) % 3;
            DjGameScreen.resetPending(true);
        } else if (anyKeyHeld(keyGroupB) || DjGameScreen.getPendingCommand() == 0) {
            ProfileTimer.resetTimer(20);
            selected = (selected - 1 + 3) % 3;
            DjGameScreen.resetPending(true);
        }
        onModeChanged(selected);
    }

    public abstract char[][] layoutText(char[] text, Font font, char[][] existing);

    public abstract void onEnter(PageSet curPage, int curState);

    public abstract void onAction(PageSet curPage, int curState, Object action);

    public abstract void onElapsed(int dt);

    public abstract void onCycle(int elapsed);

    public abstract PageSet createPage(int nextState, int curState);

    public abstract void onPageChanged(PageSet page, int state);

    public abstract void renderPage(Graphics g, PageSet page, int state);

    public abstract void createPages();

    public abstract void onModeChanged(int mode);
}
