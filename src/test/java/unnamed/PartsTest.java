package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * What the scenes rest on: fixed point, text layout and paging, sprites, sound, input and the
 * menu.
 */
public class PartsTest
{
    @Test
    public void ropeLengthsNormalizeWithoutOverflow()
    {
        // A 300 px rope, as the hand reaches across the field.
        FixedVector aim = new FixedVector(FixedMath.toFixed(180), FixedMath.toFixed(240));
        int length = aim.normalize();
        // Half a unit is added so the length rounds to the nearest pixel.
        assertEquals(300, FixedMath.toInt(length + FixedMath.ONE / 2));
        // ONE * 3 / 5 is 2457; the delta of 8 allows for rounding in sqrt and div.
        assertEquals(FixedMath.ONE * 3 / 5, aim.x, 8);
        assertEquals(FixedMath.ONE * 4 / 5, aim.y, 8);
        // The aim at 120 degrees points left and down, rounded down to whole pixels.
        aim = new FixedVector(FixedMath.cos(120), FixedMath.sin(120));
        aim.scale(FixedMath.toFixed(100));
        assertEquals(-51, FixedMath.toInt(aim.x), 1);
        assertEquals(86, FixedMath.toInt(aim.y), 1);
    }

    @Test
    public void textWrapsAtNewlinesAndBeforeTheWidth() throws Exception
    {
        Emulator.start();
        FontLayout layout = Game.bodyFont;
        String text = "熊猫飞过石柱熊猫飞过石柱\n接竹子";
        // Five characters plus a pixel fit, so the twelve characters split 5, 5 and 2, and the
        // newline starts a fourth line.
        int width = layout.font.stringWidth("熊猫飞过石") + 1;
        short[][] lines = layout.wrap(text, width);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; ++i)
        {
            String line = text.substring(lines[i][0], lines[i][1]);
            assertTrue(line, layout.font.stringWidth(line) <= width);
            joined.append(line);
        }
        assertEquals(4, lines.length);
        assertEquals("接竹子", text.substring(lines[3][0], lines[3][1]));
        // The newline is in no line, and no character is lost or repeated.
        assertEquals("熊猫飞过石柱熊猫飞过石柱接竹子", joined.toString());
    }

    @Test
    public void aLongIntroPagesWithDownAndUpAndFireStarts() throws Exception
    {
        // Entry 8 is the carpet game at level 1, whose intro is longer than one panel.
        BaseScene scene = Emulator.open(8);
        TextPager pager = scene.textPager;
        assertTrue("longer than a panel", pager.pageCount > 1);
        assertEquals(Layout.lineHeight, Game.bodyFont.fontHeight + Game.bodyFont.lineSpacing);
        for (int page = 1; page < pager.pageCount; ++page)
        {
            Emulator.press(Emulator.DOWN);
            assertEquals(page, pager.currentPage);
        }
        // DOWN on the last page stays there.
        Emulator.press(Emulator.DOWN);
        assertEquals(pager.pageCount - 1, pager.currentPage);
        Emulator.press(Emulator.UP);
        assertEquals(pager.pageCount - 2, pager.currentPage);
        assertEquals(0, scene.state);
        // FIRE leaves the intro from the page shown.
        Emulator.press(Emulator.FIRE);
        assertEquals(1, scene.state);
    }

    // parts.dat has one 10 by 10 rectangle and three parts of one piece each: part 0 mirrored, 4 px
    // left of the anchor, part 1 at the anchor and part 2 6 px right of it. Sequence 0 shows part 0;
    // sequence 1 shows part 1, then part 2.
    private static Image piece()
    {
        // Red on its left half, green on its right.
        Image image = Image.createImage(10, 10);
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 5, 10);
        g.setColor(0x00FF00);
        g.fillRect(5, 0, 5, 10);
        return image;
    }

    private static int[] row(Image image)
    {
        int[] row = new int[image.getWidth()];
        // Row 5 is the middle of the 10 px high piece.
        image.getRGB(row, 0, row.length, 0, 5, row.length, 1);
        // Alpha is masked off so that colours compare as RGB.
        for (int x = 0; x < row.length; ++x) row[x] &= 0xFFFFFF;
        return row;
    }

    @Test
    public void spritePiecesLandBesideTheAnchorMirroredFlippedAndClipped() throws Exception
    {
        Emulator.start();
        SpriteSheet sheet = new SpriteSheet();
        sheet.read(new DataInputStream(PartsTest.class.getResourceAsStream("/parts.dat")));
        sheet.image = piece();
        // 60 px wide, so both sides of the anchor at 30 fit.
        Image screen = Image.createImage(60, 10);
        // A mirrored piece keeps its place: green then red over 26 to 35.
        sheet.drawFrame(screen.getGraphics(), 30, 0, false, false, 0);
        int[] row = row(screen);
        assertEquals(0xFFFFFF, row[25]);
        assertEquals(0x00FF00, row[26]);
        assertEquals(0xFF0000, row[35]);
        // Flipped, it lands on the other side of the anchor, over 24 to 33, unmirrored.
        screen = Image.createImage(60, 10);
        sheet.drawFrame(screen.getGraphics(), 30, 0, true, false, 0);
        row = row(screen);
        assertEquals(0xFF0000, row[24]);
        assertEquals(0x00FF00, row[33]);
        assertEquals(0xFFFFFF, row[34]);
        // A flipped piece over 20 to 29 shows only inside the stored clip.
        screen = Image.createImage(60, 10);
        sheet.setClipRect(25, 0, 100, 10);
        // The first step of sequence 1 is part 1 at the anchor; flipped, it covers 20 to 29.
        sheet.drawFrame(screen.getGraphics(), 30, 0, true, false, 1);
        row = row(screen);
        // Column 22 is inside the piece but left of the clip.
        assertEquals(0xFFFFFF, row[22]);
        assertEquals(0xFF0000, row[27]);
    }

    @Test
    public void spriteBoundsSpanEveryStepOfEachSequence() throws Exception
    {
        Emulator.start();
        Sprite sprite = new Sprite("/parts.dat", piece());
        // Per sequence: the least x, the width and half of it.
        assertArrayEquals(new short[] { -4, 10, 5, 0, 16, 8 }, sprite.bounds);
    }

    @Test
    public void aSoundFileLoadedOverTheLastReleasesIt() throws Exception
    {
        Emulator.start();
        SoundPlayer sounds = Game.director.game.soundPlayer;
        Vector calls = new Vector();
        // The fake stands for the player loaded before, so loading over it must close it.
        sounds.singlePlayer = Emulator.player(calls);
        sounds.loadSoundFile(3, "3.wav");
        assertTrue(calls.contains("close"));
    }

    @Test
    public void aPressIsSeenForOneTickAndHeldUntilReleased()
    {
        // Clears any press left by another test.
        Input.consume();
        Input.keyPressed(Canvas.FIRE);
        assertFalse("a press during a tick waits for the next", Input.isPressed(1048576));
        Input.consume();
        assertTrue(Input.isPressed(1048576));
        // Only the fire mask is set.
        assertFalse(Input.isPressed(1));
        Input.consume();
        assertFalse(Input.isPressed(1048576));
        assertTrue(Input.isHeld(1048576));
        Input.keyReleased(Canvas.FIRE);
        assertFalse(Input.isHeld(1048576));
    }

    @Test
    public void theMenuWrapsBothWays() throws Exception
    {
        GameCanvas canvas = Emulator.menu();
        canvas.menuIndex = 0;
        Emulator.press(Emulator.UP);
        // Up from 0 wraps to 9, and down from 9 back to 0.
        assertEquals(9, canvas.menuIndex);
        Emulator.press(Emulator.DOWN);
        assertEquals(0, canvas.menuIndex);
    }
}
