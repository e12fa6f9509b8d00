/*
 * Keeps numbered stopwatches that can be paused and resumed. accumulated holds each timer's origin
 * and startTimes the moment it was paused, or zero while running; elapsed time is the current or
 * paused moment minus the origin. initCounters must run before getElapsed or the reset methods.
 */
package unnamed;

public final class ProfileTimer
{
	private static long[]	accumulated;
	private static long[]	startTimes;

	public static void initCounters( int numCounters )
	{
		accumulated = new long[numCounters];
		startTimes = new long[numCounters];
	}

	public static final long getElapsed( int timerIndex )
	{
		// While paused, the elapsed value stays frozen at the pause moment.
		if(startTimes[timerIndex] != 0L)
			return startTimes[timerIndex] - accumulated[timerIndex];

		return currentTime() - accumulated[timerIndex];
	}

	private static long currentTime()
	{
		long curTime = AppContext.getScreen().pausedAt;
		// Uses the screen's pausedAt when set, otherwise the watchdog clock.
		if(curTime == -1L)
			curTime = Watchdog.now();

		return curTime;
	}

	public static final void pauseTimer( int timerIndex )
	{
		if(startTimes != null && startTimes[timerIndex] == 0L)
			startTimes[timerIndex] = currentTime();
	}

	public static final void resumeTimer( int timerIndex )
	{
		if(startTimes != null && startTimes[timerIndex] != 0L)
		{
			// Moves the origin forward by the paused span, e.g. paused at 1000 and resumed at 1500
			// adds 500.
			long elapsed = currentTime() - startTimes[timerIndex];
			accumulated[timerIndex] += elapsed;
			startTimes[timerIndex] = 0L;
		}
	}

	public static final void resetTimer( int timerIndex )
	{
		accumulated[timerIndex] = currentTime();
		startTimes[timerIndex] = 0L;
	}

	public static final void resetWithOffset( int timerIndex, int offset )
	{
		// Starts the timer as if offset time had already passed.
		accumulated[timerIndex] = currentTime() - offset;
		startTimes[timerIndex] = 0L;
	}

	public static final void adjustAll( long threshold, long adjustment )
	{
		if(accumulated != null)
			for(int idx = 0; idx < accumulated.length; idx++)
			{
				accumulated[idx] += adjustment;

				if(startTimes[idx] != 0L)
					startTimes[idx] = threshold < startTimes[idx] ? threshold + adjustment : startTimes[idx] + adjustment;
			}
	}
}
