package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key state for the scenes, as masks: 1 up, 2 down, 4 left, 8 right, 1048576 fire.
 */
public final class Input
{
    // The presses the current tick sees, and those that came in since it began.
    private static int pressed;
    private static int incoming;
    /**
     * Set on press and cleared on release, whatever the ticks.
     */
    private static int held;

    /**
     * Synchronized, because key events come on the UI thread while the loop thread reads.
     */
    public static synchronized boolean isPressed(int mask)
    {
        return (pressed & mask) != 0;
    }

    public static synchronized boolean isHeld(int mask)
    {
        return (held & mask) != 0;
    }

    public static synchronized void keyPressed(int gameAction)
    {
        // A press released within the same tick still counts, since only consume clears incoming.
        incoming |= mask(gameAction);
        held |= mask(gameAction);
    }

    public static synchronized void keyReleased(int gameAction)
    {
        // Release clears only held; a press waiting in incoming is still seen.
        held &= ~mask(gameAction);
    }

    /**
     * Ends a tick: the presses it saw are dropped, and the next tick sees those that came during
     * it, so no press is lost or seen twice.
     */
    public static synchronized void consume()
    {
        pressed = incoming;
        incoming = 0;
    }

    private static int mask(int gameAction)
    {
        switch (gameAction)
        {
            case Canvas.UP: return 1;
            case Canvas.DOWN: return 2;
            case Canvas.LEFT: return 4;
            case Canvas.RIGHT: return 8;
            case Canvas.FIRE: return 1048576;
            default: return 0;
        }
    }
}
