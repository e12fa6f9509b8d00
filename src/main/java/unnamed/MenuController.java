/*
 * Builds menu screen 44 and the screens 45 to 48 reached from it, then acts on the line chosen.
 * createScreen assembles a page through buildPage, addEntry and takePendingPage. onSelect handles
 * the screen-44 entries whose last addEntry argument is -1, plus the three confirmation screens.
 * Toggle labels are chosen from the current flag state each time screen 44 is built.
 */
package unnamed;

public abstract class MenuController extends TextResources {

    public abstract char[] getClearLabel();

    public abstract void setSelectedIndex(int index);

    public abstract int popState();

    public abstract int applyFlag(boolean val);

    public abstract void changeScene(int scene);

    public abstract int getCurrentState();

    public abstract void setStatus(int val);

    /**
     * Any screen id not listed returns currentPage unchanged, so callers get the old page rather
     * than null.
     */
    public final PageSet createScreen(int screenId, int exitId) {
        PageSet page = currentPage;

        switch (screenId) {

            case 44:
                buildPage(44, 1, TextResources.getText(4), getSelectLabel(), -2, null, -1);

                addEntry(44, 1, TextResources.getText(131402), null, 45);
                // Each toggle picks its label from the current state; for example, paused gives
                // text 16 and not paused gives text 17.
                addEntry(44, 2, TextResources.getText(isPaused() ? 16 : 17), null, -1);
                addEntry(44, 5, TextResources.getText(isTouchMarksEnabled() ? 18 : 19), null, -1);
                addEntry(44, 6, TextResources.getText(isHintsEnabled() ? 20 : 21), null, -1);
                addEntry(44, 3, TextResources.getText(14), null, 48);

                // Entry 4 and its confirmation screen 47 are offered only while isReady is false.
                if (!isReady()) {
                    addEntry(44, 4, TextResources.getText(131403), null, 47);
                }

                addEntry(44, 7, TextResources.getText(2), null, 46);

                PageSet built = takePendingPage();
                if (exitId == 44) {
                    // Reopening the same screen keeps the current page's index
                    built.setPageIndex(page.getPageIndex());
                }
                page = built;
                break;

            case 48:
                // Screen 48 passes 44 as exitId instead of the caller's value.
                page = buildOptionsPage(screenId, 44);
                break;

            case 45:
                // Screens 45 to 47 share one shape: confirm and no labels, 44 as the last
                // buildPage argument, and a single entry.
                buildPage(45, 2, TextResources.getText(131402), getConfirmLabel(), -2, getNoLabel(), 44);
                addEntry(45, 0, TextResources.getText(131404), null, -1);
                page = takePendingPage();
                break;

            case 46:
                buildPage(46, 2, TextResources.getText(2), getConfirmLabel(), -2, getNoLabel(), 44);
                addEntry(46, 0, TextResources.getText(36), null, -1);
                page = takePendingPage();
                break;

            case 47:
                buildPage(47, 2, TextResources.getText(131403), getConfirmLabel(), -2, getNoLabel(), 44);
                addEntry(47, 0, TextResources.getText(36), null, -1);
                page = takePendingPage();
                break;

            case 18:
            case 19:
                // Screens 18 and 19 pass the caller's exitId through unchanged.
                page = buildOptionsPage(screenId, exitId);
        }

        return page;
    }

    public final void handleKeyAction(int state) {
        switch (state) {
            case 18:
            case 19:
                // Only states 18 and 19 change the page; every other state is ignored.
                changePage(state);
                break;
        }
    }

    public final void refreshMenu() {
        reset();
    }

    public abstract PageSet buildOptionsPage(int screenId, int exitId);

    public abstract char[] getExitLabel();

    public final void onSelect(PageSet page, int sourceScreenId) {
        // The switch values match the second addEntry arguments used for screen 44. Entries 1, 3,
        // 4 and 7, whose last argument names a screen, fall to default and do nothing here.
        int selectedIndex = page.getCurrentLine();

        switch (sourceScreenId) {

            case 44:
                switch (selectedIndex) {
                    case 2:
                        setPausedFlag(!isPaused());

                        // The MIDI file is loaded into slot 6 on first use and played only when
                        // the flag becomes set, not when it is cleared.
                        if (isPaused()) {
                            if (!((SoundPool) this).isLoaded(6)) {
                                ((SoundPool) this).loadResource("/confirmA620.mid", "audio/midi", 6);
                            }
                            ((SoundPool) this).play(6, 0);
                        }

                        changePage(44);
                        break;

                    case 6:
                        setHintsEnabled(!isHintsEnabled());
                        // The hint and touch-mark toggles call saveSlotB(-1) right after flipping
                        // their flag, which the paused toggle does not.
                        saveSlotB(-1);
                        changePage(44);
                        break;

                    case 5:
                        setTouchMarksEnabled(!isTouchMarksEnabled());
                        saveSlotB(-1);
                        changePage(44);
                        break;

                    default:
                        break;
                }
                break;

            case 45:
                // Confirming screen 45 pops a state and switches to scene 8.
                popState();
                changeScene(8);
                break;

            case 46:
                // Screens 46 and 47 run the same sequence of reset, pop, clearing the flag and
                // onPauseChanged, and differ only in the target scene, 2 or 3.
                reset();
                pop();
                applyFlag(false);
                ((SoundPool) this).onPauseChanged();
                changeScene(2);
                break;

            case 47:
                reset();
                pop();
                applyFlag(false);
                ((SoundPool) this).onPauseChanged();
                changeScene(3);
                break;
        }
    }

    public abstract char[] getSelectLabel();

    public abstract char[] getOkLabel();

    public abstract char[] getPauseLabel();

    public abstract char[] getBackLabel();

    public abstract boolean isHintsEnabled();

    public abstract boolean isTouchMarksEnabled();

    public abstract void setHintsEnabled(boolean flag);

    public abstract void setTouchMarksEnabled(boolean flag);

    public abstract char[] getCaption();

    public abstract char[] getConfirmLabel();

    public abstract char[] getNoLabel();

    public abstract char[] getRetryLabel();
}
