package unnamed;

/**
 * The game's clock: the time that penalties add to, and the full-version flag.
 */
public final class Clock
{
    // Set by the full version, which doubles the rewards; nothing in this program buys it, so it
    // stays false.
    public boolean doubleBonus;
    /**
     * Seconds; Game.addTime adds to it, and nothing here resets it.
     */
    public int time;
}
