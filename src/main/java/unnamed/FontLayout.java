package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays text out in lines of a given width and draws them with one lcdui font.
 */
public final class FontLayout
{
    public Font font;
    public int fontHeight;
    public int lineSpacing;

    public FontLayout(Font font, int lineSpacing)
    {
        this.font = font;
        this.fontHeight = font.getHeight();
        this.lineSpacing = lineSpacing;
    }

    /**
     * Returns one {start, end} pair of offsets per line. A line ends at '\n' and before a
     * character that would pass the width; Chinese text has no spaces, so any character may start
     * a line, and a line holds at least one character.
     */
    public final short[][] wrap(String text, int width)
    {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            if (c == '\n')
            {
                // The newline belongs to no line; two newlines in a row give an empty line, with
                // start equal to end.
                lines.addElement(new short[] { (short) start, (short) i });
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int charWidth = this.font.charWidth(c);
            // The i > start test keeps at least one character on a line even when it alone is
            // wider than width, so every character lands on some line.
            if (lineWidth + charWidth > width && i > start)
            {
                lines.addElement(new short[] { (short) start, (short) i });
                // The character that did not fit starts the next line; its width is added just
                // below.
                start = i;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        // A trailing newline adds no empty last line, and empty text gives no lines at all.
        if (start < text.length()) lines.addElement(new short[] { (short) start, (short) text.length() });
        short[][] result = new short[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws count lines of the wrapped text from line first on, one line pitch apart.
     */
    public final void drawLines(Graphics g, String text, int x, int y, int width, int height, int color, int first, int count)
    {
        // The text is wrapped again on every draw.
        short[][] lines = wrap(text, width);
        g.setFont(this.font);
        g.setColor(color);
        // Line first is drawn at y, so the lines shown start at the top of the area.
        for (int i = first; i < lines.length && i - first < count; ++i)
        {
            g.drawSubstring(text, lines[i][0], lines[i][1] - lines[i][0], x, y + (i - first) * (this.fontHeight + this.lineSpacing), Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawText(Graphics g, String text, int x, int y, int width, int height, int color)
    {
        // Integer.MAX_VALUE draws every line; with first at 0, i - first cannot overflow.
        drawLines(g, text, x, y, width, height, color, 0, Integer.MAX_VALUE);
    }
}
