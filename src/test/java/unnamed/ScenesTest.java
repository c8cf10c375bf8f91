/*
 * Runs each game scene chosen by index through Emulator.play, sets up its public state (and
 * private stone fields by reflection), then advances frames with Emulator.step and sends keys with
 * Emulator.press, checking the scene's fields and Game.director's score and levels cleared. The
 * helpers stage a bamboo fall, a memory pick, a card lookup, a counting turn and a read of the
 * screen's pixels. Each wait loop has a tick cap, so a scene that never reaches the awaited state
 * fails an assertion rather than hanging. SoundPlayer.enabled and clock.doubleBonus are shared, so
 * tests that switch them on switch them off again in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules of each game, played through the menu and the canvas's ticks.
 */
public class ScenesTest
{
    /**
     * getDeclaredField looks only at the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException; setAccessible lets private int fields be written.
     */
    private static void set(Object target, String name, int value) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(target, value);
    }

    /**
     * Uses the same lookup as set, with the same limit to the class's own fields.
     */
    private static int get(Object target, String name) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(target);
    }

    @Test
    public void theHandBringsBackAStoneAndBanksItsPoints() throws Exception
    {
        GameScene scene = (GameScene) Emulator.play(0);
        // One stone, straight below the hand's pivot.
        Object[] stones = scene.stones;
        Object stone = stones[0];
        // Clearing every other slot leaves one stone, so the banked score can only be that stone's
        // own score.
        for (int i = 1; i < stones.length; ++i) stones[i] = null;
        set(stone, "x", 110);
        set(stone, "y", 100);
        scene.swingAngle = 90;
        Emulator.step();
        Emulator.press(Emulator.FIRE);
        assertEquals(1, scene.handState);
        // Up to 300 ticks for the hand to finish its trip; the assertion below then requires it to
        // have left state 1 for state 0.
        for (int tick = 0; tick < 300 && scene.handState == 1; ++tick) Emulator.step();
        assertEquals(0, scene.handState);
        assertEquals(get(stone, "score"), scene.score);
        assertNull(stones[0]);
        assertEquals(4, scene.handSpeed);
    }

    @Test
    public void aLateWinOnLevelTwoPaysTheFloorDoubled() throws Exception
    {
        GameScene scene = (GameScene) Emulator.play(1);
        // With one tick left and the score exactly at target, the next step must end the level as
        // a late win.
        scene.timer.value = 1;
        scene.score = scene.targetScore;
        Emulator.step();
        assertTrue(scene.won);
        int before = Game.director.score;
        Emulator.press(Emulator.FIRE);
        // 25 for the win, then at least 50 for the time left, doubled on level 2
        assertEquals(before + 25 + 100, Game.director.score);
    }

    @Test
    public void anObstacleCostsOneLifePerHitAndTheLastLifeLoses() throws Exception
    {
        FlyGameScreen scene = (FlyGameScreen) Emulator.play(2);
        // Obstacles are planted only after phase reaches 2, within 200 ticks.
        for (int tick = 0; tick < 200 && scene.phase != 2; ++tick) Emulator.step();
        // Placed at the panda's x with y 11 and height 200, so the next step finds a collision.
        Obstacle obstacle = new Obstacle(scene, 0, (byte) 0, scene.pandaX);
        obstacle.y = 11;
        obstacle.height = 200;
        scene.obstacles[0] = obstacle;
        Emulator.step();
        assertEquals(scene.maxLives - 1, scene.lives);
        assertTrue(scene.hurt);
        Emulator.step();
        assertEquals("no second loss while hurt", scene.maxLives - 1, scene.lives);
        // One life left and the hurt flag cleared, so the next hit is counted and ends the game in
        // state 2 with won false.
        scene.lives = 1;
        scene.hurt = false;
        Emulator.step();
        assertEquals(2, scene.state);
        assertFalse(scene.won);
    }

    private static void drop(BambooScene scene, byte kind)
    {
        // Slot 49 is overwritten on each call, so each call puts exactly one planted bamboo in
        // play.
        BambooScene.Bamboo bamboo = scene.new Bamboo(49);
        // Just above the pet in its lane, so this fall reaches it.
        bamboo.setup(9 + scene.laneWidth * scene.lane + (scene.laneWidth - scene.bambooWidth) / 2, 211 - scene.petHeight - scene.bambooHeight, kind);
        scene.bamboos[49] = bamboo;
        Emulator.step();
    }

    @Test
    public void caughtBambooMovesTheTimerAndAFullTimerWins() throws Exception
    {
        BambooScene scene = (BambooScene) Emulator.play(4);
        Emulator.press(Emulator.RIGHT);
        assertEquals(3, scene.lane);
        int value = scene.timer.value;
        drop(scene, (byte) 0);
        assertEquals("a tick off, 40 on", value - 1 + 40, scene.timer.value);
        int time = Game.director.game.clock.time;
        // Kind 1 only loses the tick, sets petHitPending and adds 3 to the clock.
        drop(scene, (byte) 1);
        assertEquals(value - 2, scene.timer.value);
        assertTrue(scene.petHitPending);
        assertEquals(time + 3, Game.director.game.clock.time);
        // Thirty short of full, a kind 0 catch gives -1 + 40 = +39, which passes total and wins.
        scene.timer.value = scene.timer.total - 30;
        drop(scene, (byte) 0);
        assertEquals(2, scene.state);
        assertTrue(scene.won);
        int before = Game.director.score;
        // The bonus is on only for the payout press; finally turns it off even if the press
        // throws.
        Game.director.game.clock.doubleBonus = true;
        try
        {
            Emulator.press(Emulator.FIRE);
        }
        finally
        {
            Game.director.game.clock.doubleBonus = false;
        }
        assertEquals("the full version's 200, then 1000 for level 1", before + 200 + 1000, Game.director.score);
    }

    private static void pick(MemoryGameScreen scene, int card)
    {
        // Setting the cursor directly skips navigation, so only the fire press is tested.
        scene.cursor = card;
        Emulator.press(Emulator.FIRE);
    }

    private static byte card(MemoryGameScreen scene, byte[][] cells, int index)
    {
        // The index is split by rows: with rows 4, index 6 is cells[1][2].
        return cells[index / scene.rows][index % scene.rows];
    }

    @Test
    public void aMissTurnsBackAPairStaysAndTheLastPairWins() throws Exception
    {
        MemoryGameScreen scene = (MemoryGameScreen) Emulator.play(6);
        for (int tick = 0; tick < 200 && scene.matchStage != 1; ++tick) Emulator.step();
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.UP);
        assertEquals("both moves wrap", 15, scene.cursor);
        // other is the first card whose value differs from card 0's; twin is the first later card
        // matching it.
        int other = 1;
        while (card(scene, scene.cardValues, other) == card(scene, scene.cardValues, 0)) ++other;
        int twin = 1;
        while (card(scene, scene.cardValues, twin) != card(scene, scene.cardValues, 0)) ++twin;
        pick(scene, 0);
        pick(scene, other);
        // Fifteen frames let the mismatched pair turn back to state 1.
        Emulator.steps(15);
        assertEquals(1, card(scene, scene.cardStates, 0));
        assertEquals(1, card(scene, scene.cardStates, other));
        // Card 0 is picked before the recorder is fitted, so only the pick of its twin can record
        // a start.
        pick(scene, 0);
        // The match sound plays once, however long the pair flashes.
        SoundPlayer sounds = Game.director.game.soundPlayer;
        Vector calls = new Vector();
        sounds.singlePlayer = Emulator.player(calls);
        sounds.currentIndex = 2;
        SoundPlayer.enabled = true;
        try
        {
            pick(scene, twin);
            for (int tick = 0; tick < 100 && card(scene, scene.cardStates, 0) != 3; ++tick) Emulator.step();
        }
        finally
        {
            SoundPlayer.enabled = false;
        }
        // removeElement drops the first "start" and returns whether it found one; contains then
        // catches any second call.
        assertTrue("the match sound plays", calls.removeElement("start"));
        assertFalse("and only once", calls.contains("start"));
        assertEquals(3, card(scene, scene.cardStates, twin));
        assertEquals(1, scene.matchStage);
        // Every card but one pair is solved; solving that pair wins.
        int last = other;
        // Every index below other holds card 0's value, so other's twin must lie above it and the
        // search can start at last + 1.
        int lastTwin = last + 1;
        while (card(scene, scene.cardValues, lastTwin) != card(scene, scene.cardValues, last)) ++lastTwin;
        // Cards are marked 3 directly, leaving one unsolved pair.
        for (int i = 0; i < 16; ++i) if (i != last && i != lastTwin) scene.cardStates[i / scene.rows][i % scene.rows] = 3;
        pick(scene, last);
        pick(scene, lastTwin);
        for (int tick = 0; tick < 100 && scene.state != 2; ++tick) Emulator.step();
        assertTrue(scene.won);
        int cleared = Game.director.levelsCleared;
        Emulator.press(Emulator.FIRE);
        assertEquals(cleared + 1, Game.director.levelsCleared);
    }

    // Dolls are the only pink on the board.
    private static int dollsOnRow(int y)
    {
        int[] row = new int[240];
        Emulator.screenImage.getRGB(row, 0, 240, 0, y, 240, 1);
        int dolls = 0;
        // Counting only the pixels whose left neighbour is another colour gives one count per run,
        // so a doll several pixels wide counts once; a doll starting at x 0 is not counted.
        for (int x = 1; x < 240; ++x) if ((row[x] & 0xFFFFFF) == 0xF082AA && (row[x - 1] & 0xFFFFFF) != 0xF082AA) ++dolls;
        return dolls;
    }

    private static void answer(CarpetScreen scene, boolean right)
    {
        // Up to 5000 ticks for phase 2 with the room settled at offsetX 0 before an answer is
        // chosen.
        for (int tick = 0; tick < 5000 && !(scene.phase == 2 && scene.offsetX == 0); ++tick) Emulator.step();
        while ((scene.answers[scene.selectedIndex] == scene.target) != right) Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        // A change in turnCount marks the end of the turn and stops the loop.
        int turn = scene.turnCount;
        int shown = -1;
        for (int tick = 0; tick < 500 && scene.turnCount == turn; ++tick)
        {
            // Once the room has lifted off the dolls, count them: one row up to five, two above.
            if (scene.phase == 3 && scene.offsetY < -10 && shown < 0)
            {
                shown = dollsOnRow(scene.baseY + 6) + dollsOnRow(scene.baseY + 30);
                assertEquals("the dolls shown are the count", scene.target, shown);
            }
            Emulator.step();
        }
        // A negative shown means the dolls were never counted during the turn.
        assertTrue(shown >= 0);
    }

    @Test
    public void theRoomShowsItsCountAndTwoRightAnswersOfThreeWin() throws Exception
    {
        CarpetScreen scene = (CarpetScreen) Emulator.play(8);
        answer(scene, true);
        // results records 1 for a right answer and, per the next check, 2 for a wrong one.
        assertEquals(1, scene.results[0]);
        answer(scene, false);
        assertEquals(2, scene.results[1]);
        answer(scene, true);
        assertEquals(2, scene.state);
        assertTrue(scene.won);
        int before = Game.director.score;
        Emulator.press(Emulator.FIRE);
        assertEquals("25 for the win and 600 for two right on level 1", before + 25 + 600, Game.director.score);
    }
}
