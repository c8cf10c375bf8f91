/*
 * Provides the shared base for a game scene that moves through three phases: an intro, play and a
 * result. Subclasses supply update, render, input and level loading. setState records each
 * transition and sets the per-phase flags drawPhase, subState and resultState, which subclass
 * loops check before they act. showResult completes the move into the result phase and plays a
 * sound. The class also owns the countdown ProgressBar and a TextPager that is built on first use
 * and shared by every text panel the scene draws.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScene
{
    public Random random;
    /**
     * state is the active phase. setState copies the old value into prevState and the requested
     * one into newState.
     */
    public byte state, prevState, newState;
    public byte subState;
    public byte drawPhase;
    public byte resultState;
    public ProgressBar timer;
    public boolean finished;
    public boolean won;
    public Image background;
    public Sprite animation;
    public int level;
    public TextPager textPager;
    public GameCanvas midlet;

    public BaseScene(GameCanvas midlet)
    {
        this.random = new Random();
        this.midlet = midlet;
    }

    public abstract void update();
    public abstract void render(Graphics g);
    public abstract void unload();
    public abstract void handleInput();
    public abstract void loadLevel(int level);

    // States: 0 intro, 1 game, 2 result
    public final void setState(byte state)
    {
        // Only a transition out of state 0 applies the new state here. Leaving state 1 or 2 just
        // sets subState or resultState to 2, and the caller must assign state itself, as
        // showResult does.
        this.prevState = this.state;
        this.newState = state;
        switch (this.prevState)
        {
            case 0:
                this.state = this.newState;
                break;
            case 1:
                this.subState = 2;
                break;
            case 2:
                this.resultState = 2;
                break;
            default: break;
        }
        switch (this.newState)
        {
            case 0:
                // drawPhase 1 holds off input: MemoryGameScreen's update clears it to 0, and its
                // handleInput waits for that.
                this.drawPhase = 1;
                break;
            case 1:
                // subState 1 makes MemoryGameScreen draw the board once and then drop to subState
                // 0, which enables its update and input.
                this.subState = 1;
                break;
            case 2:
                this.resultState = 1;
                break;
            default: break;
        }
    }

    public final void startTimer(int limitMs)
    {
        // Replaces any earlier timer.
        this.timer = new ProgressBar(limitMs);
    }

    public final void tickTimer(int deltaMs)
    {
        // Does nothing before startTimer has run; otherwise hands the value to
        // ProgressBar.setTotal.
        if (this.timer == null) return;
        this.timer.setTotal(deltaMs);
    }

    public final void finish()
    {
        this.finished = true;
        if (this.animation != null) this.animation.setAnimation(0);
    }

    public final void drawTextPanel(Graphics g, String text, int x, int y, int w, int h)
    {
        int px = Game.add(x, 0);
        int py = Game.add(y, 0);
        int arrowH = Game.getImageHeight(Game.arrowImage);
        int arrowW = Game.getFrameWidth(Game.arrowImage);
        // Rows of text that fit between the top and bottom arrows and a 6-pixel margin on each
        // side. For example, h 106, arrow height 8 and line height 14 give (106 - 12 - 16) / 14 =
        // 5.
        int lines = (h - 12 - arrowH * 2) / Layout.lineHeight;
        if (this.textPager == null)
        {
            // The pager is built once, so later calls ignore the text argument until textPager is
            // set back to null.
            this.textPager = new TextPager(text, w - 48, lines * Layout.lineHeight, Game.bodyFont);
        }
        Game.drawPanel(g, px, py, w, h, true);
        // Short text is centred on its real line count; otherwise a full page of lines is centred.
        if (this.textPager.lines.length < lines)
        {
            this.textPager.draw(g, px + 24, py + 6 + arrowH + (h - 12 - arrowH * 2 - this.textPager.lines.length * Layout.lineHeight) / 2, 0x00FF0000);
        }
        else
        {
            this.textPager.draw(g, px + 24, py + 6 + arrowH + (h - 12 - arrowH * 2 - lines * Layout.lineHeight) / 2, 0x00FF0000);
        }
        if (this.textPager.currentPage > 0)
        {
            // Arrow frame 2 at the top appears when earlier pages exist; frame 1 at the bottom
            // appears when more pages follow.
            Game.drawFramedImage(g, Game.arrowImage, 2, px + (w - arrowW) / 2, py + 6 + 1);
        }
        if (this.textPager.currentPage < this.textPager.pageCount - 1)
        {
            Game.drawFramedImage(g, Game.arrowImage, 1, px + (w - arrowW) / 2, py + h - 6 - arrowH - 1);
        }
    }

    public final void showResult(boolean won)
    {
        this.won = won;
        setState((byte) 2);
        this.state = this.newState;
        this.resultState = 0;
        // Dropping the pager makes the next drawTextPanel paginate the result text.
        this.textPager = null;
        if (this.won)
        {
            this.midlet.game.playSound(8);
        }
        else
        {
            this.midlet.game.playSound(9);
        }
    }

    public final void drawBackground(Graphics g)
    {
        if (this.animation != null)
        {
            this.animation.drawFrame(g, Game.add(0, 0), Game.add(0, 0));
        }
        if (this.background != null)
        {
            // The background image is drawn after the animation, at the same origin, so it lies on
            // top.
            g.drawImage(this.background, Game.add(0, 0), Game.add(0, 0), 0);
        }
    }

    public final void drawScreen(Graphics g, String text)
    {
        switch (this.drawPhase)
        {
            case 0:
            case 1:
                drawBackground(g);
                Game.drawDialog(g, 0, 0);
                drawTextPanel(g, text, 40, 107, 160, 106);
                break;
            default: break;
        }
    }

    public final void advanceText()
    {
        if (this.textPager != null)
        {
            // Key 2 turns to the next page and key 1 to the previous one.
            if (Input.isPressed(2)) this.textPager.nextPage();
            else if (Input.isPressed(1)) this.textPager.previousPage();
        }
    }
}
