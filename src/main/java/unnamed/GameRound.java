package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public abstract class GameRound extends KeyController {
    /**
     * The score of the current song.
     */
    public int roundIndex;

    /**
     * Per-side level, kept between -12 and 8.
     */
    private int[] valuesA = new int[2];

    /**
     * Per-side tier, set from the level in adjustValue.
     */
    private int[] valuesB = new int[2];

    /**
     * Per-side pending direction (-1, 0 or 1) used before the level changes.
     */
    private int[] countdowns = new int[2];

    /**
     * The achieved scores, compared against maxScores.
     */
    public int[][] scores;

    /**
     * The maximum achievable scores.
     */
    public int[][] maxScores;

    /**
     * The number of hits counted for the percentage.
     */
    public int hits;

    /**
     * The hit targets used for the percentage.
     */
    public int[] targets;

    /**
     * Should the hit percentage be displayed or not?
     */
    public boolean showPercent;

    /**
     * The total number of moves.
     */
    public int totalMoves;

    /**
     * The total number of hits.
     */
    public int totalHits;

    /**
     * The longest run of consecutive hits.
     */
    public int maxStreak;

    /**
     * The current number of consecutive hits.
     */
    public int streak;

    /**
     * The streak remembered at the previous miss.
     */
    public int prevStreak;

    /**
     * The number of misses.
     */
    public int missCount;

    /**
     * The streak multiplier level (1 to 4).
     */
    public int multiplierLevel;

    /**
     * The extra multiplier (1 or 2).
     */
    public int multiplier;

    /**
     * The accumulated points.
     */
    public int points;

    /**
     * Reset to 15000 and lowered by 1000 on each miss.
     */
    public int timeLimit = 15000;

    /**
     * The multiplier sprite sheet.
     */
    public SpriteSheet sprite;

    /**
     * Whether the multiplier is flashing.
     */
    private boolean flashing;

    /**
     * The pending timing info of key A.
     */
    private int pendingA;

    /**
     * The pending timing info of key B.
     */
    private int pendingB;

    /**
     * The timestamp for setting the timing of key A.
     */
    private long stampA;

    /**
     * The timestamp for setting the timing of key B.
     */
    private long stampB;

    /**
     * The timing type of key A.
     */
    private int kindA;

    /**
     * The timing type of key B.
     */
    private int kindB;

    /**
     * Counts per frame, three per row.
     */
    public int[][] counts;

    /**
     * Indexed row first, then column, through getId and setId.
     */
    public int[][] ids;

    /**
     * Second counts per frame, three per row.
     */
    public int[][] counts2;

    /**
     * Indexed row first, then column, through getFlag and setFlag.
     */
    public int[][] flags;

    public int unusedCount;

    /**
     * Counters, where -1 stands for not yet counted.
     */
    public int[][] counters;

    /**
     * Set when the round or a score changes.
     */
    public boolean dirty;

    public char[] chars;

    public abstract void showMessage(
            String[] message, long interval, int pendingCommand);

    public abstract Font getTitleFont();

    public abstract Font getBodyFont();

    public abstract Font getHintFont();

    public abstract int getCenterY();

    public abstract int getStartTime(int level);

    public abstract int getEndTime(int level);

    public abstract Random getRandom();

    public abstract int getSelected();

    public abstract void setState(int state);

    public abstract int getSubSelected();

    public abstract int getTarget();

    public abstract boolean isReady();

    public abstract void onChanged(boolean changed);

    public abstract void setAnimation(int state);

    public abstract boolean trigger(int levelMod);

    public abstract void drawOverlay(Graphics g, int x, int y);

    public abstract int getPhase();

    /**
     * Puts both sides back to level 0, tier 2 and no pending direction, and both multipliers to 1.
     * The streak, totals and points are left for resetState.
     */
    public final void resetRound() {
        // Reset score status.
        hits = 0;

        if (getMenuPosition() == 1) {
            // Scores are reallocated only in menu position 1, which needs maxScores set with a row
            // 0.
            allocScores();
        }

        // Reset side 0.
        setRound(0);
        // The setters below act on getSelected(), so each setState call decides which side the
        // next three calls reset.
        setState(0);
        // Returning the tier to 2 calls onChanged(true) when the side was on another tier.
        setValueB(2);
        setValueA(0);
        setCountdown(0);

        // Reset side 1.
        setState(1);
        setValueB(2);
        setValueA(0);
        setCountdown(0);

        // Select side 0 again.
        setState(0);
        multiplierLevel = 1;
        multiplier = 1;
    }

    public final void setRound(int idx) {
        dirty = true;
        roundIndex = idx;
    }

    /**
     * Get the level of the selected side; side 2 reads the sub-selected one.
     * 
     * @return the level
     */
    public final int getValueA() {
        int selected;

        // Side 2 reads the sub-selected side, which must be 0 or 1 here. getValueB also accepts 2.
        if ((selected = getSelected()) == 2) {
            return valuesA[getSubSelected()];
        }
        return valuesA[selected];
    }

    /**
     * Set the level of the selected side, unless side 2 is selected.
     * 
     * @param val
     *            the value to assign
     */
    public final void setValueA(int val) {
        int selected;

        // Writes are dropped while side 2 is selected, and setValueB and setCountdown do the same.
        if ((selected = getSelected()) != 2) {
            valuesA[selected] = val;
        }
    }

    /**
     * Move the level of the selected side one step up or down.
     * 
     * @param dir true to step up, false to step down
     */
    public final void adjustValue(boolean dir) {
        // The arrays are indexed directly, so a selection of 2 throws
        // ArrayIndexOutOfBoundsException. Tiers by level are 6 to 8 give 4, 3 to 5 give 3, -1 to 2
        // give 2, -4 to -2 give 1, and -12 to -5 give 0.
        int selected = getSelected();

        // No pending direction yet: remember this one.
        if (countdowns[selected] == 0) {
            // A first step only records its direction. Later steps the same way move the level,
            // and a step the other way cancels the pending direction and returns without
            // retiering, so reversing takes two presses. From level 0, up, up, up gives pending 1
            // and then levels 1 and 2. A down then clears the pending direction, and down, down
            // gives pending -1 and then level 1.
            countdowns[selected] = dir ? 1 : -1;
        }
        else if (dir) {
            // Cancel a pending step down.
            if (countdowns[selected] == -1) {
                countdowns[selected]++;
                return;
            }
            else if (valuesA[selected] < 8) {
                valuesA[selected]++;
            }
        }
        else if (!dir) {
            // Cancel a pending step up.
            if (countdowns[selected] == 1) {
                countdowns[selected]--;
                return;
            }
            else if (valuesA[selected] > -12) {
                valuesA[selected]--;
            } else {
                // The lowest level is reached.
                if (selected == 0) {
                    // At -12 the level stays put and the status is set again on every further step
                    // down. Side 0 uses status 5 and side 1 uses status 4.
                    setStatus(5);
                } else if (selected == 1) {
                    setStatus(4);
                }
            }
        }

        // Map the level to one of five tiers.
        setValueB(valuesA[selected] > 5 ? 4 : valuesA[selected] > 2 ? 3
                : valuesA[selected] > -2 ? 2
                : valuesA[selected] > -5 ? 1 : 0);
    }

    /**
     * Get the tier of the selected side; side 2 reads the sub-selected one,
     * and 2 when that is side 2 as well.
     * 
     * @return the tier
     */
    public final int getValueB() {
        int selected;

        if ((selected = getSelected()) == 2) {
            // Sub-selection 2 reads as tier 2, the same tier a reset side starts with.
            return (selected = getSubSelected()) == 2?2
                    : valuesB[selected];
        }
        return valuesB[selected];
    }

    /**
     * Set the tier of the selected side, unless side 2 is selected.
     * 
     * @param val
     *            the value to assign
     */
    public final void setValueB(final int val) {
        int selected;

        if ((selected = getSelected()) != 2) {
            // onChanged fires only on a real change, and before the new tier is stored.
            if (valuesB[selected] != val) {
                onChanged(true);
            }
            valuesB[selected] = val;
        }
    }

    /**
     * Allocate the scores array with two rows as wide as maxScores.
     */
    public final void allocScores() {
        // Both rows take the width of maxScores row 0, so getAccuracy on row 1 needs maxScores row
        // 1 to be no wider.
        scores = new int[2][maxScores[0].length];
    }

    /**
     * Set the specified achieved score.
     * 
     * @param idx1
     *            the row
     * @param idx2
     *            the column
     * @param val
     *            the achieved score
     */
    public final void setScore(int idx1, int idx2, int val) {
        dirty = true;
        scores[idx1][idx2] = val;
    }

    public final int getScore(int idx1, int idx2) {
        return scores[idx1][idx2];
    }

    /**
     * Get the average percentage of the achieved scores of a row.
     * 
     * @param idx1 the row
     * 
     * @return the average percentage
     */
    public final int getAccuracy(int idx1) {
        // Each column's percentage is truncated before averaging, so 50 of 200 and 30 of 40 give
        // (25 + 75) / 2 = 50. A zero maximum or an empty row throws ArithmeticException.
        int val = 0;
        int i = 0;

        for (; i < maxScores[idx1].length; i++) {
            val += scores[idx1][i] * 100 / maxScores[idx1][i];
        }

        return val / maxScores[idx1].length;
    }

    public final int getTotalMax(int idx1) {
        int val = 0;
        int i = 0;

        for (; i < maxScores[idx1].length; i++) {
            val += maxScores[idx1][i];
        }

        return val;
    }

    public final int getTotalScore(int idx1) {
        int val = 0;
        int i = 0;

        for (; i < scores[idx1].length; i++) {
            val += scores[idx1][i];
        }

        return val;
    }

    /**
     * Integer percentage, so 45 hits against a target of 50 give 90. A target of 0 throws
     * ArithmeticException.
     */
    public final int getPercent(int index) {
        return hits * 100 / targets[index];
    }

    /**
     * Add the points for the hit percentage and show a result message.
     * 
     * @param idx the target index
     */
    public final void showResult(int idx) {
        // The added points are the percentage scaled by both multipliers. The round is updated
        // even when the percentage is exactly 99 and no message follows.
        setRound(roundIndex + computePoints(getPercent(idx)));

        int val;
        String[] message = new String[1];

        // Pick the message by the percentage; exactly 99 shows none.
        if ((val = hits * 100 / targets[idx]) < 50) {
            message[0] = new String(TextResources.getText(131412));
        }
        else if (val >= 50
                && val < 99) {
            message[0] = new String(TextResources.getText(131413));
        } else if (val > 99) {
            message[0] = new String(TextResources.getText(131414));
        } else {
            return;
        }

        showMessage(message, 4000L, 0);
    }

    /**
     * Update the streak, multiplier and score after a move.
     * 
     * @param level the level of the move; 2 raises the multiplier
     * @param success is it a hit?
     * @param left whether the move counts twice
     */
    public final void onHit(int level, boolean success, boolean left) {
        // A move with left set counts twice in totalMoves and totalHits.
        if (getMenuPosition() != 1) {
            totalMoves += left ? 2 : 1;
        }

        if (success) {
            if (getMenuPosition() != 1) {
                totalHits += left ? 2 : 1;
            }

            // Increase the consecutive hit count.
            streak++;

            // Totals, the streak record, the multiplier and the points change only outside menu
            // position 1. Each hit there adds multiplierLevel times multiplier, so 3 x 2 gives 6
            // points.
            if (getMenuPosition() != 1) {
                // Update the longest streak.
                if (streak > maxStreak) {
                    maxStreak = streak;
                }

                // Change multiplier level according to the current streak.
                if (streak >= 24) {
                    // The level follows the streak: 8 hits give 2, 16 give 3 and 24 give 4. The
                    // flash and timer 4 restart only when the level actually changes.
                    if (multiplierLevel != 4) {
                        multiplierLevel = 4;
                        flashing = true;
                        ProfileTimer.resetTimer(4);
                    }
                } else if (streak >= 16) {
                    if (multiplierLevel != 3) {
                        multiplierLevel = 3;
                        flashing = true;
                        ProfileTimer.resetTimer(4);
                    }
                } else if (streak >= 8 && multiplierLevel != 2) {
                    multiplierLevel = 2;
                    flashing = true;
                    ProfileTimer.resetTimer(4);
                }

                // Every hit at level 2 or above calls trigger(2), and a level 2 move calls it a
                // second time below.
                if (multiplierLevel != 1) {
                    trigger(2);
                }

                // Update the current score.
                points += multiplierLevel * multiplier;
            }

            // Menu position 1 only drives animations, with side 0 using 0 to 3 and side 1 the same
            // ones shifted by 4. Side 2 zeroes the streak after the increment, so it never reaches
            // the 10 and 15 marks.
            if (getMenuPosition() == 1) {
                // Side 2 resets the streak.
                if (getSelected() == 2) {
                    streak = prevStreak = 0;
                }

                // Every 10 hits.
                if (streak > 0 && streak % 10 == 0) {
                    // A streak of 30 hits both marks, so animation 0 or 4 is set and then 1 or 5.
                    if (getSelected() == 0) {
                        setAnimation(0);
                    } else if (getSelected() == 1) {
                        setAnimation(4);
                    }
                }

                // Every 15 hits.
                if (streak > 0 && streak % 15 == 0) {
                    if (getSelected() == 0) {
                        setAnimation(1);
                    } else if (getSelected() == 1) {
                        setAnimation(5);
                    }
                }
            }

            // A level 2 hit doubles the multiplier.
            if (level == 2 && getMenuPosition() != 1) {
                // Nothing in this class lowers the multiplier again except resetRound and
                // resetState.
                multiplier = 2;

                ProfileTimer.resetTimer(5);

                // Reset the time limit.
                timeLimit = 15000;

                // Start multiplier flashing.
                flashing = true;

                ProfileTimer.resetTimer(4);

                trigger(2);
            }
        } else {
            // Increase the number of misses.
            ++missCount;

            if (getMenuPosition() == 1) {
                // Side 2 resets the streak and the misses.
                if (getSelected() == 2) {
                    streak = prevStreak = 0;
                    missCount = 0;
                }

                // Checked before the streak is cleared below, so streak is the run this miss
                // ended.
                if (streak < 5 && missCount >= 2) {
                    if (getSelected() == 0) {
                        setAnimation(2);
                    } else if (getSelected() == 1) {
                        setAnimation(6);
                    }
                }

                // prevStreak still holds the run ended by the previous miss, so two short runs
                // spanning three misses trigger the stronger animation.
                if (prevStreak + streak < 5 && missCount >= 3) {
                    if (getSelected() == 0) {
                        setAnimation(3);
                    } else if (getSelected() == 1) {
                        setAnimation(7);
                    }

                    // Reset the miss count.
                    missCount = 0;
                }

                // Set before streak is zeroed so that the next miss can see this run.
                prevStreak = streak;
            }

            // A miss breaks the streak.
            streak = 0;

            if (getMenuPosition() != 1) {
                // Reset the multiplier level and shorten the time limit.
                multiplierLevel = 1;

                // The time limit has no lower bound here, so fifteen misses without a level 2 hit
                // bring it from 15000 to 0.
                timeLimit -= 1000;
            }
        }

        // Flashing is cleared only at the end of a move outside menu position 1, once timer 4
        // reads above 200. Each multiplier change resets timer 4 just before this check.
        if (ProfileTimer.getElapsed(4) > 200
                && getMenuPosition() != 1) {
            flashing = false;
        }
    }

    /**
     * missCount, hits, roundIndex and the side levels are left as they are.
     */
    public final void resetState() {
        prevStreak = totalMoves = totalHits = maxStreak = streak = 0;
        multiplierLevel = multiplier = 1;

        points = 0;

        timeLimit = 15000;
        flashing = false;

        // Clear the pending timings and their timestamps.
        pendingA = pendingB = 0;
        stampA = stampB = -1L;

        kindA = kindB = 0;
    }

    /**
     * For example, multiplier 2, level 4 and 90 percent give 720.
     */
    public final int computePoints(int points) {
        return multiplier * multiplierLevel * points;
    }

    /**
     * @return the current multiplier
     */
    public final int getMultiplier() {
        return multiplier * multiplierLevel;
    }

    /**
     * Draw the multiplier and the streak frames.
     * 
     * @param graphics the graphics context
     * @param x 
     *            the x coordinate
     * @param y 
     *            the y coordinate
     */
    public final void drawMultiplier(Graphics graphics, int x, int y) {
        int starFrame;

        if (getMenuPosition() != 1) {
            if (getPhase() == 2) {
                // The overlay is drawn only in phase 2, offset half the height of frame 0 below y
                // + 30.
                drawOverlay(graphics, x, y + 30 + sprite.getFrameHeight(0) / 2);
            }

            // Get the index of multiplier sprite.
            int index = 0 + (getMultiplier() <= 2?getMultiplier() / 2
                    : getMultiplier() / 2 + 1);

            // Use the flashing frames.
            if (flashing) {
                index += 6;
            }

            // Products 1, 2, 3, 4, 6 and 8 map to frames 0 to 5, and flashing uses frames 6 to 11.
            sprite.drawFrame(graphics, index, -1, x, y + 30);

            // Below the highest level, draw the streak progress frames.
            if (multiplierLevel < 4) {
                // Streak mod 8 of 0 or 1 draws nothing, and 2 to 7 pick frames 12 to 14 in pairs.
                // These frames are drawn at y, above the multiplier at y + 30.
                if ((starFrame = streak % 8 / 2
                        - 1) >= 0) {
                    sprite.drawFrame(graphics, starFrame + 12, -1, x, y);
                }

                if (flashing) {
                    sprite.drawFrame(graphics, 15, -1, x, y);
                }
            }
        }
    }

    /**
     * Draw the hit percentage if enabled.
     *
     * @param graphics the graphics context
     * @param index the target index
     */
    public final void drawPercent(Graphics graphics, int index) {
        if (showPercent) {
            // Get the percent string.
            char chars[] = new StringBuffer().append(
                    Integer.toString(getPercent(index))).append("%")
                        .toString().toCharArray();

            Font font = getTitleFont();

            // Centered horizontally, and vertically midway between getCenterY() and screenHeight,
            // raised by half the font height.
            font.drawChars(graphics, chars, 0, chars.length,
                    screenWidth / 2,
                    (screenHeight + getCenterY()) / 2 + 0 - font.getHeight()
                            / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final int getPending(int idx) {
        return idx == 1?pendingB : idx == 0?pendingA : 0;
    }

    /**
     * Store a pending value unless one is already set.
     *
     * @param idx the key (0 or 1)
     * @param val the value
     */
    public final void setPending(int idx, int val) {
        if (idx == 1) {
            if (pendingB == 0) {
                // Zero means empty, so the first nonzero value stays until takePending clears it
                // and later values are dropped.
                pendingB = val;
            }
        } else if (idx == 0) {
            if (pendingA == 0) {
                pendingA = val;
            }
        }

        // Play sound 7 when allowed.
        if (isPaused() && isLoaded(7)) {
            // The sound plays even when the value was dropped or idx was neither 0 nor 1.
            play(7, 0);
        }
    }

    /**
     * Take the pending value and clear it.
     * 
     * @param idx the key (0 or 1)
     * @return the pending value
     */
    private int takePending(int idx) {
        int val = 0;

        // Any other idx returns 0 and clears nothing.
        if (idx == 0) {
            val = pendingA;
            pendingA = 0;
        } else if (idx == 1) {
            val = pendingB;
            pendingB = 0;
        }

        return val;
    }

    /**
     * @param key the key (0 or 1)
     * @param val the timing type
     */
    public final void setTimer(int key, int val) {
        // Other keys are ignored.
        if (key == 1) {
            stampB = Watchdog.now();
            kindB = val;
        } else if (key == 0) {
            stampA = Watchdog.now();
            kindA = val;
        }
    }

    /**
     * Get the timing type for the specified key.
     * 
     * @param key the key (0 or 1)
     * 
     * @return the timing type, or 0 once it expired
     */
    public final int getTimer(int key) {
        int result = 0;

        if (key == 1) {
            result = kindB;
            int delay = 0;

            // Types 3 and 4 stay readable for 5000 after setTimer, and any other type expires as
            // soon as Watchdog.now() passes the stamp. Type 3 set at 10000 reads 3 up to 15000
            // inclusive.
            if (result == 3) {
                delay = 5000;
            }

            if (result == 4) {
                delay = 5000;
            }

            // Expire once the delay has passed.
            if (stampB + delay < Watchdog.now()) {
                // Expiry happens only on read, so both keys keep an expired type until the next
                // getTimer call.
                result = kindB = 0;
                stampB = -1L;
            }
        } else if (key == 0) {
            result = kindA;
            int delay = 0;

            if (result == 3) {
                delay = 5000;
            }

            if (result == 4) {
                delay = 5000;
            }

            // Expire once the delay has passed.
            if (stampA + delay < Watchdog.now()) {
                result = kindA = 0;
                stampA = -1L;
            }
        }

        return result;
    }

    /**
     * Move pending values into the key timings.
     */
    public final void updateInput() {
        // Does nothing outside menu position 1. Side 0 transfers only while a target is set.
        if (getMenuPosition() == 1) {
            // On side 1 the transfer runs when key 21 is pressed once or the pending command is
            // -1, and the pending command is reset first.
            if (isPressedOnce(21) || DjGameScreen.getPendingCommand() == -1) {
                DjGameScreen.resetPending(true);

                // Move the pending value of key A to the timing of key B.
                if (getSelected() == 1 && getPending(0) != 0x0) {
                    setTimer(1, takePending(0));

                    ProfileTimer.resetTimer(14);

                    // Play sound 8 when allowed.
                    if (isPaused() && isLoaded(8)) {
                        play(8, 0);
                    }
                }
            }

            boolean miss = false;

            if (getSelected() == 0 && getTarget() >= 0) {
                if (getPending(1) != 0) {
                    // Remaining time to the target's end, with timer 0 shifted by 6000. For
                    // example, end 20000 and elapsed 21000 give 5000, which does not force the
                    // transfer.
                    long diff = getEndTime(getTarget())
                            - (ProfileTimer.getElapsed(0) - 6000);

                    if (diff < 5000) {
                        miss = true;
                    } else if (ProfileTimer.getElapsed(15) >= 100) {
                        ProfileTimer.resetTimer(15);

                        // The random check runs at most once per 100 on timer 15, and only while
                        // at least 5000 remain before the target's end time.
                        int range = (int) ((long) getEndTime(getTarget()) - getStartTime(
                                getTarget()));

                        // With r from 0 to 99, this fires when r * (range - 5000) < 10000. A range
                        // of 15000 fires only for r = 0, one chance in 100, a range of 7000 fires
                        // for r below 5, and 5000 or less always fires.
                        miss |= Math.abs(
                                getRandom().nextInt()) % 100 * ((range - 5000) * 10) < 100000;
                    }

                    if (miss) {
                        // Move the pending value of key B to the timing of key A.
                        setTimer(0, takePending(1));

                        ProfileTimer.resetTimer(14);
                    }
                }
            }
        }
    }

    /**
     * Set the pending direction of the selected side, unless side 2 is
     * selected.
     * 
     * @param val 
     *            the pending direction
     */
    public final void setCountdown(final int val) {
        int selected;

        if ((selected = getSelected()) != 2) {
            countdowns[selected] = val;
        }
    }

    /**
     * Allocate both counting arrays with three columns per frame.
     *
     * @param length the number of frames
     */
    public final void allocCounts(int length) {
        // Both arrays share one shape, which clearCounts relies on when it walks counts2 with the
        // bounds of counts.
        counts = new int[length][3];
        counts2 = new int[length][3];
    }

    /**
     * Reset the counting arrays to zero.
     */
    public final void clearCounts() {
        if (counts != null) {
            for (int i = 0; i < counts.length; i++) {
                for (int j = 0; j < counts[0].length; j++) {
                    counts[i][j] = 0;
                    counts2[i][j] = 0;
                }
            }
        }
    }

    /**
     * Increase the specified counter, starting from 0 if it is -1.
     * 
     * @param idx 
     *            the row
     * @param val
     *            the column
     */
    public final void incrementCounter(int idx, int val) {
        // A counter at -1 becomes 1 after one call, the same as one that started at 0.
        if (counters[idx][val] == -1) {
            counters[idx][val] = 0;
        }
        counters[idx][val]++;
    }

    public final int getId(int idx, int val) {
        return ids[idx][val];
    }

    public final void setId(int val, int idx, int idx2) {
        ids[idx][idx2] = val;
    }

    /**
     * Get the count for the specified combination.
     * 
     * @param idx1 
     *            the row
     * @param val
     *            the column
     * 
     * @return the count, or 0 if the row is out of range
     */
    public final int getCount(int idx1, int val) {
        // Only a row past the end returns 0. A negative row, a bad column or a null counts still
        // throws.
        return idx1 >= counts.length?0x0
                : counts[idx1][val];
    }

    /**
     * As in setId and setFlag, the value comes first, then the row and the column.
     */
    public final void setCount(int val, int idx, int idx2) {
        counts[idx][idx2] = val;
    }

    public final int getCount2(int idx, int val) {
        return counts2[idx][val];
    }

    /**
     * @param idx 
     *            the value to store
     * @param val
     *            the row
     * @param idx2
     *            the column
     */
    public final void setCount2(int idx, int val, int idx2) {
        counts2[val][idx2] = idx;
    }

    public final int getFlag(int idx, int val) {
        return flags[idx][val];
    }

    public final void setFlag(int val, int idx, int idx2) {
        flags[idx][idx2] = val;
    }

    public static boolean isValid() {
        return "midicontrolscratch".compareTo("midi") == 0 || "midicontrolscratch".compareTo("midicontrolscratch") == 0;
    }
}
