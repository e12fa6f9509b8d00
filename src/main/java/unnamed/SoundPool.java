/*
 * Holds an array of MMAPI Players indexed by slot. Loading a slot closes any player already there,
 * then creates, realizes and prefetches a new one so that start can begin at once. play, rewind,
 * volume and media-time calls act on one slot and swallow media exceptions, pausing stops every
 * player, and cleanup saves the game state before closing them all. initPlayers must be called
 * before anything else.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The game's sound players (slots 0-1 song streams, 3-8 jingles); flag 1 of FlagSet is "sound on"
public abstract class SoundPool extends FlagSet {
    private Player[] players;

    public final void initPlayers(int count) {
        players = new Player[count];
    }

    public final void loadResource(String path, String mime, int slot) {
        loadStream(SoundPool.class.getResourceAsStream(path), mime, slot);
    }

    public final void loadStream(byte[] data, String mime, int slot) {
        loadStream(new ByteArrayInputStream(data), mime, slot);
    }

    public final void loadStream(InputStream in, String mime, int slot) {
        // Closing the old player first keeps one player per slot; if creation fails, the slot
        // stays empty.
        release(slot);
        Player player = null;
        try {
            player = Manager.createPlayer(in, mime);
            player.realize();
            player.prefetch();
            players[slot] = player;
        } catch (Exception e) {
            if (player != null) {
                player.close();
            }
        }
    }

    public final boolean isLoaded(int slot) {
        return players != null && players[slot] != null;
    }

    public final void play(int slot, int loops) {
        // Starts only when isPaused() is true and the slot is loaded; a loops value of 0 or less
        // keeps the player's current loop count.
        if (isPaused() && isLoaded(slot)) {
            try {
                if (loops > 0) {
                    players[slot].setLoopCount(loops);
                }
                players[slot].start();
            } catch (Exception e) {
            }
        }
    }

    public final void rewindPlayer(int slot) {
        try {
            // Stopping and then moving to time 0 makes the next start play from the beginning.
            players[slot].stop();
            players[slot].setMediaTime(0L);
        } catch (Exception e) {
        }
    }

    public final void release(int slot) {
        if (isLoaded(slot)) {
            players[slot].close();
            players[slot] = null;
        }
    }

    public final void stopStream() {
        try {
            players[0].stop();
        } catch (Exception e) {
        }
    }

    // 2 = volume, 6 = media time; the MIDI events 1001/1003 need a MIDIControl, which this host lacks
    public final void control(int what, int slot, long value) {
        try {
            if (what == 2) {
                ((VolumeControl) players[slot].getControl("VolumeControl")).setLevel((int) value);
            } else if (what == 6) {
                players[slot].setMediaTime(value);
            }
        } catch (Exception e) {
        }
    }

    public void onPauseChanged() {
        // Empty slots throw on stop, and the catch moves on to the next one.
        for (int i = 0; players != null && i < players.length; i++) {
            try {
                players[i].stop();
            } catch (Exception e) {
            }
        }
    }

    public final void onFlagTwoChanged() {
    }

    public final void onPause() {
        onPauseChanged();
    }

    public final void prepareSleep() {
    }

    public final void cleanup() {
        // The game state is saved before the players are released.
        saveGameState();
        for (int i = 0; players != null && i < players.length; i++) {
            release(i);
        }
    }
}
