/*
 * Keeps a stream of rhythm notes as int[16] records in the inherited entry list, where the code
 * reads each note at the entry just after a position entry. Each note moves along an arc of its
 * lane's radius by elapsed time, is judged against key presses or a simulated opponent, and is
 * drawn with a trailing hold body. buildNote creates a record. On each frame, updateEntry
 * recomputes the screen position and runs the handler picked by slot 11 (0 passive, 1 falling, 2
 * judgeable, 3 held, 5 passed), then checkJudge and updateMissState, and returns true once the
 * note is done. drawEntry draws the same record with the same distance formula. Feedback goes
 * through sendKey, setKeyHeld or addTimedEntry depending on the saved ContentPackage type, and
 * lane flags, ProfileTimer slots and the static startTime are shared across these steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class NoteTrack extends ParticleEffectLayer {

    // ── Fields ────────────────────────────────────────────────────────────

    private int[] laneOffsets = {0xF, 0xD, 0xB};

    /**
     * Current turn; onClear sets -1 and each kind-5 marker that reaches its lane advances it.
     * noteIndex >> 1 selects the score column, so two values share one column.
     */
    public int noteIndex;
    /**
     * Index into targets for the bonus result shown by updateMissState; it advances after each
     * finished run of kind-7 notes but never past targets.length - 1.
     */
    public int phraseIndex;

    /**
     * Frames for note heads (lane 0-2, 29, 30, 39, 40) and trail pieces (16 + lane, 31, 38, 41);
     * onReset sets it to null.
     */
    public SpriteSheet noteSprites;
    /**
     * Touch sheet whose first image onInit swaps for an alpha-masked version.
     */
    public SpriteSheet touchSprites;

    /** Timestamp used to compute elapsed time for note positions. */
    public static long startTime;

    // ── Abstract ──────────────────────────────────────────────────────────

    public abstract void triggerLane(int duration, boolean isPlayer);

    /**
     * getStartTime(noteIndex + 1) minus getEndTime(noteIndex) gives the gap that the hand-over
     * code scales to 80 percent and caps at 1000 before calling triggerLane.
     */
    public abstract int getStartTime(int i);

    public abstract int getEndTime(int i);

    /**
     * Receives a value from getNoteKind (lane 0-2, 3 for kinds 1 and 7, 4 for side 1) plus the
     * lane; playHitAnimation calls it at most once per lane every 200 ms.
     */
    public abstract void setTrackAnimation(int kind, int lane);

    // ── addNote ───────────────────────────────────────────────────────────

    public final void buildNote(int lane, int duration, int kind, int soundId,
                                boolean boosted, int starterOrEnder,
                                int beatInMeasure, int holdDuration, boolean isSpotlight) {
        // Slot layout: 0 spawn time on ProfileTimer 0, 1 lane, 2 arc radius, 3 hit state (-1
        // untouched, 1 hit or held, 0 released), 4 kind, 5 duration in ms, 6 judge angle, 7 sound
        // id, 8 start/end marker, 9 cached opponent roll, 10 side compared with mode, 11 update
        // state, 12 expected time, 13 hold duration, 14 length in angle units, 15 spotlight.
        int[] note = new int[16];
        note[13] = holdDuration;
        note[7]  = soundId;
        note[1]  = lane;
        note[2]  = this.getPartX(lane);
        note[0]  = (int) ProfileTimer.getElapsed(0);
        // A boosted note starts in state 1 and is drawn and judged; otherwise state 0 leaves it
        // undrawn, and only checkMiss runs on it.
        note[11] = boosted ? 1 : 0;
        note[3]  = -1;
        note[9]  = -1;
        note[5]  = duration;
        note[4]  = kind;
        note[8]  = starterOrEnder;
        // A marker of 2 also forces state 0; both 1 and 2 end up stored as 0.
        if (note[8] == 2) {
            note[8]  = 0;
            note[11] = 0;
        }
        if (note[8] == 1) {
            note[8] = 0;
        }
        note[10] = beatInMeasure;
        note[6]  = 0;
        // The judge angle starts at minus the lane offset, e.g. -11 for lane 2; a hit later
        // overwrites it with the angle at which the key was pressed.
        note[6]  = -this.getLaneOffset(lane);
        // Expected time is spawn + 6000 ms of travel + half the lane lead, e.g. spawn + 6175 for
        // lane 1.
        note[12] = note[0] + 6000 + (NoteTrack.getLeadTime(lane) >> 1);
        // Converts ms into arc angle at 225 units per 6000 ms, matching getNoteDistance; a 1200 ms
        // note gives 45.
        note[14] = note[5] * 225 / 6000;
        note[15] = isSpotlight ? 1 : 0;
        // Registered at angle 225, the start of the arc; cos and sin results are treated as fixed
        // point with 24 fraction bits, hence the >> 24.
        this.addEntry(0, this.getCenterX() + (note[2] * this.cos(225) >> 24),
               this.getCenterY() + (note[2] * this.sin(225) >> 24), note);
    }

    /**
     * Lead per lane in ms, halved into the expected time in slot 12; lanes outside 0-2 give 0.
     */
    public static int getLeadTime(int lane) {
        switch (lane) {
            case 0: return 400;
            case 1: return 350;
            case 2: return 300;
            default: return 0;
        }
    }

    public final void addNote(int lane, int duration, int kind, int soundId, boolean boosted,
                              int starterOrEnder, int holdDuration) {
        // Entry point for side-0 notes without spotlight.
        this.buildNote(lane, duration, kind, soundId, boosted, starterOrEnder, 0, holdDuration, false);
    }

    public final void addNoteFlagged(int lane, int duration, int kind, int soundId, boolean boosted,
                                     int starterOrEnder, int holdDuration, boolean isSpotlight) {
        // Same as addNote but sets slot 15, which makes drawNoteWithSprite add an overlay.
        this.buildNote(lane, duration, kind, soundId, boosted, starterOrEnder, 0, holdDuration, isSpotlight);
    }

    // ── Note state helpers ────────────────────────────────────────────────

    private void takePending(int value) {
        // Sends one value on the channel chosen by the package type: type 0 sends it on key 0,
        // type 1 clears the keys and then flushes it, and other types do nothing.
        ContentPackage content = this.getSavedData();
        if (content.packageType == 0) {
            this.sendKey(0, value);
            return;
        }
        if (content.packageType == 1) {
            this.resetKeys();
            this.flushKeys(value);
        }
    }

    /**
     * Reports a note outcome. Strength is 0x64 on a hit, 0 on a release, and 80 or 90 for a
     * passive miss; length is how long the feedback lasts in ms. Type 1 also queues the note's
     * sound through addTimedEntry unless the sound id is 0.
     */
    private void handleNoteState(int[] note, int strength, int length) {
        ContentPackage content = this.getSavedData();
        if (content.packageType == 0) {
            this.sendKey(0, 90);
            this.sendKey(1, strength);
        } else if (content.packageType == 1) {
            this.pressSelectKey();
            this.setKeyHeld(0, 0, strength);
            if (note[7] != 0) {
                this.addTimedEntry(note[7], length, strength, 80);
            }
        } else if (content.packageType == 2) {
            this.sendKey(0, strength);
        }
    }

    // ── Note geometry and pairing ─────────────────────────────────────────

    private static int getNoteDistance(int[] note) {
        // Angle left to travel is 225 minus elapsed ms * 153 / 4096, about 225 per 6000 ms. After
        // 3000 ms, 3000 * 153 >> 12 = 112, so the note is at 113; the value goes negative once the
        // note passes the end.
        return 225 - ((int) (startTime - note[0]) * 153 >> 12);
    }

    private static int getNoteDuration(int[] note) {
        // Length of the hold body in angle units, precomputed in buildNote.
        return note[14];
    }

    /**
     * Half-width of each lane's judge window in angle units: 15, 13 and 11 for lanes 0-2; other
     * lanes throw ArrayIndexOutOfBoundsException.
     */
    private int getLaneOffset(int lane) {
        return this.laneOffsets[lane];
    }

    /**
     * Lower edge of the judge window, which checkJudge compares against.
     */
    private int getLaneOffsetNeg(int lane) {
        return -this.getLaneOffset(lane);
    }

    /**
     * True when the previous pair holds an active end note (marker 2, slot 11 non-zero); the
     * position is read at index - 2 and its note at index - 1.
     */
    private boolean isPairedStart(int index, int[] note) {
        return index > 0 && note[8] == 1
                && ((int[]) this.getEntry(index - 2))[0] == 0
                && ((int[]) this.getEntry(index - 1))[8] == 2
                && ((int[]) this.getEntry(index - 1))[11] != 0;
    }

    /**
     * Mirror of isPairedStart: the next position at index + 2 and its note at index + 3 must form
     * an active start note (marker 1).
     */
    private boolean isPairedEnd(int index, int[] note) {
        return index < this.getCount() - 2 && note[8] == 2
                && ((int[]) this.getEntry(index + 2))[0] == 0
                && ((int[]) this.getEntry(index + 2 + 1))[8] == 1
                && ((int[]) this.getEntry(index + 2 + 1))[11] != 0;
    }

    /**
     * Kinds 1 and 7 map to 3, others to the lane, and side 1 overrides both with 4; e.g. lane 2,
     * kind 7, side 0 gives 3.
     */
    private static int getNoteKind(int lane, int kind, int player) {
        int result = lane;
        if (kind == 7 || kind == 1) {
            result = 3;
        }
        if (player == 1) {
            result = 4;
        }
        return result;
    }

    /**
     * Animation kind of the partner note one entry before index, so a paired start can animate
     * together with its partner.
     */
    private int getPreviousNoteKind(int index) {
        return NoteTrack.getNoteKind(
                ((int[]) this.getEntry(index - 1))[1],
                ((int[]) this.getEntry(index - 1))[4],
                ((int[]) this.getEntry(index - 1))[10]);
    }

    // ── Hit judgement ─────────────────────────────────────────────────────

    private boolean tryHit(int[] note) {
        // The lane comes from the radius, not slot 1: partX(0) is lane 0, partX(1) is lane 1, and
        // anything else is lane 2. Each lane accepts three key ids (1/4/7, 2/5/8, 3/6/9) pressed
        // this frame, the same keys held while the note is already hit, or a pending screen
        // command 7, 8 or 9.
        boolean hit = false;
        int radius = note[2];
        boolean pending;
        if (radius == this.getPartX(0)) {
            if (!this.isPressedOnce(1) && !this.isPressedOnce(4) && !this.isPressedOnce(7)
                    && (!this.isHeldNow(1) && !this.isHeldNow(4) && !this.isHeldNow(7) || note[3] != 1)
                    && DjGameScreen.getPendingCommand() != 7) {
                return hit;
            }
            pending = false;
        } else if (radius == this.getPartX(1)) {
            if (!this.isPressedOnce(2) && !this.isPressedOnce(5) && !this.isPressedOnce(8)
                    && (!this.isHeldNow(2) && !this.isHeldNow(5) && !this.isHeldNow(8) || note[3] != 1)
                    && DjGameScreen.getPendingCommand() != 8) {
                return hit;
            }
            pending = false;
        } else {
            if (!this.isPressedOnce(3) && !this.isPressedOnce(6) && !this.isPressedOnce(9)
                    && (!this.isHeldNow(3) && !this.isHeldNow(6) && !this.isHeldNow(9) || note[3] != 1)
                    && DjGameScreen.getPendingCommand() != 9) {
                return hit;
            }
            pending = false;
        }
        // Setting slot 3 to 1 is what lets the held-key test above pass on later frames.
        DjGameScreen.resetPending(pending);
        note[3] = 1;
        hit = true;
        return hit;
    }

    private boolean tryHoldHit(int[] note) {
        // The opponent outcome is rolled once per note and cached in slot 9, so every later frame
        // of the same hold agrees.
        if (note[9] == -1) {
            if (this.rollOpponentHit()) {
                note[9] = 1;
            } else {
                note[9] = 0;
            }
        }
        boolean hit = note[9] == 1;
        if (hit) {
            note[3] = 1;
        }
        return hit;
    }

    private void playHitAnimation(boolean pairedStart, boolean hit, boolean pairedEnd, int index, int[] note) {
        // No animation for the end half of a pair, or for a start whose own press missed;
        // otherwise ProfileTimer slot 9 + lane throttles each lane to one animation per 200 ms.
        if (!pairedEnd && (!pairedStart || hit)) {
            int lane = note[1];
            if (ProfileTimer.getElapsed(9 + lane) > 200L) {
                ProfileTimer.resetTimer(9 + lane);
                this.setTrackAnimation(NoteTrack.getNoteKind(lane, note[4], note[10]), lane);
                // A paired start that was hit also animates its partner's lane.
                if (pairedStart && hit) {
                    this.setTrackAnimation(this.getPreviousNoteKind(index),
                           ((int[]) this.getEntry(index - 1))[1]);
                }
            }
        }
    }

    /**
     * Handler for state 2 (inside the judge window). It always returns false, so the note stays;
     * it moves on by setting slot 11 to 5 on a miss or 3 on a hit.
     */
    private boolean tryHoldEnd(int index, int[] note, int distance) {
        boolean hit = false;
        boolean pairedEnd = this.isPairedEnd(index, note);
        boolean pairedStart;
        // startHit is 1 only for a paired start whose partner is already hit.
        int startHit = (pairedStart = this.isPairedStart(index, note))
                && ((int[]) this.getEntry(index - 1))[3] == 1 ? 1 : 0;
        ContentPackage content = this.getSavedData();
        // Past the lower window edge without a hit: clear the hit state, send miss feedback,
        // possibly hand the turn over, and switch to state 5.
        if (distance < note[6]) {
            note[3] = 0;
            if (!pairedEnd && note[10] != 2) {
                // Type 2 sends 0x4B and restarts ProfileTimer 25, which checkBonusWindow watches.
                if (content.packageType == 2) {
                    ProfileTimer.resetTimer(25);
                    this.sendKey(0, 0x4B);
                } else {
                    // Converts the judge angle back into ms since spawn; e.g. -15 gives 240 * 6000
                    // / 225 = 6400. The feedback length is the duration plus that time minus the
                    // time already elapsed.
                    int hitTime = (225 - note[6]) * 6000 / 225;
                    this.handleNoteState(note, 0, note[5] + hitTime - (int) (ProfileTimer.getElapsed(0) - note[0]));
                }
            }
            // In menu position 1 the turn passes when the next deciding note is kind 6 or belongs
            // to the other side. Unless noteIndex is the last turn, the pause is 80 percent of the
            // gap, capped at 1000 ms (a gap of 800 gives 640, 2000 gives 1000); setState(2)
            // follows in both cases.
            if (note[10] != 2 && this.getMenuPosition() == 1
                    && this.hasBlockingNote(index + 2, note[10])) {
                if (this.noteIndex < (this.maxScores[0].length << 1) - 1) {
                    int nextStart = this.getStartTime(this.noteIndex + 1);
                    int currentEnd = this.getEndTime(this.noteIndex);
                    this.triggerLane(Math.min((nextStart - currentEnd) * 0x50 / 100, 1000), note[10] == 1);
                }
                this.setState(2);
            }
            note[11] = 5;
        } else {
            // Side-0 notes are judged by keys only in mode 0, and side-1 notes by the opponent
            // roll only in mode 1; side 2 is never judged here.
            if (note[10] == 0 && this.mode == 0) {
                hit = this.tryHit(note);
            } else if (note[10] == 1 && this.mode == 1) {
                hit = this.tryHoldHit(note);
            }
        }
        if (hit) {
            // A lane already holding another note refuses the hit and resets slot 3 to -1, so each
            // lane tracks one hold at a time.
            if (!this.isFlag(note[1])) {
                // Records the hit angle as the new judge angle and the hit time; tryHoldJudge and
                // drawEntry measure the hold from here.
                note[6]  = distance;
                note[12] = (int) ProfileTimer.getElapsed(0);
                // Kind 2 starts an animation on ProfileTimer 1 and copies angle into
                // horizontalAngle; updateMissState later stops it and sends 0x50.
                if (note[4] == 2) {
                    ProfileTimer.resetTimer(1);
                    this.setAnimated(true);
                    this.horizontalAngle = this.angle;
                }
                // Hit feedback goes out once per pair: never for the end half, and for a start
                // only when its partner was hit.
                if (!pairedEnd && (pairedStart && startHit != 0 || !pairedStart)) {
                    this.handleNoteState(note, 0x64, note[5]);
                }
                if (note[4] == 2 && content.packageType == 0) {
                    this.takePending(0);
                }
                this.setFlag(note[1], true);
                this.playHitAnimation(pairedStart, hit, pairedEnd, index, note);
                note[11] = 3;
            } else {
                note[3] = -1;
            }
        }
        return false;
    }

    /**
     * Completes a hold by adding round points and, in menu position 1, bumping the side's score
     * for turn noteIndex >> 1. Kind 1 scores from computePoints(50); other kinds score from
     * computePoints(1) only outside menu position 1, and either award is doubled for a paired end.
     * It then frees the lane, may hand the turn over, and spawns particles for the note and any
     * hit partner.
     */
    private void onNoteHit(int index, int[] note) {
        boolean pairedEnd = this.isPairedEnd(index, note);
        boolean pairedStart;
        int startHit = (pairedStart = this.isPairedStart(index, note))
                && ((int[]) this.getEntry(index - 1))[3] == 1 ? 1 : 0;
        int lane = note[1];
        if (note[4] == 1) {
            this.setRound(this.roundIndex
                    + (pairedEnd ? 2 : 1) * this.computePoints(50));
            if (!this.isReady()) {
                ++this.unusedCount;
            }
        } else if (this.getMenuPosition() != 1) {
            this.setRound(this.roundIndex
                    + (pairedEnd ? 2 : 1) * this.computePoints(1));
        }
        if (this.getMenuPosition() == 1) {
            this.setScore(note[10], this.noteIndex >> 1,
                    this.getScore(note[10], this.noteIndex >> 1) + 1);
        }
        this.setFlag(lane, false);
        if (note[10] != 2) {
            this.markIndex = 1;
        }
        if (note[10] != 2 && this.getMenuPosition() == 1) {
            if (this.hasBlockingNote(index + 2, note[10])) {
                if (this.noteIndex < (this.maxScores[0].length << 1) - 1) {
                    int nextStart = this.getStartTime(this.noteIndex + 1);
                    int currentEnd = this.getEndTime(this.noteIndex);
                    this.triggerLane(Math.min((nextStart - currentEnd) * 0x50 / 100, 1000), note[10] == 1);
                }
                this.setState(2);
            }
            // Kinds 3 and 4 leave a pending value for the side, which makes updateEntry drop that
            // side's later kind 3/4 notes to state 0.
            if (note[4] == 3) {
                this.setPending(note[10], 3);
            }
            if (note[4] == 4) {
                this.setPending(note[10], 4);
            }
        }
        this.spawnHitParticles(note);
        if (pairedStart && startHit != 0) {
            this.spawnHitParticles((int[]) this.getEntry(index - 1));
        }
        if (pairedEnd) {
            this.spawnHitParticles((int[]) this.getEntry(index + 2 + 1));
        }
        this.onHit(note[4], true, pairedEnd);
    }

    private void spawnHitParticles(int[] note) {
        // Particle color is the lane, or 3 for kinds 1 and 7, spawned at the lane's x offset on
        // the centre line.
        int color = note[1];
        if (note[4] == 7 || note[4] == 1) {
            color = 3;
        }
        this.spawnParticles(this.getCenterX() + this.getPartX(note[1]),
                this.getCenterY(), 8, color);
    }

    /**
     * Handler for state 3 (held). While the tail (judge angle at hit plus length) hasn't passed,
     * the press is re-checked each frame; once it passes, the note completes through onNoteHit.
     * Returns true when the note finishes, whether completed or released.
     */
    private boolean tryHoldJudge(int index, int[] note, int distance) {
        boolean hit = false;
        int length = NoteTrack.getNoteDuration(note);
        boolean pairedEnd = this.isPairedEnd(index, note);
        boolean pairedStart;
        int startHit = (pairedStart = this.isPairedStart(index, note))
                && ((int[]) this.getEntry(index - 1))[3] == 1 ? 1 : 0;
        int endHit = pairedEnd && ((int[]) this.getEntry(index + 2 + 1))[3] == 1 ? 1 : 0;
        int released = 0;
        // Kind 1 never holds and completes at once.
        if (distance + length >= note[6] && note[4] != 1) {
            if (note[10] == 0 && this.mode == 0) {
                hit = this.tryHit(note);
            } else if (note[10] == 1 && this.mode == 1) {
                hit = this.tryHoldHit(note);
            }
        } else {
            // Completes unless the note is half of a pair whose partner wasn't hit; that case
            // falls through as a release.
            if (!pairedEnd && !pairedStart || pairedEnd && endHit != 0
                    || pairedStart && startHit != 0 || note[4] == 1) {
                this.onNoteHit(index, note);
                return true;
            }
            released = 1;
        }
        // Release happens when the key is let go or the opponent roll fails before the tail
        // passes, or when a paired half would complete alone. Side-2 notes are never released by
        // the first test, since they are never judged.
        if (distance + length >= note[6] && !hit && note[10] != 2 || released != 0) {
            if (note[10] != 2) {
                // markIndex becomes 2 on a release or pass, 1 on completion, and 0 at a turn
                // marker.
                this.markIndex = 2;
            }
            this.setFlag(note[1], false);
            note[3] = 0;
            ContentPackage content = this.getSavedData();
            if (content.packageType == 2) {
                ProfileTimer.resetTimer(25);
                this.sendKey(0, 0x4B);
            } else {
                int hitTime = (225 - note[6]) * 6000 / 225;
                this.handleNoteState(note, 0, note[5] + hitTime - (int) (ProfileTimer.getElapsed(0) - note[0]));
            }
            if (note[10] != 2 && this.getMenuPosition() == 1
                    && this.hasBlockingNote(index + 2, note[10])) {
                if (this.noteIndex < (this.maxScores[0].length << 1) - 1) {
                    int nextStart = this.getStartTime(this.noteIndex + 1);
                    int currentEnd = this.getEndTime(this.noteIndex);
                    this.triggerLane(Math.min((nextStart - currentEnd) * 0x50 / 100, 1000), note[10] == 1);
                }
                this.setState(2);
            }
            this.onHit(note[4], false, pairedEnd);
            return true;
        }
        // Still holding, so the lane animation is refreshed, subject to the 200 ms throttle.
        this.playHitAnimation(pairedStart, hit, pairedEnd, index, note);
        return false;
    }

    private boolean tryPassHold(int index, int[] note, int distance) {
        // State 5: the note was already missed and only waits until its tail passes the judge
        // angle before reporting the miss through onHit.
        if (distance + NoteTrack.getNoteDuration(note) < note[6]) {
            this.markIndex = 2;
            this.onHit(note[4], false, this.isPairedEnd(index, note));
            return true;
        }
        return false;
    }

    /**
     * Gives the x position on the lane arc at the given angle. getNoteY subtracts the sine, so
     * larger angles are drawn higher; both use the same fixed point as buildNote.
     */
    private int getNoteX(int distance, int radius) {
        return this.getCenterX() + (radius * this.cos(distance) >> 24);
    }

    private int getNoteY(int distance, int radius) {
        return this.getCenterY() - (radius * this.sin(distance) >> 24);
    }

    // ── Entry update ──────────────────────────────────────────────────────

    private boolean checkJudge(boolean handled, int index, int[] note, int distance) {
        // Runs after every state handler except state 0. It closes a paired note when its handler
        // finished, or when one half is hit with its partner unhit and has passed the lower window
        // edge. It then sends zero-strength feedback unless the note is side 2, schedules the
        // partner's position entry for removal and clears all lane flags.
        int limit = this.getLaneOffsetNeg(note[1]);
        boolean pairedEnd = this.isPairedEnd(index, note);
        boolean pairedStart;
        int startHit = (pairedStart = this.isPairedStart(index, note))
                && ((int[]) this.getEntry(index - 1))[3] == 1 ? 1 : 0;
        int endHit = pairedEnd && ((int[]) this.getEntry(index + 2 + 1))[3] == 1 ? 1 : 0;
        if (handled && (pairedStart || pairedEnd)
                || (pairedStart && startHit == 0 || pairedEnd && endHit == 0) && note[3] == 1 && distance <= limit) {
            // Skipped only when a paired note finished while slot 3 is still 1.
            if (note[10] != 2 && (!handled || !pairedStart && !pairedEnd || note[3] != 1)) {
                int hitTime = (225 - note[6]) * 6000 / 225;
                ContentPackage content = this.getSavedData();
                if (content.packageType == 2) {
                    ProfileTimer.resetTimer(25);
                    this.sendKey(0, 0x4B);
                } else {
                    this.handleNoteState(note, 0, note[5] + hitTime - (int) (ProfileTimer.getElapsed(0) - note[0]));
                }
            }
            // pendingRemoveIndex points at the partner's position entry, two entries before or
            // after.
            if (pairedStart) {
                this.pendingRemoveIndex = index - 2;
            }
            if (pairedEnd) {
                this.pendingRemoveIndex = index + 2;
            }
            this.clearFlags();
            return true;
        }
        return false;
    }

    private void updateMissState(int index, int[] note) {
        if (note[4] == 2) {
            this.setAnimated(false);
            this.takePending(0x50);
        }
        // Outside menu position 1, kind-7 bonus notes count hits, two for a paired one. When no
        // later active bonus note remains, the phrase result is shown, the count resets and
        // phraseIndex moves on.
        if (note[4] == 7 && this.getMenuPosition() != 1) {
            if (note[3] == 1) {
                ++this.hits;
                if (this.isPairedEnd(index, note) || this.isPairedStart(index, note)) {
                    ++this.hits;
                }
            }
            int next = this.findNextBonusNote(index + 2);
            if (next == -1) {
                this.showResult(this.phraseIndex);
                this.hits = 0;
                if (this.phraseIndex < this.targets.length - 1) {
                    ++this.phraseIndex;
                }
                this.showPercent = false;
            }
        }
    }

    /**
     * Called each frame with the note's position entry, which receives the new x and y; x is
     * centred on screenWidth / 2 rather than getCenterX. Returns true once the note is done.
     */
    public final boolean updateEntry(int[] position, Object entry, int index) {
        boolean handled = false;
        int[] note   = (int[]) entry;
        int radius   = note[2];
        int distance = NoteTrack.getNoteDistance(note);
        position[1] = (this.screenWidth >> 1) + (radius * this.cos(distance) >> 24);
        position[2] = this.getCenterY()
                - (radius * this.sin(NoteTrack.getNoteDistance(note)) >> 24);
        // While a side has a pending kind 3 or 4 effect, that side's kind 3/4 notes drop to state
        // 0 and stop being drawn or judged as hits.
        if (this.getMenuPosition() == 1 && this.mode != 2
                && this.getPending(this.mode) != 0
                && note[10] == this.mode
                && (note[4] == 3 || note[4] == 4)) {
            note[11] = 0;
        }
        switch (note[11]) {
            // State 0 returns directly, skipping checkJudge and updateMissState.
            case 0: return this.checkMiss(index, note, distance);
            case 1: handled = this.checkFall(note, distance); break;
            case 2: handled = this.tryHoldEnd(index, note, distance); break;
            case 3:
                handled = this.tryHoldJudge(index, note, distance);
                if (handled) {
                    // A finished hold clears the screen's touch flags.
                    DjGameScreen.clearTouchFlags();
                }
                break;
            case 5: handled = this.tryPassHold(index, note, distance); break;
            default: break;
        }
        // checkJudge runs even when the handler already finished the note, because it also closes
        // paired partners.
        boolean done = this.checkJudge(handled, index, note, distance) || handled;
        if (done) {
            this.updateMissState(index, note);
        }
        return done;
    }

    private boolean checkMiss(int index, int[] note, int distance) {
        // Handles state-0 notes. A kind-5 marker entering the window starts the next turn: it sets
        // state from slot 7, zeroes markIndex, restarts ProfileTimer 15 and advances noteIndex. A
        // kind-6 note just finishes there.
        int offset = this.getLaneOffset(note[1]);
        if (distance <= offset) {
            if (note[4] == 5) {
                this.setState(note[7]);
                this.markIndex = 0;
                ProfileTimer.resetTimer(15);
                ++this.noteIndex;
                return true;
            }
            if (note[4] == 6) {
                return true;
            }
        }
        // Other state-0 notes finish once they pass the lower window edge, e.g. distance -15 in
        // lane 0. Kinds 1 and 2 queue their sound with strength 0, and notes other than kind 1, a
        // paired end or a start marker send 80 for type 1 or 90 for type 0.
        if (distance <= -offset) {
            ContentPackage content = this.getSavedData();
            boolean pairedEnd = this.isPairedEnd(index, note);
            if (note[4] == 1 || note[4] == 2) {
                this.addTimedEntry(note[7], note[5], 0, 100);
            }
            if (note[4] != 1 && !pairedEnd && note[8] != 1) {
                if (content.packageType == 1) {
                    this.handleNoteState(note, 80, note[5]);
                } else if (content.packageType == 0) {
                    this.handleNoteState(note, 90, note[5]);
                }
            }
            return true;
        }
        return false;
    }

    private boolean checkFall(int[] note, int distance) {
        // Handler for state 1 (falling). It always returns false and only promotes the note to
        // state 2.
        int sprite  = NoteTrack.getNoteSpriteIndex(note[4], note[1]);
        int reach   = 0;
        // Milliseconds left until the note reaches angle 0 after 6000 ms of travel; outside menu
        // position 1, kind 2 shows a text message with that time once under 2000.
        int remaining = 6000 - ((int) ProfileTimer.getElapsed(0) - note[0]);
        if (this.getMenuPosition() != 1 && note[4] == 2 && remaining < 2000) {
            String[] message = new String[]{new String(TextResources.getText(0x83))};
            this.showMessage(message, remaining, 2);
        }
        if (sprite != -1) {
            // Sprite width plus height becomes an angle by size * 360 / (6 * radius), using 6 for
            // 2π; e.g. 20 at radius 50 gives 24, so lane 0 becomes judgeable at distance 15 + 24 =
            // 39.
            int size = this.noteSprites.getFrameWidth(sprite)
                    + this.noteSprites.getFrameHeight(sprite);
            reach = size * 360 / (note[2] * 3 << 1);
        }
        if (distance <= this.getLaneOffset(note[1]) + reach) {
            note[11] = 2;
            // Kind-7 notes turn on the bonus percentage display when they become judgeable.
            if (note[4] == 7 && this.getMenuPosition() != 1) {
                this.showPercent = true;
            }
        }
        return false;
    }

    public final void checkBonusWindow() {
        // Type 2 only: after a miss restarts ProfileTimer 25, the first call between 2000 and 8000
        // ms later sends 0x64 and calls resetWithOffset(25, 8000).
        ContentPackage content = this.getSavedData();
        if (content.packageType == 2) {
            int elapsed = (int) ProfileTimer.getElapsed(25);
            if (elapsed > 2000 && elapsed < 8000) {
                ProfileTimer.resetWithOffset(25, 8000);
                this.sendKey(0, 0x64);
            }
        }
    }

    // ── Drawing ───────────────────────────────────────────────────────────

    private void drawHoldLine(Graphics g, int index, int[] note, int x, int y, int offsetX) {
        // Only a paired end draws a line, from the next pair's stored position (shifted by
        // offsetX) to this head.
        if (!this.isPairedEnd(index, note)) {
            return;
        }
        int[] partner     = (int[]) this.getEntry(index + 2);
        int[] partnerNote = (int[]) this.getEntry(index + 2 + 1);
        int partnerX      = partner[1] + offsetX;
        int partnerY      = partner[2];
        // The color is 0xFF for kind 7. With a kind-0 partner it depends on the lane pair: (0,1)
        // gives 0xFF0000, (1,2) 0xFFFF and (0,2) 0xFF00. Otherwise the current Graphics color
        // stays.
        if (note[4] == 7) {
            g.setColor(0xFF);
        } else if (partnerNote[4] == 0) {
            if ((note[1] != 1 || partnerNote[1] != 0) && (partnerNote[1] != 1 || note[1] != 0)) {
                if ((note[1] == 1 && partnerNote[1] == 2) || (partnerNote[1] == 1 && note[1] == 2)) {
                    g.setColor(0xFFFF);
                } else if ((note[1] == 2 && partnerNote[1] == 0) || (partnerNote[1] == 2 && note[1] == 0)) {
                    g.setColor(0xFF00);
                }
            } else {
                g.setColor(0xFF0000);
            }
        }
        // Seven one-pixel lines, each shifted by a pixel, make a thicker stroke.
        g.drawLine(partnerX, partnerY, x, y);
        g.drawLine(partnerX - 1, partnerY,     x - 1, y);
        g.drawLine(partnerX + 1, partnerY,     x + 1, y);
        g.drawLine(partnerX - 1, partnerY + 1, x - 1, y + 1);
        g.drawLine(partnerX - 1, partnerY - 1, x - 1, y - 1);
        g.drawLine(partnerX + 1, partnerY + 1, x + 1, y + 1);
        g.drawLine(partnerX + 1, partnerY - 1, x + 1, y - 1);
    }

    private void drawNoteWithSprite(Graphics g, int index, int[] note, int x, int y, int offsetX) {
        // The line is drawn first so the head sprite covers its end.
        this.drawHoldLine(g, index, note, x, y, offsetX);
        int sprite = NoteTrack.getNoteSpriteIndex(note[4], note[1]);
        this.noteSprites.drawFrame(g, sprite, -1, x, y);
        if (note[15] != 0) {
            this.drawOverlay(g, x, y);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    public final int findNextBonusNote(int start) {
        int found;
        // Each indexOf2 hit is taken as a position entry with its note at found + 1. The scan
        // stops at the first non-bonus note, skips inactive or paired-start bonus notes, and
        // returns the position index of the first active one, or -1.
        while ((found = this.indexOf2(0, 0, start, 0)) != -1) {
            int[] note = (int[]) this.getEntry(found + 1);
            if (note[4] != 7) {
                return -1;
            }
            if (note[11] != 0 && !this.isPairedStart(found, note)) {
                return found;
            }
            start = found + 2;
        }
        return -1;
    }

    public final boolean hasBlockingNote(int start, int player) {
        int found;
        // Looks ahead for the note that decides the turn: paired starts are skipped, a kind-6 note
        // blocks, and the first active note blocks only if it belongs to a side other than player;
        // inactive notes are skipped, and the list ending gives false.
        while ((found = this.indexOf2(0, 0, start, 0)) != -1) {
            int[] note = (int[]) this.getEntry(found + 1);
            if (this.isPairedStart(found, note)) {
                start += 2;
                continue;
            }
            if (note[4] == 6) return true;
            if (note[11] != 0) return note[10] != player;
            start += 2;
        }
        return false;
    }

    /**
     * Converts a sprite width into arc angle: type 0 uses head frame 15, type 1 trail frame 28,
     * and other types frame 0. Width 12 at radius 60 gives 12 * 360 / 360 = 12.
     */
    public final int getNoteSpacing(int type, int radius) {
        int frame = 0;
        switch (type) {
            case 0: frame = 0xF; break;
            case 1: frame = 0x1C; break;
        }
        return this.noteSprites.getFrameWidth(frame) * 360
                / (radius * 3 << 1);
    }

    /**
     * Maps a note's kind and lane to a noteSprites frame index.
     * Returns -1 for unrecognised kinds.
     */
    private static int getNoteSpriteIndex(int kind, int lane) {
        // Head frames only; drawEntry picks trail pieces from a separate set.
        switch (kind) {
            case 0: case 2: return 0 + lane;
            case 1:         return 29;
            case 3:         return 39;
            case 4:         return 40;
            case 7:         return 30;
            default:        return -1;
        }
    }

    // ── drawEntry ─────────────────────────────────────────────────────────

    public final void drawEntry(Graphics g, int index, int[] position, Object entry, int offsetX) {
        // State-0 notes aren't drawn.
        int[] note = (int[]) entry;
        if (note[11] == 0) return;
        // Blinking: skip every other 350 ms while the player's state is 3
        if ((this.mode == 1 && this.getTimer(1) == 3)
                || (this.mode == 0 && this.getTimer(0) == 3)) {
            if ((Watchdog.now() - note[0]) % 700L < 350L) {
                return;
            }
        }

        // Trail geometry works in angle units. E.g. length 45, head spacing 12 and trail spacing 6
        // give (45 - 12) / 6 = 5 extra pieces.
        int length      = NoteTrack.getNoteDuration(note);
        int radius      = note[2];
        int distance    = NoteTrack.getNoteDistance(note);
        int baseX       = position[1] + offsetX;
        int baseY       = position[2];
        int headSpacing = this.getNoteSpacing(0, radius);

        // Number of additional trail sub-notes between the two endpoint sprites
        int count = (length - this.getNoteSpacing(0, radius)) / this.getNoteSpacing(1, radius);

        boolean drawHead = false;
        int headX = baseX;
        int headY = baseY;

        // The head shows while between -45 and 225 and, once hit, only until it moves below the
        // hit angle; the trail then starts one head width behind it.
        if (distance <= 225 && distance >= -45
                && (note[3] == 1 && distance >= note[6] || note[3] != 1)) {
            headX     = this.getNoteX(distance, radius) + offsetX;
            headY     = this.getNoteY(distance, radius);
            drawHead  = true;
            distance += headSpacing;
        }

        int spacing = this.getNoteSpacing(1, radius);
        int first = 0;
        int last = count;

        // Trail sub-notes drawn from first to last, skipping the part already passed
        if (note[5] >= 31 && note[4] != 1) {
            // For a held note, the part below the hit angle is skipped while pieces stay on the
            // same grid: hit angle 10, distance 3 and spacing 4 give first = 1 and distance 7, the
            // next piece. An unheld note is cut at -45.
            if (note[3] == 1) {
                if (distance < note[6]) {
                    first    = (note[6] - distance) / spacing;
                    distance = note[6] - (note[6] - distance) % spacing;
                }
            } else if (distance < -45) {
                first    = (-45 - distance) / spacing;
                distance = -45;
            }
            // Pieces beyond 225 haven't entered the arc yet and are dropped from the end.
            if (distance + length > 225) {
                last -= (distance + length - 225) / spacing;
            }
            // A held note's trail is clipped to above the centre line; the full clip is restored
            // after the first piece.
            if (note[3] == 1) {
                g.setClip(0, 0, this.screenWidth, this.getCenterY());
            }
            // Running from first to last inclusive draws last - first + 1 pieces, with the frame
            // chosen by kind.
            for (int i = first; i <= last; ++i) {
                int x = this.getNoteX(distance, radius) + offsetX;
                int y = this.getNoteY(distance, radius);
                int sprite = -1;
                switch (note[4]) {
                    case 0: case 2:
                        sprite = 16 + note[1];
                        break;
                    case 3:
                        sprite = 38;
                        break;
                    case 4:
                        sprite = 41;
                        break;
                    case 7:
                        sprite = 31;
                        break;
                    default:
                        break;
                }
                this.noteSprites.drawFrame(g, sprite, -1, x, y);
                distance += spacing;
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        }

        // The head is drawn after the trail so it sits on top.
        if (drawHead) {
            this.drawNoteWithSprite(g, index, note, headX, headY, offsetX);
        }
    }

    // ── Resources ─────────────────────────────────────────────────────────

    public final void onInit() {
        // Loads the note and touch sheets, then replaces the touch sheet's first image with one
        // built from a colour image and a separate mask.
        this.noteSprites = SpriteSheet.load("/notes.uspac", "/notes.png", null, 0, null);
        this.touchSprites = SpriteSheet.load("/touchscreen.uspac", "/notestouch.png", null, 0, null);
        ImageAsset[] images = this.touchSprites.getImages();
        Image image = AlphaImageLoader.loadAlphaImage("/notestouch.png", "/notestouchmask.png");
        images[0] = new ImageAsset(image);
    }

    /**
     * Only noteSprites is released; touchSprites stays loaded.
     */
    public final void onReset() {
        this.noteSprites = null;
    }

    public final SpriteSheet getNoteSprites() {
        return this.noteSprites;
    }

    /**
     * Returns noteIndex, the current turn.
     */
    public final int getTarget() {
        return this.noteIndex;
    }

    /**
     * Resets for a new run: noteIndex -1 so the first kind-5 marker makes it 0, and the phrase
     * index back to 0.
     */
    public final void onClear() {
        this.noteIndex = -1;
        this.phraseIndex = 0;
    }

}
