/*
 * Drives one play session of a rhythm game as a state machine: updateState and drawScene switch on
 * m_nState to pick each frame's update and draw method, and setStatus records the change and runs
 * enterStatus. enterStatus sets the soft-key labels and, on the stats state 4, stores scores,
 * marks tracks done and grants rewards. Loading is split into numbered steps that onEnterState
 * performs one call at a time, and resetGame drops what they built. Touch input lands in static
 * fields, and hit tests in the draw methods turn it into pendingCommand codes that the update
 * methods read beside key presses and clear with resetPending. Track progress lives in levelData
 * (four bytes per track), trackCounts (tracks per group) and trackStates, while rewards are
 * bitmasks in rewardIndex, unlockedMask and itemAmounts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply fonts, the random source, extra sprite sheets, text painting and the hooks
 * declared abstract below. Timing, audio and note calls such as play, tick and getElapsed-based
 * progress are inherited through ScriptPlayer.
 */
public abstract class DjGameScreen extends ScriptPlayer {
    /**
     * Touch-derived command code read by the update methods; -100 means none. -1 is read beside
     * the confirm keys 5, 14 and 21, and -2 beside key 22. The draw methods store 2 and 3 from the
     * stats scroll arrows, 7 to 9 from the footer buttons, -1 from the rail buttons and 0 to 3
     * from drawHoldButton.
     */
    public static int pendingCommand = -100;
    /**
     * Reset to -1 together with pendingCommand; no code in this class assigns it any other value.
     */
    public static int pendingArg = -1;
    /**
     * Indices 0 to 9 hold the digits, and 10 and 11 hold the star and hash glyphs, one char array
     * per key.
     */
    public final char[][] keyGlyphs = {"0".toCharArray(), "1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "7".toCharArray(), "8".toCharArray(), "9".toCharArray(), "*".toCharArray(), "#".toCharArray()};
    /**
     * Two crowd-bubble slots, picked by feedback code modulo 2. Each holds -1 or a code, which
     * drawFeedback uses directly as a frame number. A slot is cleared 3000 ms after ProfileTimer
     * 28 or 29 was reset for it.
     */
    private int[] feedbackSlots;
    /**
     * Set when the matching footer button is touched in drawFooterRow, which then keeps drawing
     * that button's pressed frame; in this class only resetPending(true) clears the three flags.
     */
    public static boolean chosenFlagA;
    public static boolean chosenFlagB;
    public static boolean chosenFlagC;
    /**
     * Current session state, 0 to 8. Change it through setStatus so that the entry actions in
     * enterStatus run.
     */
    public int m_nState;
    private int previousState;

    private ImageAsset background;
    private ImageAsset djIconA;
    private ImageAsset djIconB;
    private ImageAsset ingameImageA;
    private ImageAsset ingameImageB;
    public ImageAsset songTitleImage;
    private SpriteSheet lowerObjects;
    public SpriteSheet interfaceSprites;
    private SpriteSheet armSprites;
    private SpriteSheet upperAnimations;
    private SpriteSheet progressBarSprites;
    private SpriteSheet messageSprites;
    private SpriteSheet pointerSprites;
    public SpriteSheet keyPadSprites;
    public SpriteSheet hudSprites;
    private boolean feedbackActive;
    private boolean initialized;
    private int laneState;
    public SpriteSheet bubbleSprites;
    /**
     * Six looping animations made by initScratchers from upperAnimations sequences 0 to 5. Entries
     * 0 and 1 are the tiled layers drawn by drawBackgroundTiles, and 2 plus a character index is
     * that DJ's figure. loadImages allocates the array but leaves it empty, so load step 10 must
     * run before step 13.
     */
    private MenuRenderer[] turntableArms;
    private MenuRenderer armAnimation;
    private MenuRenderer messageAnimation;
    private MenuRenderer pointerAnimation;
    /**
     * Five lane animations made in load step 13 from noteSprites sequences 0 to 4. scratchOffsets
     * keeps, per lane, the position that drawArms passes to getPartX.
     */
    private MenuRenderer[] scratchAnimations;
    private int[] scratchOffsets;
    /**
     * Index of the track being played, counted over all groups in levelData. nextIndex is where
     * the next confirm on the stats or item screen moves it.
     */
    public int currentIndex;
    public int nextIndex;
    public ContentPackage currentSong;
    /**
     * Type byte of the current track. The value 1 is the battle layout with two DJs, which changes
     * drawing, prompts, scoring and the images loaded.
     */
    public int playerMode;
    /**
     * Flag byte of the current track, passed as the last argument of the per-package counters
     * (getCount, setCount, setFlag and the like).
     */
    public int currentLevel;
    /**
     * Built by loadLevel from the package count in the level file. Index i maps to the resource
     * /package{i}.dat, while the track bytes number packages from 1.
     */
    public ContentPackage[] packages;
    /**
     * Songs held outside packages; findPackageIndex numbers them after the packages.
     */
    public Vector extraSongs;
    /**
     * Four bytes per track: type, flag and 1-based package number at offsets 0 to 2; the fourth
     * byte is not read by the accessors here. Bytes are signed, so values above 127 read as
     * negative.
     */
    private byte[] levelData;
    /**
     * One state byte per track. markTrack moves 0 to 1, finishing a track in enterStatus(4) sets
     * 2, nextTrackIndex may set the last track of a group to 1, and resetTracks returns all of
     * them to 0. isTrackOpen tests for 0.
     */
    public byte[] trackStates;
    /**
     * Number of tracks in each group, in order. A group's first track index is the sum of the
     * counts before it, as getTimeOffset computes.
     */
    private byte[] trackCounts;
    public boolean needsRedraw2;
    private boolean introStarted;
    /**
     * Points per hit to one decimal, built in enterStatus(4) and shown on the stats screen
     * followed by " x".
     */
    private String scoreText;
    /**
     * Milliseconds, measured on ProfileTimer 2, that the current message stays up. It is 0 when no
     * message is showing, which updateCutscene requires before it posts the next one.
     */
    private long messageDeadline;
    /**
     * Lines of the message now shown, or null; while non-null, showMessage ignores new messages.
     */
    private String[] messageLines;
    /**
     * Vertical anchor bits for the message block: 2 centres it on the given y and 0x20 puts its
     * bottom there.
     */
    private int messageFlags;
    /**
     * Horizontal offset of the first page, from 0 down to -screenWidth during the battle slide;
     * the second page is drawn at scrollX + screenWidth.
     */
    private int scrollX;
    private boolean scrollReverse;
    private int scrollRange;
    /**
     * Set by triggerLane; the next updatePlaying enters state 3 and clears it.
     */
    private boolean pendingTransition;
    /**
     * Bitmask of unlocked items, one entry per character and indexed by characterIndex. unlockBit
     * sets bits from the lowest free one upwards.
     */
    public int[] itemAmounts;
    /**
     * Bitmask of earned rewards: bits 1, 2, 4, 8 and 16 come from completed groups of three tracks
     * and 32 from the last track, all set through setFlags.
     */
    public byte rewardIndex;
    /**
     * Bits of rewardIndex already shown on the medal screen; isFlagUnlocked reports the earned
     * bits that are absent here.
     */
    private byte unlockedMask;
    /**
     * Player's DJ, 0 to 3 as the icon choice in loadSongImages expects. It also selects the
     * itemAmounts entry and the turntableArms figure at 2 + characterIndex.
     */
    public int characterIndex;
    /**
     * Set when a battle track unlocks an item, so the next confirm on the stats screen goes to
     * state 7 first.
     */
    private boolean bonusPending;
    /**
     * Row scroll position of the stats list, kept within 0..cursorMax. cursorMax is the number of
     * rows that do not fit and is recomputed while drawing.
     */
    private int cursorIndex;
    private int cursorMax;
    private boolean introDone;
    /**
     * While true, updatePlaying only steps cutsceneFrame on confirm, and drawGame only shows
     * drawCountdownText.
     */
    public boolean cutsceneActive;
    private int cutsceneFrame;
    /**
     * Percentage chance per group used by rollOpponentHit, filled in loadLevel.
     */
    private int[] difficultyChances;
    /**
     * Off-screen image that keeps the static game layers between frames, so paintScroll repaints
     * them only when a dirty flag asks.
     */
    public Image backBuffer;
    /**
     * Forces every back-buffer layer to be redrawn on the next paint. drawGame clears it after a
     * frame unless a slide is in progress.
     */
    public boolean screenDirty;
    /**
     * Asks paintScroll to redraw the centre interface frame; cleared once that frame is drawn.
     */
    private boolean refreshOverlay;
    /**
     * Interface frame drawn last by drawOverlayRow, so its area can be repainted when the frame
     * changes; 0 means none yet.
     */
    private int lastArmIndex;
    /**
     * Asks paintScroll to redraw the progress bar; updatePlaying sets it every 500 ms.
     */
    private boolean refreshTop;
    public SpriteSheet crowdBubbles;
    public ImageAsset loadingHint;
    /**
     * True while a hint prompt is up; trigger refuses new prompts until dismissPrompt clears it.
     */
    public boolean waitingForInput;
    /**
     * Master switch for hint prompts: trigger, updatePrompt and drawPrompt do nothing while it is
     * false.
     */
    public boolean enabled;
    public boolean paused;
    /**
     * Prompt index, 0 to 9, that is showing. It picks the text in drawPrompt and the place where
     * the pointer is drawn.
     */
    public int selectedIndex;
    /**
     * One entry per prompt index. Once a prompt has been shown, trigger will not show it again.
     */
    public boolean[] promptShown;
    /**
     * Screen-sized image holding the rendered prompt text; tutorialPending asks drawPromptBox to
     * render it again.
     */
    private Image tutorialBuffer;
    private boolean tutorialPending;
    public boolean showDebug = false;
    /**
     * Scratch rectangle (x, y, width, height) reused by the touch hit tests in the draw methods.
     */
    public int[] touchRect = RectUtils.newRect();
    /**
     * Touch state is static, so all instances share it. It holds the current point, the origin set
     * at the press and moved to the current point on release, a held flag, and a gesture flag set
     * once the point moves 30 pixels or more from the origin.
     */
    public static int touchX;
    public static int touchY;
    public static int touchOriginX;
    public static int touchOriginY;
    public static boolean touchGesture;
    public static boolean touchHeld;
    /**
     * Labels and key codes are parallel arrays. The codes 48 to 57 and 35 are the character codes
     * of the labels, and 100 marks the key that closes the keypad instead of sending a key.
     */
    public static final String[] keyLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "#", "x"};
    public static final short[] keyCodes = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 35, 100};
    /**
     * Two 20-pixel squares in the top corners. updateKeypad builds them on first use, because the
     * right one needs screenWidth.
     */
    public static int[][] touchZones = (int[][]) null;
    public boolean keypadVisible = false;
    /**
     * Count of consecutive touch events that land in the expected corner; the count's parity
     * selects which corner is expected.
     */
    public int keyHoldCount = 0;
    /**
     * Key touched in the latest keypad pass; drawKeypad highlights it once and then resets it to
     * -1.
     */
    public int hoveredKey = -1;
    /**
     * Rows are picked by a mapped character index (see loadSongImages), and columns by the number
     * of battle tracks reached minus one.
     */
    public String[][] bigItemPaths = {{"/bigitems11.png", "/bigitems12.png", "/bigitems13.png", "/bigitems14.png", "/bigitems15.png"}, {"/bigitems11.png", "/bigitems12.png", "/bigitems13.png", "/bigitems14.png", "/bigitems15.png"}, {"/bigitems21.png", "/bigitems22.png", "/bigitems23.png", "/bigitems24.png", "/bigitems25.png"}, {"/bigitems11.png", "/bigitems12.png", "/bigitems13.png", "/bigitems14.png", "/bigitems15.png"}};

    public abstract void refresh(boolean b);

    public abstract void takePending(int i);

    /**
     * Score limits used by exceedsThreshold; exceeding any of them sends the end of the run to
     * scene 4.
     */
    public abstract int[] getHitZones();

    /**
     * Switches many branches: when true, the stats screen shows one row fewer, records go through
     * setId and findPackageIndex, and no track states are changed.
     */
    public abstract boolean isReady();

    public abstract int paintLines(Graphics graphics, char[][] cArr, int i, int i2, Font font, int i3, int i4, int i5, int i6);

    public abstract void fillBackground(Graphics graphics, int i);

    public abstract void drawStars(Graphics graphics, int i, int i2);

    public abstract SpriteSheet getSpriteSheet2();

    /**
     * Maps an accuracy percent to a rank starting at 1; drawStats uses it to pick the header text.
     */
    public abstract int getLevel(int i);

    /**
     * In load step 22 the high byte selects the battle loading hint, and the value with bits 8 to
     * 15 cleared selects the other one.
     */
    public abstract int getLoadingCode();

    public abstract void drawHeaderFooter(Graphics graphics, char[] cArr, char[] cArr2);

    public abstract void drawTitle(Graphics graphics, char[] cArr);

    public abstract Font getFont();

    public abstract Font getSmallFont();

    public abstract Font getHighlightFont();

    public abstract Random getRandom();

    public abstract SpriteSheet getMedalSprites();

    public static void setPendingCommand(int n) {
        DjGameScreen.pendingCommand = n;
    }

    public static int getPendingCommand() {
        return DjGameScreen.pendingCommand;
    }

    public static int getPendingArg() {
        return DjGameScreen.pendingArg;
    }

    /**
     * Clears the command and its argument. With b true it also drops the footer button highlights
     * and ends the held touch, so the hit tests stop storing the same command until a new press
     * arrives.
     */
    public static void resetPending(final boolean b) {
        DjGameScreen.pendingCommand = -100;
        DjGameScreen.pendingArg = -1;
        if (b) {
            DjGameScreen.chosenFlagA = false;
            DjGameScreen.chosenFlagB = false;
            DjGameScreen.chosenFlagC = false;
            clearTouchFlags();
        }
    }

    /**
     * Ends the held touch and moves the origin to the current point, so both deltas read 0.
     */
    public static void clearTouchFlags() {
        DjGameScreen.touchHeld = false;
        snapTouchOrigin();
    }

    /**
     * Distance moved since the origin; handleTouch compares it with 30 to flag a gesture.
     */
    public static final int getTouchDeltaX() {
        return DjGameScreen.touchX - DjGameScreen.touchOriginX;
    }

    public static final int getTouchDeltaY() {
        return DjGameScreen.touchY - DjGameScreen.touchOriginY;
    }

    /**
     * Makes the current point the new origin, so the deltas start again from 0.
     */
    public static final void snapTouchOrigin() {
        DjGameScreen.touchOriginX = DjGameScreen.touchX;
        DjGameScreen.touchOriginY = DjGameScreen.touchY;
    }

    public static boolean isTouchGesture() {
        return DjGameScreen.touchGesture;
    }

    // n3: 0 = pressed, 1 = released, 2 = dragged
    public final void handleTouch(final int n, final int n2, final short n3) {
        // The position is updated first so the gesture test below sees the new point. Example: a
        // press at 100,100 followed by a drag to 100,135 gives a vertical delta of 35, which sets
        // touchGesture; the release clears it and moves the origin.
        if (n3 == 0) {
            beginTouch(n, n2);
        } else if (n3 == 1) {
            endTouch();
        } else if (n3 == 2) {
            moveTouch(n, n2);
        }
        if (Math.abs(getTouchDeltaX()) >= 30 || Math.abs(getTouchDeltaY()) >= 30) {
            DjGameScreen.touchGesture = true;
        }
        if (n3 == 1) {
            DjGameScreen.touchGesture = false;
            snapTouchOrigin();
        }
        // updateKeypad returns true whenever the keypad is visible. The point is then moved to
        // 0,0, so hit tests outside the keypad no longer see the key's position.
        if (this.updateKeypad()) {
            DjGameScreen.touchX = 0;
            DjGameScreen.touchY = 0;
        }
    }

    public final boolean updateKeypad() {
        // Built lazily because the right-hand square depends on screenWidth, which the initializer
        // could not read.
        if (DjGameScreen.touchZones == null) {
            DjGameScreen.touchZones = new int[2][4];
            DjGameScreen.touchZones[0][0] = 0;
            DjGameScreen.touchZones[0][1] = 0;
            DjGameScreen.touchZones[0][2] = 20;
            DjGameScreen.touchZones[0][3] = 20;
            DjGameScreen.touchZones[1][0] = this.screenWidth - 20;
            DjGameScreen.touchZones[1][1] = 0;
            DjGameScreen.touchZones[1][2] = 20;
            DjGameScreen.touchZones[1][3] = 20;
        }
        // Touching the two top corners alternately ten times opens the on-screen keypad
        if (!this.keypadVisible && DjGameScreen.touchHeld) {
            // Each touch event while held must land in corner 0 when the count is even and in
            // corner 1 when it is odd; a miss resets the count. The tenth consecutive hit shows
            // the keypad and restarts the count.
            if (this.getNoteDuration(DjGameScreen.touchZones[this.keyHoldCount % 2])) {
                ++this.keyHoldCount;
                if (this.keyHoldCount == 10) {
                    this.keypadVisible = true;
                    this.keyHoldCount = 0;
                }
            } else {
                this.keyHoldCount = 0;
            }
        }
        if (!this.keypadVisible) {
            return false;
        }
        // Layout: twelve keys in rows of six inside the bottom 60 pixels. For a 240-pixel screen
        // the key width is 240 / 6 - 2 = 38 and the first row starts at (240 - 6 * 40) / 2 = 0.
        // Keys step 40 pixels, and once x + 38 passes 240 the next row starts 28 pixels lower at x
        // = 2.
        final int length = DjGameScreen.keyLabels.length;
        final int n = this.screenHeight - 60;
        final int n2 = this.screenWidth / (length / 2) - 2;
        int n3 = (this.screenWidth - length / 2 * (n2 + 2)) / 2;
        int n4 = n + 2;
        for (int i = 0; i < length; ++i) {
            // Edges are exclusive. A digit or hash key is sent as an immediate press and release
            // through keyPressed and keyReleased, while code 100 only hides the keypad.
            if (DjGameScreen.touchHeld && DjGameScreen.touchX > n3 && DjGameScreen.touchX < n3 + n2 && DjGameScreen.touchY > n4 && DjGameScreen.touchY < n4 + 26) {
                if (DjGameScreen.keyCodes[i] != 100) {
                    this.keyPressed(DjGameScreen.keyCodes[i]);
                    this.keyReleased(DjGameScreen.keyCodes[i]);
                } else {
                    this.keypadVisible = false;
                }
                this.hoveredKey = i;
            }
            n3 += n2 + 2;
            if (n3 + n2 > this.screenWidth) {
                n4 += 28;
                n3 = 2;
            }
        }
        // Returns true whenever the keypad is visible, whether or not a key was hit.
        return true;
    }

    public final void drawKeypad(final Graphics graphics) {
        // Needs the subclass font, so nothing is drawn until the font exists.
        if (this.getFont() == null || !this.keypadVisible) {
            return;
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Panel and keys follow the same row stepping as updateKeypad. Anchor 17 combines the
        // Graphics HCENTER (1) and TOP (16) bits, which centres each label in its key.
        final int a = this.getFont().getHeight();
        final int length = DjGameScreen.keyLabels.length;
        final int n = this.screenHeight - 60 - 1;
        final int n2 = (this.screenWidth - 2) / (length / 2) - 2;
        graphics.setColor(14609644);
        graphics.fillRect(0, n, this.screenWidth - 1, 60);
        graphics.setColor(0);
        graphics.drawRect(0, n, this.screenWidth - 1, 60);
        int n3 = (this.screenWidth - length / 2 * (n2 + 2)) / 2;
        int n4 = n + 2;
        for (int i = 0; i < length; ++i) {
            if (this.hoveredKey == i) {
                graphics.setColor(9211791);
                graphics.fillRect(n3, n4, n2, 26);
                graphics.setColor(0);
            }
            graphics.drawRect(n3, n4, n2, 26);
            this.getFont().drawChars(graphics, DjGameScreen.keyLabels[i].toCharArray(), 0, DjGameScreen.keyLabels[i].length(), n3 + n2 / 2, n4 + (26 - a) / 2, 17);
            n3 += n2 + 2;
            if (n3 + n2 > this.screenWidth) {
                n4 += 28;
                n3 = 2;
            }
        }
        // The highlight lasts one paint; the next keypad pass sets it again.
        this.hoveredKey = -1;
    }

    public static void beginTouch(final int n, final int n2) {
        // A press that arrives while a touch is already held is ignored, so the origin stays at
        // the first contact.
        if (!DjGameScreen.touchHeld) {
            DjGameScreen.touchHeld = true;
            DjGameScreen.touchOriginX = (DjGameScreen.touchX = n / 1);
            DjGameScreen.touchOriginY = (DjGameScreen.touchY = n2 / 1);
        }
    }

    public static void endTouch() {
        DjGameScreen.touchHeld = false;
    }

    public static void moveTouch(final int n, final int n2) {
        DjGameScreen.touchX = n / 1;
        DjGameScreen.touchY = n2 / 1;
    }

    /**
     * Hit test of the held touch against an x, y, width, height array; returns false when no touch
     * is held or the array is null.
     */
    public final boolean getNoteDuration(final int[] array) {
        return DjGameScreen.touchHeld && array != null && hitRect(array[0], array[1], array[2], array[3]);
    }

    /**
     * Converts width and height to the far corner for RectUtils.containsPoint.
     */
    public static boolean hitRect(final int n, final int n2, final int n3, final int n4) {
        return RectUtils.containsPoint(n, n2, n + n3, n2 + n4, DjGameScreen.touchX, DjGameScreen.touchY);
    }

    public DjGameScreen() {
        // Both feedback slots start empty (-1), and all ten prompts start unshown.
        this.feedbackSlots = new int[]{-1, -1};
        this.promptShown = new boolean[10];
        this.itemAmounts = new int[4];
        this.extraSongs = new Vector<>(0);
        new Vector(0);
        this.enabled = true;
        this.initialized = false;
    }

    /**
     * Each call performs one numbered loading step and returns true. Failures are printed and
     * swallowed, leaving the affected field as it was. Order matters: step 10 must precede step
     * 13, which fills the arm array that step 10 allocates. For a package that is not offline,
     * steps 14 and 12 must run before step 11, because step 11 reads the remaining content from
     * savedData and then sets it to null.
     */
    public final boolean onEnterState(final int n) {
        switch (n) {
            case 8: {
                // Step 8 loads text group 2, which resetGame frees again.
                TextResources.loadText(2);
                break;
            }
            case 14: {
                // Step 14 reads the song header from the downloaded bytes in savedData, or from
                // the package's bundled resource when it is offline.
                ContentPackage currentSong = this.currentSong;
                if (!currentSong.offline) {
                    try {
                        currentSong.readHeader(new DataInputStream(new ByteArrayInputStream(this.savedData)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        currentSong.loadFromResource(getPackagePath(this.indexOfSong(currentSong)));
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    System.gc();
                }
                break;
            }
            case 13: {
                // Step 13 sets eventIndex to -2, resets, loads the sine table, then builds the
                // turntable and lane animations.
                this.eventIndex = -2;
                this.reset2();
                this.loadSineTable();
                this.initScratchers();
                this.scratchAnimations = new MenuRenderer[5];
                this.scratchOffsets = new int[5];
                for (int i = 0; i < 5; ++i) {
                    this.scratchAnimations[i] = new MenuRenderer(this.noteSprites, 0 + i, false);
                }
                break;
            }
            case 9: {
                // Step 9 loads the song images and creates two screen-sized buffers once; they are
                // kept until resetGame clears them.
                this.loadSongImages();
                if (this.backBuffer == null) {
                    this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
                }
                if (this.tutorialBuffer == null) {
                    this.tutorialBuffer = Image.createImage(this.screenWidth, this.screenHeight);
                    break;
                }
                break;
            }
            case 12: {
                // Step 12 loads the audio streams; see loadSongStreams.
                this.loadSongStreams();
                break;
            }
            case 10: {
                // Step 10 loads all of the game sprite sheets.
                this.loadImages();
                this.loadSprites();
                break;
            }
            case 11: {
                // Step 11 hands the content data to load, then drops it and calls System.gc to
                // reclaim the memory.
                final ContentPackage currentSong2 = this.currentSong;
                try {
                    if (currentSong2.offline) {
                        currentSong2.loadContentFromResource(getPackagePath(this.indexOfSong(currentSong2)));
                    } else {
                        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.savedData));
                        currentSong2.readContentData(dataInputStream);
                        dataInputStream.close();
                        this.savedData = null;
                    }
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
                this.load(currentSong2.contentData);
                currentSong2.contentData = null;
                System.gc();
                break;
            }
            case 22: {
                // Step 22 picks the loading hint. In battle the hint number is the high byte of
                // getLoadingCode; otherwise it is the code with bits 8 to 15 cleared. Example:
                // code 0x0301 gives 3 in battle and 1 otherwise. Outside battle, numbers other
                // than 1, 3 and 4 leave loadingHint unchanged; in battle any number but 2, or a
                // failed load, sets it to null.
                final int n2 = (this.playerMode == 1) ? 1 : 0;
                final int b = (n2 != 0) ? (this.getLoadingCode() & 0xFF00) >> 8 : this.getLoadingCode() & ~0xFF00;
                if (n2 == 0) {
                    try {
                        if (b == 1) {
                            this.loadingHint = new ImageAsset("/loadinghint1.png");
                        }
                        if (b == 3) {
                            this.loadingHint = new ImageAsset("/loadinghint3.png");
                        }
                        if (b == 4) {
                            this.loadingHint = new ImageAsset("/loadinghint4.png");
                        }
                    } catch (Exception ex4) {
                        this.loadingHint = null;
                    }
                    break;
                }
                if (b == 2) {
                    try {
                        this.loadingHint = new ImageAsset("/loadinghintbattle2.png");
                        break;
                    } catch (Exception ex5) {
                    }
                }
                this.loadingHint = null;
                break;
            }
        }
        return true;
    }

    private final void loadImages() {
        // Each sheet pairs a layout file with a comma-separated list of images. turntableArms is
        // only allocated here; initScratchers fills it in step 13.
        this.restart();
        this.lowerObjects = SpriteSheet.load("/lowerobjects.uspac", "/lowerobjects.png,/lowerobjects2.png", null, 0, null);
        this.interfaceSprites = SpriteSheet.load("/interface.uspac", "/bgturntable.png,/interface.png,/bgturntable2.png", null, 0, null);
        this.armSprites = SpriteSheet.load("/arm.uspac", "/arm.png", null, 0, null);
        this.armAnimation = new MenuRenderer(this.armSprites, 0, true);
        this.messageSprites = SpriteSheet.load("/message.uspac", "/message.png", null, 0, null);
        this.messageAnimation = new MenuRenderer(this.messageSprites, 0, true);
        this.upperAnimations = SpriteSheet.load("/upperanimations.uspac", "/upperanimations1.png,/djscratching.png", null, 0, null);
        this.turntableArms = new MenuRenderer[6];
        this.sprite = SpriteSheet.load("/multiplier.uspac", "/multiplier.png,/multiplier_center.png", null, 0, null);
        this.progressBarSprites = SpriteSheet.load("/progressbar.uspac", "/progressbar.png", null, 0, null);
        this.crowdBubbles = SpriteSheet.load("/crowdbubbles.uspac", "/crowdbubbles.png", null, 0, null);
        this.bubbleSprites = SpriteSheet.load("/character1.uspac", "/bubble.png", null, 9, new int[]{3});
        this.hudSprites = SpriteSheet.load("/buttons.uspac", "/buttons.png", null, 0, null);
        this.pointerSprites = SpriteSheet.load("/pointer.uspac", "/pointer.png", null, 0, null);
        this.pointerAnimation = new MenuRenderer(this.pointerSprites, 0, true);
    }

    public final void setAnimation(final int n) {
        // Feedback codes come in pairs: 0-1, 2-3, 4-5 and 6-7. If a slot holds a code from a
        // different pair than n, both slots are emptied, so only one pair shows at a time.
        // Example: slots {0, -1} with n = 5 clears both, then slot 1 takes 5; a following n = 4
        // keeps it and fills slot 0.
        if (((this.feedbackSlots[0] >= 0 && this.feedbackSlots[0] <= 1) || (this.feedbackSlots[1] >= 0 && this.feedbackSlots[1] <= 1)) && (n < 0 || n > 1)) {
            this.feedbackSlots = new int[]{-1, -1};
        } else if (((this.feedbackSlots[0] >= 4 && this.feedbackSlots[0] <= 5) || (this.feedbackSlots[1] >= 4 && this.feedbackSlots[1] <= 5)) && (n < 4 || n > 5)) {
            this.feedbackSlots = new int[]{-1, -1};
        } else if (((this.feedbackSlots[0] >= 2 && this.feedbackSlots[0] <= 3) || (this.feedbackSlots[1] >= 2 && this.feedbackSlots[1] <= 3)) && (n < 2 || n > 3)) {
            this.feedbackSlots = new int[]{-1, -1};
        } else if (((this.feedbackSlots[0] >= 6 && this.feedbackSlots[0] <= 7) || (this.feedbackSlots[1] >= 6 && this.feedbackSlots[1] <= 7)) && (n < 6 || n > 7)) {
            this.feedbackSlots = new int[]{-1, -1};
        }
        // In mode 2, feedback is cleared and nothing new is stored.
        if (this.mode == 2) {
            this.feedbackSlots = new int[]{-1, -1};
        }

        // A slot that is already filled keeps its code; the new code is dropped and its timer is
        // not restarted.
        if (this.mode != 2 && this.feedbackSlots[n % 2] == -1) {
            System.out.println(" feedback " + n);
            this.feedbackSlots[n % 2] = n;
            ProfileTimer.resetTimer(28 + n % 2);
        }
    }

    private final void resetParts() {
        // Each slot expires on its own, 3000 ms after timer 28 + slot was reset, and every slot
        // empties in mode 2.
        for (int i = 0; i < 2; ++i) {
            if (ProfileTimer.getElapsed(28 + i) > 3000L || this.mode == 2) {
                this.feedbackSlots[i] = -1;
            }
        }
    }

    private final void drawFeedback(final Graphics graphics) {
        // Bubble baseline: 208 + 37 pixels above the bottom, minus the progress bar frame height,
        // which is the same y that drawHud uses for the DJ figures. Both slots are drawn at the
        // screen centre.
        final int n = this.screenHeight - 208 - 37 - this.progressBarSprites.getFrameHeight(0) + 0;

        for (int i = 0; i < 2; ++i) {
            if (this.feedbackSlots[i] != -1) {
                this.crowdBubbles.drawFrame(graphics, 0 + this.feedbackSlots[i], -1, this.screenWidth >> 1, n);
            }
        }
    }

    public final void checkRetry() {
        // A -2 touch command stops audio through resetSongAudio and is then cleared.
        if (DjGameScreen.getPendingCommand() == -2) {
            this.resetSongAudio();
            resetPending(true);
        }
    }

    public final void updateState(final int n) {
        // n is the frame delta passed on to the animation updates. Exceptions are printed and
        // dropped, so an error ends only this frame's update.
        try {
            switch (this.m_nState) {
                case 1: {
                    this.updateSelectOld(n);
                    break;
                }
                case 2: {
                    this.updatePlaying(n);
                    break;
                }
                case 3: {
                    this.updateScrolling(n);
                    break;
                }
                case 4: {
                    this.updateSelect();
                    break;
                }
                case 5: {
                    this.updateResult();
                    break;
                }
                case 6: {
                    this.updateFinish();
                    break;
                }
                case 0: {
                    this.updateStateA();
                    break;
                }
                case 8: {
                    this.updateMenuState();
                    break;
                }
                case 7: {
                    this.updateItemWon();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final void updateMenuState() {
        // State 8 is the medal screen. On confirm the six reward bits are scanned: the first
        // earned but unshown bit is added to unlockedMask, and if a second such bit exists the
        // state stays 8 to show it next. Example: rewardIndex 0b101 with unlockedMask 0 marks bit
        // 0 and stays; the next confirm marks bit 2 and leaves. Leaving goes to state 6 on the
        // last track, otherwise to scene 3.
        if (this.isPressedOnce(5) || this.isPressedOnce(14) || this.isPressedOnce(21) || getPendingCommand() == -1) {
            resetPending(true);
            boolean b = false;
            boolean b2 = true;
            for (int i = 0; i < 6; ++i) {
                if (this.isFlagUnlocked(1 << i)) {
                    if (!b2) {
                        b = true;
                        break;
                    }
                    this.unlockedMask |= (byte) (1 << i);
                    b2 = false;
                }
            }
            if (!b) {
                if (this.isLastTrack()) {
                    this.setStatus(6);
                } else {
                    this.nextIndex = this.currentLevel;
                    this.changeScene(3);
                }
            }
        }
    }

    private final void updateUpperAnimations(final int n) {
        // Only the figures and layers that drawHud shows are advanced: the player's figure, the
        // opponent's figure in battle, layer 0 from getValueA -2 upwards and layer 1 from 5
        // upwards.
        this.turntableArms[2 + this.characterIndex].update(n);
        if (this.playerMode == 1) {
            this.turntableArms[2 + this.getOpponentIndex()].update(n);
        }
        if (this.getValueA() >= -2) {
            this.turntableArms[0].update(n);
        }
        if (this.getValueA() >= 5) {
            this.turntableArms[1].update(n);
        }
    }

    private final void updateScratchAnimations(final int n) {
        // Finished or inactive lanes are skipped; setTrackAnimation restarts a lane.
        for (int i = 0; i < 5; ++i) {
            if (this.scratchAnimations[i].active && !this.scratchAnimations[i].finished) {
                this.scratchAnimations[i].update(n);
            }
        }
    }

    private final void updatePlaying(final int n) {
        // While the cutscene runs, each confirm press, or each frame a group A key is held, moves
        // cutsceneFrame on by one up to 6. The press after that ends the cutscene and resets the
        // frame to 0. Nothing else updates in the meantime.
        if (this.cutsceneActive) {
            if (this.isPressedOnce(21) || this.anyKeyHeld(ActionKeys.keyGroupA)) {
                if (this.cutsceneFrame < 6) {
                    ++this.cutsceneFrame;
                    return;
                }
                this.cutsceneFrame = 0;
                this.cutsceneActive = false;
            }
            return;
        }
        // Key 22 stops audio and pushes the paused state through resetSongAudio, and the rest of
        // the frame is skipped.
        if (this.isPressedOnce(22)) {
            this.resetSongAudio();
            return;
        }
        // The progress bar is redrawn twice a second rather than every frame.
        if (ProfileTimer.getElapsed(24) > 500L) {
            ProfileTimer.resetTimer(24);
            this.refreshTop = true;
        }
        // Starts the song once per intro. updateSelectOld clears introStarted on each frame of the
        // arm intro, so the first playing frame gets here, but not while the state is 7. Channel 0
        // plays for every package type; type 0 also plays channel 1, the second stream that
        // loadSongStreams prepares only for that type. Timer 0 becomes the song clock.
        if ((!this.introStarted || this.introDone) && this.getState() != 7) {
            this.introStarted = true;
            this.control(6, 0, 0L);
            this.play(0, 0);
            if (this.currentSong.packageType == 0) {
                this.sendKey(0, 90);
                this.play(1, 0);
                this.sendKey(1, 100);
            } else if (this.currentSong.packageType == 1) {
                this.sendKey(0, 80);
            } else if (this.currentSong.packageType == 2) {
                this.sendKey(0, 100);
            }
            ProfileTimer.resetTimer(0);
            this.screenDirty = true;
            this.leftLabel = null;
            this.rightLabel = this.getPauseLabel();
            this.introDone = false;
        }
        // Order matters: animations and input are processed before NoteTrack.startTime is set from
        // the song clock, and the notes are updated after it so they use this frame's time.
        this.tick();
        this.updateUpperAnimations(n);
        this.updateInput();
        NoteTrack.startTime = ProfileTimer.getElapsed(0);
        this.updateAll(n);
        this.update2(n);
        this.updateScratchAnimations(n);
        // markIndex 1 calls adjustValue(true) and any other non-zero value calls
        // adjustValue(false). The value is consumed each frame outside mode 2.
        if (this.mode != 2 && this.markIndex != 0) {
            this.adjustValue(this.markIndex == 1);
            this.markIndex = 0;
        }
        this.updateMessageTimer(n);
        this.updateCountdown();
        // A slide armed by triggerLane starts here, after this frame's play update.
        if (this.pendingTransition) {
            this.setStatus(3);
            this.pendingTransition = false;
        }
        this.checkBonusWindow();
        this.updateCutscene();
        this.resetParts();
        this.updatePrompt(n);
    }

    private final void updateScrolling(final int n) {
        // The play update keeps running during the slide. scrollRange must be positive, because it
        // is a divisor. Example: range 1000 ms with 250 ms elapsed gives scrollX = -screenWidth /
        // 4 going forward; reverse uses 750 and gives -3 * screenWidth / 4. Past the range the
        // state returns to 2 with scrollX at its end value.
        this.updatePlaying(n);
        int n2 = (int) ProfileTimer.getElapsed(13);
        if (this.scrollReverse) {
            n2 = this.scrollRange - n2;
        }
        n2 = Math.max(0, Math.min(n2, this.scrollRange));
        this.scrollX = -this.screenWidth * n2 / this.scrollRange;
        if ((int) ProfileTimer.getElapsed(13) > this.scrollRange) {
            this.setStatus(2);
        }
    }

    public final void triggerLane(final int scrollRange, final boolean scrollReverse) {
        // Arms a slide that lasts scrollRange ms on timer 13; reverse runs from the second page
        // back to the first.
        this.scrollReverse = scrollReverse;
        this.scrollRange = scrollRange;
        ProfileTimer.resetTimer(13);
        this.pendingTransition = true;
    }

    private final void updateStateA() {
        // State 0, the battle intro: confirm moves to the arm intro, state 1.
        if (this.isPressedOnce(5) || this.isPressedOnce(14) || this.isPressedOnce(21) || getPendingCommand() == -1) {
            resetPending(true);
            this.setStatus(1);
        }
    }

    private final void initScratchers() {
        // Needs upperAnimations loaded and turntableArms allocated by loadImages.
        for (int i = 0; i < 6; ++i) {
            this.turntableArms[i] = new MenuRenderer(this.upperAnimations, 0 + i, true);
        }
    }

    private final void updateSelectOld(final int n) {
        // State 1 runs every frame while the arm animation plays, resetting the per-song counters,
        // timers, keys, scroll and scoring each time. Copying rewardIndex into unlockedMask marks
        // earlier rewards as already shown, so the medal screen shows only rewards earned in this
        // song. Once the arm animation has finished, the state becomes 2 and the first prompt is
        // offered: 0 outside battle, 7 in battle.
        ProfileTimer.resetTimer(24);
        this.refreshTop = true;
        this.refreshOverlay = true;
        this.dirty = true;
        this.laneState = 0;
        this.screenDirty = true;
        this.unlockedMask = this.rewardIndex;
        this.streak = 0;
        ProfileTimer.resetTimer(19);
        ProfileTimer.pauseTimer(19);
        // Timer 18 gets an offset of the current time modulo 2^24.
        ProfileTimer.resetWithOffset(18, (int) (Watchdog.now() % 16777216L));
        ProfileTimer.resetTimer(17);
        ProfileTimer.resetWithOffset(17, this.totalLength);
        this.resetKeys();
        this.pendingTransition = false;
        this.scrollReverse = false;
        this.scrollRange = 0;
        ProfileTimer.resetTimer(13);
        this.scrollX = 0;
        this.resetState();
        this.reset2();
        this.reset4();
        this.clearAll();
        this.clearFlags();
        if (this.armAnimation.finished) {
            this.setStatus(2);
            if (this.playerMode != 1) {
                this.trigger(0);
            } else {
                this.trigger(7);
            }
        }
        this.armAnimation.update(n);
        this.introStarted = false;
        ProfileTimer.resetTimer(12);
        // When isReady is false and the current track is the first of its group, unusedCount is
        // zeroed.
        if (!this.isReady() && this.currentIndex == this.getTimeOffset(this.getCursorRow())) {
            this.unusedCount = 0;
        }
    }

    private final void updateSelect() {
        // State 4 is the stats screen. On confirm, the demo lock or isReady frees the session and
        // goes to scene 2. Otherwise nextIndex 4 turns hints off, then a pending item goes to
        // state 7 and moves to the next track, earned medals go to state 8, the last track goes to
        // state 6, and anything else moves on and opens scene 3.
        if (this.isPressedOnce(5) || this.isPressedOnce(14) || this.isPressedOnce(21) || getPendingCommand() == -1) {
            resetPending(true);
            if (this.isDemoLocked()) {
                this.resetGame();
                this.changeScene(2);
            } else if (this.isReady()) {
                this.resetGame();
                this.changeScene(2);
            } else {
                if (this.nextIndex == 4) {
                    this.enabled = false;
                }

                if (this.bonusPending) {
                    this.bonusPending = false;
                    this.setStatus(7);
                    this.currentIndex = this.nextIndex;
                } else if (this.hasPendingBonus()) {
                    this.setStatus(8);
                } else if (this.isLastTrack()) {
                    this.setStatus(6);
                } else {
                    this.currentIndex = this.nextIndex;
                    this.changeScene(3);
                }
            }
        }
        // Up and down scroll the stats rows within 0..cursorMax, which drawStats recomputes each
        // frame.
        if (this.isPressedOnce(2) || this.isPressedOnce(15) || getPendingCommand() == 2) {
            resetPending(true);
            this.cursorIndex = Math.max(this.cursorIndex - 1, 0);
        }
        if (this.isPressedOnce(8) || this.isPressedOnce(16) || getPendingCommand() == 3) {
            resetPending(true);
            this.cursorIndex = Math.min(this.cursorIndex + 1, this.cursorMax);
        }
    }

    public final boolean exceedsThreshold() {
        // True when the total exceeds any entry of getHitZones, that is, the smallest one; an
        // empty array gives false.
        final int sumTrackCounts = this.sumTrackCounts();
        for (int i = 0; i < this.getHitZones().length; ++i) {
            if (sumTrackCounts > this.getHitZones()[i]) {
                return true;
            }
        }
        return false;
    }

    public final int sumTrackCounts() {
        // Sums, over all tracks except battle tracks (type 1), the counter that getCount holds for
        // the track's package (its 1-based number minus 1) at the track's flag.
        int n = 0;
        for (int i = 0; i < this.getTrackTotal(); ++i) {
            if (this.getTrackType(i) != 1) {
                n += this.getCount(this.getTrackCount(i) - 1, this.getTrackFlag(i));
            }
        }
        return n;
    }

    private final void updateResult() {
        // State 5. Confirm restarts the song: restartSong picks state 1 or 0, and the setStatus(1)
        // after it leaves state 1 in both modes. Key 22 or command -2 returns to scene 2 without
        // freeing resources.
        if (this.isPressedOnce(5) || this.isPressedOnce(14) || this.isPressedOnce(21) || getPendingCommand() == -1) {
            resetPending(true);
            ProfileTimer.resetTimer(0);
            this.restartSong();
            this.setStatus(1);
        }
        if (this.isPressedOnce(22) || getPendingCommand() == -2) {
            resetPending(true);
            this.changeScene(2);
        }
    }

    private final void updateFinish() {
        // State 6. Both branches return to the first track, but only the threshold branch frees
        // the session resources before scene 4.
        if (this.isPressedOnce(5) || this.isPressedOnce(14) || this.isPressedOnce(21) || getPendingCommand() == -1) {
            resetPending(true);
            this.resetSong();
            if (this.exceedsThreshold()) {
                this.resetGame();
                this.changeScene(4);
            } else {
                this.changeScene(2);
            }
        }
    }

    public final void setPackages(final boolean b) {
        // Starts again from track 0. The track bytes number packages from 1, hence the getSong
        // call. With b true, items and rewards are wiped as well.
        this.currentIndex = 0;
        this.currentSong = this.getSong(this.getTrackCount(this.currentIndex));
        this.currentLevel = this.getTrackFlag(this.currentIndex);
        this.playerMode = this.getTrackType(this.currentIndex);
        this.resetTracks();
        this.clearCounts();
        this.refresh(false);
        this.needsRedraw2 = true;
        if (b) {
            final int[] itemAmounts = new int[4];
            for (int i = 0; i < 4; ++i) {
                itemAmounts[i] = 0;
            }
            this.itemAmounts = itemAmounts;
            this.rewardIndex = 0;
        }
        this.takePending(0);
    }

    public final void resetSong() {
        // Same as setPackages but keeps track states, counters, items and rewards.
        this.currentIndex = 0;
        this.currentSong = this.getSong(this.getTrackCount(this.currentIndex));
        this.currentLevel = this.getTrackFlag(this.currentIndex);
        this.playerMode = this.getTrackType(this.currentIndex);
        this.refresh(false);
        this.needsRedraw2 = true;
    }

    public final void drawScene(final Graphics graphics) {
        // State 1 draws nothing here; states 2 and 3 share drawGame.
        switch (this.m_nState) {
            case 1: {
                break;
            }
            case 2:
            case 3: {
                this.drawGame(graphics);
                break;
            }
            case 6: {
                this.drawCareerComplete(graphics);
                break;
            }
            case 5: {
                this.drawResults(graphics);
                break;
            }
            case 4: {
                this.drawStats(graphics);
                break;
            }
            case 0: {
                this.drawBattleIntro(graphics);
                break;
            }
            case 8: {
                this.drawMedalWon(graphics);
                break;
            }
            case 7: {
                this.drawItemWon(graphics);
                break;
            }
        }
    }

    public final void drawMedalWon(final Graphics graphics) {
        // Shows the first earned but unshown reward, which is the same bit that updateMenuState
        // marks; if none is pending, i ends at 6. n is the middle of the space between the header
        // and the bottom reserve from getCurrentState, and max is half the taller of the frame and
        // the medal.
        final int drawHeaderText = this.drawHeaderText(graphics, TextResources.getText(76), true);
        final int n = drawHeaderText + (this.screenHeight - drawHeaderText - this.getCurrentState()) / 2;
        int i;
        for (i = 0; i < 6; ++i) {
            if (this.isFlagUnlocked(1 << i)) {
                break;
            }
        }
        final int max = Math.max(this.keyPadSprites.getFrameHeight(16) / 2, this.getMedalSprites().getFrameHeight(0 + i) / 2);
        this.keyPadSprites.drawFrame(graphics, 16, -1, this.screenWidth / 2, n - max + (max - (this.getSpriteSheet2().getFrameHeight(16) >> 1)));
        final char[] text = TextResources.getText(115 + i);
        this.drawLines(graphics, this.getFont(), TextResources.buildText(this.getFont(), TextResources.getText(130), this.screenWidth, null), this.screenWidth / 2, n - max - (n - max - drawHeaderText >> 1), 3, 33);
        this.drawLines(graphics, this.getFont(), TextResources.buildText(this.getFont(), text, this.screenWidth, null), this.screenWidth / 2, n + max, 3, 17);
        int n2 = 0;
        // Reward bit 4 has a medal frame per character, 4 + characterIndex + 2, for example frame
        // 7 for character 1; other bits use frame i.
        if (i == 4) {
            n2 = this.characterIndex + 6 - 4;
        }
        this.getMedalSprites().drawFrame(graphics, 0 + i + n2, -1, this.screenWidth / 2, n - this.getMedalSprites().getFrameHeight(0 + i) / 2);
        this.drawHeaderFooter(graphics, this.leftLabel, this.rightLabel);
    }

    private final void drawBattleIntro(final Graphics graphics) {
        // The versus panel is drawn only in battle, while both modes get the header and footer.
        // Player and opponent each take half the screen, with the icon above the centre line and
        // the name (text 72 plus the character index) below it, wrapped to the icon width.
        if (this.playerMode == 1) {
            final int footerHeight = this.getTitleFont().getHeight();
            this.fillBackground(graphics, 0);
            this.keyPadSprites.drawFrame(graphics, 0, -1, 0, 0);
            final int f = this.keyPadSprites.getFrameHeight(0);
            final int n = this.screenHeight - f - footerHeight;
            final char[] title = TextResources.getText(131406);
            this.getBodyFont().drawChars(graphics, title, 0, title.length, this.screenWidth / 2, 5, 1041);
            final int a = this.djIconA.getWidth();
            final int b = this.djIconA.getHeight();
            this.djIconA.draw(graphics, (this.screenWidth / 2 - a) / 2, f + n / 2 - b);
            final int n2 = 72 + this.characterIndex;
            this.paintLines(graphics, TextResources.buildText(this.getFont(), TextResources.getText(n2), a, null), 0, TextResources.getText(n2).length, this.getFont(), this.screenWidth / 2 / 2, f + n / 2 + 3, 0, 17);
            this.getBodyFont().drawChars(graphics, TextResources.getText(131407), 0, TextResources.getText(131407).length, this.screenWidth / 2, f + n / 2, 1041);
            final int a2 = this.djIconB.getWidth();
            final int b2 = this.djIconB.getHeight();
            this.djIconB.drawRegion(graphics, 0, 0, this.djIconB.getWidth(), this.djIconB.getHeight(), 2, this.screenWidth / 2 + (this.screenWidth / 2 - a2) / 2, f + n / 2 - b2 / 2);
            final int n3 = 72 + this.getOpponentIndex();
            this.paintLines(graphics, TextResources.buildText(this.getFont(), TextResources.getText(n3), a2, null), 0, TextResources.getText(n3).length, this.getFont(), this.screenWidth / 2 + this.screenWidth / 2 / 2, f + n / 2 + b2 / 2 + 3, 0, 17);
        }
        this.drawHeaderFooter(graphics, this.leftLabel, this.rightLabel);
    }

    // Tiles an animation frame outwards from the screen centre in both directions
    private final void drawBackgroundTiles(final Graphics graphics, final int n, final int n2, final int n3) {
        // Example: a 240-pixel screen and a frame 100 wide. Copies land at 120, then at 20 and
        // 220; at i = 200 the test 120 - 200 + 50 fails, so three copies cover the screen. n2 of
        // -1 draws the still frame n; any other value draws that animation.
        for (int e = this.upperAnimations.getFrameWidth(n), i = 0; this.screenWidth / 2 - i + e / 2 >= 0; i += e) {
            if (n2 == -1) {
                this.upperAnimations.drawFrame(graphics, n, -1, this.screenWidth / 2 - i, n3);
            } else {
                this.turntableArms[n2].draw(graphics, this.screenWidth / 2 - i, n3);
            }
            if (i != 0) {
                if (n2 == -1) {
                    this.upperAnimations.drawFrame(graphics, n, -1, this.screenWidth / 2 + i, n3);
                } else {
                    this.turntableArms[n2].draw(graphics, this.screenWidth / 2 + i, n3);
                }
            }
        }
    }

    private final void drawHud(final Graphics graphics) {
        // n is the top of the 208 + 37 pixel bottom area and n2 is the figure baseline above the
        // progress bar. In battle the player's figure moves with scrollX and the opponent's sits
        // one screen width to the right, so the slide brings it into view.
        final int n = this.screenHeight - 208 - 37;
        final int n2 = n - this.progressBarSprites.getFrameHeight(0) + 0;
        if (this.playerMode != 1) {
            this.turntableArms[2 + this.characterIndex].draw(graphics, this.screenWidth / 2, n2 + 0);
        } else {
            this.turntableArms[2 + this.characterIndex].draw(graphics, this.screenWidth / 2 + this.scrollX, n2 + 0);
            this.turntableArms[2 + this.getOpponentIndex()].draw(graphics, this.screenWidth / 2 + this.scrollX + this.screenWidth, n2 + 0);
        }
        // Background layers are clipped to the area above n, and getValueA chooses them: below -2
        // only the still frame 0, from -2 the animated layer 0, and from 5 also layer 1 on frame
        // 3.
        graphics.setClip(0, 0, this.screenWidth, n);
        if (this.getValueA() < -2) {
            this.drawBackgroundTiles(graphics, 0, -1, n2 + 0);
        }
        if (this.getValueA() >= -2) {
            this.drawBackgroundTiles(graphics, 0, 0, n2 + 0);
        }
        if (this.getValueA() >= 5) {
            this.drawBackgroundTiles(graphics, 3, 1, n2 + 0);
        }
        if (this.playerMode == 1) {
            this.drawTurntable(graphics);
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    private final void drawTurntable(final Graphics src) {
        // Parallax: the background is wider than the screen by overhang, and n2 moves it by the
        // same fraction as scrollX. Example: background 300, screen 240 and scrollX -120 give n2 =
        // 60 * -120 / 240 = -30. The player image is drawn while part of the first page shows, and
        // the opponent's, with transform 2, while scrollX is below 0, aligned to the background's
        // right edge.
        final int n = this.screenHeight - this.progressBarSprites.getFrameHeight(0) + 0 - this.interfaceSprites.getFrameHeight(0);
        final int width = this.background.getWidth();
        final int overhang = width - this.screenWidth;
        final int n2 = overhang * this.scrollX / this.screenWidth;
        if (this.scrollX > -this.screenWidth) {
            this.ingameImageA.draw(src, n2, n - this.ingameImageA.getHeight());
        }
        if (this.scrollX + this.screenWidth < this.screenWidth) {
            this.ingameImageB.drawRegion(src, 0, 0, this.ingameImageB.getWidth(), this.ingameImageB.getHeight(), 2, n2 + this.screenWidth + overhang - this.ingameImageB.getWidth(), n - this.ingameImageB.getHeight());
        }
    }

    public final void drawArms(final Graphics graphics, final int n) {
        // Lane animations follow the page offset n, the turntable centre and each lane's stored
        // position.
        for (int i = 0; i < 5; ++i) {
            if (this.scratchAnimations[i].active && !this.scratchAnimations[i].finished) {
                this.scratchAnimations[i].draw(graphics, n + this.getCenterX() + this.getPartX(this.scratchOffsets[i]), this.getCenterY());
            }
        }
    }

    public final void setTrackAnimation(final int n, final int n2) {
        // Restarts lane n on its own sequence and remembers the position for drawArms.
        this.scratchAnimations[n].start(0 + n, 0, 0, true);
        this.scratchAnimations[n].active = true;
        this.scratchOffsets[n] = n2;
    }

    public final void drawGame(final Graphics graphics) {
        // Static layers are painted into the back buffer, and moving parts go straight to the
        // screen graphics.
        final Graphics graphics2 = graphics;
        final Graphics graphics3 = this.backBuffer.getGraphics();
        // During the cutscene only its text is drawn, over whatever was on screen last.
        if (this.cutsceneActive) {
            this.drawCountdownText(graphics2);
            return;
        }
        if (this.screenDirty) {
            setWhite(graphics3);
        }
        // The backdrop uses the same parallax formula as drawTurntable.
        this.drawBackdropRow(graphics3, (this.background.getWidth() - this.screenWidth) * this.scrollX / this.screenWidth);
        this.drawHud(graphics3);
        // The first page is drawn while scrollX > -screenWidth and the second while scrollX < 0,
        // so during a slide both are drawn. Outside battle scrollX stays 0, so only the first page
        // appears.
        if (this.scrollX > -this.screenWidth) {
            this.paintScroll(graphics2, this.scrollX, false);
        }
        if (this.scrollX + this.screenWidth < this.screenWidth) {
            this.paintScroll(graphics2, this.scrollX + this.screenWidth, true);
        }
        this.drawFooterRow(graphics2);
        // Lane animations appear on one page only, the first one while any of it shows.
        if (this.scrollX > -this.screenWidth) {
            this.drawArms(graphics2, this.scrollX);
        } else if (this.scrollX + this.screenWidth < this.screenWidth) {
            this.drawArms(graphics2, this.scrollX + this.screenWidth);
        }
        graphics2.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.drawRails(graphics2);
        this.drawPercent(graphics2, this.phraseIndex);
        this.drawMessage(graphics2, (this.screenHeight + this.getCenterY()) / 2 + 0);
        graphics2.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.drawTitle(graphics2, this.rightLabel);
        // After a full paint the flag drops, but during a slide it is set again, because the pages
        // move every frame and every layer must be repainted.
        if (this.screenDirty) {
            this.screenDirty = false;
        }
        if (this.scrollX != 0 && this.scrollX != -this.screenWidth) {
            this.screenDirty = true;
        }
        this.drawFeedback(graphics2);
        this.drawPrompt(graphics2, this.selectedIndex);
        // A thread is started on each drawGame call that gets past the cutscene; it calls
        // System.gc only when frameCount is a multiple of 10.
        final Thread thread = new Thread() {
            @Override
            public final void run() {
                if (DjGameScreen.this.frameCount % 10 == 0) {
                    System.gc();
                }
            }
        };
        thread.start();
    }

    public final void paintScroll(final Graphics graphics, final int n, final boolean b) {
        // n is the page's x offset and b is true for the second page. Back-buffer layers are
        // repainted only when their flag asks, and each flag is cleared once used. The draw call
        // into the back buffer runs every frame, with the page flag passed only in battle. The
        // buffer is then copied to the screen, and the notes, arm and multiplier are drawn over
        // it.
        final Graphics graphics2 = graphics;
        final Graphics graphics3 = this.backBuffer.getGraphics();
        if (this.screenDirty) {
            this.drawBackdropLayer(graphics3, n, b);
            this.drawRowTiles(graphics3, n, b);
        }
        this.draw(graphics3, n, (this.playerMode == 1) ? b : false);
        if (this.screenDirty || this.dirty) {
            this.drawPromptRow(graphics3, (this.playerMode == 1 && b) ? 1 : 0, n, b);
            this.dirty = false;
        }
        if (this.screenDirty || this.refreshOverlay) {
            this.drawOverlayRow(graphics3, n, b);
            this.refreshOverlay = false;
        }
        if (this.screenDirty || this.refreshTop) {
            this.drawProgressBar(graphics3);
            this.refreshTop = false;
        }
        graphics2.drawImage(this.backBuffer, 0, 0, 0);
        this.drawAll(graphics2, n);
        graphics2.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The arm sits 130 pixels right of and 105 pixels above the turntable centre.
        this.armAnimation.draw(graphics2, this.getCenterX() + 130 + n, this.getCenterY() - 105);
        this.drawMultiplier(graphics2, this.getCenterX() + n, this.getCenterY());
    }

    private void drawFooterRow(Graphics graphics) {
        // Footer buttons appear only in mode 0. Each hit rectangle is the frame's rectangle moved
        // to the footer centre, shifted up by its own height and with its height doubled, so the
        // touch area reaches one frame height above the button.
        if (this.mode == 0) {
            this.hudSprites.drawFrame(graphics, 0, -1, this.screenWidth / 2, this.screenHeight - this.hudSprites.getFrameHeight(0) / 2);
            final int n = this.screenWidth / 2;
            final int n2 = this.screenHeight - this.hudSprites.getFrameHeight(0) / 2;
            final int[] b = this.hudSprites.getFrameRect(1);
            b[0] += n - 0;
            b[1] += n2 - b[3] - 0;
            b[3] *= 2;
            b[3] += 0;
            b[2] += 0;
            final int[] b2 = this.hudSprites.getFrameRect(2);
            b2[0] += n;
            b2[1] += n2 - b2[3] - 0;
            b2[3] *= 2;
            b2[3] += 0;
            final int[] b3 = this.hudSprites.getFrameRect(3);
            b3[0] += n;
            b3[1] += n2 - b3[3] - 0;
            b3[3] *= 2;
            b3[3] += 0;
            b3[2] += 0;
            // A touch stores command 7, 8 or 9, resets timer 6, 7 or 8, and sets the flag that
            // keeps the pressed frame drawn until resetPending(true).
            if (this.getNoteDuration(b)) {
                ProfileTimer.resetTimer(6);
                DjGameScreen.pendingCommand = 7;
                DjGameScreen.chosenFlagA = true;
            }
            if (this.getNoteDuration(b2)) {
                ProfileTimer.resetTimer(7);
                DjGameScreen.chosenFlagB = true;
                DjGameScreen.pendingCommand = 8;
            }
            if (this.getNoteDuration(b3)) {
                ProfileTimer.resetTimer(8);
                DjGameScreen.chosenFlagC = true;
                DjGameScreen.pendingCommand = 9;
            }
            if (DjGameScreen.chosenFlagA) {
                this.hudSprites.drawFrame(graphics, 1, -1, n, n2);
            }
            if (DjGameScreen.chosenFlagB) {
                this.hudSprites.drawFrame(graphics, 2, -1, n, n2);
            }
            if (DjGameScreen.chosenFlagC) {
                this.hudSprites.drawFrame(graphics, 3, -1, n, n2);
            }
        }
    }

    private static void setWhite(final Graphics graphics) {
        graphics.setColor(16777215);
    }

    public final int drawHeaderText(final Graphics graphics, final char[] array, final boolean b) {
        // Paints the header background, then wraps the text to the screen width. With b true the
        // text centres a third of the way into the frame-0 strip below the background; otherwise
        // it centres on the background. Returns the y just below that strip, where callers start
        // their content.
        this.drawHudLayer(graphics);
        final int n2 = this.background.getHeight() + 0 + 0;
        final char[][] lines = TextResources.buildText(this.getBodyFont(), array, this.screenWidth, null);
        if (b) {
            drawLines(graphics, this.getBodyFont(), lines, this.screenWidth / 2, n2 + this.getSpriteSheet2().getFrameHeight(0) / 3, 0, 3);
        } else {
            drawLines(graphics, this.getBodyFont(), lines, this.screenWidth / 2, n2 / 2, 0, 3);
        }
        return n2 + this.getSpriteSheet2().getFrameHeight(0);
    }

    private final int drawRowOfItems(final Graphics graphics, final int n, final char[] array) {
        // Battle versus layout with the player at x = 55 and the opponent at screenWidth - 55.
        // Names wrap to the icon width, or to half the screen without icons, and the accuracy line
        // goes below the taller name. Example: two lines with font height 12 add 2 * (12 + 3) = 30
        // pixels. Returns that line's y.
        int n2 = this.drawHeaderText(graphics, array, false) - 5;
        int n3 = this.screenWidth / 2;
        int n5 = this.screenWidth / 2;
        if (this.djIconA != null && this.djIconB != null) {
            n3 = this.djIconA.getWidth();
            this.djIconA.draw(graphics, 55 - n3 / 2, n2);
            n5 = this.djIconB.getWidth();
            this.djIconB.drawRegion(graphics, 0, 0, n5, this.djIconB.getHeight(), 2, this.screenWidth - 55 - n5 / 2, n2);
            n2 += this.djIconA.getHeight();
        }
        final int n7 = 72 + this.characterIndex;
        final char[][] a3 = TextResources.buildText(this.getFont(), TextResources.getText(n7), n3, null);
        this.paintLines(graphics, a3, 0, TextResources.getText(n7).length, this.getFont(), 55, n2, 3, 17);
        int n8 = Math.max(0, a3.length);
        final int n9 = 72 + this.getOpponentIndex();
        final char[][] a4 = TextResources.buildText(this.getFont(), TextResources.getText(n9), n5, null);
        this.paintLines(graphics, a4, 0, TextResources.getText(n9).length, this.getFont(), this.screenWidth - 55, n2, 3, 17);
        n8 = Math.max(n8, a4.length);
        final int n10 = n2 + (this.getFont().getHeight() + 3) * n8;
        final char[] charArray = new StringBuffer().append("").append(this.getAccuracy(0)).append("%").toString().toCharArray();
        this.getFont().drawChars(graphics, charArray, 0, charArray.length, 55, n10, 1);
        final char[] charArray2 = new StringBuffer().append("").append(this.getAccuracy(1)).append("%").toString().toCharArray();
        this.getFont().drawChars(graphics, charArray2, 0, charArray2.length, this.screenWidth - 55, n10, 1);
        return n10;
    }

    private final void drawStats(final Graphics graphics) {
        // Battle shows each side's total score over its maximum, one line below the accuracy line.
        if (this.playerMode == 1) {
            final int drawRowOfItems = this.drawRowOfItems(graphics, 0, TextResources.getText(76));
            final int n3 = drawRowOfItems + this.getFont().getHeight();
            final char[] charArray = new StringBuffer().append("").append(this.getTotalScore(0)).append("/").append(this.getTotalMax(0)).toString().toCharArray();
            this.getFont().drawChars(graphics, charArray, 0, charArray.length, 55, n3, 1);
            final char[] charArray2 = new StringBuffer().append("").append(this.getTotalScore(1)).append("/").append(this.getTotalMax(1)).toString().toCharArray();
            this.getFont().drawChars(graphics, charArray2, 0, charArray2.length, this.screenWidth - 55, n3, 1);
        } else {
            final ContentPackage currentSong = this.currentSong;
            // Integer percent; totalMoves must be non-zero. getLevel maps it to a rank starting at
            // 1, which picks the header text.
            final int percent = this.totalHits * 100 / this.totalMoves;
            int n5 = this.drawHeaderText(graphics, TextResources.getText(131433 + this.getLevel(percent) - 1), true) - 5;
            // The song name is quoted and wrapped, and the version lines are left-aligned at x =
            // 25 (anchor 4).
            final char[][] a = TextResources.buildText(this.getFont(), new StringBuffer().append("\"").append(currentSong.getName()).append("\"").toString().toCharArray(), this.screenWidth - 5, null);
            for (int i = 0; i < a.length; ++i) {
                this.getFont().drawChars(graphics, a[i], 0, a[i].length, this.screenWidth / 2, n5, 1);
                n5 += this.getFont().getHeight() + 3;
            }
            n5 -= 3;
            final char[][] a2 = TextResources.buildText(this.getFont(), currentSong.getVersion().toCharArray(), this.screenWidth - 25, null);
            for (int j = 0; j < a2.length; ++j) {
                this.getFont().drawChars(graphics, a2[j], 0, a2[j].length, 25, n5, 4);
                n5 += this.getFont().getHeight() + 3;
            }
            n5 += 7;
            // n7 is the height left above the bottom reserve plus 15; visible keeps one font line
            // of it free.
            final int n7 = this.screenHeight - n5 - this.getCurrentState() - -15;
            final int visible = n7 - this.getFont().getHeight();
            final int a3 = this.getFont().getHeight();
            // Rows needed: 5 when isReady is true and 6 otherwise, plus one for each value that
            // will wrap under its label in drawStatRow.
            int n8 = 5;
            int n9 = 6;
            final char[] charArray3 = new StringBuffer().append("").append(percent).append("%").append(" ").append("(").append(this.totalHits).append("/").append(this.totalMoves).append(")").toString().toCharArray();
            if (this.getFont().charsWidth(TextResources.getText(80), 0, TextResources.getText(80).length) + 10 + this.getFont().charsWidth(charArray3, 0, charArray3.length) + 30 > this.screenWidth) {
                ++n8;
                ++n9;
            }
            final char[] charArray4 = new StringBuffer().append("").append(this.maxStreak).append(" ").append(new String(TextResources.getText(85))).toString().toCharArray();
            if (this.getFont().charsWidth(TextResources.getText(80), 0, TextResources.getText(80).length) + 10 + this.getFont().charsWidth(charArray4, 0, charArray4.length) + 30 > this.screenWidth) {
                ++n8;
                ++n9;
            }
            // Number of rows that do not fit and have to be scrolled
            this.cursorMax = ((this.isReady() ? n8 : n9) * a3 - (visible - visible % a3)) / a3;
            if (this.cursorMax > 0) {
                // When scrolling, the arrows' heights come off the window. n10 is the list top
                // after the up arrow plus half the leftover partial row, n11 is the window cut to
                // whole rows, and cursorMax is recomputed for it.
                final int f = visible - (this.getSpriteSheet2().getFrameHeight(20) + this.getSpriteSheet2().getFrameHeight(21));
                final int n10 = n5 + ((f % a3 >> 1) + this.getSpriteSheet2().getFrameHeight(20));
                final int n11 = f - f % a3;
                this.cursorMax = ((this.isReady() ? n8 : n9) * a3 - n11) / a3;
                if (this.cursorIndex > 0) {
                    this.getSpriteSheet2().drawFrame(graphics, 20, -1, this.screenWidth / 2, n10);
                    // Each arrow's touch area is three times the frame in both directions,
                    // reaching one frame size beyond it on each side; a touch stores command 2 or
                    // 3 for updateSelect.
                    final int[] rect = this.keyPadSprites.getFrameRect(20);
                    this.touchRect[0] = rect[0] + this.screenWidth / 2 - rect[2];
                    this.touchRect[1] = rect[1] + n10 - rect[3];
                    this.touchRect[2] = rect[2] * 3;
                    this.touchRect[3] = rect[3] * 3;
                    if (this.getNoteDuration(this.touchRect)) {
                        DjGameScreen.pendingCommand = 2;
                    }
                }
                if (this.cursorIndex < this.cursorMax) {
                    this.getSpriteSheet2().drawFrame(graphics, 21, -1, this.screenWidth / 2, n10 + n11);
                    final int[] rect = this.keyPadSprites.getFrameRect(21);
                    this.touchRect[0] = rect[0] + this.screenWidth / 2 - rect[2];
                    this.touchRect[1] = rect[1] + n10 + n11 - rect[3];
                    this.touchRect[2] = rect[2] * 3;
                    this.touchRect[3] = rect[3] * 3;
                    if (this.getNoteDuration(this.touchRect)) {
                        DjGameScreen.pendingCommand = 3;
                    }
                }
                // The list is clipped to the window and moved up by cursorIndex rows.
                graphics.setClip(0, n10, this.screenWidth, n11);
                n5 = n10 - this.cursorIndex * a3;
            }
            // Each row call returns the next row's y. The stars go on the row after the percent,
            // which the label-only row 79 then shares.
            final int drawStatRow = this.drawStatRow(graphics, TextResources.getText(78), charArray3, n5, a3);
            this.drawStars(graphics, drawStatRow, percent);
            final int drawStatRow2 = this.drawStatRow(graphics, TextResources.getText(79), null, drawStatRow, a3);
            final int drawStatRow3 = this.drawStatRow(graphics, TextResources.getText(80), charArray4, drawStatRow2, a3);
            final String s5 = new StringBuffer().append("").append(this.scoreText).append(" ").append("x").toString();
            final int drawStatRow4 = this.drawStatRow(graphics, TextResources.getText(81), s5.toCharArray(), drawStatRow3, a3);
            final int drawStatRow5 = this.drawStatRow(graphics, TextResources.getText(this.isReady() ? 83 : 82), new StringBuffer().append("").append(this.roundIndex).toString().toCharArray(), drawStatRow4, a3);
            // When isReady is false, this shows the cumulative count up to the current track, the
            // same sum as sumTrackCounts but stopping at currentIndex.
            if (!this.isReady()) {
                int n12 = 0;
                for (int k = 0; k <= this.currentIndex; ++k) {
                    if (this.getTrackType(k) != 1) {
                        n12 += this.getCount(this.getTrackCount(k) - 1, this.getTrackFlag(k));
                    }
                }
                this.drawStatRow(graphics, TextResources.getText(84), new StringBuffer().append("").append(n12).toString().toCharArray(), drawStatRow5, this.getFont().getHeight());
            }
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
        this.drawHeaderFooter(graphics, this.leftLabel, this.rightLabel);
    }

    // Draws a label on the left and a value on the right, moving the value to the next line when both do not fit
    private final int drawStatRow(final Graphics graphics, final char[] array, final char[] array2, int n, final int n2) {
        // The label is left-aligned at x = 15 and the value right-aligned at screenWidth - 15.
        // They share a line when label + 5 + value fits in screenWidth - 30. Example: a 240 screen
        // with widths 120 and 100 gives 225 > 210, so the value drops one line. Returns the y
        // after the row.
        if (array != null) {
            this.getFont().drawChars(graphics, array, 0, array.length, 15, n, 4);
        }
        if (((array != null) ? this.getFont().charsWidth(array, 0, array.length) : 0) + 5 + ((array2 != null) ? this.getFont().charsWidth(array2, 0, array2.length) : 0) > this.screenWidth - 30) {
            n += n2;
        }
        if (array2 != null) {
            this.getFont().drawChars(graphics, array2, 0, array2.length, this.screenWidth - 15, n, 8);
        }
        return n + n2;
    }

    private final void drawHudLayer(final Graphics graphics) {
        // Header background: the image at the top, the subclass fill below it, the frame-0 strip
        // with a 2-pixel white line along its top, the player's figure outside battle, and both
        // tiled layers regardless of getValueA.
        this.background.draw(graphics, 0, 0);
        final int n = 0 + this.background.getHeight();
        this.fillBackground(graphics, n);
        this.getSpriteSheet2().drawFrame(graphics, 0, -1, 0, n);
        graphics.setColor(16777215);
        graphics.fillRect(0, n, this.screenWidth, 2);
        if (this.playerMode != 1) {
            this.turntableArms[2 + this.characterIndex].draw(graphics, this.screenWidth / 2, n);
        }
        this.drawBackgroundTiles(graphics, 0, 0, n);
        this.drawBackgroundTiles(graphics, 3, 1, n);
    }

    private final void drawResults(final Graphics graphics) {
        // Battle reuses the versus row with text 77 and puts text 131419 in the header strip.
        // Otherwise text 131419 sits a quarter of the way into the space between the strip and the
        // bottom reserve, and the accuracy percent sits at half of it.
        if (this.playerMode == 1) {
            this.drawRowOfItems(graphics, 0, TextResources.getText(77));
            final int n = this.background.getHeight() + 0;
            final int n1 = n + (this.getSpriteSheet2().getFrameHeight(0) / 3 + 0);
            this.drawLines(graphics, this.getFont(), TextResources.buildText(this.getFont(), TextResources.getText(131419), this.screenWidth, null), this.screenWidth / 2, n1, 0, 3);
        } else {
            this.drawHudLayer(graphics);
            final char[][] lines = TextResources.buildText(this.getBodyFont(), TextResources.getText(131432), this.screenWidth, null);
            final int n4 = this.background.getHeight() + 0;
            this.drawLines(graphics, this.getBodyFont(), lines, this.screenWidth / 2, n4 + this.getSpriteSheet2().getFrameHeight(0) / 3, 0, 3);
            final int n3 = n4 + this.getSpriteSheet2().getFrameHeight(0);
            final int n5 = this.screenHeight - this.getCurrentState() - n3;
            this.drawLines(graphics, this.getFont(), TextResources.buildText(this.getFont(), TextResources.getText(131419), this.screenWidth, null), this.screenWidth / 2, n3 + (n5 >> 2), 0, 3);
            final String s = new StringBuffer().append("").append(this.totalHits * 100 / this.totalMoves).append("%").toString();
            this.drawStatRow(graphics, TextResources.getText(88), s.toCharArray(), n3 + n5 / 2, this.getFont().getHeight());
        }
        this.drawHeaderFooter(graphics, this.leftLabel, this.rightLabel);
    }

    private final void drawCareerComplete(final Graphics graphics) {
        this.fillBackground(graphics, 0);
        this.drawLines(graphics, this.getFont(), TextResources.buildText(this.getFont(), TextResources.getText(131409), this.screenWidth, null), this.screenWidth / 2, this.screenHeight / 2, 0, 3);
        this.drawHeaderFooter(graphics, this.leftLabel, this.rightLabel);
    }

    private final void stopSounds() {
        System.out.println("stopAllSounds...");
        this.onPauseChanged();
    }

    private final void stopAllAudio() {
        // Channel 1 exists only for type 0 packages, matching what loadSongStreams loads.
        this.release(0);
        if (this.currentSong != null && this.currentSong.packageType == 0) {
            this.release(1);
        }
        System.gc();
    }

    public final void resetGame() {
        // Drops the references to the song's images, sheets, buffers and animations so they can be
        // collected, frees text group 2 and releases audio. The load steps must run again before
        // another game is drawn, because drawGame and its helpers read these fields directly.
        this.crowdBubbles = null;
        this.backBuffer = null;
        this.tutorialBuffer = null;
        this.background = null;
        this.djIconA = null;
        this.djIconB = null;
        this.ingameImageB = null;
        this.ingameImageA = null;
        this.songTitleImage = null;
        this.pendingTransition = false;
        this.scrollReverse = false;
        this.scrollRange = 0;
        this.scrollX = 0;
        this.upperAnimations = null;
        this.turntableArms = null;
        this.armAnimation = null;
        this.scratchAnimations = null;
        this.scratchOffsets = null;
        TextResources.freeText(2);
        this.lowerObjects = null;
        this.interfaceSprites = null;
        this.armSprites = null;
        this.messageSprites = null;
        this.pointerSprites = null;
        this.pointerAnimation = null;
        this.messageAnimation = null;
        this.sprite = null;
        this.clearAll();
        this.reset3();
        this.dispose();
        this.stopAllAudio();
        this.release();
        this.loadingHint = null;
        this.bubbleSprites = null;
    }

    public final void restartSong() {
        // Retry stops audio, reinitialises ProfileTimer with 30, and sets the state to 1 outside
        // battle or 0 in battle. It needs scratchAnimations from load step 13, so it cannot follow
        // resetGame.
        this.stopSounds();
        ProfileTimer.initCounters(30);
        this.setStatus(this.playerMode != 1 ? 1 : 0);
        this.setValueA(0);
        this.setValueB(2);
        this.resetRound();
        this.scrollX = 0;
        this.resetScratchState();
        for (int i = 0; i < 5; ++i) {
            this.scratchAnimations[i].finished = true;
        }
        this.clearMessage();
    }

    private void resetScratchState() {
        // Hides both feedback bubbles and stops all five lane animations.
        this.feedbackActive = false;
        for (int i = 0; i < 2; ++i) {
            this.feedbackSlots[i] = -1;
        }
        for (int j = 0; j < 5; ++j) {
            this.scratchAnimations[j].finished = true;
        }
    }

    public final void setStatus(final int m_nState) {
        // The previous state is kept before the entry actions run.
        this.previousState = this.m_nState;
        this.m_nState = m_nState;
        this.enterStatus(this.m_nState);
    }

    private void enterStatus(final int i) {
        // Entry actions per state; most of them set the left and right soft-key labels used by
        // drawHeaderFooter.
        switch (i) {
            case 0: {
                this.leftLabel = this.getSelectLabel();
                this.rightLabel = null;
                break;
            }
            case 1: {
                // Starts the arm animation that state 1 waits on.
                this.armAnimation.start(0, 0, 0, true);
                this.leftLabel = null;
                this.rightLabel = this.getPauseLabel();
                break;
            }
            case 2: {
                this.leftLabel = null;
                this.rightLabel = this.getPauseLabel();
                break;
            }
            case 4: {
                // Stats entry: stops audio, plays sound 4 if it is loaded, and stores the best
                // percent through updateMenuTransition.
                this.cursorIndex = 0;
                this.stopSounds();
                if (this.isLoaded(4)) {
                    this.play(4, 0);
                }
                final int packageIndex = this.findPackageIndex(this.currentSong);
                this.updateMenuTransition();
                if (!this.isReady()) {
                    // Outside battle, the round count is stored when it is higher than the saved
                    // one.
                    if (this.playerMode != 1 && packageIndex >= 0 && this.getCount(packageIndex, this.currentLevel) < this.roundIndex) {
                        this.setCount(this.roundIndex, packageIndex, this.currentLevel);
                    }
                    final int currentIndex = this.currentIndex;
                    if (this.isLastTrack()) {
                        this.setFlags(32);
                    }
                    // The finished track is set to 2 and its song marked not ready. A group of
                    // three tracks all at 2 earns a reward bit: tracks 0-2 give 1, 4-6 give 2,
                    // 8-10 give 4, 12-14 give 8 and 16-18 give 16, while the last track gives 32.
                    this.nextIndex = currentIndex;
                    this.trackStates[currentIndex] = 2;
                    this.getSong(this.getTrackCount(currentIndex)).ready = false;
                    if (this.trackStates[1] == 2 && this.trackStates[0] == 2 && this.trackStates[2] == 2) {
                        this.setFlags(1);
                    }
                    if (this.trackStates[5] == 2 && this.trackStates[4] == 2 && this.trackStates[6] == 2) {
                        this.setFlags(2);
                    }
                    if (this.trackStates[9] == 2 && this.trackStates[8] == 2 && this.trackStates[10] == 2) {
                        this.setFlags(4);
                    }
                    if (this.trackStates[13] == 2 && this.trackStates[12] == 2 && this.trackStates[14] == 2) {
                        this.setFlags(8);
                    }
                    if (this.trackStates[17] == 2 && this.trackStates[16] == 2 && this.trackStates[18] == 2) {
                        this.setFlags(16);
                    }
                    if (this.playerMode == 1 && this.playerMode == 1) {
                        // Finishing a battle track unlocks the next item if fewer items are held
                        // than battle tracks reached. Example: items 0b011 give free bit 2; with
                        // three battles reached 2 < 3, so bit 4 is set and bonusPending leads to
                        // the item screen.
                        final int firstFreeBit = this.firstFreeBit();
                        if (firstFreeBit < this.countSongsUpTo(currentIndex) && !this.isBitSet(1 << firstFreeBit)) {
                            this.unlockBit(1 << firstFreeBit);
                            this.bonusPending = true;
                        }
                    }
                    // nextTrackIndex works from the finished track and may change track states.
                    // currentIndex is restored afterwards so the stats still describe the finished
                    // track, and updateSelect moves on to nextIndex.
                    if (!this.isLastTrack()) {
                        this.nextIndex = this.nextTrackIndex();
                        this.currentIndex = this.nextIndex;
                    }
                    this.currentIndex = currentIndex;
                } else if (packageIndex >= 0 && this.getId(packageIndex, this.currentLevel) < this.roundIndex) {
                    this.setId(this.roundIndex, packageIndex, this.currentLevel);
                }
                String s;
                // Points per hit to one decimal, truncated: 47 points over 10 hits give 4 and (47
                // - 40) * 10 / 10 = 7, so "4.7"; zero hits give "0".
                if (this.totalHits != 0) {
                    final int n = this.points / this.totalHits;
                    final int n2 = (this.points - n * this.totalHits) * 10 / this.totalHits;
                    s = new StringBuffer().append("").append(n).append(".").append(n2).toString();
                } else {
                    s = "0";
                }
                this.scoreText = s;
                this.leftLabel = this.getSelectLabel();
                this.rightLabel = null;
                this.clearAll();
                break;
            }
            case 5: {
                this.stopSounds();
                if (this.isLoaded(5)) {
                    this.play(5, 0);
                }
                this.leftLabel = this.getRetryLabel();
                this.rightLabel = this.getBackLabel();
                this.clearAll();
                break;
            }
            case 6: {
                // The end of the run calls finishSong, then takes the same labels as the medal
                // screen.
                this.finishSong();
            }
            // falls through
            case 8: {
                this.leftLabel = this.getSelectLabel();
                this.rightLabel = null;
                break;
            }
            case 7: {
                this.resetSongVisuals();
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void resetSongAudio() {
        // Type 1 packages play as a stream and are stopped separately. State 7 is pushed unless
        // the session is already on one of states 4 to 8. A visible prompt is hidden, and its
        // promptShown entry is cleared after dismissPrompt set it, so the hint can appear again.
        if (this.currentSong.packageType == 1) {
            this.stopStream();
        }
        this.stopSounds();
        if (this.m_nState != 4 && this.m_nState != 5 && this.m_nState != 6 && this.m_nState != 8 && this.m_nState != 7) {
            this.pushState(7);
        }
        if (this.enabled && this.waitingForInput) {
            this.dismissPrompt(this.selectedIndex);
            this.promptShown[this.selectedIndex] = false;
        }
    }

    private final void drawBackdropLayer(final Graphics graphics, final int n, final boolean b) {
        // The second page uses frame 6 instead of 0. The frame is tiled by its width across the
        // screen, shifted by n, at the bottom edge. Example: a frame 64 wide on 240 pixels lands
        // at x = 0, 64, 128 and 192.
        int n3 = 0;
        if (b) {
            n3 = 6;
        }
        final int[] rect = this.interfaceSprites.getFrameRect(n3);
        for (int i = 0; i < this.screenWidth; i += rect[2]) {
            this.interfaceSprites.drawFrame(graphics, n3, -1, i + n, this.screenHeight - 0);
        }
    }

    private final void drawBackdropRow(final Graphics graphics, final int n) {
        // The area above the background is filled black, and the background's bottom sits on the
        // bar baseline, moved by the parallax offset n.
        final int[] rect = this.progressBarSprites.getFrameRect(0);
        final int n2 = this.screenHeight - 208 - 37 - rect[3] + 0;
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, n2 - this.background.getHeight());
        this.background.draw(graphics, 0 + n, n2 - this.background.getHeight());
    }

    private final void drawRowTiles(final Graphics graphics, final int n, final boolean b) {
        // Three lower frames per page, 0-2 or 3-5. The third one sits 245 pixels above the bottom
        // on the second page and 122 pixels above it on the first.
        int n2 = 0;
        int n3 = 1;
        int n4 = 2;
        if (b) {
            n2 = 3;
            n3 = 4;
            n4 = 5;
        }
        this.lowerObjects.drawFrame(graphics, n2, -1, n + 0, this.screenHeight);
        this.lowerObjects.drawFrame(graphics, n3, -1, n + this.screenWidth, this.screenHeight);
        this.lowerObjects.drawFrame(graphics, n4, -1, n + this.screenWidth, (b ? (this.screenHeight - 245) : (this.screenHeight - 122)));
    }

    private final void drawProgressBar(final Graphics graphics) {
        // The bar sits on the interface strip at the bottom of the screen.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        final int n = this.screenHeight - this.interfaceSprites.getFrameHeight(0) + 0;
        int n2 = 0;
        int n4 = 2;
        final int n5 = (int) ProfileTimer.getElapsed(17);
        // The bar blinks during the first seconds
        if (n5 < 4000 && n5 % 600 < 300) {
            // During the first 4000 ms of timer 17, frames 3 and 4 replace 0 and 2 in the first
            // 300 ms of every 600 ms.
            n2 = 3;
            n4 = 4;
        }
        for (int i = 0; i < this.screenWidth; i += this.progressBarSprites.getFrameWidth(n2)) {
            this.progressBarSprites.drawFrame(graphics, n2, -1, i, n);
        }
        // No fill is drawn before the song clock starts.
        if ((int) ProfileTimer.getElapsed(0) <= 0) {
            return;
        }
        // Progress outside battle spans totalLength. In battle it spans the current section from
        // getStartTime to getEndTime, and with no section it stays at 0.
        long offset = 0L;
        int origin = this.totalLength;
        if (this.playerMode == 1 && this.noteIndex != -1) {
            offset = this.getStartTime(this.noteIndex);
            origin = this.getEndTime(this.noteIndex) - this.getStartTime(this.noteIndex) + 1;
        }
        // The first 6000 ms of the clock are a lead-in, so progress counts from there. Example:
        // totalLength 120000, clock 66000 and a 240 screen give n7 = 60000 and a fill 120 pixels
        // wide. Before the lead-in ends, n7 and so the fill width are negative.
        int n7 = (int) (ProfileTimer.getElapsed(0) - 6000L - offset);
        if (this.playerMode == 1 && this.noteIndex == -1) {
            n7 = 0;
        }
        final int n8 = n7 * this.screenWidth / origin;
        // The fill is clipped to the progress width, and the marker frame is drawn at its end.
        graphics.setClip(0, n + this.progressBarSprites.getFrameY(0), n8, this.progressBarSprites.getFrameHeight(0));
        for (int j = 0; j < n8; j += this.progressBarSprites.getFrameWidth(1)) {
            this.progressBarSprites.drawFrame(graphics, 1, -1, j, n);
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.progressBarSprites.drawFrame(graphics, n4, -1, n8, n);
        // The debug readout shows whole seconds of 6000 + n7 ms.
        if (this.showDebug) {
            final char[] charArray = Integer.toString((6000 + n7) / 1000).toCharArray();
            this.getBodyFont().drawChars(graphics, charArray, 0, charArray.length, 0, n, 36);
        }
    }

    private final void drawPromptRow(final Graphics graphics, final int n, final int n2, final boolean b) {
        // Outside battle this shows the round count; in battle it shows the accuracy of side n,
        // and side 1 uses the highlight font. The clip takes the width of the text drawn last
        // time, so repainting the background there erases the old value even when the new one is
        // shorter; on the first call the current text is used.
        final int aR = this.roundIndex;
        final String s = "";
        Font font = this.getSmallFont();
        if (n == 1) {
            font = this.getHighlightFont();
        }
        final StringBuffer sb = new StringBuffer().append((this.playerMode == 1) ? Integer.toString(this.getAccuracy(n)) : Integer.toString(aR)).append((this.playerMode == 1) ? "%" : s);
        final char[] array = sb.toString().toCharArray();
        if (this.chars == null) {
            this.chars = array;
        }
        graphics.setClip(0 + n2, this.screenHeight - this.interfaceSprites.getFrameHeight(0) + 0, font.charsWidth(this.chars, 0, this.chars.length), font.getHeight());
        this.drawBackdropLayer(graphics, n2, b);
        this.drawRowTiles(graphics, n2, b);
        this.drawBase(graphics, n2);
        this.chars = array;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        font.drawChars(graphics, array, 0, array.length, 0 + n2, this.screenHeight - this.interfaceSprites.getFrameHeight(0) + 0, 20);
    }

    private final void drawRails(final Graphics graphics) {
        // The mode 1 button sits at the bottom left and the mode 0 button at 15,110. Each shows
        // while its pending value is non-zero or, in the first 350 ms of every 700 ms, while its
        // timer is non-zero. Frame 5 is used when either value is 3, otherwise frame 4. Touching
        // it, with a 9-pixel margin, stores command -1.
        if (this.mode != 2) {
            final boolean blinkOn = ProfileTimer.getElapsed(14) % 700L < 350L;
            final int level = this.getTimer(1);
            if (this.mode == 1 && (this.getPending(0) != 0 || (level != 0 && blinkOn))) {
                final int x = (this.noteSprites.getFrameWidth(39) >> 1) + 4;
                final int y = this.screenHeight - (this.noteSprites.getFrameHeight(39) >> 1) - 4;
                this.hudSprites.drawFrame(graphics, (this.getPending(0) != 3 && this.getTimer(1) != 3) ? 4 : 5, -1, x, y);
                this.touchRect[0] = 0;
                this.touchRect[1] = this.screenHeight - this.hudSprites.getFrameHeight(4) - 9;
                this.touchRect[2] = 9 + this.hudSprites.getFrameWidth(4) + 0;
                this.touchRect[3] = 9 + this.hudSprites.getFrameHeight(4);
                if (this.getNoteDuration(this.touchRect)) {
                    DjGameScreen.pendingCommand = -1;
                }
                // Prompt 9 points at this button.
                if (this.selectedIndex == 9) {
                    this.drawOverlay(graphics, this.noteSprites.getFrameWidth(39) >> 1, this.screenHeight - (this.noteSprites.getFrameHeight(39) >> 1));
                }
            }
            if (this.mode == 0 && (this.getPending(1) != 0 || (this.getTimer(0) != 0 && blinkOn))) {
                this.hudSprites.drawFrame(graphics, (this.getPending(1) != 3 && this.getTimer(0) != 3) ? 4 : 5, -1, 15, 110);
                this.touchRect[0] = 15 + this.hudSprites.getFrameX(4) - 9;
                this.touchRect[1] = 110 + this.hudSprites.getFrameY(4) - 9;
                this.touchRect[2] = this.hudSprites.getFrameWidth(4) + 18;
                this.touchRect[3] = this.hudSprites.getFrameHeight(4) + 18;
                if (this.getNoteDuration(this.touchRect)) {
                    DjGameScreen.pendingCommand = -1;
                }
            }
        }
    }

    private final int getOpponentIndexFromCount() {
        // Background number for loadSongImages: 1 when isReady is true, otherwise the group of the
        // current track plus 1.
        if (this.isReady()) {
            return 1;
        }
        return this.getCursorRow() + 1;
    }

    // The opponent is picked from the remaining characters, skipping the player's own one
    private final int getOpponentIndex() {
        // Example: characterIndex 1 with the battle count modulo 3 at 0, 1 or 2 gives 0, 2 and 3.
        // The player's own index is never returned, and results stay within 0..3.
        final int n = this.characterIndex;
        final int n3 = this.countSongsUpTo(this.currentIndex) % 3;
        return n3 < n ? n3 : n3 + 1;
    }

    private final void loadSongImages() {
        // The background loads once and is kept until resetGame. In battle, the icon and in-game
        // images for both DJs are chosen by index, with any index above 2 giving the fourth file.
        // The title row maps character 2 to row 1 and character 3 to row 0; the column is the
        // number of battle tracks reached minus 1, so between one and five must be reached.
        // Failures are printed and leave the later fields unset.
        try {
            if (this.background == null) {
                this.background = new ImageAsset(new StringBuffer().append("/background").append(this.getOpponentIndexFromCount()).append(".png").toString());
            }
            if (this.playerMode == 1) {
                int n3 = this.characterIndex;
                this.djIconA = new ImageAsset((n3 == 0) ? "/icondj1.png" : ((n3 == 1) ? "/icondj2.png" : ((n3 == 2) ? "/icondj3.png" : "/icondj4.png")));
                this.ingameImageA = new ImageAsset((n3 == 0) ? "/ingamedj1.png" : ((n3 == 1) ? "/ingamedj2.png" : ((n3 == 2) ? "/ingamedj3.png" : "/ingamedj4.png")));
                final int n4 = this.getOpponentIndex();
                this.djIconB = new ImageAsset((n4 == 0) ? "/icondj1.png" : ((n4 == 1) ? "/icondj2.png" : ((n4 == 2) ? "/icondj3.png" : "/icondj4.png")));
                this.ingameImageB = new ImageAsset((n4 == 0) ? "/ingamedj1.png" : ((n4 == 1) ? "/ingamedj2.png" : ((n4 == 2) ? "/ingamedj3.png" : "/ingamedj4.png")));
                if (n3 == 2) {
                    --n3;
                } else if (n3 == 3) {
                    n3 = 0;
                }
                if (this.songTitleImage == null) {
                    this.songTitleImage = new ImageAsset(this.bigItemPaths[n3][this.countSongsUpTo(this.currentIndex) - 1]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int getCursorColumn() {
        return this.currentIndex;
    }

    public final int getCursorRow() {
        // Group index of the current track.
        return this.trackForIndex(this.currentIndex);
    }

    public static int drawLines(final Graphics graphics, final Font font, final char[][] array, final int n, int n2, final int n3, final int n4) {
        // Vertical anchor bits are handled here: 2 centres the block on y and 0x20 puts its bottom
        // at y. Each line is then drawn with only the bits 1, 4 and 8. Example: three lines of
        // height 10 with spacing 0 and anchor 3 at y 100 start at 85, and the call returns 115.
        if ((n4 & 0x2) != 0x0) {
            n2 -= font.getHeight() * array.length / 2;
        } else if ((n4 & 0x20) != 0x0) {
            n2 -= font.getHeight() * array.length;
        }
        for (int i = 0; i < array.length; ++i) {
            font.drawChars(graphics, array[i], 0, array[i].length, n, n2, n4 & 0xD);
            n2 += font.getHeight() + n3;
        }
        return n2;
    }

    public final boolean isLastTrack() {
        // The track count is the levelData length divided by 4.
        return this.currentIndex == this.levelData.length / 4 - 1;
    }

    public final int getTrackType(final int n) {
        return this.levelData[n * 4 + 0];
    }

    public final int getTrackFlag(final int n) {
        return this.levelData[n * 4 + 1];
    }

    public final int getTrackCount(final int n) {
        return this.levelData[n * 4 + 2];
    }

    public final boolean rollOpponentHit() {
        // Rolls 0 to 99 against the current group's chance, minus 10 when timer 1 reads 3 and
        // minus 20 when it reads 4. Example: chance 85 with value 3 gives 75, so 75 of the 100
        // possible rolls succeed.
        final int n = Math.abs(this.getRandom().nextInt()) % 100;
        final int an = this.getTimer(1);
        int n3 = 0;
        if (an == 3) {
            n3 = 10;
        }
        if (an == 4) {
            n3 = 20;
        }
        return n < this.difficultyChances[this.getCursorRow()] - n3;
    }

    public final boolean isTrackOpen(final int n) {
        // Under the demo lock, every track except 0 reports true.
        if (!this.isDemoLocked()) {
            return this.trackStates[n] == 0;
        }
        return n != 0;
    }

    public final boolean isTrackDone(final int n) {
        // True when every track of group n is still in state 0; an empty group gives true.
        boolean b = true;
        for (int j = 0; j < this.trackCounts[n]; ++j) {
            b &= this.trackStates[this.getTimeOffset(n) + j] == 0;
        }
        return b;
    }

    public final void loadLevel(final String s) {
        // Level file layout: a group count byte, one count byte per group, a package count byte
        // followed by that many skipped bytes, a track count byte, then four bytes per track.
        // counters gets one row of four -1 values per group.
        try {
            final DataInputStream dataInputStream = new DataInputStream(DjGameScreen.class.getResourceAsStream(s));
            final byte value = dataInputStream.readByte();
            this.counters = new int[value][4];
            for (int i = 0; i < this.counters.length; ++i) {
                for (int j = 0; j < this.counters[i].length; ++j) {
                    this.counters[i][j] = -1;
                }
            }
            this.difficultyChances = new int[value];
            for (int k = 0; k < this.difficultyChances.length; ++k) {
                this.difficultyChances[k] = 100;
            }
            // The first five groups get chances of 75 to 95 and later ones 100. A file with fewer
            // than five groups throws here, and the catch ends loading.
            this.difficultyChances[0] = 75;
            this.difficultyChances[1] = 80;
            this.difficultyChances[2] = 85;
            this.difficultyChances[3] = 90;
            this.difficultyChances[4] = 95;
            this.trackCounts = new byte[value];
            dataInputStream.readFully(this.trackCounts);
            final byte value2 = dataInputStream.readByte();
            dataInputStream.readFully(new byte[value2]);
            final byte b = dataInputStream.readByte();
            this.levelData = new byte[b * 4];
            dataInputStream.readFully(this.levelData);
            dataInputStream.close();
            // Existing track states are kept, so reloading does not reset progress.
            if (this.trackStates == null) {
                this.trackStates = new byte[b];
            }
            this.packages = new ContentPackage[value2];
            this.loadPackages();
            // The first group's tracks become available, then the per-package counters are
            // allocated.
            this.markTrack(0);
            this.allocCounts(this.packages.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadPackages() {
        // A bundled /package{i}.dat is loaded. Without one, the package gets text entries 91 + i
        // and 103 + i as its name and version, and a path built from SM, i and getRegion.
        for (int i = 0; i < this.packages.length; ++i) {
            final boolean b = DjGameScreen.class.getResourceAsStream(getPackagePath(i)) == null;
            this.packages[i] = new ContentPackage(!b);
            if (b) {
                this.packages[i].setName(new String(TextResources.getText(91 + i)));
                this.packages[i].setVersion(new String(TextResources.getText(103 + i)));
                this.packages[i].path = new StringBuffer().append("SM").append(i).append(this.getRegion()).toString();
            } else {
                getPackagePath(i);
                try {
                    this.packages[i].loadFromResource(getPackagePath(i));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final int countOpenTracks(final int n, final boolean b) {
        // With b true, returns the group size; otherwise returns how many tracks come before the
        // first state-0 track of group n. Example: states 1, 2, 0, 0 give 2.
        if (b) {
            return this.trackCounts[n];
        }
        for (int i = 0; i < this.trackCounts[n]; ++i) {
            if (this.isTrackOpen(this.getTimeOffset(n) + i)) {
                return i;
            }
        }
        return this.trackCounts[n];
    }

    public final int countRemaining(final int n) {
        // Counts the tracks of group n, except battle tracks still in state 0.
        int n2 = 0;
        for (int i = 0; i < this.trackCounts[n]; ++i) {
            if (!this.isTrackOpen(this.getTimeOffset(n) + i) || this.getTrackType(this.getTimeOffset(n) + i) != 1) {
                ++n2;
            }
        }
        return n2;
    }

    public final int getTimeOffset(final int n) {
        // Example: counts {4, 4, 4} give 8 for group 2.
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            n2 += this.trackCounts[i];
        }
        return n2;
    }

    public final int getTrackTotal() {
        return this.levelData.length / 4;
    }

    public final int countTracks(final boolean b) {
        // With b true, returns the number of groups; otherwise returns the index of the first
        // group whose first track is in state 0, or the group count if there is none.
        if (b) {
            return this.trackCounts.length;
        }
        for (int i = 0; i < this.trackCounts.length; ++i) {
            if (this.isTrackOpen(this.getTimeOffset(i))) {
                return i;
            }
        }
        return this.trackCounts.length;
    }

    public final int trackForIndex(final int n) {
        // Subtracts group sizes until the index is used up. Example with counts {4, 4, 4}: index 5
        // goes 5, 1, -3 and gives group 1; index 4 goes 4, 0, -4 and also gives 1. An index past
        // the end gives -1, except exactly the total, 12, which leaves 0 and gives group 2.
        int n2 = 0;
        int n3 = n;
        for (int i = 0; n3 >= 0 && i < this.trackCounts.length; ++i) {
            n3 -= this.trackCounts[i];
            ++n2;
        }
        --n2;
        if (n3 > 0) {
            n2 = -1;
        }
        return n2;
    }

    private final void drawOverlayRow(final Graphics graphics, final int n2, final boolean b) {
        // The frame is 1 plus getValueB. Nothing is erased on the first call, while lastArmIndex
        // is still 0.
        final int n3 = 1 + this.getValueB();
        // Repaint the area of the previous frame before drawing the new one
        if (this.lastArmIndex != n3 && this.lastArmIndex > 0) {
            graphics.setClip(this.interfaceSprites.getFrameX(this.lastArmIndex) + this.getCenterX() + n2, this.interfaceSprites.getFrameY(this.lastArmIndex) + this.getCenterY(), this.interfaceSprites.getFrameWidth(this.lastArmIndex), this.interfaceSprites.getFrameHeight(this.lastArmIndex));
            this.drawBackdropLayer(graphics, n2, b);
            this.drawRowTiles(graphics, n2, b);
            this.drawBase(graphics, n2);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
        this.lastArmIndex = n3;
        this.interfaceSprites.drawFrame(graphics, n3, -1, this.getCenterX() + n2, this.getCenterY());

        // Prompt 7 points at the position of interface frame 7.
        if (this.selectedIndex == 7) {
            this.drawOverlay(graphics, this.getCenterX() + n2 + this.interfaceSprites.getFrameX(7), this.getCenterY() + this.interfaceSprites.getFrameY(7));
        }
    }

    public static String getPackagePath(final int n) {
        // n is the 0-based package index.
        return new StringBuffer().append("/package").append(n).append(".dat").toString();
    }

    public final ContentPackage getSong(final int n) {
        // n counts from 1, as the track bytes do, so 0 throws.
        return this.packages[n - 1];
    }

    public final ContentPackage getSavedData() {
        return this.currentSong;
    }

    public final void updateMessage(final String s, final int n) {
        // Replaces line n of the message being shown; updateCountdown uses it for the digit.
        if (this.messageLines != null) {
            this.messageLines[n] = s;
        }
    }

    public final void showMessage(final String[] messageLines, final long messageDeadline, final int messageFlags) {
        // A new message is ignored while one is showing. The deadline is counted in ms on timer 2,
        // which is reset here.
        if (this.messageLines == null) {
            this.messageFlags = messageFlags;
            ProfileTimer.resetTimer(2);
            this.messageLines = messageLines;
            this.messageDeadline = messageDeadline;
            this.messageAnimation.start(0, 0, 0, true);
        }
    }

    public final void updateMessageTimer(final int n) {
        // An expired message resets the deadline to 0, which lets updateCutscene post the next
        // one.
        if (this.messageLines == null) {
            return;
        }
        if (ProfileTimer.getElapsed(2) > this.messageDeadline) {
            this.messageLines = null;
            this.messageDeadline = 0L;
            return;
        }
        this.messageAnimation.update(n);
    }

    public final void drawMessage(final Graphics graphics, final int n) {
        // Text appears only after the opening animation has finished; flag 2 centres the lines on
        // y and 0x20 ends them at y.
        final Font font = this.getBodyFont();
        if (this.messageLines != null) {
            this.messageAnimation.draw(graphics, this.screenWidth / 2, n);
            int n2 = n;
            if ((this.messageFlags & 0x2) != 0x0) {
                n2 -= this.messageLines.length * font.getHeight() / 2;
            } else if ((this.messageFlags & 0x20) != 0x0) {
                n2 -= this.messageLines.length * font.getHeight();
            }
            if (this.messageAnimation.finished) {
                for (int i = 0; i < this.messageLines.length; ++i) {
                    font.drawChars(graphics, this.messageLines[i].toCharArray(), 0, this.messageLines[i].length(), this.screenWidth / 2, n2 + 0, 17);
                    n2 += font.getHeight();
                }
            }
        }
    }

    public final void clearMessage() {
        this.messageLines = null;
        this.messageDeadline = 0L;
    }

    // In battle mode, announces the opponent's turn shortly before the current section ends
    private final void updateCutscene() {
        final int n;
        // Runs only for battle sections that have a following section, because the gap to
        // getStartTime(n + 1) sets the duration. It fires within the last 4000 ms of section n,
        // counted after the 6000 ms lead-in, while no message is up. Example: a section ending at
        // 60000 with the next starting at 70000 gives 80% of 10000 plus 4000, i.e. 12000 ms. The
        // text entry depends on mode (mode 0 takes the next one) and names the opponent.
        if (this.playerMode == 1 && (n = this.noteIndex) >= 0 && n < (this.maxScores[0].length << 1) - 1) {
            final int n2 = (int) ProfileTimer.getElapsed(0);
            final int n3 = n2 - 6000 - this.getStartTime(n);
            if (this.messageDeadline == 0L && n3 > this.getEndTime(n) - this.getStartTime(n) - 4000 && n2 - 6000 < this.getEndTime(n)) {
                final int n4 = (this.getStartTime(n + 1) - this.getEndTime(n)) * 80 / 100;
                final char[] text = TextResources.getText(131415 + (this.mode == 0 ? 1 : 0));
                final char[][] args = new char[1][];
                args[0] = TextResources.getText(72 + this.getOpponentIndex());
                final char[][] lines = TextResources.buildText(this.getBodyFont(), text, this.screenWidth, args);
                this.showMessage(new String[]{new String(lines[0]), new String(Integer.toString(3))}, n4 + 4000, 2);
                ProfileTimer.resetTimer(18);
                ProfileTimer.resetTimer(17);
            }
        }
    }

    private final void updateCountdown() {
        final int n;
        // Counts 3, 2, 1 over the message time on timer 18, which updateCutscene resets. Example:
        // a deadline of 12000 shows 3 until 4000 ms, 2 until 8000 ms, then 1. With no message the
        // deadline is 0 and the method returns at once.
        if ((n = (int) ProfileTimer.getElapsed(18)) >= this.messageDeadline) {
            return;
        }
        this.updateMessage(Integer.toString(Math.max(Math.min(3, 3 - n / (int) (this.messageDeadline / 3L)), 1)), 1);
    }

    private int nextTrackIndex() {
        // At the group's last track, the next group is made available and the following index is
        // returned. Otherwise the first track before the last that is not done is returned; if all
        // are done, the last one is set to 1 and returned. Example: a group starting at 4 with 4
        // tracks and states 2, 2, 1 returns 6; with all three at 2, track 7 becomes 1.
        if (this.currentIndex == this.getTimeOffset(this.getCursorRow()) + this.countOpenTracks(this.getCursorRow(), true) - 1) {
            this.markTrack(this.trackForIndex(this.currentIndex + 1));
            return this.currentIndex + 1;
        }
        for (int lastInGroup = this.countOpenTracks(this.getCursorRow(), true) - 1, i = 0; i < lastInGroup; ++i) {
            if (this.trackStates[this.getTimeOffset(this.getCursorRow()) + i] != 2) {
                return this.getTimeOffset(this.getCursorRow()) + i;
            }
        }
        final int last = this.getTimeOffset(this.getCursorRow()) + this.countOpenTracks(this.getCursorRow(), true) - 1;
        this.trackStates[last] = 1;
        return last;
    }

    public final void markTrack(final int n) {
        // Moves the group's tracks, all but the last, from 0 to 1, stopping at the first that is
        // not 0, so a group already opened is left as it is; that early return also skips the
        // track 0 change below. nextTrackIndex opens the last track.
        if (this.trackStates != null) {
            final int n2 = this.countOpenTracks(n, true) - 1;
            final int trackOffset = this.getTimeOffset(n);
            for (int i = trackOffset; i < trackOffset + n2; ++i) {
                if (this.trackStates[i] != 0) {
                    return;
                }
                this.trackStates[i] = 1;
            }
            if (n == 0) {
                this.getSong(this.getTrackCount(0)).ready = false;
            }
        }
        this.needsRedraw2 = true;
    }

    public final int getMenuPosition() {
        return this.playerMode;
    }

    public final int getScrollOffset() {
        return this.currentLevel;
    }

    public final void onModeChanged(final int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public final int indexOfSong(final ContentPackage contentPackage) {
        // Compares by identity; returns -1 for null or when not found.
        if (contentPackage == null) {
            return -1;
        }
        for (int i = 0; i < this.packages.length; ++i) {
            if (this.packages[i] != null && this.packages[i] == contentPackage) {
                return i;
            }
        }
        return -1;
    }

    public final void resetTracks() {
        // Every track returns to 0 and every song to ready, then the first group opens.
        if (this.trackStates != null) {
            for (int i = 0; i < this.trackStates.length; ++i) {
                this.trackStates[i] = 0;
                this.getSong(this.getTrackCount(i)).ready = true;
            }
        }
        this.markTrack(0);
    }

    public final int firstFreeBit() {
        return this.firstFreeBitOf(this.characterIndex);
    }

    public final int firstFreeBitOf(final int n) {
        // Counts the low set bits. Example: 0b0111 gives 3, and 0 gives 0.
        int i = 0;
        for (int j = 1; (this.itemAmounts[n] & j) != 0x0; j <<= 1) {
            ++i;
        }
        return i;
    }

    public final void unlockBit(final int n) {
        this.itemAmounts[this.characterIndex] |= n;
    }

    public final boolean isBitSet(final int n) {
        return (this.itemAmounts[this.characterIndex] & n) != 0x0;
    }

    private final int countSongsUpTo(final int n) {
        // Counts the battle tracks from 0 to n inclusive.
        int n2 = 0;
        for (int i = 0; i <= n; ++i) {
            if (this.getTrackType(i) == 1) {
                ++n2;
            }
        }
        return n2;
    }

    private void updateMenuTransition() {
        // Stores the percent as a new best where it is higher. When isReady is false this happens
        // only outside battle, by package and level; when it is true, it uses findPackageIndex,
        // which also covers extra songs.
        if (!this.isReady()) {
            if (this.playerMode == 1) {
                return;
            }
            final int percent = this.totalHits * 100 / this.totalMoves;
            if (this.getCount2(this.getTrackCount(this.currentIndex) - 1, this.currentLevel) < percent) {
                this.setCount2(percent, this.getTrackCount(this.currentIndex) - 1, this.currentLevel);
            }
            if (this.getFlag(this.getTrackCount(this.currentIndex) - 1, this.currentLevel) < percent) {
                this.setFlag(percent, this.getTrackCount(this.currentIndex) - 1, this.currentLevel);
            }
            return;
        }
        final int percent = this.totalHits * 100 / this.totalMoves;
        if (this.getFlag(this.findPackageIndex(this.currentSong), this.currentLevel) < percent) {
            this.setFlag(percent, this.findPackageIndex(this.currentSong), this.currentLevel);
        }
    }

    private void drawItemWon(final Graphics graphics) {
        // Same layout as drawMedalWon, with the item title image. After unlockBit the free bit has
        // moved up by one, so firstFreeBit - 1 is the item just won: items 0b011 become 0b111,
        // giving text 46 + 2.
        final int drawHeaderText = this.drawHeaderText(graphics, TextResources.getText(76), true);
        final int n = drawHeaderText + (this.screenHeight - drawHeaderText - this.getCurrentState()) / 2;
        final int max = Math.max(this.keyPadSprites.getFrameHeight(16) / 2, this.songTitleImage.getHeight() / 2);
        this.keyPadSprites.drawFrame(graphics, 16, -1, this.screenWidth / 2, n - max);
        this.getFont().drawChars(graphics, TextResources.getText(89), 0, TextResources.getText(89).length, this.screenWidth / 2, n - max - this.getFont().getHeight(), 1);
        final char[] text = TextResources.getText(46 + this.firstFreeBit() - 1);
        this.getFont().drawChars(graphics, text, 0, text.length, this.screenWidth / 2, n + max, 1);
        this.songTitleImage.draw(graphics, this.screenWidth / 2 - this.songTitleImage.getWidth() / 2, n - this.songTitleImage.getHeight() / 2);
        this.drawHeaderFooter(graphics, this.leftLabel, this.rightLabel);
    }

    private final boolean hasPendingBonus() {
        // True when any of the six low reward bits is earned and not yet shown.
        for (int i = 0; i < 6; ++i) {
            if (this.isFlagUnlocked(1 << i)) {
                return true;
            }
        }
        return false;
    }

    private void updateItemWon() {
        // State 7: after the item, pending medals come next, then the end of the run or the next
        // track.
        if (this.isPressedOnce(5) || this.isPressedOnce(14) || this.isPressedOnce(21) || getPendingCommand() == -1) {
            resetPending(true);
            if (this.hasPendingBonus()) {
                this.setStatus(8);
            } else if (this.isLastTrack()) {
                this.setStatus(6);
            } else {
                this.currentIndex = this.nextIndex;
                this.changeScene(3);
            }
        }
    }

    private void resetSongVisuals() {
        this.leftLabel = this.getSelectLabel();
        this.rightLabel = null;
    }

    public static String extractSongTitle(final String s, final boolean b) {
        // Input is title|author, with a three-character prefix such as EN: when b is true and a
        // colon sits at index 2. Example: FR:Song|Band with b true gives Song. Without a bar, or
        // with b true and no colon at index 2, the fallback text is returned.
        if ((!b || s.indexOf(':') == 2) && s.indexOf('|') != -1) {
            final String s2 = b ? "EN:" : "";
            final String substring = s.substring(s2.length(), s.length());
            return substring.substring(0, substring.indexOf('|'));
        }
        return "Unknown Song";
    }

    public static String extractSongAuthor(final String s, final boolean b) {
        // Same format and checks as extractSongTitle; returns what follows the first bar.
        if ((!b || s.indexOf(':') == 2) && s.indexOf('|') != -1) {
            final String s2 = b ? "EN:" : "";
            final String substring = s.substring(s2.length(), s.length());
            return substring.substring(substring.indexOf('|') + 1, substring.length());
        }
        return "Unknown Author";
    }

    public static String songKey(final ContentPackage contentPackage) {
        // Key in the form name|version, the format the extract methods split; null if the package
        // or either part is absent.
        if (contentPackage == null || contentPackage.getName() == null || contentPackage.getVersion() == null) {
            return null;
        }
        return new StringBuffer().append(contentPackage.getName()).append("|").append(contentPackage.getVersion()).toString();
    }

    public final void setFlags(final int n) {
        // ORs bits into rewardIndex; in this class only setPackages(true) clears them.
        this.rewardIndex |= n;
    }

    public final boolean hasReward(final int n) {
        return (this.rewardIndex & n) != 0x0;
    }

    public final boolean isFlagUnlocked(final int n) {
        // Earned and not yet shown on the medal screen.
        return (this.rewardIndex & n) != 0x0 && (this.unlockedMask & n) == 0x0;
    }

    public final void drawHoldButton(final Graphics graphics, final int n, final int n2, final int n3) {
        // The device layout picks one of two frame sets: 18 to 21, or 8, 10, 12 and 14, whose next
        // frame shows for 150 ms after timer 20 + button was reset. A held touch on the frame
        // stores the button number, 0 to 3, as the command.
        final boolean b = this.device.getKeypadLayout() == 128 || this.device.getModelId() == 57 || this.device.getModelId() == 58 || this.device.getModelId() == 52;
        int n4 = -1;
        if (n3 == 0) {
            n4 = (b ? 18 : 8);
        } else if (n3 == 1) {
            n4 = (b ? 19 : 10);
        } else if (n3 == 2) {
            n4 = (b ? 20 : 12);
        } else if (n3 == 3) {
            n4 = (b ? 21 : 14);
        }
        // Show the pressed frame for a moment after the key was hit
        if (!b && ProfileTimer.getElapsed(20 + (n4 - 8) / 2) < 150L) {
            ++n4;
        }
        final int[] b2 = this.keyPadSprites.getFrameRect(n4);
        this.touchRect[0] = b2[0] + n - 0;
        this.touchRect[1] = b2[1] + n2 - 0;
        this.touchRect[2] = b2[2] + 0;
        this.touchRect[3] = b2[3] + 0;
        if (this.getNoteDuration(this.touchRect)) {
            DjGameScreen.pendingCommand = n3;
        }
        this.keyPadSprites.drawFrame(graphics, n4, -1, n, n2);
    }

    public final int findPackageIndex(final ContentPackage contentPackage) {
        // Packages are searched first, then extra songs, which are numbered after them. Example:
        // 10 packages and the second extra song give 11.
        for (int i = 0; i < this.packages.length; ++i) {
            if (contentPackage == this.packages[i]) {
                return i;
            }
        }
        if (this.extraSongs != null && this.extraSongs.size() > 0) {
            for (int j = 0; j < this.extraSongs.size(); ++j) {
                if ((ContentPackage) this.extraSongs.elementAt(j) == contentPackage) {
                    return j + this.packages.length;
                }
            }
        }
        return -1;
    }

    public final boolean isVisible() {
        // Reports screenDirty.
        return this.screenDirty;
    }

    public final void onChanged(final boolean refreshOverlay) {
        this.refreshOverlay = refreshOverlay;
    }

    private void drawCountdownText(final Graphics graphics) {
        // Text is chosen by cutscene frame: 131412 plus the frame for 0 to 4, entry 131 for 5, and
        // 131412 again for 6. Lines are centred around three quarters of the way down, each over a
        // white band as wide as the screen.
        int n = 131412;
        if (this.cutsceneFrame <= 4) {
            n += this.cutsceneFrame;
        } else if (this.cutsceneFrame == 5) {
            n = 131;
        }
        final char[][] a = TextResources.buildText(this.getBodyFont(), TextResources.getText(n), this.screenWidth, null);
        int n2 = this.screenHeight * 3 / 4 - a.length * (this.getBodyFont().getHeight() + 3) / 2;
        for (int i = 0; i < a.length; ++i) {
            final int a2 = this.getBodyFont().charsWidth(a[i], 0, a[i].length);
            final int n3 = this.screenWidth / 2 - a2 / 2;
            graphics.setColor(16777215);
            graphics.fillRect(0, n2, this.screenWidth, this.getBodyFont().getHeight());
            this.getBodyFont().drawChars(graphics, a[i], 0, a[i].length, n3, n2, 4);
            n2 += this.getFont().getHeight() + 3;
        }
    }

    public final boolean trigger(final int selectedIndex) {
        // The prompt index must be below 10. Outside battle any unshown prompt can appear; in
        // battle, mode 0 accepts only 7 and 8 and mode 1 only 9. Accepting starts timer 26 for the
        // 6000 ms timeout and asks for the text to be rendered again.
        if (this.enabled && !this.waitingForInput && !this.promptShown[selectedIndex] && ((this.playerMode != 1 || this.playerMode == 1 && this.mode == 0) && selectedIndex != 9 || selectedIndex == 9)) {
            if (selectedIndex < 7 && this.playerMode == 1) {
                return false;
            }
            if (selectedIndex == 9 && this.playerMode == 1 && this.mode == 0) {
                return false;
            }
            if (selectedIndex == 8 && this.playerMode == 1 && this.mode == 1) {
                return false;
            }
            this.waitingForInput = true;
            this.selectedIndex = selectedIndex;
            ProfileTimer.resetTimer(26);
            this.tutorialPending = true;
            this.pointerAnimation.start(0, 1, 0, true);
            return true;
        }
        return false;
    }

    public final void updatePrompt(final int n) {
        // While a prompt is up, it times out after 6000 ms. Otherwise prompt 9 is offered once
        // timer 27 passes 11000 ms, provided the timer has started and pending 0 is non-zero.
        if (!this.enabled) {
            return;
        }
        if (this.waitingForInput) {
            if (ProfileTimer.getElapsed(26) > 6000L) {
                this.dismissPrompt(this.selectedIndex);
            }
            this.pointerAnimation.update(n);
            return;
        }
        if (ProfileTimer.getElapsed(27) > 11000L && this.timerStarted && this.getPending(0) != 0) {
            this.trigger(9);
        }
    }

    public final void drawPrompt(final Graphics graphics, final int n) {
        if (!this.enabled || !this.waitingForInput) {
            return;
        }
        char[] array = null;
        // Index 6 has no text, so nothing is drawn for it.
        switch (n) {
            case 0: {
                array = TextResources.getText(131443);
                break;
            }
            case 1: {
                array = TextResources.getText(131444);
                break;
            }
            case 2: {
                array = TextResources.getText(131422);
                break;
            }
            case 3: {
                array = TextResources.getText(131423);
                break;
            }
            case 4: {
                array = TextResources.getText(131439);
                break;
            }
            case 5: {
                array = TextResources.getText(131440);
                break;
            }
            case 6: {
                break;
            }
            case 7: {
                array = TextResources.getText(131441);
                break;
            }
            case 8: {
                array = TextResources.getText(131430);
                break;
            }
            case 9: {
                array = TextResources.getText(131442);
                break;
            }
            default: {
                array = "problems!".toCharArray();
                break;
            }
        }
        if (array != null) {
            this.drawPromptBox(graphics, array, true);
        }
    }

    private final void drawPromptBox(final Graphics graphics, final char[] array, final boolean b) {
        // The box is 80% of the screen width and centred; for example, a 240 screen gives a box
        // 192 wide at x = 24. The text width excludes the side frames, and the height adds the top
        // and bottom frames. With b true the box starts at y 0; otherwise it is centred between
        // the multiplier frame plus 30 and the bottom.
        final SpriteSheet bubbleSprites = this.bubbleSprites;
        final Font font = this.getFont();
        final int n = this.screenWidth * 80 / 100;
        final int n2 = (this.screenWidth - n) / 2;
        final int n3 = n - bubbleSprites.getFrameWidth(18) - bubbleSprites.getFrameWidth(19) - 0;
        final char[][] a = TextResources.buildText(font, array, n3, null);
        final int textHeight = a.length * (font.getHeight() + 0);
        final int n4 = textHeight + bubbleSprites.getFrameHeight(16) + bubbleSprites.getFrameHeight(17);
        int n5 = 0;
        if (!b) {
            final int top = this.sprite.getFrameHeight(6) + 30;
            n5 = this.getCenterY() + top + (this.screenHeight - this.getCenterY() - top - n4) / 2;
        }
        final int n6 = n5 + bubbleSprites.getFrameHeight(16);
        final int n7 = n2 + bubbleSprites.getFrameWidth(18) + (n3 >> 1) + 0;
        // Corners use frames 12 to 15, the top and bottom edges use frames 16 and 17 tiled under a
        // clip, and the sides use 18 and 19.
        bubbleSprites.drawFrame(graphics, 12, -1, n2, n5);
        bubbleSprites.drawFrame(graphics, 13, -1, n2 + n, n5);
        bubbleSprites.drawFrame(graphics, 15, -1, n2 + n, n5 + n4);
        bubbleSprites.drawFrame(graphics, 14, -1, n2, n5 + n4);
        int i = n7 - (n3 >> 1);
        graphics.setClip(i, 0, n3, this.screenHeight);
        for (int n8 = i + n3; i < n8; i += bubbleSprites.getFrameWidth(16)) {
            bubbleSprites.drawFrame(graphics, 16, -1, i, n5);
            bubbleSprites.drawFrame(graphics, 17, -1, i, n5 + n4);
        }
        int j = n6;
        graphics.setClip(0, j, this.screenWidth, textHeight);
        for (int n9 = j + textHeight; j < n9; j += bubbleSprites.getFrameHeight(18)) {
            bubbleSprites.drawFrame(graphics, 18, -1, n2, j);
            bubbleSprites.drawFrame(graphics, 19, -1, n2 + n, j);
        }
        // The text is rendered once into an off-screen buffer and then copied each frame
        if (this.tutorialPending) {
            System.out.println("rendering the tutorial text");
            // The text is rendered at the same screen coordinates where it is shown, so copying
            // the buffer at 0,0 under the text clip lines it up; this needs tutorialBuffer from
            // load step 9.
            final Graphics graphics2 = this.tutorialBuffer.getGraphics();
            graphics2.setColor(16777215);
            graphics2.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.paintLines(graphics2, a, 0, a.length, font, n7, n6 + 0, 0, 17);
            this.tutorialPending = false;
        }
        graphics.setClip(n7 - (n3 >> 1), n6, n3, textHeight);
        graphics.drawImage(this.tutorialBuffer, 0, 0, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public final void drawOverlay(final Graphics graphics, final int n, final int n2) {
        if (this.waitingForInput) {
            this.pointerAnimation.draw(graphics, n, n2);
        }
    }

    public final void loadSongStreams() {
        // Stream 0 uses field 3, or field 4 for type 0. Bundled packages read the metadata from
        // their resource; downloaded ones read the slice of savedData after the header, so this
        // must run before load step 11 clears savedData.
        final ContentPackage currentSong = this.currentSong;
        try {
            if (currentSong.offline) {
                currentSong.loadMetaFromResource(getPackagePath(this.indexOfSong(currentSong)));
                String s = currentSong.getField(3);
                if (currentSong.packageType == 0) {
                    s = currentSong.getField(4);
                }
                this.loadStream(currentSong.metaData, s, 0);
                currentSong.metaData = null;
                System.gc();
            } else {
                final int computeHeaderSize = ContentPackage.computeHeaderSize(this.savedData);
                final int readMetaLength = currentSong.readMetaLength(this.savedData);
                String s2 = currentSong.getField(3);
                if (currentSong.packageType == 0) {
                    s2 = currentSong.getField(4);
                }
                this.loadStream(new ByteArrayInputStream(this.savedData, computeHeaderSize, readMetaLength), s2, 0);
                System.gc();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Type 0 also gets stream 1 from the event data with field 3, read either from the
        // resource or from the savedData slice starting at computeTotalSize.
        if (currentSong.packageType == 0) {
            try {
                if (currentSong.offline) {
                    currentSong.loadEventFromResource(getPackagePath(this.indexOfSong(currentSong)));
                    final String s = currentSong.getField(3);
                    this.loadStream(currentSong.eventData, s, 1);
                    currentSong.eventData = null;
                    System.gc();
                    return;
                }
                final int computeTotalSize = currentSong.computeTotalSize(this.savedData);
                final int readEventLength = currentSong.readEventLength(this.savedData);
                this.loadStream(new ByteArrayInputStream(this.savedData, computeTotalSize, readEventLength), currentSong.getField(3), 1);
                System.gc();
                return;
            } catch (Exception ex2) {
                ex2.printStackTrace();
                return;
            }
        }
        if (currentSong.packageType != 1) {
            currentSong.isMidiPackage();
        }
    }

    public final void dismissPrompt(final int n) {
        // Marks the prompt as shown so trigger skips it, and forces a full repaint to erase the
        // box.
        this.waitingForInput = false;
        this.promptShown[n] = true;
        this.screenDirty = true;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final boolean isHintsEnabled() {
        return this.enabled;
    }

    public final void setHintsEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isTouchMarksEnabled() {
        // Backed by the paused field.
        return this.paused;
    }

    public final void setTouchMarksEnabled(final boolean paused) {
        this.paused = paused;
    }

    public abstract String getRegion();

    public abstract boolean hasRegion();

    public abstract void finishSong();

    public abstract void pushState(int i);
}
