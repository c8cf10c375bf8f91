/*
 * Plays sound resources through MIDP media Players, chosen by index into soundTable. Each row of
 * that table gives a resourcePaths index, a MIME_TYPES index and a flag where 1 disables the
 * sound. The class keeps either one Player per sound or one shared Player. The constructor sets
 * shared mode, so play creates the Player on first use and rebuilds it whenever a different index
 * is played. Errors raised by Player calls are printed rather than thrown.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    /**
     * When false, play returns at once; stop and release still work.
     */
    public static boolean enabled = true;

    private String[] resourcePaths = null;
    /**
     * Columns per sound: [0] is the resourcePaths index, [1] is the MIME_TYPES index, and [2] is 1
     * to disable the sound.
     */
    private int[][] soundTable = null;
    /**
     * Loop flags per sound index, read by playDelayed.
     */
    private boolean[] loopFlags = null;

    /**
     * Indexed by column 1 of soundTable.
     */
    private static final String[] MIME_TYPES =
    {
        "audio/midi",
        "audio/amr",
        "audio/mmf",
        "audio/x-wav"
    };

    public Player[] players = null;
    public Player singlePlayer = null;

    private boolean useSingle = false;
    /**
     * Set to -1 until a play call succeeds.
     */
    public int currentIndex = -1;
    public int currentLoops = -1;
    /**
     * Applied only when a Player is created.
     */
    public static int volume = 75;

    public SoundPlayer(String[] resourcePaths, int[][] soundTable, boolean[] loopFlags, boolean useSingle)
    {
        this.resourcePaths = resourcePaths;
        this.soundTable = soundTable;
        this.loopFlags = loopFlags;
        this.useSingle = useSingle;
        // The argument is overridden, so the shared-player branches are the ones taken and
        // preloadAll is not reached from here.
        this.useSingle = true;
        if (!this.useSingle) preloadAll();
    }

    private void preloadAll()
    {
        try
        {
            this.players = new Player[this.soundTable.length];
            for (int i = 0; i < this.soundTable.length; ++i)
            {
                loadPlayer(i);
            }
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    private void loadPlayer(int index)
    {
        try
        {
            // Disabled sounds get no Player.
            if (this.soundTable[index][2] == 1) return;
            InputStream input = null;
            // A missing resource leaves the Player as it was.
            if ((input = this.getClass().getResourceAsStream(this.resourcePaths[this.soundTable[index][0]])) == null) return;
            if (!this.useSingle)
            {
                this.players[index] = Manager.createPlayer(input, MIME_TYPES[this.soundTable[index][1]]);
                // Realizing and prefetching ahead of time lets start begin with less delay.
                this.players[index].realize();
                this.players[index].prefetch();
                VolumeControl vol = (VolumeControl)this.players[index].getControl("VolumeControl");
                vol.setLevel(volume);
            }
            else
            {
                this.singlePlayer = Manager.createPlayer(input, MIME_TYPES[this.soundTable[index][1]]);
                this.singlePlayer.realize();
                this.singlePlayer.prefetch();
                VolumeControl vol = (VolumeControl)this.singlePlayer.getControl("VolumeControl");
                vol.setLevel(volume);
            }
            input.close();
            System.gc();
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    public final void loadSoundFile(int index, String filename)
    {
        try
        {
            if (this.soundTable[index][2] == 1) return;
            InputStream input = null;
            // Names are resolved under /res/sound/, and the type still comes from the table row
            // for this index.
            if ((input = this.getClass().getResourceAsStream("/res/sound/" + filename)) == null) return;
            if (!this.useSingle)
            {
                if (this.players[index] != null)
                {
                    this.players[index].close();
                    this.players[index] = null;
                }
                this.players[index] = Manager.createPlayer(input, MIME_TYPES[this.soundTable[index][1]]);
                this.players[index].realize();
                this.players[index].prefetch();
                VolumeControl vol = (VolumeControl)this.players[index].getControl("VolumeControl");
                vol.setLevel(volume);
            }
            else
            {
                // The one player is released before it is replaced, as in reloadPlayer.
                releasePlayer(index);
                this.singlePlayer = Manager.createPlayer(input, MIME_TYPES[this.soundTable[index][1]]);
                this.singlePlayer.realize();
                this.singlePlayer.prefetch();
                VolumeControl vol = (VolumeControl)this.singlePlayer.getControl("VolumeControl");
                vol.setLevel(volume);
            }
            input.close();
            System.gc();
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    public final void play(int index, int loops)
    {
        try
        {
            if (!enabled) return;
            if (index == -1) return;
            if (this.soundTable[index][2] == 1) return;

            if (!this.useSingle)
            {
                if (this.players[index] == null) return;
                // Switching to another sound stops the one that was playing.
                if (index != this.currentIndex && this.currentIndex != -1)
                {
                    stop(this.currentIndex);
                }
                // A Player that is already started is left running; otherwise it rewinds to 0 and
                // starts with the given loop count.
                if (this.players[index].getState() != Player.STARTED)
                {
                    this.players[index].prefetch();
                    if (this.players[index].getMediaTime() != 0L)
                    {
                        this.players[index].setMediaTime(0L);
                    }
                    this.players[index].setLoopCount(loops);
                    this.players[index].start();
                }
            }
            else
            {
                if (this.singlePlayer == null)
                {
                    loadPlayer(index);
                }
                else
                {
                    if (index != this.currentIndex && this.currentIndex != -1)
                    {
                        // The shared Player is rebuilt only for a different index; replaying the
                        // same index reuses it.
                        reloadPlayer(index);
                    }
                }
                if (this.singlePlayer.getState() != Player.STARTED)
                {
                    this.singlePlayer.prefetch();
                    if (this.singlePlayer.getMediaTime() != 0L)
                    {
                        this.singlePlayer.setMediaTime(0L);
                    }
                    this.singlePlayer.setLoopCount(loops);
                    this.singlePlayer.start();
                }
            }
            // Recorded only when the steps above did not throw.
            this.currentIndex = index;
            this.currentLoops = loops;
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    public final void replay()
    {
        // Only stops the current sound; -1 makes it a no-op through stop.
        stop(this.currentIndex);
    }

    public final void stop(int index)
    {
        try
        {
            if (index == -1) return;
            if (this.soundTable[index][2] == 1) return;
            if (!this.useSingle)
            {
                if (this.players == null) return;
                if (this.players[index] != null)
                {
                    if (this.players[index].getState() == Player.STARTED)
                    {
                        this.players[index].stop();
                        this.players[index].setMediaTime(0L);
                    }
                }
            }
            else
            {
                if (this.singlePlayer == null) return;
                this.singlePlayer.stop();
                if (this.singlePlayer.getState() == Player.STARTED)
                {
                    this.singlePlayer.stop();
                    this.singlePlayer.setMediaTime(0L);
                }
            }
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    private void reloadPlayer(int index)
    {
        try
        {
            // Stops, deallocates and closes the old Player before loading the new one.
            releasePlayer(index);
            loadPlayer(index);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    private void releasePlayer(int index)
    {
        try
        {
            stop(index);
            if (!this.useSingle)
            {
                if (this.players[index] != null)
                {
                    try { this.players[index].deallocate(); } catch (Exception disabled) {}
                    this.players[index].close();
                    this.players[index] = null;
                }
            }
            else
            {
                if (this.singlePlayer == null) return;
                this.singlePlayer.deallocate();
                this.singlePlayer.close();
                this.singlePlayer = null;
            }
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    private void releaseAll()
    {
        // The shared Player is handled by release itself.
        if (this.useSingle) return;
        for (int i = 0; i < this.soundTable.length; ++i)
        {
            releasePlayer(i);
        }
    }

    public final void release()
    {
        // In shared mode the index only passes through stop's disabled check.
        if (!this.useSingle) releaseAll(); else releasePlayer(0);
        System.gc();
    }

    public final void restart()
    {
        replay();
    }

    public final void playDelayed()
    {
        try
        {
            // Blocks the calling thread for one second.
            Thread.sleep(1000L);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        if (this.currentIndex == -1) return;
        // Resumes the last sound with its saved loop count, but only if its loop flag is set.
        if (this.loopFlags[this.currentIndex]) play(this.currentIndex, this.currentLoops);
    }
}
