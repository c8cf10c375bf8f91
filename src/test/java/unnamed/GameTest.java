/*
 * Runs the whole program as a player would, on its own timer and loop thread, so each check polls
 * for a state with waitFor. It answers the logo's sound prompt with each soft key, opens the first
 * menu entry, enters play, forces a win by setting the score to the target, and returns to the
 * menu. It then checks that the won score is saved by destroyApp and read back both from the
 * reopened store and by a new canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The program as a player starts it: the logo's sound prompt, the menu, a scene and the saved
 * score, on the game's own loop thread.
 */
public class GameTest
{
    private interface Condition
    {
        boolean holds();
    }

    private static void waitFor(String what, Condition condition) throws InterruptedException
    {
        // Allows 20 s and checks every 10 ms; passing the deadline fails the test with the
        // waited-for name.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds())
        {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void key(GameCanvas canvas, int keyCode)
    {
        // Unlike Emulator.press, this does not step: the game's loop thread sees the press on its
        // next tick.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    @Test
    public void soundPromptMenuSceneAndSavedScore() throws Exception
    {
        final Game game = Emulator.start();
        final GameCanvas canvas = Game.director;
        waitFor("the sound prompt", new Condition() { public boolean holds() { return canvas.logo.ticks == 24; } });
        // About four timer periods, to show that the logo stops at its prompt until a key answers
        // it.
        Thread.sleep(200);
        assertEquals("the logo holds its prompt", 24, canvas.logo.ticks);
        key(canvas, Emulator.LEFT_SOFT);
        assertTrue(SoundPlayer.enabled);
        assertTrue("the logo plays on, whatever frame has passed since", canvas.logo.ticks > 24);
        // Puts the logo back on its prompt so the right soft key is taken as an answer too.
        canvas.logo.ticks = 24;
        key(canvas, Emulator.RIGHT_SOFT);
        assertFalse(SoundPlayer.enabled);

        waitFor("the menu", new Condition() { public boolean holds() { return canvas.state == 0; } });
        // menuIndex is still 0, the first game at level 1.
        key(canvas, Emulator.FIRE);
        waitFor("a scene", new Condition() { public boolean holds() { return canvas.scene != null; } });
        final GameScene scene = (GameScene) canvas.scene;
        assertEquals(1, scene.level);
        // About six ticks, in which the scene must stay in its intro.
        Thread.sleep(300);
        assertEquals("the press that started the scene stays out of it", 0, scene.state);
        key(canvas, Emulator.FIRE);
        waitFor("play", new Condition() { public boolean holds() { return scene.state == 1 && scene.timer.total > 0; } });
        // The scene's own update, on the loop thread, must then see the target reached and end in
        // state 2.
        scene.score = scene.targetScore;
        waitFor("the result", new Condition() { public boolean holds() { return scene.state == 2; } });
        assertTrue(scene.won);
        key(canvas, Emulator.FIRE);
        waitFor("the menu again", new Condition() { public boolean holds() { return canvas.state == 0; } });
        // 25 for the win and at least 50 for the time left
        assertTrue("score " + canvas.score, canvas.score >= 75);

        // Saves the score and closes the store, which is then opened again to read it back.
        game.destroyApp(true);
        canvas.storage.open("unnamed");
        assertEquals("the score read when the store opens again", canvas.score, RecordStorage.getInt("score", -1));
        assertEquals("the score read at the next start", canvas.score, new GameCanvas(game).score);
    }
}
