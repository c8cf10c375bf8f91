/*
 * Runs a timed card-matching round on a 4 by 4 grid. loadLevel loads images, sets the level's
 * timing, centres the board and shuffles eight face pairs onto it. While matchStage is 0, update
 * shows every face for delayLimit updates, then turns them all down and gives the timer its
 * length. handleInput moves a wrapping cursor and turns up at most two cards. update compares them
 * ten updates later and either turns them back down or marks them flashing, and drawBoard
 * completes a match once both flash sprites end. The round ends through showResult when the timer
 * runs out or every card is paired; confirming a win adds score and a time bonus.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MemoryGameScreen extends BaseScene
{
    public Image iconImage, coverImage;
    /**
     * 0 is the face-up preview, 1 is picking cards, and 2 is waiting to compare two picked cards.
     */
    public byte matchStage;
    /**
     * Face index 0 to 4 for each slot. A slot number s is stored at [s / rows][s % rows].
     */
    public byte[][] cardValues;
    // Card states: 0 face up, 1 face down, 3 paired, 4 flashing
    public byte[][] cardStates;
    /**
     * Slot numbers of the picked cards, or -1 where none is picked.
     */
    public int[] selected = new int[2];
    /**
     * Row-major slot number: column is cursor % cols and row is cursor / cols.
     */
    public int cursor;
    public int delayLimit;
    public int delayCounter;
    /**
     * Counts update calls in stage 2 before the comparison at 10. It is then moved to 11 on a
     * match so the comparison does not repeat.
     */
    public int flipTimer;
    public int cardGap;
    public int cardWidth, cardHeight;
    public int boardX, boardY;
    public int cols, rows;
    public Image selectorImage;
    /**
     * Inward offset of the selector corners, moving between 0 and 2. pulseUp gives the direction.
     */
    public int selectorPulse;
    public boolean pulseUp;
    public int selectorColor;
    public Sprite[] flashAnims;
    public Image flashImage;
    /**
     * One flag per flash sprite, set once that sprite's drawFrame returns true.
     */
    public boolean[] flashDone;
    /**
     * Chooses which flash sprite draws the next flashing card. Two flashing cards per frame keep
     * each card on the same sprite.
     */
    public boolean flashToggle;
    /**
     * Given to the timer through tickTimer when the preview ends.
     */
    public int stageTime;


    public MemoryGameScreen(GameCanvas midlet)
    {
        super(midlet);
    }

    public final void render(Graphics g)
    {
        Game.fillScreen(g, 0x00898C8D);
        drawBackground(g);
        switch (this.state)
        {
            case 0:
                switch (this.drawPhase)
                {
                    case 0:
                    case 1:
                        Game.drawDialog(g, 0, 0);
                        drawTextPanel(g, Game.labels[ResourceIds.idMemoryIntro], 40, 107, 160, 106);
                        break;
                    default: break;
                }
                break;
            case 1:
                switch (this.subState)
                {
                    case 0:
                        switch (this.matchStage)
                        {
                            case 0: drawBoard(g); break;
                            case 1:
                                drawBoard(g);
                                drawSelector(g);
                                break;
                            case 2: drawBoard(g); break;
                            default: break;
                        }
                        // The timer is hidden during the face-up preview.
                        if (this.matchStage != 0) this.timer.draw(g, 31, 240 + 10 + 7, 176, 16, false, true);
                        break;
                    case 1:
                        drawBoard(g);
                        // The first game frame draws the board, then clears subState so update and
                        // handleInput start acting.
                        this.subState = 0;
                        break;
                    default: break;
                }
                break;
            case 2:
                switch (this.resultState)
                {
                    case 0:
                        Game.drawDialog(g, 0, 0);
                        if (this.won)
                        {
                            drawTextPanel(g, Game.labels[ResourceIds.idCleared], 40, 107, 160, 106);
                        }
                        else
                        {
                            drawTextPanel(g, Game.labels[ResourceIds.idNotCleared], 40, 107, 160, 106);
                        }
                        break;
                    default: break;
                }
                break;
            default: break;
        }
    }

    public final void update()
    {
        switch (this.state)
        {
            case 0:
                // Clearing drawPhase lets handleInput accept keys from its next call.
                if (this.drawPhase == 1) this.drawPhase = 0;
                break;
            case 1:
                if (this.subState != 0) break;
                switch (this.matchStage)
                {
                    case 0:
                        // Preview length in update calls: 80 for level 1 and 50 for level 2.
                        if (this.delayCounter < this.delayLimit) { this.delayCounter++; break; }
                        this.matchStage = 1;
                        for (int i = 0; i < this.cardStates.length; ++i)
                        {
                            for (int j = 0; j < this.cardStates[i].length; ++j)
                            {
                                this.cardStates[i][j] = 1;
                            }
                        }
                        // The timer was created with startTimer(0) in loadLevel; its length is set
                        // only now.
                        tickTimer(this.stageTime);
                        break;
                    case 1:
                        // Both picks are made, so comparison starts. The timer is still checked in
                        // this same update.
                        if (this.selected[0] != -1 && this.selected[1] != -1)
                        {
                            this.matchStage = 2;
                            this.flipTimer = 0;
                        }
                        if (this.timer.countDown())
                        {
                            showResult(false);
                            break;
                        }
                        break;
                    case 2:
                        // The two picked cards stay face up for ten updates before they are
                        // compared.
                        if (this.flipTimer < 10)
                        {
                            ++this.flipTimer;
                        }
                        else if (this.flipTimer == 10)
                        {
                            // A match starts the flash once; the timer moves past 10 so the flash
                            // updates leave it alone. The move to state 3 and the selection
                            // reset happen in drawBoard once both flash sprites finish.
                            if (isMatch())
                            {
                                // A match marks both cards flashing (state 4). drawBoard later
                                // turns them into paired cards (state 3).
                                this.cardStates[this.selected[0] / this.rows][this.selected[0] % this.rows] = 4;
                                this.cardStates[this.selected[1] / this.rows][this.selected[1] % this.rows] = 4;
                                this.midlet.game.playSound(2);
                                ++this.flipTimer;
                            }
                            else
                            {
                                // A mismatch turns both cards face down again and returns to
                                // picking.
                                this.cardStates[this.selected[0] / this.rows][this.selected[0] % this.rows] = 1;
                                this.cardStates[this.selected[1] / this.rows][this.selected[1] % this.rows] = 1;
                                this.matchStage = 1;
                                clearSelection();
                            }
                            if (allPaired())
                            {
                                showResult(true);
                            }
                        }
                        // The clock keeps running during the comparison, so time can run out here
                        // too.
                        if (this.timer.countDown())
                        {
                            showResult(false);
                        }
                        break;
                    default: break;
                }
                break;
            default: break;
        }
    }

    public final void handleInput()
    {
        switch (this.state)
        {
            case 0:
                if (this.drawPhase != 0) break;
                // Key 1048576 starts play; any other key is passed to text paging.
                if (Input.isPressed(1048576))
                {
                    setState((byte) 1);
                    break;
                }
                advanceText();
                break;
            case 1:
                if (this.subState != 0) break;
                if (Input.isPressed(2))
                {
                    // Moves down a row, wrapping to the top of the same column. With 4 columns,
                    // cursor 13 gives 17, which is not below 16, so the cursor becomes 13 % 4 = 1.
                    if (this.cursor + this.cols < this.cols * this.rows)
                    {
                        this.cursor += this.cols;
                        break;
                    }
                    this.cursor %= this.cols;
                    break;
                }
                if (Input.isPressed(1))
                {
                    // Moves up a row, wrapping to the bottom. Cursor 1 gives -3, so the cursor
                    // becomes 1 + 3 * 4 = 13.
                    if (this.cursor - this.cols >= 0)
                    {
                        this.cursor -= this.cols;
                        break;
                    }
                    this.cursor += (this.rows - 1) * this.cols;
                    break;
                }
                if (Input.isPressed(8))
                {
                    // Moves right, wrapping to the row start. Cursor 7 is in the last column, so
                    // the cursor becomes 7 - 3 = 4.
                    if (this.cursor % this.cols < this.cols - 1)
                    {
                        this.cursor++;
                        break;
                    }
                    this.cursor -= this.cursor % this.cols;
                    break;
                }
                if (Input.isPressed(4))
                {
                    // Moves left, wrapping to the row end. Cursor 4 becomes 4 + 3 = 7.
                    if (this.cursor % this.cols > 0)
                    {
                        this.cursor--;
                        break;
                    }
                    this.cursor += this.cols - 1;
                    break;
                }
                if (Input.isPressed(1048576)) selectCard(this.cursor);
                break;
            case 2:
                // Only key 1048576 acts, and only once showResult has set resultState to 0.
                if (!Input.isPressed(1048576)) break;
                if (this.resultState != 0) break;
                finish();
                // A loss ends the scene with no score.
                if (!this.won) break;
                // The flat score depends on clock.doubleBonus, and it is saved before the bonus is
                // added.
                if (!this.midlet.game.clock.doubleBonus)
                {
                    this.midlet.score += 25;
                }
                else
                {
                    this.midlet.score += 200;
                }
                this.midlet.saveProgress();
                // Multiplying before dividing keeps the integer fraction. For example, value 600
                // and total 1300 give 600000 / 1300 = 461, which level 2 doubles to 922.
                int bonus = 1000 * this.timer.value / this.timer.total;
                if (this.level == 2) bonus *= 2;
                this.midlet.addBonus(bonus);
                this.midlet.levelsCleared++;
                break;
            default: break;
        }
    }

    public final void loadLevel(int level)
    {
        try
        {
            this.background = Image.createImage("/res/sgBack.png");
            this.iconImage = Image.createImage("/res/mtIcon.png");
            this.coverImage = Image.createImage("/res/mtIconBack.png");
            this.selectorImage = Image.createImage("/res/jpSelector0.png");
            this.flashImage = Image.createImage("/res/mtFlash.png");
            this.flashAnims = new Sprite[2];
            this.flashAnims[0] = new Sprite("/res/mtFlash.dat", this.flashImage);
            this.flashAnims[1] = new Sprite("/res/mtFlash.dat", this.flashImage);
        }
        catch (IOException error)
        {
            // The error is printed and loading carries on.
            error.printStackTrace();
        }
        // Only the flash state is reset here; matchStage and cursor keep their current values.
        this.flashDone = new boolean[2];
        setupBoard(level);

        // The icon strip holds 5 card faces side by side
        this.cardWidth = this.iconImage.getWidth() / 5;
        this.cardHeight = this.iconImage.getHeight();
        // The gap is a fifth of the card width.
        this.cardGap = this.cardWidth / 5;
        // Centres the grid in a 220-wide area offset by 9. For example, cardWidth 40 and gap 8
        // give 4 * 40 + 3 * 8 = 184, so x is 9 + (220 - 184) / 2 = 27.
        this.boardX = Game.add(9 + (220 - (this.cardValues[0].length * this.cardWidth + this.cardGap * (this.cardValues[0].length - 1))) / 2, 0);
        this.boardY = Game.add(11 + (200 - (this.cardValues.length * this.cardHeight + this.cardGap * (this.cardValues.length - 1))) / 2, 0);
        // All cards start face up for the preview, and a new selection and shuffle are made.
        resetBoard();
        startTimer(0);
    }

    private boolean allPaired()
    {
        boolean result = true;
        for (int i = 0; i < this.cardStates.length; ++i)
        {
            for (int j = 0; j < this.cardStates[i].length; ++j)
            {
                // Stops at the first card that is not paired (state 3); the outer loop then breaks
                // too.
                if (this.cardStates[i][j] != 3)
                {
                    result = false;
                    break;
                }
            }
            if (!result) break;
        }
        return result;
    }

    public final void unload()
    {
        this.background = null;
        this.iconImage = null;
        this.coverImage = null;
        this.selectorImage = null;
        this.flashImage = null;
        this.flashAnims = null;
        Game.collectGarbage();
    }

    private void setupBoard(int level)
    {
        this.cols = 4;
        this.rows = 4;
        // Both arrays are sized [cols][rows] while the slot math uses rows; the two are equal here
        // at 4.
        this.cardValues = new byte[this.cols][this.rows];
        this.cardStates = new byte[this.cols][this.rows];
        this.level = level;
        switch (this.level)
        {
            // Levels other than 1 and 2 leave delayLimit and stageTime as they were.
            case 1:
                this.delayLimit = 80;
                this.stageTime = 1000;
                break;
            case 2:
                this.delayLimit = 50;
                this.stageTime = 1300;
                break;
            default: break;
        }
    }

    private void resetBoard()
    {
        clearSelection();
        for (int i = 0; i < this.cardStates.length; ++i)
        {
            for (int j = 0; j < this.cardStates[i].length; ++j)
            {
                this.cardStates[i][j] = 0;
            }
        }
        shuffleCards();
    }

    private void shuffleCards()
    {
        // Eight pair values for sixteen slots.
        byte[] board = new byte[this.cols * this.rows / 2];
        // Every one of the 5 faces appears at least once, the rest are random
        for (int i = 0; i < 5; ++i)
        {
            board[i] = (byte)i;
        }
        for (int i = 5; i < board.length; ++i)
        {
            // Entries 5 to 7 take a face from 0 to 4, so one face can fill two or more pairs.
            board[i] = (byte)Math.abs(random.nextInt() % 5);
        }
        // The free slot numbers are held as strings so the Vector can remove them by position.
        Vector valueList = new Vector();

        for (int i = 0; i < this.cols * this.rows; ++i)
        {
            valueList.addElement("" + i);
        }

        // Place each face on two random free slots
        for (int i = 0; i < board.length; ++i)
        {
            byte value = board[i];

            // Each slot drawn is removed, so no slot is filled twice. After eight pairs the list
            // is empty and all sixteen slots have a value.
            int index = Math.abs(random.nextInt() % valueList.size());
            int slot = Integer.parseInt((String)valueList.elementAt(index));
            this.cardValues[slot / this.rows][slot % this.rows] = value;
            valueList.removeElementAt(index);

            index = Math.abs(random.nextInt() % valueList.size());
            slot = Integer.parseInt((String)valueList.elementAt(index));
            this.cardValues[slot / this.rows][slot % this.rows] = value;
            valueList.removeElementAt(index);
        }
    }

    private void clearSelection()
    {
        this.selected[0] = -1;
        this.selected[1] = -1;
    }

    private boolean isMatch()
    {
        // Returns false until both slots are picked.
        if (this.selected[0] == -1 || this.selected[1] == -1) return false;
        return this.cardValues[this.selected[0] / this.rows][this.selected[0] % this.rows] == this.cardValues[this.selected[1] / this.rows][this.selected[1] % this.rows];
    }

    private void drawBoard(Graphics g)
    {
        // Nothing is drawn before loadLevel or after unload.
        if (this.coverImage == null) return;
        int y = this.boardY;
        for (int i = 0; i < this.cardValues.length; ++i)
        {
            int x = this.boardX;
            for (int j = 0; j < this.cardValues[i].length; ++j)
            {
                switch (this.cardStates[i][j])
                {
                    case 0:
                        g.setClip(x, y, this.cardWidth, this.cardHeight);
                        // The strip is shifted left by value times cardWidth, so the clip shows
                        // just that face.
                        g.drawImage(this.iconImage, x - this.cardValues[i][j] * this.cardWidth, y, 0);
                        break;
                    case 1:
                        g.setClip(x, y, this.cardWidth, this.cardHeight);
                        g.drawImage(this.coverImage, x, y, 0);
                        break;
                    case 4:
                        g.setClip(x, y, this.cardWidth, this.cardHeight);
                        g.drawImage(this.iconImage, x - this.cardValues[i][j] * this.cardWidth, y, 0);
                        if (this.flashAnims == null) break;
                        if (this.flashToggle)
                        {
                            if (this.flashAnims[0].drawFrame(g, x, y)) this.flashDone[0] = true;
                            this.flashToggle = !this.flashToggle;
                        }
                        else
                        {
                            if (this.flashAnims[1].drawFrame(g, x, y)) this.flashDone[1] = true;
                            this.flashToggle = !this.flashToggle;
                        }
                        // When both sprites have finished, the pair becomes paired, the selection
                        // is cleared and picking resumes. The match therefore completes only while
                        // this board is drawn.
                        if (this.flashDone[0] && this.flashDone[1])
                        {
                            this.cardStates[this.selected[0] / this.rows][this.selected[0] % this.rows] = 3;
                            this.cardStates[this.selected[1] / this.rows][this.selected[1] % this.rows] = 3;
                            this.flashDone[0] = false;
                            this.flashDone[1] = false;
                            clearSelection();
                            this.matchStage = 1;
                            if (allPaired()) showResult(true);
                        }
                        break;
                    default: break;
                }
                x += this.cardWidth + this.cardGap;
            }
            y += this.cardHeight + this.cardGap;
        }
    }

    private void drawSelector(Graphics g)
    {
        // The clip is reset because drawBoard leaves it on the last card.
        Game.clipScreen(g);
        int x = this.boardX + this.cursor % this.cols * (this.cardWidth + this.cardGap);
        int y = this.boardY + this.cursor / this.cols * (this.cardHeight + this.cardGap);
        if (this.selectorImage != null)
        {
            int selectorWidth = this.selectorImage.getWidth();
            int selectorHeight = this.selectorImage.getHeight();
            // Four copies of the corner image are flipped and rotated into the card corners, each
            // moved inward by selectorPulse.
            g.drawImage(this.selectorImage, x + this.selectorPulse, y + this.selectorPulse, 0);
            Game.directGraphics.drawImage(this.selectorImage, x + this.cardWidth - selectorWidth - this.selectorPulse, y + this.selectorPulse, 0, DirectGraphics.FLIP_HORIZONTAL);
            Game.directGraphics.drawImage(this.selectorImage, x + this.selectorPulse, y + this.cardHeight - selectorHeight - this.selectorPulse, 0, DirectGraphics.FLIP_VERTICAL);
            Game.directGraphics.drawImage(this.selectorImage, x + this.cardWidth - selectorWidth - this.selectorPulse, y + this.cardHeight - selectorHeight - this.selectorPulse, 0, DirectGraphics.ROTATE_180);
        }
        else
        {
            g.setColor(this.selectorColor);
            // Without the image, a plain rectangle outlines the card.
            g.drawRect(Game.add(x, 0), Game.add(y, 0), this.cardWidth, this.cardHeight);
        }
        // Each draw steps the pulse, so it runs 0, 1, 2, 2, 1, 0 and then repeats.
        if (this.pulseUp)
        {
            if (this.selectorPulse < 2)
            {
                this.selectorPulse++;
                return;
            }
            this.pulseUp = false;
            return;
        }
        else
        {
            if (this.selectorPulse > 0)
            {
                this.selectorPulse--;
                return;
            }
            this.pulseUp = true;
        }
    }

    private void selectCard(int index)
    {
        // Only face-down cards (state 1) can be picked.
        if (this.cardStates[index / this.rows][index % this.rows] != 1) return;
        if (this.selected[0] == -1)
        {
            this.selected[0] = index;
            this.cardStates[index / this.rows][index % this.rows] = 0;
            return;
        }
        // A third pick is ignored until the comparison clears the selection.
        if (this.selected[1] != -1) return;
        this.selected[1] = index;
        this.cardStates[index / this.rows][index % this.rows] = 0;
    }
}
