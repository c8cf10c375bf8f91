package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * What the scenes rest on: fixed point, text layout and paging, input and the menu.
 */
public class PartsTest
{
    @Test
    public void ropeLengthsNormalizeWithoutOverflow()
    {
        // A 300 px rope, as the hand reaches across the field.
        FixedVector aim = new FixedVector(FixedMath.toFixed(180), FixedMath.toFixed(240));
        int length = aim.normalize();
        assertEquals(300, FixedMath.toInt(length + FixedMath.ONE / 2));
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
        assertEquals("熊猫飞过石柱熊猫飞过石柱接竹子", joined.toString());
    }

    @Test
    public void aLongIntroPagesWithDownAndUpAndFireStarts() throws Exception
    {
        BaseScene scene = Emulator.open(8);
        TextPager pager = scene.textPager;
        assertTrue("longer than a panel", pager.pageCount > 1);
        assertEquals(Layout.lineHeight, Game.bodyFont.fontHeight + Game.bodyFont.lineSpacing);
        for (int page = 1; page < pager.pageCount; ++page)
        {
            Emulator.press(Emulator.DOWN);
            assertEquals(page, pager.currentPage);
        }
        Emulator.press(Emulator.DOWN);
        assertEquals(pager.pageCount - 1, pager.currentPage);
        Emulator.press(Emulator.UP);
        assertEquals(pager.pageCount - 2, pager.currentPage);
        assertEquals(0, scene.state);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, scene.state);
    }

    @Test
    public void aPressIsSeenForOneTickAndHeldUntilReleased()
    {
        Input.consume();
        Input.keyPressed(Canvas.FIRE);
        assertFalse("a press during a tick waits for the next", Input.isPressed(1048576));
        Input.consume();
        assertTrue(Input.isPressed(1048576));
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
        assertEquals(9, canvas.menuIndex);
        Emulator.press(Emulator.DOWN);
        assertEquals(0, canvas.menuIndex);
    }
}
