/*
 * Opens each of the ten menu entries through the emulator, one tick at a time, and plays each to
 * its result. For each entry it checks the level, the intro text and the result text, and that
 * FIRE on the result returns to the menu. System.err is captured for the whole run and must stay
 * empty, since the game prints caught exceptions there. Each of the ten WAV files must then be
 * readable by Java Sound.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/**
 * Every screen finds the text, art, sprite data and sounds that it loads.
 */
public class ResourcesTest
{
    /**
     * Indexed by game number, entry / 2, in the order that GameCanvas.startScene chooses scenes.
     */
    private static final int[] INTROS = { ResourceIds.idStoneIntro, ResourceIds.idFlyIntro, ResourceIds.idBambooIntro, ResourceIds.idMemoryIntro, ResourceIds.idCarpetIntro };

    @Test
    public void everyMenuEntryShowsItsIntroPlaysAndReachesItsResult() throws Exception
    {
        // The sounds are checked below: the menu turns them off, as this machine has no sound device.
        Emulator.menu();
        PrintStream console = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errors, true));
        try
        {
            for (int entry = 0; entry < 10; ++entry)
            {
                BaseScene scene = Emulator.open(entry);
                // Odd entries are level 2: entry 7 gives 7 % 2 + 1 = 2.
                assertEquals(entry % 2 + 1, scene.level);
                assertEquals("the press that opened it stays out of it", 0, scene.state);
                String intro = Game.labels[INTROS[entry / 2]];
                assertFalse(intro.length() == 0);
                assertEquals(intro, scene.textPager.text);
                Emulator.press(Emulator.FIRE);
                // The cap of 20000 ticks bounds a scene that never reaches its result; the
                // assertion below then fails for that entry.
                for (int tick = 0; tick < 20000 && scene.state != 2; ++tick)
                {
                    // The time runs out, or the carpet game's questions are answered.
                    if (scene.timer != null) scene.timer.value = 0;
                    if (scene instanceof CarpetScreen && ((CarpetScreen) scene).phase == 2 && ((CarpetScreen) scene).offsetX == 0) Emulator.press(Emulator.FIRE);
                    Emulator.step();
                }
                // One tick past the loop, after which the scene must still be in state 2.
                Emulator.step();
                assertEquals("entry " + entry, 2, scene.state);
                assertEquals(Game.labels[scene.won ? ResourceIds.idCleared : ResourceIds.idNotCleared], scene.textPager.text);
                Emulator.press(Emulator.FIRE);
                // The tick after FIRE sees the scene finished, unloads it and returns to the menu.
                assertNull(Game.director.scene);
            }
        }
        finally
        {
            // Restored in finally so that a failed assertion does not leave System.err redirected.
            System.setErr(console);
        }
        assertEquals("", errors.toString());
        for (int sound = 0; sound < 10; ++sound)
        {
            // The BufferedInputStream gives the mark and reset support that getAudioInputStream
            // needs to detect the format; it throws for data it cannot parse.
            assertNotNull(AudioSystem.getAudioInputStream(new BufferedInputStream(Game.class.getResourceAsStream("/res/sound/" + sound + ".wav"))));
        }
    }
}
