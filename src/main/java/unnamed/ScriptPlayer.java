/*
 * Decodes a binary event script and replays it against timer 0. load parses events into parallel
 * time, value and packed-flag arrays, then stores round totals on GameRound: per-player note
 * counts for each change window at menu position 1, otherwise the sizes of runs of type-7 events.
 * tick dispatches every event whose time has passed into NoteTrack notes and GameRound triggers,
 * and sets the end status once the script is exhausted. reset4 sets eventIndex to -1 so that event
 * 0 is checked first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class ScriptPlayer extends NoteTrack
{

  private boolean running;
  private int eventTimes[];
  private int eventFlags[];
  private short eventValues[];
  public int totalLength;
  /**
   * Holds -1 before playback; -2 stops dispatching; getEventCount() means every event is consumed.
   */
  public int eventIndex;
  private int stepIndex;
  private int threshold;
  private int playerChanges[];
  private boolean flag;
  public boolean timerStarted;

  public abstract int getTimeOffset(int i);

  public final void reset4()
  {
    eventIndex = -1;
    stepIndex = 0;
    flag = false;
    // Timer 16 stays paused until a type-2 event restarts it, so the 4300 ms lane trigger in tick
    // waits for one.
    ProfileTimer.resetTimer(16);
    ProfileTimer.pauseTimer(16);
  }

  private final int parse(DataInputStream dis)
  {
    try
    {
      int changeCount = 0;
      playerChanges = null;
      int count = readVarInt(dis);
      eventTimes = new int[count];
      eventFlags = new int[count];
      eventValues = new short[count];
      int groupCount = 0;
      int lastType = 0;
      for(int index = 0; index < count; index++)
      {
        readEvent(dis, index, eventTimes, eventFlags);
        // Before the round is ready, each type-1 event calls incrementCounter with the cursor row
        // and the cursor column minus that row's time offset.
        if(!((GameRound) this).isReady() && ((KeyController) this).getMenuPosition() != 1)
        {
          if(getEventType(index) == 1)
          {
            ((GameRound) this).incrementCounter(((KeyController) this).getCursorRow(), ((KeyController) this).getCursorColumn() - getTimeOffset(((KeyController) this).getCursorRow()));
          }
        }
        if(getEventType(index) == 5)
        {
          changeCount++;
        }
        // A group starts when an eligible type-7 event follows a non-7 type. Type-7 events whose
        // lane offset exceeds the scroll offset are ignored and do not end a run, so eligible
        // types 7, 7, 1, 7 give {2, 1}.
        if(lastType != 7 && getEventType(index) == 7 && getLaneOffsetNeg(index) <= ((KeyController) this).getScrollOffset())
        {
          groupCount++;
        }
        if(getEventType(index) != 7)
        {
          lastType = getEventType(index);
        } else if(getEventType(index) == 7 && getLaneOffsetNeg(index) <= ((KeyController) this).getScrollOffset())
        {
          lastType = getEventType(index);
        }
      }

      totalLength = eventTimes[eventTimes.length - 1] + eventValues[eventValues.length - 1];
      if(((KeyController) this).getMenuPosition() == 1)
      {
        // Menu position 1 needs at least one type-5 event; the IOException resurfaces as an
        // IllegalStateException below.
        if(changeCount <= 0)
        {
          throw new IOException("There are NOT enough player change events in this script.\nPlease fix script before proceding.");
        }
        // Each player gets changeCount / 2 windows, and playerChanges holds a start and an end per
        // change; 4 changes give 2 windows per player and 8 slots.
        int noteCounts[][] = new int[2][changeCount >> 1];
        int scoreCounts[][] = new int[2][changeCount >> 1];
        playerChanges = new int[changeCount << 1];
        int changeIndex = -1;
        boolean outside = true;
        int player = -1;
        for(int index = 0; index < count; index++)
        {
          try
          {
            // Type 5 opens a window for the player in bits 9-12 and records its start; type 6
            // records the current window's end and closes it.
            if(getEventType(index) == 5)
            {
              player = getPreviousNoteKind(index);
              playerChanges[++changeIndex << 1] = getTime(index);
              outside = false;
            } else if(getEventType(index) == 6)
            {
              playerChanges[(changeIndex << 1) + 1] = getTime(index);
              outside = true;
            }
            // Other events inside an open window count toward the player's window changeIndex / 2
            // when their lane offset is within the scroll offset; an exception skips only that
            // event.
            if(getEventType(index) != 5 && getEventType(index) != 6 && !outside && ((KeyController) this).getScrollOffset() >= getLaneOffsetNeg(index))
            {
              noteCounts[player][changeIndex >> 1]++;
            }
          } catch(Exception e) { }
        }

        ((GameRound) this).maxScores = noteCounts;
        ((GameRound) this).scores = scoreCounts;
      } else
      if(groupCount > 0)
      {
        int groupSizes[] = new int[groupCount];
        int group = -1;
        int previousType = -1;
        for(int index = 0; index < count; index++)
        {
          if(getEventType(index) == 7 && getLaneOffsetNeg(index) <= ((KeyController) this).getScrollOffset())
          {
            if(previousType != 7)
            {
              group++;
            }
            groupSizes[group]++;
          }
          if(getEventType(index) != 7)
          {
            previousType = getEventType(index);
          } else if(getEventType(index) == 7 && getLaneOffsetNeg(index) <= ((KeyController) this).getScrollOffset())
          {
            previousType = getEventType(index);
          }
        }

        ((GameRound) this).targets = groupSizes;
      }
      return 0;
    } catch(IOException ioexception)
    {
      throw new IllegalStateException(ioexception.getMessage());
    }
  }

  public final int load(byte[] aa)
  {
    return parse(new DataInputStream(new ByteArrayInputStream(aa)));
  }

  /**
   * Reads a big-endian variable-length number. A first byte without bit 7 is the value itself;
   * otherwise its low 7 bits are followed by 7-bit groups until a byte without bit 7, so 0x81 0x05
   * gives 133. A read error returns -1.
   */
  private static int readVarInt(DataInputStream ds)
    throws IOException
  {
    long l = 0L;
    try
    {
      l = ds.readByte();
      if((l & 128L) != 0L)
      {
        l &= 127L;
        byte b;
        do
        {
          b = ds.readByte();
          l = (l << 7) + (b & 127);
        } while((b & 128) != 0);
      }
    } catch(Exception e)
    {
      e.printStackTrace();
      return -1;
    }
    return (int) l;
  }

  private final void readEvent(DataInputStream dis, int index, int times[], int flags[])
    throws IOException
  {
    times[index] = readVarInt(dis);
    eventValues[index] = (short) readVarInt(dis);
    flags[index] = dis.readInt();
    // Each time delta is added to the previous event's unshifted time, then the previous event and
    // the last one are moved back 6000 ms; deltas 7000 and 500 end as 1000 and 1500. A single
    // event stays unshifted.
    if(index > 0)
    {
      times[index] += times[index - 1];
      times[index - 1] -= 6000;
      if(index == times.length - 1)
      {
        times[index] -= 6000;
      }
    }
  }

  /**
   * The flags pack the lane mask in bits 0-2, lane offset in 3-4, type in 5-8, player or note kind
   * in 9-12, variant in 13-14 and the pending value in 15-18.
   */
  private final int takePending(int index)
  {
    return (eventFlags[index] & 0x78000) >> 15;
  }

  private final int getLaneMask(int index)
  {
    return (eventFlags[index] & 7) >> 0;
  }

  private final int getLaneOffsetNeg(int index)
  {
    return (eventFlags[index] & 0x18) >> 3;
  }

  private final int getPreviousNoteKind(int index)
  {
    return (eventFlags[index] & 0x1e00) >> 9;
  }

  private final int getVariant(int index)
  {
    return (eventFlags[index] & 0x6000) >> 13;
  }

  private final int getEventType(int index)
  {
    return (eventFlags[index] & 0x1e0) >> 5;
  }

  public final int getEventCount()
  {
    return eventTimes.length;
  }

  private final int getValue(int index)
  {
    return eventValues[index];
  }

  public final void tick()
  {
    // After 4300 ms of timer 16, triggerLane(1000) fires with an alternating flag, and the timer
    // is paused again.
    if(ProfileTimer.getElapsed(16) > 4300L)
    {
      ((NoteTrack) this).triggerLane(Math.min(1360, 1000), flag);
      flag = !flag;
      ProfileTimer.resetTimer(16);
      ProfileTimer.pauseTimer(16);
    }
    if(getMenuPosition() != 1 && ProfileTimer.getElapsed(1) > threshold)
    {
      ProfileTimer.resetTimer(1);
      ProfileTimer.pauseTimer(1);
    }
    if(eventIndex == -2)
    {
      return;
    }
    if(eventIndex < getEventCount())
    {
      // The test against the last index lets eventIndex step past the end, which sends the next
      // tick to the end-of-script branch.
      while(eventIndex == getEventCount() - 1 || ProfileTimer.getElapsed(0) >= getTime(eventIndex + 1))
      {
        eventIndex++;
        if(eventIndex >= getEventCount() - 1)
        {
          return;
        }
        // Type-5 and type-6 events end the tick after one dispatch; at menu position 1 they add a
        // marker note and set stepIndex to the player field, or to 2 for type 6.
        if(getEventType(eventIndex) == 5)
        {
          if(((KeyController) this).getMenuPosition() == 1)
          {
            ((NoteTrack) this).addNote(0, 0, getEventType(eventIndex), getPreviousNoteKind(eventIndex), false, 0, takePending(eventIndex));
            stepIndex = getPreviousNoteKind(eventIndex);
            if(stepIndex == 1)
            {
              System.out.println("step 9 timer started !!!!!!!!!!!!!!!!");
              ProfileTimer.resetTimer(27);
              timerStarted = true;
            }
          }
          return;
        }
        if(getEventType(eventIndex) == 6)
        {
          if(((KeyController) this).getMenuPosition() == 1)
          {
            ((NoteTrack) this).addNote(0, 0, getEventType(eventIndex), getPreviousNoteKind(eventIndex), false, 0, takePending(eventIndex));
            stepIndex = 2;
          }
          return;
        }
        int laneMask = getLaneMask(eventIndex);
        int type = getEventType(eventIndex);
        ContentPackage dp = ((KeyController) this).getSavedData();
        // For a MIDI or type-1 package, type 1 and (when GameRound.isValid() is false) type 2 play
        // as type 0.
        if((dp.isMidiPackage() || dp.packageType == 1) && (type == 1 || !GameRound.isValid() && type == 2))
        {
          type = 0;
        }
        for(int i = 0; i < 3; i++)
        {
          boolean laneSet = (laneMask & 1 << i) != 0;
          if(!laneSet)
          {
            continue;
          }
          // A lane offset above the scroll offset always blocks the event. At menu position 1 only
          // type 1 or step 2 also blocks it; elsewhere types 3 and 4 do.
          boolean canPerform = ((KeyController) this).getScrollOffset() >= getLaneOffsetNeg(eventIndex) && (((KeyController) this).getMenuPosition() != 1 && type != 3 && type != 4 || ((KeyController) this).getMenuPosition() == 1 && type != 1 && stepIndex != 2);
          boolean trigger = false;
          if(canPerform)
          {
            // Later matches overwrite trigger, so the note receives only the result of the last
            // applicable trigger call.
            if(getValue(eventIndex) >= 31 && type != 1)
            {
              trigger = ((GameRound) this).trigger(1);
            }
            if(type == 1)
            {
              trigger = ((GameRound) this).trigger(4);
            }
            if(((KeyController) this).getMenuPosition() == 1)
            {
              if(type == 3 || type == 4)
              {
                trigger = ((GameRound) this).trigger(8);
              }
            } else
            if(type == 7)
            {
              trigger = ((GameRound) this).trigger(5);
            }
          }
          if(type == 2 && canPerform)
          {
            threshold = getValue(eventIndex);
            ProfileTimer.resetTimer(1);
            if(((KeyController) this).getMenuPosition() != 1)
            {
              ProfileTimer.resetTimer(16);
              ProfileTimer.resumeTimer(16);
            }
            trigger = ((GameRound) this).trigger(3);
          }
          if(((KeyController) this).getMenuPosition() == 1)
          {
            if(type == 7)
            {
              type = 0;
            }
            ((NoteTrack) this).buildNote(i, getValue(eventIndex), type, getPreviousNoteKind(eventIndex), canPerform, getVariant(eventIndex), stepIndex, takePending(eventIndex), trigger);
          } else
          {
            ((NoteTrack) this).addNoteFlagged(i, getValue(eventIndex), type, getPreviousNoteKind(eventIndex), canPerform, getVariant(eventIndex), takePending(eventIndex), trigger);
          }
        }

      }

    } else
    {
      // Once the script is exhausted, timer 19 resumes when no type-0 particles remain. Three
      // seconds later the status becomes 4, or 5 at menu position 1 when accuracy 0 does not
      // exceed accuracy 1.
      if(((ParticleEffectLayer) this).countType(0) == 0)
      {
        ProfileTimer.resumeTimer(14 + 5);
      }
      if(ProfileTimer.getElapsed(14 + 5) > 3000L)
      {
        ((MenuController) this).setStatus(((KeyController) this).getMenuPosition() != 1 || ((GameRound) this).getAccuracy(0) > ((GameRound) this).getAccuracy(1) ? 4 : 5);
      }
    }
  }

  public final int getTime(int i)
  {
    return eventTimes[i];
  }

  public final void dispose()
  {
    eventTimes = null;
    eventFlags = null;
    eventValues = null;
  }

  public final boolean isAnimated()
  {
    return running;
  }

  public final void setAnimated(boolean animated)
  {
    running = animated;
  }

  public final int getStartTime(int i)
  {
    return playerChanges[i << 1];
  }

  public final int getEndTime(int i)
  {
    return playerChanges[(i << 1) + 1];
  }

}
