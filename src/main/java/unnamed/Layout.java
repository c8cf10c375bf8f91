package unnamed;

/**
 * Metrics of the text panels.
 */
public final class Layout
{
    // The pitch of one text line: Game.bodyFont's fontHeight + lineSpacing, set when it is made.
    public static int lineHeight;
}
