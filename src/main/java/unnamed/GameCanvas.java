/*
 * Directs the program through three states held in state: -1 the logo, 0 the menu, 1 a running
 * scene. The constructor opens the store, reads the saved score and levels cleared, and starts a
 * 50 ms timer that repaints the logo. setState ends the logo and its timer, and start runs one
 * loop thread that every 50 ms calls tick, paints, waits for the paint and consumes the input.
 * tick moves through the ten menu entries or drives the scene, and returns to the menu when the
 * scene finishes. Score changes go to the store through saveProgress.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The director: shows the logo, then the menu of the five games at two levels each, runs the
 * chosen scene until it finishes, and keeps the saved score.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public Game game;
    // -1 the logo, 0 the menu, 1 a scene
    public byte state = -1;
    public LogoScreen logo;
    public BaseScene scene;
    public int menuIndex;
    public RecordStorage storage;
    public int score;
    public int levelsCleared;
    private Timer logoTimer;
    private Thread loop;

    public GameCanvas(Game game)
    {
        this.game = game;
        setFullScreenMode(true);
        this.storage = new RecordStorage();
        try
        {
            this.storage.open("unnamed");
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        // Read only after open; 0 is the default passed for a value not yet stored.
        this.score = RecordStorage.getInt("score", 0);
        this.levelsCleared = RecordStorage.getInt("levelsCleared", 0);
        this.logo = new LogoScreen();
        // The logo repaints about 20 times a second until it hands over with setState and start.
        this.logoTimer = new Timer();
        this.logoTimer.schedule(new TimerTask()
        {
            public void run()
            {
                repaint();
            }
        }, 0, 50);
    }

    // 0 shows the menu, the state that the logo hands over to.
    public final void setState(byte state)
    {
        this.state = state;
        this.logo = null;
        // After this the loop thread's repaint replaces the timer's, and the logo is no longer
        // reachable for paint.
        this.logoTimer.cancel();
    }

    public final void start()
    {
        // A second call does nothing, so only one loop thread ever runs.
        if (this.loop != null) return;
        this.loop = new Thread(this);
        this.loop.start();
    }

    public final void run()
    {
        while (true)
        {
            long begin = System.currentTimeMillis();
            tick();
            repaint();
            // Waits for the paint, so tick, paint and consume stay in this order on each pass.
            serviceRepaints();
            // Presses that arrived during this pass become the ones the next tick sees.
            Input.consume();
            // Keeps a 50 ms period: a pass taking 30 ms sleeps 20, and one taking 60 gives -10 and
            // does not sleep.
            long rest = 50 - (System.currentTimeMillis() - begin);
            try
            {
                if (rest > 0) Thread.sleep(rest);
            }
            catch (InterruptedException error)
            {
                // An interrupt ends the loop thread.
                return;
            }
        }
    }

    final void tick()
    {
        if (this.state == 0)
        {
            // Adding 9 modulo 10 steps back without going negative: 0 becomes 9, and down turns 9
            // into 0. The else chain acts on one key per tick, up first.
            if (Input.isPressed(1)) this.menuIndex = (this.menuIndex + 9) % 10;
            else if (Input.isPressed(2)) this.menuIndex = (this.menuIndex + 1) % 10;
            else if (Input.isPressed(1048576)) startScene(this.menuIndex);
        }
        else if (this.state == 1)
        {
            this.scene.handleInput();
            this.scene.update();
            if (this.scene.finished)
            {
                // The scene is unloaded before it is dropped; menuIndex is kept, so the menu
                // returns to the same entry.
                this.scene.unload();
                this.scene = null;
                this.state = 0;
            }
        }
    }

    // Entries 2n and 2n + 1 are game n at level 1 and level 2.
    private void startScene(int entry)
    {
        // entry / 2 chooses the game and entries 8 and 9 fall to the default; entry 5 gives case 2
        // at level 5 % 2 + 1 = 2.
        switch (entry / 2)
        {
            case 0: this.scene = new GameScene(this); break;
            case 1: this.scene = new FlyGameScreen(this); break;
            case 2: this.scene = new BambooScene(this); break;
            case 3: this.scene = new MemoryGameScreen(this); break;
            default: this.scene = new CarpetScreen(this); break;
        }
        // The level is loaded before state becomes 1, so the next paint renders a loaded scene.
        this.scene.loadLevel(entry % 2 + 1);
        this.state = 1;
    }

    public final void saveProgress()
    {
        try
        {
            // Values are stored as decimal strings; RecordStorage.getInt reads them back in the
            // constructor.
            this.storage.put("score", "" + this.score);
            this.storage.put("levelsCleared", "" + this.levelsCleared);
        }
        catch (Exception error)
        {
            // A failed write is only printed; the values stay in memory.
            error.printStackTrace();
        }
    }

    public final void addBonus(int bonus)
    {
        this.score += bonus;
        saveProgress();
    }

    protected void paint(Graphics g)
    {
        // Refreshed on every paint because it must wrap the Graphics passed in this call.
        Game.directGraphics = DirectUtils.getDirectGraphics(g);
        switch (this.state)
        {
            case -1: this.logo.paint(g); break;
            case 0: drawMenu(g); break;
            default: this.scene.render(g); break;
        }
    }

    private void drawMenu(Graphics g)
    {
        Game.fillScreen(g, 0);
        g.setFont(Game.font);
        int pitch = Game.font.getHeight() + 4;
        // Centres eleven rows, ten entries and the score line: with a 20 px pitch, y = (320 - 220)
        // / 2 = 50.
        int y = (320 - 11 * pitch) / 2;
        for (int i = 0; i < 10; ++i)
        {
            g.setColor(i == this.menuIndex ? 0xFFCC00 : 0xFFFFFF);
            // ResourceIds.idLevels maps each menu entry to the index of its label.
            g.drawString(Game.labels[ResourceIds.idLevels[i]], 120, y + i * pitch, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0xFFFFFF);
        g.drawString(Game.labels[ResourceIds.idScore] + this.score, 120, y + 10 * pitch, Graphics.TOP | Graphics.HCENTER);
    }

    protected void keyPressed(int keyCode)
    {
        if (this.state == -1)
        {
            // The logo's sound prompt: the left soft key (是) keeps the sound on, the right one
            // (否) turns it off, and either lets the logo play on.
            if (this.logo.ticks == 24 && (keyCode == -6 || keyCode == -7))
            {
                if (keyCode == -7) SoundPlayer.enabled = false;
                this.logo.ticks = 25;
            }
            return;
        }
        // Keys become game actions, which Input turns into masks for the scenes.
        Input.keyPressed(getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode)
    {
        Input.keyReleased(getGameAction(keyCode));
    }
}
