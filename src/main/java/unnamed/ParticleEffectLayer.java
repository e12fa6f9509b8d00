/*
 * Keeps a list of effect entries, each stored as two consecutive Vector slots: an int[4] state
 * vector whose slot 0 is the type, then an extras object. The subclass updates and draws type 0
 * entries, type 1 entries are particle bursts animated here, and type 2 entries are timers that
 * send a key again once their delay passes. updateAll advances every entry and removes finished
 * ones, while drawAll draws them in list order. Entry indices are even Vector positions.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ParticleEffectLayer extends CatcherActor
{
	/**
	 * Alternating state vectors and extras, so the size is twice the entry count.
	 */
	private Vector entries;
	private ImageAsset particles;
	private int spawnCount;
	public int markIndex;
	/**
	 * Set during an update to ask updateAll to remove another entry; a negative value means none.
	 */
	public int pendingRemoveIndex;

	public ParticleEffectLayer()
	{
		this.entries = new Vector();
	}

	public abstract void setAnimated( boolean value );

	public abstract void handleTap( int x, int y );

	public abstract boolean updateEntry( int[] stateVector, Object extras, int param );

	public abstract void drawEntry( Graphics g, int param1, int[] stateVector, Object extras, int param2 );

	public abstract void onInit();

	public abstract void onReset();

	public abstract void onClear();

	public final void addEntry( int type, int val1, int val2, Object extras )
	{
		this.addEntryWithType(type, 0, val1, val2, extras);
	}

	public final void addEntryWithType( int type, int param, int val1, int val2, Object extras )
	{
		// Layout is type, val1, val2, param.
		int[] stateVector = new int[4];

		stateVector[0] = type;
		stateVector[1] = val1;
		stateVector[2] = val2;
		stateVector[3] = param;

		this.entries.addElement(stateVector);

		// An empty char array stands in for null so every pair keeps its second slot.
		if(extras == null)
			extras = new char[0];

		this.entries.addElement(extras);
	}

	public final void spawnParticles( int x, int y, int width, int duration )
	{
		this.spawnCount++;

		// Rows 0 to 4 hold per-particle x, y, x velocity, y velocity and phase; row 5 holds one
		// frame-group value and row 6 a shared frame counter.
		int[][] gameArea = new int[7][];
		gameArea[0] = new int[width];
		gameArea[1] = new int[width];
		gameArea[2] = new int[width];
		gameArea[3] = new int[width];
		gameArea[4] = new int[width];
		gameArea[5] = new int[] { duration };
		gameArea[6] = new int[] { 0 };

		for(int i = 0; i < width; i++)
		{
			// Offset by 2 to centre each 5-pixel sprite; velocities from nextInt() % 6 range from
			// -5 to 5.
			gameArea[0][i] = x - 2;
			gameArea[1][i] = y - 2;
			gameArea[2][i] = getRandom().nextInt() % 6;
			gameArea[3][i] = getRandom().nextInt() % 6;
			gameArea[4][i] = 0;
		}

		this.addEntryWithType(1, 0, x, y, gameArea);
	}

	public final void addTimedEntry( int duration, int param1, int param2, int param3 )
	{
		int[] stateVector = new int[4];

		// Start time on timer 0, then the duration, the delay compared in updateTimed, and the key
		// value sent on expiry.
		stateVector[0] = (int) ProfileTimer.getElapsed(0);
		stateVector[1] = duration;
		stateVector[2] = param1;
		stateVector[3] = param3;

		ContentPackage pkg = this.getSavedData();

		// Sends a key at once according to package type; the timer is stored as a type 2 entry
		// with this vector as its extras.
		if(pkg.packageType == 0)
			this.sendKey(1, param2);
		else if(pkg.packageType == 1)
			this.setKeyHeld(0, duration, param2);
		else if(pkg.packageType == 2)
			this.sendKey(0, param2);

		this.addEntry(2, 0, 0, stateVector);
	}

	public final void removeEntry( int index )
	{
		if(index == -1)
			return;

		// Removes the extras slot first so index still points at the state vector.
		this.entries.removeElementAt(index + 1);
		this.entries.removeElementAt(index);
	}

	private final boolean updateByType( int mode, int[] stateVector, Object extras, int param )
	{
		boolean result = false;

		switch(stateVector[0])
		{
		case 0: // '\0'
			result = this.updateEntry(stateVector, extras,  param);
			// After the subclass update, once timer 5 passes timeLimit the multiplier goes back to
			// 1.
			if(ProfileTimer.getElapsed(5) > this.timeLimit && this.multiplier != 1)
				this.multiplier = 1;
			break;

		case 1: // '\001'
			result = updateParticles(extras);
			break;

		case 2: // '\002'
			result = this.updateTimed(extras);
			break;
		}

		return result;
	}

	public final void updateAll( int mode )
	{
		int sz = this.entries.size();

		for(int i = 0; i < sz; i += 2)
		{
			int[] stateVector = (int[]) this.entries.elementAt(i);
			Object extras = this.entries.elementAt(i + 1);
			boolean result = this.updateByType(mode, stateVector, extras, i);

			// Removing an entry at or before i shifts the current entry down two slots, so i steps
			// back to keep it in place and no entry is skipped.
			if(this.pendingRemoveIndex >= 0)
			{
				this.removeEntry(this.pendingRemoveIndex);
				sz -= 2;

				if(this.pendingRemoveIndex <= i)
					i -= 2;
			}

			if(result)
			{
				// A finished entry is removed and i stepped back, so the loop's += 2 lands on the
				// entry that moved into its place.
				this.removeEntry(i);
				sz -= 2;
				i -= 2;
			}

			this.pendingRemoveIndex = -1;
		}
	}

	private final boolean updateTimed( Object extras )
	{
		int[] stateVector = (int[]) extras;
		long delta = ProfileTimer.getElapsed(0) - stateVector[0];

		// Fires once the time on timer 0 exceeds the stored delay; returning true lets updateAll
		// remove the entry.
		if(delta > stateVector[2])
		{
			ContentPackage pkg = this.getSavedData();

			if(pkg.packageType == 0)
				this.sendKey(1, stateVector[3]);
			else if(pkg.packageType == 1)
				this.setKeyHeld(0, stateVector[1], stateVector[3]);
			else if(pkg.packageType == 2)
				this.sendKey(0, stateVector[3]);

			return true;
		}

		return false;
	}

	private static boolean updateParticles( Object particleState )
	{
		int[][] gameArea = (int[][]) particleState;
		boolean allFinished = true;
		int[] frameCounter = gameArea[6];

		frameCounter[0]++;

		// The counter wraps on every fifth call, and only that call raises each particle's phase.
		if(frameCounter[0] >= 5)
			frameCounter[0] = 0;

		for(int i = 0; i < gameArea[0].length; i++)
		{
			gameArea[0][i] += gameArea[2][i];
			gameArea[1][i] += gameArea[3][i];

			int[] phase = gameArea[4];

			// From phase 1 on, y velocity grows by 3 per update, pulling particles downward.
			if(phase[i] >= 1)
				gameArea[3][i] += 3;

			if(frameCounter[0] == 0)
			{
				int[] phase2 = gameArea[4];

				phase2[i]++;
			}

			int[] phase3 = gameArea[4];

			// The burst finishes when every phase reaches 4, which with the counter starting at 0
			// is the 20th update; an empty burst finishes at once.
			if(phase3[i] < 4)
				allFinished = false;
		}

		return allFinished;
	}

	public final void drawEntryAt( Graphics g, int param, int param2, int[] stateVector, Object extras )
	{
		switch(stateVector[0])
		{
		case 0: // '\0'
			this.drawEntry(g, param, stateVector, extras,  param2);
			break;

		case 1: // '\001'
			// Type 2 timers draw nothing.
			this.drawParticles(g, extras, param2);
		}
	}

	public final void drawAll( Graphics g, int param )
	{
		int sz = this.entries.size();

		for(int i = 0; i < sz; i += 2)
		{
			int[] stateVector = (int[]) this.entries.elementAt(i);
			Object extras = this.entries.elementAt(i + 1);

			this.drawEntryAt(g, i,  param, stateVector, extras);
		}
	}

	public final void drawParticles( Graphics g, Object particleState, int param )
	{
		int[][] gameState = (int[][]) particleState;
		// The sprite sheet is a column of 5-pixel frames: the row-5 value picks a group of four
		// and the phase picks the frame, e.g. value 2 at phase 1 shifts up by (1 + 8) × 5 = 45
		// pixels.
		int frameCount = gameState[5][0] * 4;

		for(int i = 0; i < gameState[0].length; i++)
		{
			int x = gameState[0][i] + param;
			int y = gameState[1][i];
			int angle = gameState[4][i];

			// Skips finished particles and any whose 5×5 box lies wholly off screen; the test uses
			// x before the horizontal offset param is added.
			if(angle < 4 && gameState[0][i] + 5 > 0 && gameState[0][i] < this.screenWidth && gameState[1][i] + 5 > 0 && gameState[1][i] < this.screenHeight)
			{
				g.setClip(x, y, 5, 5);

				this.particles.draw(g, x, y - (angle + frameCount) * 5);
			}
		}

		// Restores the full-screen clip narrowed by the last particle.
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
	}

	public final void clearAll()
	{
		this.entries.removeAllElements();
		this.pendingRemoveIndex = -1;
		this.onClear();
	}

	public abstract Random getRandom();

	public final int indexOf2( int index, int tag, int start, int direction )
	{
		int idx = start;
		int sz = this.entries.size();

		// Direction 0 walks forward and 1 backward, two slots at a time, comparing the chosen slot
		// of each state vector with tag; start must be an even position.
		while((direction != 0 || idx < sz) && (direction != 1 || idx >= 0))
		{
			int[] stateVector = (int[]) this.entries.elementAt(idx);

			if(stateVector[index] == tag)
				return idx;

			if(direction == 0)
				idx += 2;

			if(direction == 1)
				idx -= 2;
		}

		return -1;
	}

	public final Object getEntry( int index )
	{
		return this.entries.elementAt(index);
	}

	public final int getCount()
	{
		// Counts slots, two per entry.
		return this.entries.size();
	}

	public final int countMatching( int index, int tag )
	{
		int count = 0;
		int idx = 0;
		int sz = this.entries.size();

		while(idx < sz)
		{
			int[] stateVector = (int[]) this.entries.elementAt(idx);

			if(stateVector[index] == tag)
				count++;

			idx += 2;
		}

		return count;
	}

	public final int countType( int type )
	{
		return this.countMatching(0, type);
	}

	public final void restart()
	{
		this.onInit();
		this.loadParticleImage();
	}

	public final void loadParticleImage()
	{
		try
		{
			// Loaded only once; reset3 drops it so the next call reloads.
			if(this.particles == null)
				this.particles = new ImageAsset("/particle.png");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void reset3()
	{
		this.onReset();
		this.particles = null;
		this.pendingRemoveIndex = -1;
		this.onClear();
	}
}
