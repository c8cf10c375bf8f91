/*
 * Runs the program as a MIDlet and holds the resources and drawing helpers that the screens share
 * through static fields. The first startApp loads the text labels, the two fonts, the arrow strip
 * and a ten-entry sound table, then makes the clock and the director canvas and shows it. A later
 * startApp, after pauseApp, finds the sound player already made and only calls playDelayed.
 * destroyApp saves progress through the director before releasing sound and closing its store. The
 * drawing helpers assume a 240 by 320 screen and reset the clip to all of it when they finish.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet, and the drawing helpers, resources and director that the screens share.
 */
public final class Game extends MIDlet
{
    /**
     * Set once in startApp; screens and tests reach the canvas through this field.
     */
    public static GameCanvas director;
    public static String[] labels;
    public static Font font;
    public static FontLayout bodyFont;
    // A strip of three frames; the text panels draw frame 1 below and frame 2 above.
    public static Image arrowImage;
    public static Random random = new Random();
    // Wraps the Graphics that the canvas is painting with.
    public static DirectGraphics directGraphics;

    public Clock clock;
    public SoundPlayer soundPlayer;

    protected void startApp()
    {
        // A non-null player means startApp has run before, so the MIDlet is resuming and nothing
        // is loaded again.
        if (this.soundPlayer != null)
        {
            this.soundPlayer.playDelayed();
            return;
        }
        labels = new ResourceReader().readStringArray("/res/text.dat");
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        bodyFont = new FontLayout(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 2);
        // Must follow the making of bodyFont: the pitch is the small font's height plus the
        // spacing of 2 given above.
        Layout.lineHeight = bodyFont.fontHeight + bodyFont.lineSpacing;
        try
        {
            arrowImage = Image.createImage("/res/arrow.png");
        }
        catch (IOException error)
        {
            // A missing image is only printed, and arrowImage then stays null.
            error.printStackTrace();
        }
        // One WAV per sound index; the scenes play 2, 4 to 9.
        String[] paths = new String[10];
        int[][] soundTable = new int[10][];
        for (int i = 0; i < paths.length; ++i)
        {
            paths[i] = "/res/sound/" + i + ".wav";
            soundTable[i] = new int[] { i, 3, 0 };
        }
        this.soundPlayer = new SoundPlayer(paths, soundTable, new boolean[10], true);
        this.clock = new Clock();
        // Made last, once the labels, fonts, sound player and clock it may use are in place.
        director = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(director);
    }

    protected void pauseApp()
    {
        this.soundPlayer.stop(this.soundPlayer.currentIndex);
    }

    protected void destroyApp(boolean unconditional)
    {
        // Saving comes before close, since saveProgress writes through the same store.
        director.saveProgress();
        this.soundPlayer.release();
        director.storage.close();
    }

    public final void playSound(int index)
    {
        this.soundPlayer.play(index, 1);
    }

    public final void addTime(int seconds)
    {
        this.clock.time += seconds;
    }

    public static int add(int value, int offset)
    {
        return value + offset;
    }

    public static void clipScreen(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
    }

    public static void fillScreen(Graphics g, int color)
    {
        clipScreen(g);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Shades the screen behind a text panel with every other line in black.
     */
    public static void drawDialog(Graphics g, int x, int y)
    {
        clipScreen(g);
        g.setColor(0);
        // Covers rows y, y + 2, ..., y + 318, which is 160 lines, each 240 px wide from x, so half
        // the pixels stay visible.
        for (int row = 0; row < 320; row += 2) g.drawLine(x, y + row, x + 239, y + row);
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean filled)
    {
        clipScreen(g);
        if (filled)
        {
            g.setColor(0xFFF2CC);
            g.fillRoundRect(x, y, w, h, 12, 12);
        }
        g.setColor(0x8B5A2B);
        // The outline uses w - 1 and h - 1 so that it lies inside the w by h area that the fill
        // covers.
        g.drawRoundRect(x, y, w - 1, h - 1, 12, 12);
    }

    public static void drawFramedImage(Graphics g, Image image, int frame, int x, int y)
    {
        drawCell(g, image, frame, getFrameWidth(image), x, y);
    }

    public static int getFrameWidth(Image image)
    {
        return image.getWidth() / 3;
    }

    public static int getImageHeight(Image image)
    {
        return image.getHeight();
    }

    public static int getSpriteWidth(Sprite sprite)
    {
        // Reads the third entry of the current frame's rectangle; the height below reads the
        // fourth.
        return sprite.getFrameRect(sprite.frame)[2];
    }

    public static int getSpriteHeight(Sprite sprite)
    {
        return sprite.getFrameRect(sprite.frame)[3];
    }

    // The number image is a strip of the ten digits.
    public static int numberWidth(Image digits)
    {
        return digits.getWidth() / 10;
    }

    public static int numberHeight(Image digits)
    {
        return digits.getHeight();
    }

    public static void drawNumber(Graphics g, Image digits, String number, int x, int y, int spacing)
    {
        for (int i = 0; i < number.length(); ++i)
        {
            // Each character must be a digit: '7' - '0' selects cell 7 of the strip.
            drawCell(g, digits, number.charAt(i) - '0', numberWidth(digits), x, y);
            // With a 100 px strip each cell is 10 px, so a spacing of 2 advances 12 px per digit.
            x += numberWidth(digits) + spacing;
        }
    }

    public static void collectGarbage()
    {
        System.gc();
    }

    // Draws cell index of a strip of equal cells, clipped to that cell.
    private static void drawCell(Graphics g, Image image, int index, int cellWidth, int x, int y)
    {
        // The whole strip is drawn shifted left by index cells, and the clip lets only that cell
        // show: with 10 px cells, index 3 and x = 50, the strip starts at 20, so its pixels 30 to
        // 39 land on 50 to 59.
        g.setClip(x, y, cellWidth, image.getHeight());
        g.drawImage(image, x - index * cellWidth, y, 0);
        // Restores the full-screen clip so that later drawing is not limited to this cell.
        clipScreen(g);
    }
}
