/*
 * Runs the game's frame loop on a small stack of numeric states. Each frame first works through a
 * queue of loading events for up to 100 ms, then runs the logic for the current state, and drawing
 * picks a screen by the same state. Every state change goes through onStateChanged, which queues
 * the loading events the new state needs and sets the soft-key labels. Loading progress is the
 * share of queued events already handled; it drives the load bar and the checks that move a
 * loading state on once its queue is empty. It also writes and reads two save slots in a fixed
 * field order, applies typed codes, and hands fonts, labels and app properties to the superclass.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Sección de la lógica general de eventos necesarios para el procesamiento del juego, es decir, es 
 * la encargada de pintar la información y atender a la interacción humana y de OTRA INDOLE durante
 * gran parte de la ejecución del juego.
 * 
 * Implementa la máquina de estados finitos y gestiona los eventos del juego.
 * 
 * Gestiona animaciones, logica de input, control de rondas, etc.
 */
public final class MainCanvas extends LevelSelectScreen {
	/**
	 * While true, the frame update skips the event queue and zeroes eventsSubmitted, so
	 * getFadeLevel reports -4096 as if loading had finished.
	 */
	private boolean eventsPaused = false;
	/**
	 * Circular buffer of pending loading-event ids: eventHead indexes the oldest entry and
	 * eventCount counts the pending ones. It is set to null after the last event is handled, and
	 * enqueueEvent allocates a new one whenever the count is zero.
	 */
	private int[] eventQueue;
	private int eventHead;
	private int eventCount;
	/**
	 * Number of events queued since the queue was last empty; together with eventCount it gives
	 * the loading progress.
	 */
	private int eventsSubmitted;
	/**
	 * Base progress in 4096-based fixed point; when nonzero, getFadeLevel maps raw progress into
	 * the span from this value up to 4096.
	 */
	private int fadeOffset;
	/**
	 * Set by clearEvents and cleared by enqueueEvent; while set with a nonzero fadeOffset,
	 * getFadeLevel returns fadeOffset unchanged.
	 */
	private boolean clearPending;
	/**
	 * Holds up to 10 states, with stackTop indexing the current one; entries start at 0, so the
	 * first state is 0.
	 */
	private int[] stateStack;
	/**
	 * State that was replaced or left in the most recent transition.
	 */
	private int previousState;
	/**
	 * Lets the dirty-flag cursor override in state 9 happen only the first time the flag is seen.
	 */
	private boolean pauseLatched;
	private int stackTop;
	public int frameCount;
	private Random rnd;
	private Font scoreDigits2Font;
	private Font scoreDigitsFont;
	public Font smallFont;
	public Font skFont;
	public Font largeFont;
	public Font mediumFont;
	private Image playLogo;
	public char[] welcomeLabel;
	public char[] menuHelpLabel;
	public char[] tapHintLabel;
	public char[] pauseLabel;
	public char[] backLabel;
	public char[] goLabel;
	public char[] optionsLabel;
	public char[] creditsLabel;
	public char[] titleLabel;
	public char[] skipLabel;
	private SpriteSheet loadBar;
	private int[] scratchBuffer;
	public char[] name;
	public Image splashImage;
	private int listHeight;
	/**
	 * Menu page saved when state 12 is pushed over state 5; entering state 5 from 12 returns to
	 * this page.
	 */
	private int cType;
	/**
	 * Saved in slot A and exposed through hasMoreItems and refresh.
	 */
	private boolean soundEnabled;
	/**
	 * Saved in slot A; finishSong sets it and isSecretUnlocked reads it.
	 */
	private boolean dataLoaded;
	/**
	 * Packs two 1-based indexes: the low byte is the entry and the second byte is the group.
	 */
	public int menuCursor;
	/**
	 * Counts 0 to 3 on each load-bar paint to pick animated marker frames 4 to 7.
	 */
	private int animFrame2;
	/**
	 * Set once a state-entry event (8 to 14, 22, 23) runs. After that, a failing event throws
	 * instead of dropping to state 9.
	 */
	private boolean strictEvents = false;
	/**
	 * Time at which accumulateTime paused a running menu page; -1 means no music restart is
	 * pending.
	 */
	private long lastPauseTime = -1L;
	public Thread gameThread;

	static {
		new Vector();
	}

	/**
	 * Starts the Watchdog thread at the highest thread priority (10) and registers this canvas as
	 * the display; the state stack begins at index 0 holding state 0.
	 */
	public MainCanvas() {
		Watchdog.now();
		stateStack = new int[10];
		pauseLatched = false;
		dataLoaded = false;

		display = this;
		if (gameThread == null) {
			gameThread = new Thread(new Watchdog(this));
			gameThread.setPriority(10);
			gameThread.start();
		}
	}

	/**
	 * Loads state from reader
	 * 
	 * @param reader the stream the saved state is read from
	 * @throws IOException if error occurs while loading
	 */
	public final void readSlotA(DataInputStream reader) throws IOException {
		// Fields are read in exactly the order writeSlotA writes them, so a change to one method
		// must be mirrored in the other or every later value shifts.
		this.soundEnabled = reader.readBoolean();
		this.dataLoaded = reader.readBoolean();
		int count = reader.readInt();

		// The names and scores arrays are parallel, and both take the stored entry count.
		this.names = new char[count][];
		this.setScores(new int[count]);

		for (int i = 0; i < count; ++i) {
			this.names[i] = reader.readUTF().toCharArray();
			this.scores[i] = reader.readInt();
		}

		super.nickname = reader.readUTF().toCharArray();
		super.currentIndex = reader.readInt();
		super.needsRedraw2 = reader.readBoolean();
		int trackCount;
		// A stored count of zero means no track states were saved, and trackStates becomes null.
		if ((trackCount = reader.readInt()) > 0) {
			super.resetTracks();
			super.trackStates = new byte[trackCount];

			for (int i = 0; i < super.trackStates.length; ++i) {
				super.trackStates[i] = reader.readByte();
				ContentPackage song;
				// A song that is ready stays ready unless its saved state is 2; songs that are
				// already not ready stay that way.
				if ((song = super.getSong(super.getTrackCount(i))).ready) {
					song.ready = super.trackStates[i] != 2;
				}
			}
		} else {
			super.trackStates = null;
		}

		// Exactly four item amounts are stored, with no count in front.
		int[] amounts = new int[4];

		for (int i = 0; i < 4; ++i) {
			amounts[i] = reader.readInt();
		}

		super.itemAmounts = amounts;
		super.characterIndex = reader.readInt();
		// read returns one unsigned byte, matching writeByte, and the cast turns it back into a
		// signed byte.
		super.rewardIndex = (byte) reader.read();
		int songCount = reader.readInt();
		super.extraSongs = new Vector(songCount);

		// Each extra song is stored as a key and a path; the title and author are split back out
		// of the key, reversing songKey.
		for (int i = 0; i < songCount; ++i) {
			String key = reader.readUTF();
			String path = reader.readUTF();
			ContentPackage pack;
			(pack = new ContentPackage(false)).setName(DjGameScreen.extractSongTitle(key, false));
			pack.setVersion(DjGameScreen.extractSongAuthor(key, false));
			pack.path = path;
			super.extraSongs.addElement(pack);
		}

		// No length is stored for this block, so it is present only if counts exists now; writer
		// and reader must agree on whether counts is null.
		if (super.counts != null) {
			for (int i = 0; i < super.counts.length; ++i) {
				for (int j = 0; j < 3; ++j) {
					super.setCount(reader.readShort(), i, j);
				}
			}
		}

		// The row count comes from the packages plus the extra songs, so the extra songs must be
		// read before this table. Each row holds three shorts.
		super.ids = new int[super.packages.length + super.extraSongs.size()][3];

		for (int i = 0; i < super.ids.length; ++i) {
			for (int j = 0; j < 3; ++j) {
				super.setId(reader.readShort(), i, j);
			}
		}

		if (super.counts2 != null) {
			for (int i = 0; i < super.counts2.length; ++i) {
				for (int j = 0; j < 3; ++j) {
					super.setCount2(reader.readShort(), i, j);
				}
			}
		}

		super.flags = new int[super.packages.length + super.extraSongs.size()][3];

		for (int i = 0; i < super.flags.length; ++i) {
			for (int j = 0; j < 3; ++j) {
				super.setFlag(reader.readShort(), i, j);
			}
		}

		// The stored count drives this loop; each flag goes into the existing promptShown array.
		int promptCount = reader.readInt();

		for (int i = 0; i < promptCount; ++i) {
			super.promptShown[i] = reader.readBoolean();
		}

		super.unusedCount = reader.readInt();
		// The row count is stored and each row gets three columns, matching the inner loop of
		// writeSlotA.
		super.counters = new int[reader.readInt()][3];

		for (int i = 0; i < super.counters.length; ++i) {
			for (int j = 0; j < super.counters[i].length; ++j) {
				super.counters[i][j] = reader.readInt();
			}
		}
	}

	/**
	 * Loads settings from reader
	 * 
	 * @param reader the stream the saved settings are read from
	 * @throws IOException if error occurs while loading
	 */
	public final void readSlotB(DataInputStream reader) throws IOException {
		// Reads four values in the order writeSlotB writes them: pause flag, enabled flag,
		// language index and the paused field.
		super.setPausedFlag(reader.readBoolean());
		super.enabled = reader.readBoolean();
		TextResources.setLanguage(reader.readInt());
		super.paused = reader.readBoolean();
	}

	/**
	 * Records state to writer
	 * 
	 * @param writer the stream the state is written to
	 * @throws IOException if error occurs while saving
	 */
	public final boolean writeSlotA(DataOutputStream writer) throws IOException {
		// Mirrors readSlotA field for field; both methods must keep the same order and the same
		// presence conditions.
		writer.writeBoolean(this.soundEnabled);
		writer.writeBoolean(this.dataLoaded);
		// A null score table is written as count 0, and the loop below then writes no entries.
		writer.writeInt(this.scores == null ? 0 : this.scores.length);

		for (int i = 0; i < (this.scores == null ? 0 : this.scores.length); ++i) {
			writer.writeUTF(new String(this.names[i]));
			writer.writeInt(this.scores[i]);
		}

		// The nickname is written from getDisplayText(false), and readSlotA reads it back into
		// nickname.
		writer.writeUTF(new String(super.getDisplayText(false)));
		writer.writeInt(super.currentIndex);
		writer.writeBoolean(super.needsRedraw2);
		// A null or empty trackStates is written as count 0, which readSlotA restores as null.
		if (super.trackStates != null && super.trackStates.length != 0) {
			writer.writeInt(super.trackStates.length);

			for (int i = 0; i < super.trackStates.length; ++i) {
				writer.writeByte(super.trackStates[i]);
			}
		} else {
			writer.writeInt(0);
		}

		// Exactly four amounts are written, so itemAmounts must hold at least four entries.
		int[] amounts = super.itemAmounts;

		for (int i = 0; i < 4; ++i) {
			writer.writeInt(amounts[i]);
		}

		writer.writeInt(super.characterIndex);
		writer.writeByte(super.rewardIndex);
		// A null extraSongs is written as count 0, so readSlotA creates an empty vector.
		if (super.extraSongs == null) {
			writer.writeInt(0);
		} else {
			writer.writeInt(super.extraSongs.size());

			for (int i = 0; i < super.extraSongs.size(); ++i) {
				ContentPackage pack = (ContentPackage) super.extraSongs.elementAt(i);
				// songKey combines the title and author that readSlotA later splits apart.
				writer.writeUTF(DjGameScreen.songKey(pack));
				writer.writeUTF(pack.getPath());
			}
		}

		if (super.counts != null) {
			for (int i = 0; i < super.counts.length; ++i) {
				for (int j = 0; j <= 2; ++j) {
					// Values are narrowed to short, so anything outside -32768..32767 wraps; for
					// example, 40000 is stored as -25536.
					writer.writeShort((short) super.getCount(i, j));
				}
			}
		}

		int[][] table;
		// If ids was never created, a zeroed table of the expected size is created and written, so
		// the reader's fixed row count still matches.
		if ((table = super.ids) == null) {
			table = super.ids = new int[super.packages.length + super.extraSongs.size()][3];
		}
		for (int i = 0; i < table.length; ++i) {
			for (int j = 0; j < 3; ++j) {
				writer.writeShort((short) super.getId(i, j));
			}
		}

		if (super.counts2 != null) {
			for (int i = 0; i < super.counts2.length; ++i) {
				for (int j = 0; j <= 2; ++j) {
					writer.writeShort((short) super.getCount2(i, j));
				}
			}
		}

		// The same zeroed-table fallback as for ids, sized from packages plus extra songs.
		if ((table = super.flags) == null) {
			table = super.flags = new int[super.packages.length + super.extraSongs.size()][3];
		}
		for (int i = 0; i < table.length; ++i) {
			for (int j = 0; j < 3; ++j) {
				writer.writeShort((short) super.getFlag(i, j));
			}
		}

		writer.writeInt(super.promptShown == null ? 0 : super.promptShown.length);

		for (int i = 0; i < (super.promptShown == null ? 0 : super.promptShown.length); ++i) {
			writer.writeBoolean(super.promptShown[i]);
		}

		writer.writeInt(super.unusedCount);
		// The row count is written first, and super.counters must not be null here.
		writer.writeInt(super.counters.length);

		for (int i = 0; i < super.counters.length; ++i) {
			for (int j = 0; j < super.counters[i].length; ++j) {
				writer.writeInt(super.counters[i][j]);
			}
		}

		// The result is always true; failures surface only as IOException.
		return true;
	}

	/**
	 * Records settings to writer
	 * 
	 * @param writer the stream the settings are written to
	 * @throws IOException if error occurs while saving
	 */
	public final boolean writeSlotB(DataOutputStream writer) throws IOException {
		// Same four values and order that readSlotB reads.
		writer.writeBoolean(super.isPaused());
		writer.writeBoolean(super.enabled);
		writer.writeInt(TextResources.getCurrentIndex());
		writer.writeBoolean(super.paused);
		return true;
	}

	/**
	 * Per-frame update. It drains loading events within a time budget, runs the superclass resume
	 * hook, and then runs the logic for the state that was current once loading was done for this
	 * frame.
	 */
	private void measureIndexed(int i) {
		++this.frameCount;
		// With loading paused or the queue empty, eventsSubmitted drops to zero, so getFadeLevel
		// returns -4096 and the loading states below move on.
		if (this.eventsPaused || this.eventCount <= 0) {
			this.eventsSubmitted = 0;
		} else {
			long startTime = Watchdog.now();

			// procesa eventos de carga durante como máximo 100 ms por frame
			do {
				// A failure before any state-entry event has run drops the queue, resets the game
				// and enters state 9. Once strictEvents is set, a failure throws with the failing
				// id instead.
				if (!this.handleLoadEvent(this.eventQueue[this.eventHead])) {
					if (!this.strictEvents) {
						this.clearEvents();
						super.resetGame();
						this.changeScene(9);
						return;
					}
					throw new IllegalArgumentException("Unable to load event id = " + this.eventQueue[this.eventHead]);
				}

				// The head advances modulo the buffer length; after the last event the queue is
				// released and the loop stops even if time remains.
				this.eventHead = (this.eventHead + 1) % this.eventQueue.length;
				if (--this.eventCount <= 0) {
					this.eventCount = 0;
					this.eventQueue = null;
					break;
				}
			} while (Watchdog.now() - startTime < 100L);
		}

		// The state is captured before onResume, so the switch below acts on it even if onResume
		// leads to a state change.
		int type = this.getState();

		try {
			// Exceptions from onResume are printed and handled here. State 16 moves to 17, and
			// state 5 on page 27 changes to page 55.
			super.onResume();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			if (type == 16) {
				this.changeScene(17);
			} else if (type == 5 && super.state == 27) {
				super.changePage(55);
			}
		}

		// 500 ms after accumulateTime paused page 6 of state 5, music player 3 restarts if
		// isPaused is true. The timestamp is then reset so this runs only once.
		if (this.getState() == 5 && super.state == 6 && this.lastPauseTime != -1L
				&& Watchdog.now() - this.lastPauseTime > 500L) {
			if (super.isPaused()) {
				super.play(3, 0);
			}

			this.lastPauseTime = -1L;
		}

		// States that only wait for loading (0 to 4, 10, 11) move on when getFadeLevel is -4096.
		// That happens on the frame after the queue empties, once eventsSubmitted has been zeroed.
		switch (type) {
			case 0:
				// The logo is loaded on the first frame in state 0 and kept until the loading
				// screens are left.
				if (playLogo == null) {
					playLogo = ResourceLoader.loadImage("/iplay.png");
				}
				if (this.getFadeLevel() == -4096) {
					this.changeScene(1);
				}

				ProfileTimer.initCounters(30);
				break;
			case 1:
			case 2:
			case 10:
				if (this.getFadeLevel() == -4096) {
					this.changeScene(5);
					playLogo = null;
				}
				break;
			case 3:
				if (this.getFadeLevel() == -4096) {
					// needsRedraw2 routes to the info screen 14 once and is then cleared, so later
					// passes go straight to state 13.
					if (super.needsRedraw2) {
						this.changeScene(14);
						super.needsRedraw2 = false;
					} else {
						this.changeScene(13);
					}
				}
				break;
			case 4:
				if (this.getFadeLevel() == -4096) {
					this.changeScene(6);
				}
				break;
			case 5:
			case 6:
			case 7:
			case 12:
				super.update(i);
				break;
			case 8:
				super.updateState(i);
				super.checkRetry();
				break;
			case 9:
				// State 9 waits for loading to finish, then for key 5, 14 or 21 or pending command
				// 6, which drawHintScreen sets on any touch.
				if (this.getFadeLevel() == -4096 && (this.isPressedOnce(5) || this.isPressedOnce(14)
						|| this.isPressedOnce(21) || DjGameScreen.getPendingCommand() == 6)) {
					DjGameScreen.resetPending(true);
					this.changeScene(8);
				}
				break;
			case 11:
				if (this.getFadeLevel() == -4096) {
					this.changeScene(5);
				}
				break;
			case 13:
				super.handleInput();
				break;
			case 14:
				this.advanceScreen(i);
				break;
			case 15:
				break;
			case 16:
				// Key 22 or pending command -2, the right soft key in drawHeaderFooter, leaves the
				// download screen for state 13 and resets the connection.
				if (this.isPressedOnce(22) || DjGameScreen.getPendingCommand() == -2) {
					DjGameScreen.resetPending(true);
					this.changeScene(13);
					super.saving = true;
					super.resetConnection();
				}
				break;
			case 17:
				// Key 21, any key in keyGroupA, or pending command -1 (the left soft key) returns
				// to state 13.
				if (this.isPressedOnce(21) || this.anyKeyHeld(ActionKeys.keyGroupA)
						|| DjGameScreen.getPendingCommand() == -1) {
					DjGameScreen.resetPending(true);
					this.changeScene(13);
					super.saving = true;
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Info-screen input. The right soft key (key 22 or pending -2) goes to state 2; otherwise key
	 * 5, 14 or 21 or pending -1 goes back to state 13. Both paths pop the superclass stack, and
	 * step runs every frame either way.
	 */
	private void advanceScreen(int i) {
		if (!this.isPressedOnce(22) && DjGameScreen.getPendingCommand() != -2) {
			if (this.isPressedOnce(5) || this.isPressedOnce(14) || this.isPressedOnce(21) || DjGameScreen
					.getPendingCommand() == -1) {
				DjGameScreen.resetPending(true);
				this.changeScene(13);
				super.pop();
			}
		} else {
			DjGameScreen.resetPending(true);
			this.changeScene(2);
			super.pop();
		}

		super.step();
	}

	/**
	 * Per-frame entry point; it reaches measureIndexed through dispatchFrame.
	 */
	public final void updateFrame(int i) {
		this.dispatchFrame(i);
	}

	private void dispatchFrame(int i) {
		this.measureIndexed(i);
	}

	/**
	 * Draws the screen for the current state first, then the keypad on top of it.
	 */
	public final void drawOverlay(Graphics g) {
		this.drawByState(g);
		super.drawKeypad(g);
	}

	/**
	 * Draws the loading bar while load events are pending
	 * @param g The running graphics object
	 * @param i The current state; state 1 skips the caption text
	 */
	private void paintLoadBar(Graphics g, int i) {
		int progress;
		// Nothing is drawn when no loading is in progress (-4096).
		if ((progress = this.getFadeLevel()) != -4096) {
			// Puts the caption line at 85% of the screen height; scaling by 1000 first keeps
			// precision. For a height of 320: 320000/100 = 3200, times 85 = 272000, divided by
			// 1000 = 272.
			int textY = (super.screenHeight * 1000) / 100 * 85 / 1000 + 0;
			if (i != 1) {
				char[] caption = TextResources.getText(0);
				g.setColor(0);
				this.smallFont.drawChars(g, caption, 0, caption.length,
						super.screenWidth / 2 - this.smallFont.charsWidth(caption, 0, caption.length) / 2,
						textY - this.smallFont.getHeight(), 20);
			}

			// scaledWidth is ten times the width, so barX is 15% and barWidth 70% of the width;
			// for a width of 240 that gives 36 and 168.
			int scaledWidth = (super.screenWidth * 1000) / 100;
			int barY = textY + 1;
			int barX = (scaledWidth * 15) / 1000;
			int barWidth = (scaledWidth * 70) / 1000;
			if (this.loadBar == null) {
				return;
			}

			// By where they are drawn, frame 0 is the left end, frame 1 the right end, frame 2 the
			// empty tile, frame 3 the filled tile, and frames 4 to 7 the moving marker.
			int tileWidth = this.loadBar.getFrameWidth(2);
			g.setClip(barX, barY, barWidth, this.loadBar.getFrameHeight(0));
			int markerFrame = 4 + this.animFrame2;
			this.animFrame2 = (this.animFrame2 + 1) % 4;
			int innerWidth = barWidth - this.loadBar.getFrameWidth(0) - this.loadBar.getFrameWidth(1);
			// One extra tile, plus the <= loop bound, overdraws past the inner width; the clip set
			// above hides the excess.
			int tiles = innerWidth / tileWidth + 1;
			int x = barX + this.loadBar.getFrameWidth(0);

			for (int t = 0; t <= tiles; ++t) {
				this.loadBar.drawFrame(g, 2, -1, x, barY);
				x += tileWidth;
			}

			this.loadBar.drawFrame(g, 0, -1, barX, barY);
			// The bar spans 15% to 85% of the width, so screenWidth - barX equals barX + barWidth
			// and the right end sits flush with the bar's edge.
			this.loadBar.drawFrame(g, 1, -1, super.screenWidth - barX - this.loadBar.getFrameWidth(1), barY);
			// progress is a fraction scaled so that 4096 is the whole bar; shifting innerWidth up
			// by 12 and back down yields that fraction of innerWidth in pixels.
			int filledWidth = FixedPoint.multiply(innerWidth << 12, progress) >> 12;
			int filledTiles = filledWidth / tileWidth;
			int fillX = barX + this.loadBar.getFrameWidth(0);

			for (int t = 0; t <= filledTiles; ++t) {
				this.loadBar.drawFrame(g, 3, -1, fillX, barY);
				fillX += tileWidth;
			}

			// The marker is clipped to the inner strip and centred on the end of the filled tiles.
			g.setClip(barX, 0, innerWidth, super.screenHeight);
			this.loadBar.drawFrame(g, markerFrame, -1, fillX - tileWidth / 2, barY);
			// Restores the full-screen clip for whatever is drawn after the bar.
			g.setClip(0, 0, super.screenWidth, super.screenHeight);
		}

	}

	/**
	 * Draws the screen that belongs to the current state
	 * @param graphics The running graphics object
	 */
	private void drawByState(Graphics graphics) {
		int controlElement;

		// Each state owns one screen; states 0 and 15 draw nothing here.
		switch (controlElement = this.getState()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 10:
			case 11:
				this.drawLoadingScreen(graphics, controlElement);
				break;
			case 5:
			case 6:
			case 7:
			case 12:
				super.render(graphics);
				break;
			case 8:
				super.drawScene(graphics);
				break;
			case 9:
				this.drawHintScreen(graphics, controlElement);
				break;
			case 13:
				super.paintItems(graphics);
				break;
			case 14:
				this.drawInfoScreen(graphics);
				break;
			case 16:
				this.drawDownloadScreen(graphics);
				break;
			case 17: {
				super.fillBackground(graphics, 0);
				// Draws the header text, then centres the wrapped body text vertically in the
				// space between the header and the footer line.
				int top = 0 + this.drawTextLines(graphics, TextResources.buildText(super.font,
						TextResources.getText(65767), super.screenWidth, (char[][]) null), 0);
				char[][] lines = TextResources.buildText(this.smallFont, TextResources.getText(65727),
						super.screenWidth, (char[][]) null);
				int footerHeight = MessageRenderer.lineHeight();
				int y = top + (super.screenHeight - top - footerHeight) / 2;
				super.paintLines(graphics, lines, 0, lines.length, this.smallFont, super.screenWidth / 2,
						y, 3, 3);
				this.drawHeaderFooter(graphics, super.leftLabel, super.rightLabel);
				break;
			}
			default:
				break;
		}

		// While a touch is held and paused is set, a white 30-pixel cross marks the touch point.
		if (touchHeld && super.paused) {
			graphics.setColor(16777215);
			graphics.drawLine(touchX - 15, touchY, touchX + 15, touchY);
			graphics.drawLine(touchX, touchY - 15, touchX, touchY + 15);
		}

	}

	private void drawLoadingScreen(Graphics graphics, int controlElement) {
		int var4;
		// State 1 shows a white screen with the centred logo; the other loading states show black
		// with keypad frame 17 anchored at the bottom edge.
		if (controlElement != 1) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
			var4 = super.screenHeight;
			super.keyPadSprites.drawFrame(graphics, 17, -1, 0, var4);
		} else {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
			if (this.playLogo != null) {
				graphics.drawImage(this.playLogo, super.screenWidth / 2,
						super.screenHeight / 2, 3);
			}
		}

		this.paintLoadBar(graphics, controlElement);
	}

	/**
	 * Draws the hint screen shown before a round starts
	 * @param graphics The running graphics object
	 * @param state The requested state
	 */
	private void drawHintScreen(Graphics graphics, int state) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
		super.keyPadSprites.drawFrame(graphics, 17, -1, 0, super.screenHeight);
		int totalHeight = 0;
		char[] hintText = null;
		// Player mode 1 counts as multiplayer.
		int multiPlayer = (super.playerMode == 1) ? 1 : 0;
		// The page comes from the group byte in multiplayer and from the low byte otherwise, minus
		// one. For cursor 0x0203, multiplayer gives page 1 and single player gives page 2.
		int page = (multiPlayer != 0 ? ((this.menuCursor & 0xff00) >> 8) : (this.menuCursor & 0xffff00ff)) - 1;

		// The extra hint text appears only on the first single-player page; a lookup failure
		// leaves it null.
		if (multiPlayer == 0 && page == 0) {
			try {
				hintText = TextResources.getText(131443);
			} catch (Exception ex) {
				hintText = null;
			}
		}

		char[][] hintLines = null;
		if (hintText != null) {
			hintLines = TextResources.buildText(this.smallFont, hintText, super.screenWidth - 40, (char[][]) null);
			// Each line adds its height plus a 3-pixel gap, with no gap after the last line.
			totalHeight = 0 + (hintLines.length * (this.smallFont.getHeight() + 3) - 3);
		}

		// Reserves room for the hint image (three image heights on page 0, one otherwise) with 10
		// pixels above and below; without an image only 3 pixels are added.
		if (super.loadingHint != null && hintText != null) {
			totalHeight += 10;
			totalHeight = (page == 0) ? (totalHeight + 3 * super.loadingHint.getHeight())
					: (totalHeight + super.loadingHint.getHeight());

			totalHeight += 10;
		} else {
			totalHeight += 3;
		}

		char[] bodyText;
		try {
			// The text id depends on mode and page, and a failed lookup leaves bodyText null, so
			// no body is drawn.
			bodyText = (multiPlayer != 0) ? TextResources.getText(131429 + page)
					: ((page == 0) ? TextResources.getText(131444 + page)
					: TextResources.getText(131421 + page));
		} catch (Exception ex) {
			bodyText = null;
		}

		char[][] bodyLines = null;
		if (bodyText != null) {
			bodyLines = TextResources.buildText(this.smallFont, bodyText, super.screenWidth - 40, (char[][]) null);
			totalHeight += bodyLines.length * (this.smallFont.getHeight() + 3) - 3;
		}

		// Centres the whole block vertically, then lifts it 40 pixels.
		int y = super.screenHeight / 2 - totalHeight / 2 - 40;

		if (hintText != null) {
			for (int line = 0; line < hintLines.length; ++line) {
				this.smallFont.drawChars(graphics, hintLines[line], 0, hintLines[line].length,
						super.screenWidth / 2, y, 17);
				y += this.smallFont.getHeight() + 3;
			}

			y -= 3;
		}

		if (super.loadingHint != null && (hintText != null || bodyText != null)) {
			y += 10;
			if (multiPlayer == 0 && page == 0) {
				// The touch sprites load on the first frame that needs them and are drawn only
				// from the next frame. Their frame 0 is replaced with an image loaded with an
				// alpha mask.
				if (this.touchSprites == null) {
					this.touchSprites = SpriteSheet.load("/touchscreen.uspac", "/notestouch.png",
							null, 0, null);
					ImageAsset[] frames = this.touchSprites.getImages();
					Image touchImage = AlphaImageLoader.loadAlphaImage("/notestouch.png", "/notestouchmask.png");
					frames[0] = new ImageAsset(touchImage);
				} else {
					y += this.touchSprites.getFrameHeight(0);
					this.touchSprites.drawFrame(graphics, 0, -1, super.screenWidth / 2, y);
					y += this.touchSprites.getFrameHeight(0);
				}
			} else {
				super.loadingHint.draw(graphics, super.screenWidth / 2 - super.loadingHint.getWidth() / 2,
						y);
				y += super.loadingHint.getHeight();
			}

			y += 10;
		} else {
			y += 5;
			if (multiPlayer == 0 && page == 0 && hintText != null) {
				// rejilla de teclas 1-9 con un color por columna
				int[] colors = new int[]{16711680, 16776960, 32768};
				// Each cell is one large-font line tall with 5-pixel spacing; left starts 1.5
				// steps left of centre so the 3x3 grid is centred, and digits run '1' to '9'.
				int cellSize = this.largeFont.getHeight();
				int step = cellSize + 5;
				int left = super.screenWidth / 2 - 3 * step / 2;

				for (int row = 0; row < 3; ++row) {
					for (int col = 0; col < 3; ++col) {
						this.largeFont.drawChars(graphics, new char[]{(char) (48 + (3 * row + col + 1))}, 0, 1,
								left + col * step + 7, y + 0, 0);
						graphics.setColor(colors[col]);
						graphics.drawRoundRect(left + col * step, y + 0, cellSize, cellSize, 3, 3);
					}

					y += step;
				}
			}
		}

		if (bodyText != null && bodyLines != null) {
			for (int line = 0; line < bodyLines.length; ++line) {
				this.smallFont.drawChars(graphics, bodyLines[line], 0, bodyLines[line].length,
						super.screenWidth / 2, y, 17);
				y += this.smallFont.getHeight() + 3;
			}
		}

		// While loading, the load bar is shown; after that, the prompt blinks, visible for the
		// first 350 ms of every 700 ms.
		if (this.getFadeLevel() != -4096) {
			this.paintLoadBar(graphics, state);
		} else if (Watchdog.now() % 700L < 350L) {
			int promptY = (super.screenHeight * 1000) / 100 * 85 / 1000;
			char[][] prompt = TextResources.buildText(this.smallFont, TextResources.getText(132),
					super.screenWidth - 10, (char[][]) null);
			DjGameScreen.drawLines(graphics, this.smallFont, prompt, super.screenWidth / 2, promptY, 0, 3);
		}

		// The whole screen is the touch area; a touch sets pending command 6, which the state 9
		// update accepts as continue.
		super.touchRect[0] = 0;
		super.touchRect[1] = 0;
		super.touchRect[2] = super.screenWidth;
		super.touchRect[3] = super.screenHeight;
		if (super.getNoteDuration(super.touchRect)) {
			DjGameScreen.pendingCommand = 6;
		}
	}

	/**
	 * Draws the information screens
	 * @param scope The running graphics object
	 */
	private void drawInfoScreen(Graphics scope) {
		// Shows text 40 plus the cursor row, starting at the superclass's current line. The number
		// of lines is limited to what fits in listHeight from layoutMenu, and scroll arrows appear
		// unless at the start or done.
		int row = super.getCursorRow();
		int top = super.drawHeader(scope, row, false, super.paintStatusBar(scope, row))
				+ super.keyPadSprites.getFrameHeight(20);
		int areaHeight = this.listHeight;
		char[][] lines = TextResources.buildText(this.smallFont, TextResources.getText(40 + row),
				super.screenWidth - 10, (char[][]) null);
		int visibleLines = areaHeight / (this.smallFont.getHeight() + 3);
		int count = Math.min(lines.length, visibleLines);
		int first = super.getCurrent();
		int last = first + count;
		super.paintLines(scope, lines, first, last, this.smallFont, super.screenWidth / 2, top + areaHeight / 2,
				3, 3);
		super.paintScrollButtons(scope, super.screenWidth / 2, top, areaHeight, !super.isAtStart(),
				!super.isDone());
		this.drawHeaderFooter(scope, super.leftLabel, super.rightLabel);
	}

	/**
	 * Only the right soft label is shown, so only pending command -2 can come from this screen.
	 */
	private void drawDownloadScreen(Graphics g) {
		super.fillBackground(g, 0);
		super.paintLoading(g);
		char[] var2 = super.rightLabel;
		this.drawHeaderFooter(g, null, var2);
	}

	/**
	 * In state 8 the song audio is reset. In state 5 on page 5 or 1, the page is kept in cType and
	 * state 12 is pushed; popping 12 later restores that page.
	 */
	public final void restoreGameState() {
		int state;
		if ((state = this.getState()) == 8) {
			super.resetSongAudio();
		} else if (state == 5) {
			super.onPauseChanged();
			int pageId;
			if ((pageId = super.state) == 5 || pageId == 1) {
				this.cType = super.state;
				this.pushState(12);
			}
		}

	}

	/**
	 * In state 5 on pages 6 to 26 other than 21 and 26, or on page 57, it records the pause time
	 * so measureIndexed can restart music 500 ms later. The profile timers are adjusted in every
	 * case.
	 */
	public final void accumulateTime(long l, long l1) {
		int i = this.getState();
		int pageId = super.state;
		if (i == 5 && pageId >= 6 && pageId < 27 && pageId != 21 && pageId != 26 || i == 5 && pageId == 57) {
			this.lastPauseTime = Watchdog.now();
			super.onPauseChanged();
		}

		ProfileTimer.adjustAll(l, l1);
	}

	/**
	 * During state 8 with m_nState 4, currentIndex moves to nextIndex before both save slots are
	 * written.
	 */
	public final void saveGameState() {
		if (this.getState() == 8 && super.m_nState == 4) {
			super.currentIndex = super.nextIndex;
		}

		super.onPauseChanged();
		super.saveSlotA(-1);
		super.saveSlotB(-1);
	}

	public final int getFrameDuration() {
		return 100;
	}

	//Recibe un input por parte del usuario
	public final void onCheatCode(String lvl) {
		if (lvl.equals("#3000")) {
			super.nickname = null;
			return;
		}

		int status;
		// Codes #1101 and #1102 make totalMoves at least 1, then set status 4 or 5 respectively.
		if (lvl.equals("#1101")) {
			if (super.totalMoves <= 0) {
				super.totalMoves = 1;
			}

			status = 4;
		} else if (lvl.equals("#1104")) {
			super.setRound(super.roundIndex + 500);
			return;
		} else if (lvl.equals("#1102")) {
			if (super.totalMoves <= 0) {
				super.totalMoves = 1;
			}

			status = 5;
		} else if (lvl.equals("#6736")) {
			// Every track in state 0 moves to state 1, and its song is marked not ready.
			for (int i = 0; i < super.trackStates.length; i++) {
				if (super.trackStates[i] == 0) {
					super.trackStates[i] = 1;
					super.getSong(super.getTrackCount(i)).ready = false;
				}
			}
			return;
		} else if (lvl.equals("#1107")) {
			// All four item amounts become 31.
			int[] itemAmounts = new int[4];

			for (int i = 0; i < 4; i++) {
				itemAmounts[i] = 31;
			}

			super.itemAmounts = itemAmounts;
			return;
		} else if (lvl.equals("#1106")) {
			super.setFlags(255);
			return;
		} else if (lvl.equals("#1103")) {
			// Sets the row's open tracks, starting at its time offset, to state 2. For rows below
			// 5 it also moves currentIndex past them and marks the row.
			int i = super.getTimeOffset(super.getCursorRow());
			int openCount = super.countOpenTracks(super.getCursorRow(), true);

			for (int i2 = i; i2 < i + openCount; i2++) {
				super.trackStates[i2] = 2;
				super.getSong(super.getTrackCount(i2)).ready = false;
			}

			if (super.getCursorRow() < 5) {
				super.currentIndex = super.getTimeOffset(super.getCursorRow())
						+ super.countOpenTracks(super.getCursorRow(), true);
				super.markTrack(super.getCursorRow());
			}
			return;
		} else if (lvl.equals("#6666")) { //Funcion para mostrar el timer en pantalla
			super.showDebug = !super.showDebug;
			return;
		} else if (lvl.equals("#6679")) {
			super.cutsceneActive = true;
			return;
		} else {
			// Codes #1201 to #1206 set hits out of 100 and add a round bonus, but only outside
			// player mode 1. For example, #1203 gives 81 of 100 and adds 1000 to roundIndex, while
			// #1201 adds no bonus.
			if (lvl.equals("#1201") && super.playerMode != 1) {
				super.totalHits = 1;
				super.totalMoves = 100;
			} else {
				int bonus;
				if (lvl.equals("#1202") && super.playerMode != 1) {
					super.totalHits = 66;
					super.totalMoves = 100;
					bonus = 500;
				} else if (lvl.equals("#1203") && super.playerMode != 1) {
					super.totalHits = 81;
					super.totalMoves = 100;
					bonus = 1000;
				} else if (lvl.equals("#1204") && super.playerMode != 1) {
					super.totalHits = 91;
					super.totalMoves = 100;
					bonus = 1500;
				} else {
					if (!lvl.equals("#1206") || super.playerMode == 1) {
						return;
					}
					super.totalHits = 96;
					super.totalMoves = 100;
					bonus = 2000;
				}

				super.setRound(super.roundIndex + bonus);
			}

			status = 4;
		}

		super.setStatus(status);
	}

	private void loadSounds() {
		// The array holds path and MIME-type pairs. Pair i>>1 goes to player slot 3 + (i>>1), so
		// /lose.mid at i = 4 uses slot 5; empty paths and slots already loaded are skipped.
		String[] arrsound = new String[]{"/maintheme.mid", "audio/midi", "/win.mid", "audio/midi", "/lose.mid",
				"audio/midi", "/confirmA620.mid", "audio/midi", "", "audio/midi", "", "audio/midi"};
		super.initPlayers(9);
		for (int i = 0; i < arrsound.length; i += 2) {
			if (arrsound[i] != "" && !super.isLoaded(3 + (i >> 1))) {
				super.loadResource(arrsound[i], arrsound[i + 1], 3 + (i >> 1));
			}
		}
	}

	/**
	 * Replaces the top state without changing the depth. onStateChanged runs after the stack is
	 * updated, so getState inside it already returns the new state.
	 */
	public final void changeScene(int i) {
		this.previousState = this.stateStack[this.stackTop];
		this.stateStack[this.stackTop] = i;
		this.onStateChanged(this.previousState, i);
	}

	/**
	 * Adds a state over the current one; the stack holds 10 entries, so at most nine states fit
	 * above the base.
	 */
	public final void pushState(int i) {
		int oldState = this.stateStack[this.stackTop++];
		this.stateStack[this.stackTop] = i;
		this.previousState = oldState;
		this.onStateChanged(oldState, i);
	}

	public final int popState() {
		return this.applyFlag(true);
	}

	/**
	 * Removes the top state. With apply true it reports the move from the removed state to the one
	 * now on top; with false it pops silently. It returns the new current state.
	 */
	public final int applyFlag(boolean apply) {
		--this.stackTop;
		if (apply) {
			this.previousState = this.stateStack[this.stackTop + 1];
			this.onStateChanged(this.stateStack[this.stackTop + 1], this.stateStack[this.stackTop]);
		}

		return this.stateStack[this.stackTop];
	}

	public final int getState() {
		return this.stateStack[this.stackTop];
	}

	/**
	 * The events queued here are handled in queue order by handleLoadEvent, a few per frame within
	 * the 100 ms budget.
	 */
	private void onStateChanged(int oldState, int newState) {
		switch (newState) {
			case 1:
				// Boot sequence: fonts first (20), then the remaining startup events, with 21
				// last.
				this.enqueueEvent(20);
				this.enqueueEvent(16);
				this.enqueueEvent(3);
				this.enqueueEvent(1);
				this.enqueueEvent(18);
				this.enqueueEvent(0);
				this.enqueueEvent(7);
				this.enqueueEvent(17);
				this.enqueueEvent(19);
				this.enqueueEvent(6);
				this.enqueueEvent(2);
				this.enqueueEvent(21);
				this.enqueueEvent(4);
				break;
			case 3:
				// Rewinds music player 3, then shares the setup of states 2 and 4.
				if (this.isLoaded(3)) {
					this.rewindPlayer(3);
				}
				// sigue con la misma preparación que los estados 2 y 4
			case 2:
			case 4:
				// Leaving play or the hint screen (states 7, 8, 4 or 9) resets the game and
				// refreshes the menu.
				if (oldState == 7 || oldState == 8 || oldState == 4 || oldState == 9) {
					super.resetGame();
					super.refreshMenu();
				}

				super.leftLabel = null;
				super.rightLabel = null;
				if (newState == 2 && (oldState == 13 || oldState == 14)) {
					super.releaseAndReturn();
				}

				// State 3 queues event 5 and first releases resources when coming from state 5;
				// states 2 and 4 queue event 4 instead.
				if (newState == 3) {
					if (oldState == 5) {
						super.releaseResources();
					}

					this.enqueueEvent(5);
				} else {
					this.enqueueEvent(4);
				}

				this.enqueueEvent(21);
				this.playLogo = null;
				break;
			case 5:
				// The menu page depends on the previous state. Coming from state 1, the language
				// becomes 0 when only one text set exists, or when none is chosen and no choice is
				// needed; if it is still unset, page 0 asks for one.
				if (oldState == 6) {
					if (this.isLoaded(3)) {
						this.play(3, 0);
					}

					super.changePage(6);
					break;
				}

				if (oldState == 2) {
					super.changePage(6);
					if (this.isLoaded(3)) {
						this.play(3, 0);
					}
					break;
				}

				if (oldState == 1) {
					if (TextResources.hasMultipleTexts() && TextResources.getCurrentIndex() == -1
							&& !super.needsLanguageChoice() || !TextResources.hasMultipleTexts()) {
						TextResources.setLanguage(0);
					}

					if (TextResources.hasMultipleTexts() && TextResources.getCurrentIndex() == -1) {
						super.changePage(0);
						break;
					}

					super.changePage(1);
					break;
				}

				if (oldState == 10) {
					super.changePage(7);
					break;
				}

				if (oldState == 11) {
					super.changePage(1);
					break;
				}

				if (oldState == 12) {
					super.changePage(this.cType);
				}
				break;
			case 6:
				super.text = this.name;
				super.changePage(25);
				break;
			case 7:
				// State 7 reacts only when entered from state 8 or 9.
				if (oldState != 8 && oldState != 9) {
					break;
				}

				super.changePage(44);
				break;
			case 8:
				// The song restarts only when coming back from state 9 or 7.
				if (oldState != 9 && oldState != 7) {
					break;
				}

				super.restartSong();
				break;
			case 9:
				if (this.isLoaded(3)) {
					this.rewindPlayer(3);
				}

				// Entering from any state but 7 moves the cursor to the next round and queues its
				// loading.
				if (oldState != 7) {
					super.reset();
					super.pop();
					if (oldState == 5) {
						super.releaseResources();
					}

					if (oldState == 13) {
						super.releaseAndReturn();
					}

					// el byte bajo del cursor es la entrada y el segundo byte el grupo
					int cursor = this.menuCursor;
					int entry = (cursor & 0xff) - 1;
					int group = ((cursor & 0xff00) >> 8) - 1;
					int nextEntry;
					int nextGroup;
					// Multiplayer takes the next entry and cycles the group through 0 to 2; for
					// example, 0x0301 becomes 0x0101.
					if (super.playerMode == 1) {
						nextEntry = entry + 1;
						nextGroup = (group + 1) % 3;
					} else {
						// Single player skips entries whose next value mod 8 is 3 or 4, and 2 when
						// GameRound.isValid is false. For cursor 0x0103 (entry 2), the values 3
						// and 4 are skipped, entry becomes 4 and the new cursor is 0x0106.
						boolean skip;
						do {
							skip = false;
							if ((entry + 1) % 8 == 3) {
								skip = true;
							}

							if ((entry + 1) % 8 == 4) {
								skip = true;
							}

							if ((entry + 1) % 8 == 2 && !GameRound.isValid()) {
								skip = true;
							}

							if (skip) {
								entry++;
							}
						} while (skip);

						nextEntry = (entry + 1) % 8 + 1;
						nextGroup = group;
					}

					int newCursor = nextEntry | (nextGroup + 1) << 8;
					// The first time the dirty flag is seen, the cursor is forced to entry 8 of
					// the current group.
					if (super.dirty && !this.pauseLatched) {
						this.pauseLatched = true;
						newCursor = 8 | (group + 1) << 8;
					}

					this.menuCursor = newCursor;
					// Round loading sequence, ending with the pause event 21.
					this.enqueueEvent(22);
					this.enqueueEvent(15);
					this.enqueueEvent(14);
					this.enqueueEvent(12);
					this.enqueueEvent(11);
					this.enqueueEvent(10);
					this.enqueueEvent(13);
					this.enqueueEvent(8);
					this.enqueueEvent(9);
					this.enqueueEvent(21);
				}

				super.leftLabel = null;
				super.rightLabel = null;
				break;
			case 10:
			case 11:
				// States 10 and 11 reload text, labels and resources before returning to state 5.
				this.enqueueEvent(0);
				this.enqueueEvent(19);
				this.enqueueEvent(4);
				this.enqueueEvent(21);
				break;
			case 12:
				super.changePage(2);
				break;
			case 13:
				super.resetSelection();
				break;
			case 14:
				this.layoutMenu();
				break;
			case 15:
				super.leftLabel = this.tapHintLabel;
				super.rightLabel = this.pauseLabel;
				break;
			case 16:
				super.leftLabel = null;
				super.rightLabel = this.backLabel;
				break;
			case 17:
				super.leftLabel = this.welcomeLabel;
				super.rightLabel = null;
				break;
			default:
				break;
		}

	}

	private void layoutMenu() {
		// The space left for the text list is the screen height minus 30, the row's background
		// image (index 0 when the track is done, else row + 1), keypad frames 0, 20 and 21, and 7
		// pixels of margin.
		this.listHeight = super.screenHeight - 30;
		int backgroundHeight = (super.backgrounds == null) ? 0 : 0 + super.backgrounds[super.isTrackDone(super.getCursorRow())
				? 0 : super.getCursorRow() + 1].getHeight();
		this.listHeight -= backgroundHeight;
		this.listHeight -= super.keyPadSprites.getFrameHeight(0);
		this.listHeight -= 2;

		this.listHeight -= super.keyPadSprites.getFrameHeight(20);
		this.listHeight -= super.keyPadSprites.getFrameHeight(21) + 5;
		char[][] lines = TextResources.buildText(this.smallFont,
				TextResources.getText(40 + super.getCursorRow()), super.screenWidth - 10, (char[][]) null);
		// Sets up scrolling over the wrapped text with a line height of the font height plus 3.
		super.push(this.listHeight, lines.length, this.smallFont.getHeight() + 3, 0, false);
		super.leftLabel = this.menuHelpLabel;
		super.rightLabel = this.skipLabel;

	}

	private void enqueueEvent(int eventId) {
		this.clearPending = false;
		// An empty queue gets a new 10-slot buffer and a zeroed submitted count, so progress
		// starts again for the new batch.
		if (this.eventCount == 0) {
			this.eventQueue = new int[10];
			this.eventHead = 0;
			this.eventsSubmitted = 0;
		}

		int length = this.eventQueue.length;
		if (this.eventCount == length) {
			// cola circular llena: se amplía copiándola desde la cabeza
			int tailLength = length - this.eventHead;
			int[] grown = new int[length + 10];
			System.arraycopy(this.eventQueue, this.eventHead, grown, 0, tailLength);
			System.arraycopy(this.eventQueue, 0, grown, tailLength, this.eventHead);
			this.eventQueue = grown;
			this.eventHead = 0;
		}

		this.eventQueue[(this.eventHead + this.eventCount) % this.eventQueue.length] = eventId;
		++this.eventCount;
		++this.eventsSubmitted;
	}

	/**
	 * eventsSubmitted is kept, so the next frame's update sees the empty queue, zeroes it, and
	 * reports loading as finished.
	 */
	private void clearEvents() {
		this.clearPending = true;
		this.eventCount = 0;
	}

	// progreso de carga en punto fijo (4096 = 1.0); -4096 si no hay eventos enviados
	private int getFadeLevel() {
		if (this.eventsSubmitted == 0) {
			return -4096;
		} else {
			// Both operands are shifted into the same scale, giving handled over submitted; with 5
			// of 10 handled this is 2048.
			int progress = FixedPoint.divide((this.eventsSubmitted - this.eventCount) << 12,
					this.eventsSubmitted << 12);
			if (this.fadeOffset == 0) {
				return progress;
			} else {
				// With a base offset, progress covers only the span above it; after clearEvents
				// the offset is returned unchanged.
				return this.clearPending ? this.fadeOffset
						: this.fadeOffset + FixedPoint.multiply(4096 - this.fadeOffset, progress);
			}
		}
	}

	/**
	 * Manages the current event
	 * @param eventId The current event
	 * @return false if the event could not be completed
	 */
	private boolean handleLoadEvent(int eventId) {
		// Exceptions are printed and swallowed, so only events 4 and 8 to 14, 22 and 23 can report
		// failure, through their return value.
		boolean success = true;
		try {
			switch (eventId) {
				case 0:
					TextResources.loadText(0);
					break;
				case 1:
					// Registers the code strings that onCheatCode handles and sets the language to
					// -1 so that entering state 5 can pick one. It then resets with saving set,
					// which keeps packages, ids and flags, and loads the load-bar sprites.
					this.rnd = new Random();
					this.splashImage = ResourceLoader.loadImage("/splash.png");
					super.addItem("#3000");
					super.addItem("#1101");
					super.addItem("#1104");
					super.addItem("#1102");
					super.addItem("#1107");
					super.addItem("#1106");
					super.addItem("#1103");
					super.addItem("#6736");
					super.addItem("#6679");
					super.addItem("#6666");
					super.addItem("#1201");
					super.addItem("#1202");
					super.addItem("#1203");
					super.addItem("#1204");
					super.addItem("#1206");
					TextResources.setLanguage(-1);
					super.clearBuffer();
					super.maxTextLength = 8;
					this.resetGame(true);
					this.loadBar = SpriteSheet.load("/loadbar.uspac", "/loadbar.png", null, 0, (int[]) null);
					break;
				case 2:
					this.loadSounds();
					break;
				case 3:
					super.initCatalogFlag();
					break;
				case 4:
					success = super.loadResources();
					break;
				case 5:
					TextResources.loadText(1);
					super.loadBackgrounds();
					break;
				case 6:
					super.init2();
					break;
				case 7:
					//aqui carga gamedata.bin
					super.loadLevel("/gamedata.bin");
					break;
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 22:
				case 23:
					// Set before the call, so a failure here or later throws instead of falling
					// back to state 9.
					this.strictEvents = true;
					success = super.onEnterState(eventId);
					break;
				case 16:
					super.initialize();
					break;
				case 17:
					super.loadSlotA();
					break;
				case 18:
					super.loadSlotB();
					break;
				case 19:
					this.welcomeLabel = TextTable.get(0);
					this.backLabel = TextTable.get(3);
					this.menuHelpLabel = TextTable.get(0);
					this.tapHintLabel = TextTable.get(0);
					this.pauseLabel = TextTable.get(1);
					this.goLabel = TextTable.get(1);
					this.optionsLabel = TextTable.get(4);
					this.creditsLabel = TextTable.get(2);
					this.skipLabel = TextTable.get(8);
					TextTable.get(1);
					this.titleLabel = TextTable.get(7);
					TextTable.get(7);
					TextTable.get(5);
					TextTable.get(6);
					TextTable.get(7);
					break;
				case 20:
					// Frees text resources, registers the font files, then builds fonts from the
					// same ids that registerFonts loads.
					TextResources.freeAll();
					this.registerFonts();
					((GameCanvas2) this).font = new Font(72);
					this.smallFont = new Font(72);
					this.skFont = new Font(432);
					this.largeFont = new Font(4321);
					this.mediumFont = new Font(4322);
					this.scoreDigitsFont = new Font(64);
					this.scoreDigits2Font = new Font(66);
					break;
				case 21:
					try {
						// Holds this frame's update for one second; in state 9 the keys are then
						// reset before the hint screen accepts input.
						Thread.sleep(1000L);
						if (this.getState() == 9) {
							super.resetKeys();
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					if (this.getState() == 9) {
						// reserva y libera un bloque grande para forzar la recolección de memoria
						if (this.scratchBuffer == null) {
							System.gc();
							this.scratchBuffer = new int[304800];
							this.scratchBuffer[0] = 1;
						} else {
							this.scratchBuffer = null;
						}
						this.scratchBuffer = null;
						System.gc();
					}
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return success;
	}

	/**
	 * Fills a default ten-entry score table from 15000 down to 4000. With saving false it also
	 * resets packages, zeroes ids and flags, clears prompts and restarts music player 3. Extra
	 * songs are emptied in every case.
	 */
	public final void resetGame(boolean saving) {
		this.soundEnabled = false;
		this.dataLoaded = false;
		this.names = new char[10][];
		this.setScores(new int[10]);
		this.insertScore("AAA".toCharArray(), 15000);
		this.insertScore("BBB".toCharArray(), 14000);
		this.insertScore("CCC".toCharArray(), 13000);
		this.insertScore("DDD".toCharArray(), 12000);
		this.insertScore("EEE".toCharArray(), 11000);
		this.insertScore("FFF".toCharArray(), 10000);
		this.insertScore("GGG".toCharArray(), 9000);
		this.insertScore("HHH".toCharArray(), 8000);
		this.insertScore("III".toCharArray(), 7000);
		this.insertScore("JJJ".toCharArray(), 4000);
		this.name = new char[0];
		super.setPausedFlag(true);
		super.enabled = true;
		if (!saving) {
			super.setPackages(true);
			if (super.ids != null && super.flags != null) {
				for (int i = 0; i < super.ids.length; ++i) {
					// Uses the column count of ids for flags too, so both tables are expected to
					// share the same shape.
					for (int j = 0; j < super.ids[0].length; ++j) {
						super.ids[i][j] = 0;
						super.flags[i][j] = 0;
					}
				}
			}

			if (super.promptShown != null) {
				for (int i = 0; i < super.promptShown.length; ++i) {
					super.promptShown[i] = false;
				}
			}

			super.enabled = true;
			super.setPausedFlag(true);
			if (super.isPaused() && this.isLoaded(3)) {
				this.play(3, 0);
			}
		}

		super.extraSongs = new Vector(0);
	}

	public final PageSet createPage(int pageId, int option) {
		// Routes page building by state: menu states go to handleSoftKey, states 7 and 9 to
		// createScreen, and state 12 gets a one-entry page. Other states get null, which still
		// goes to updateLayout.
		int state = this.getState();
		PageSet panel = null;
		PageSet previous = super.currentPage;
		if (state != 1 && state != 2 && state != 4 && state != 5 && state != 6) {
			if (state == 7 || state == 9) {
				panel = super.createScreen(pageId, option);
			} else if (state == 12) {
				super.buildPage(2, 2, TextResources.getText(4), (char[]) null, -3, null, -3);
				super.addEntry(2, 0, TextResources.getText(132), (char[][]) null, -1);
				panel = super.takePendingPage();
			}
		} else {
			panel = super.handleSoftKey(pageId, option);
		}

		super.updateLayout(panel, previous);
		// Asking for page 6 outside state 5 switches to state 5.
		if (pageId == 6 && state != 5) {
			this.changeScene(5);
		}

		return panel;
	}

	public final void onPageChanged(PageSet page, int item) {
		int state;
		// Page changes reach handlePageClose in menu states and handleKeyAction in states 7 and 9;
		// other states ignore them.
		if ((state = this.getState()) != 1 && state != 2 && state != 4 && state != 5 && state != 6) {
			if (state == 7 || state == 9) {
				super.handleKeyAction(item);
			}
		} else {
			super.handlePageClose(page, item);
		}

	}

	public final void onEnter(PageSet page, int item) {
		int state;
		if ((state = this.getState()) != 5 && state != 6) {
			if (state == 7) {
				super.onSelect(page, item);
			} else if (state == 12) {
				// Confirming in state 12 pops it, and onStateChanged then restores the page saved
				// in cType.
				this.popState();
			}
		} else {
			super.handleAction(page, item);
		}

	}

	public final void onElapsed(int index) {
		int state;
		if ((state = this.getState()) == 5 || state == 6) {
			super.handleCommand(index);
		}

	}

	public final void onCycle(int index) {
		int state;
		if ((state = this.getState()) == 5 || state == 6) {
			super.toggleFlag(index);
		}

	}

	public final void onAction(PageSet page, int item, Object value) {
		int state;
		if ((state = this.getState()) == 5 || state == 6) {
			super.handleSoftKey(page, item, value);
		}

	}

	/**
	 * The ids loaded here must match the Font constructors in event 20, and this runs before them.
	 */
	private void registerFonts() {
		Font.load(new int[]{72}, "/fontsmall");
		Font.load(new int[]{64}, "/scoredigits");
		Font.load(new int[]{66}, "/scoredigits2");
		Font.load(new int[]{432}, "/skfont");
		Font.load(new int[]{4321}, "/fontlarge");
		Font.load(new int[]{4322}, "/fontmedium");
	}

	public final void drawTitle(Graphics g, char[] label) {
		// Draws sprite frame 6 at (220, 10) and uses its bounds as a touch area; a touch sets
		// pending command -2, the same as the right soft key.
		if (this.touchSprites != null && label != null) {
			this.touchSprites.drawFrame(g, 6, -1, 220, 10);
			super.touchRect[0] = 220 + this.touchSprites.getFrameX(6) - 0;
			super.touchRect[1] = 10 + this.touchSprites.getFrameY(6) - 0;
			super.touchRect[2] = this.touchSprites.getFrameWidth(6) + 0;
			super.touchRect[3] = this.touchSprites.getFrameHeight(6) + 0;
			if (super.getNoteDuration(super.touchRect)) {
				DjGameScreen.pendingCommand = -2;
			}
		}

	}

	public final void drawHeaderFooter(Graphics g, char[] leftText, char[] rightText) {
		// Labels sit on the bottom line, and each touch area reaches 9 pixels beyond its text. The
		// left label sets pending command -1 and the right label sets -2, which the update methods
		// read as back and continue.
		int lineHeight = MessageRenderer.lineHeight();
		int y = super.screenHeight - lineHeight;
		g.setColor(16777215);
		if (leftText != null) {
			super.touchRect[0] = 0;
			super.touchRect[1] = y - 9;
			super.touchRect[2] = 9 + MessageRenderer.measureText(leftText, 0, leftText.length) + 0;
			super.touchRect[3] = 9 + lineHeight;
			MessageRenderer.drawText(g, leftText, 0, leftText.length, 2, y, 20);
			if (super.getNoteDuration(super.touchRect)) {
				DjGameScreen.setPendingCommand(-1);
			}
		}

		if (rightText != null) {
			super.touchRect[0] = super.screenWidth - MessageRenderer.measureText(rightText, 0, rightText.length) - 9 - 0;
			super.touchRect[1] = super.screenHeight - lineHeight - 9;
			super.touchRect[2] = 9 + MessageRenderer.measureText(rightText, 0, rightText.length) + 0;
			super.touchRect[3] = 9 + lineHeight;
			MessageRenderer.drawText(g, rightText, 0, rightText.length,
					super.screenWidth - MessageRenderer.measureText(rightText, 0, rightText.length) - 2, y, 20);
			if (super.getNoteDuration(super.touchRect)) {
				DjGameScreen.setPendingCommand(-2);
			}
		}

	}

	private int drawTextLines(Graphics graphics, char[][] textLines, int startY) {
		graphics.setColor(0);
		int y = startY;
		if (textLines != null) {
			super.keyPadSprites.drawFrame(graphics, 0, -1, 0, y);
			for (int i = 0; i < textLines.length; i++) {
				this.font.drawChars(graphics, textLines[i], 0, textLines[i].length,
						super.screenWidth / 2, y, 1041);
				y += this.font.getHeight() + 3;
			}
		}
		// Returns the height used, but never less than keypad frame 0; for example, two 10-pixel
		// lines use 26, yet a 30-pixel frame makes it 30.
		return Math.max(super.keyPadSprites.getFrameHeight(0), y - startY);
	}

	public final String getSubtitleText() {
		// Reads the MIDlet-Version application property and shows a placeholder when it is absent.
		String version = AppContext.getInstance().getAppProperty("MIDlet-Version");
		if (version == null) {
			version = "?.?.?";
		}

		return version;
	}

	public final String getFooterText() {
		String vendor = AppContext.getInstance().getAppProperty("MIDlet-Vendor");
		if (vendor == null) {
			vendor = "??";
		}

		return vendor;
	}

	public final String getTitleText() {
		String title = AppContext.getInstance().getAppProperty("MIDlet-Name");
		if (title == null) {
			title = "??";
		}

		return title;
	}

	public final String getRegion() {
		return "".toUpperCase();
	}

	public final boolean hasRegion() {
		if (this.getRegion() != "" && this.getRegion().compareTo("NONE") != 0) {
			return true;
		} else {
			return false;
		}
	}

	public final Font getSmallFont() {
		return this.smallFont;
	}

	public final char[] getOkLabel() {
		return this.menuHelpLabel;
	}

	public final char[] getClearLabel() {
		return this.creditsLabel;
	}

	public final char[] getNoLabel() {
		return this.optionsLabel;
	}

	public final char[] getSelectLabel() {
		return this.welcomeLabel;
	}

	public final char[] getConfirmLabel() {
		return this.tapHintLabel;
	}

	public final char[] getExitLabel() {
		return this.titleLabel;
	}

	public final char[] getRetryLabel() {
		return this.skipLabel;
	}

	public final char[] getPlayerName() {
		return this.name;
	}

	public final char[] getBackLabel() {
		return this.backLabel;
	}

	public final char[] getCaption() {
		return this.goLabel;
	}

	public final char[] getPauseLabel() {
		return this.pauseLabel;
	}

	public final void setPlayerName(char[] playerName) {
		this.name = playerName;
	}

	public final Image getImage() {
		return this.splashImage;
	}

	public final void setBackground(Image image) {
		this.splashImage = image;
	}

	public final Random getRandom() {
		return this.rnd;
	}

	/**
	 * Always returns 0; the state stack is read through getState.
	 */
	public final int getCurrentState() {
		return 0;
	}

	public final Font getHighlightFont() {
		return this.scoreDigitsFont;
	}

	public final Font getHintFont() {
		return this.skFont;
	}

	public final Font getBodyFont() {
		return this.largeFont;
	}

	public final Font getTitleFont() {
		return this.scoreDigits2Font;
	}

	public final Font getFont() {
		return this.mediumFont;
	}

	public final boolean hasMoreItems() {
		return this.soundEnabled;
	}

	public final void refresh(boolean enabled) {
		this.soundEnabled = enabled;
	}

	/**
	 * Exposes the packed menu cursor; takePending replaces it whole.
	 */
	public final int getLoadingCode() {
		return this.menuCursor;
	}

	public final void takePending(int cursor) {
		this.menuCursor = cursor;
	}

	public final boolean isSecretUnlocked() {
		return this.dataLoaded;
	}

	public final void finishSong() {
		this.dataLoaded = true;
	}

	public final void notifyHidden() {
		this.hideNotify();
	}

	public final void notifyShown() {
		this.showNotify();
	}

	public final long getStallTimeout() {
		return 1500L;
	}

	public final void handleTap(int x, int y) {
	}

	public final void createPages() {
	}

	public final void setSelectedIndex(int index) {
	}

	public final SpriteSheet getSpriteSheet() {
		return super.noteSprites;
	}
}
