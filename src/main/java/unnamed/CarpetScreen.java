/*
 * Runs a counting mini-game: a room slides onto the board, groups of dolls walk in and out of it
 * over several steps, and the player then picks how many dolls are left inside from a grid of
 * numbered slots. update advances a phase machine (room slides in, dolls move, room slides back,
 * room slides out). render draws the matching picture from the shared offset, doll-position and
 * target fields, and handleInput moves the selection and confirms the answer. loadLevel must run
 * first, because it loads the images, sets the level parameters and the first round, and creates
 * the results array. After three turns, two or more right answers win, and confirming the result
 * screen adds score and level bonuses.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarpetScreen
    extends BaseScene
{
    /**
     * Pixels each doll group moves per tick in slideDolls; setLevel sets it to 3 on both levels.
     */
    public int           slideSpeed;
    /**
     * generateRound keeps changing the group while roundCount <= maxRounds, so a level has
     * maxRounds + 1 such steps (5 on level 1, 8 on level 2) before the dolls settle.
     */
    public int           maxRounds;
    public int           roundCount;
    /**
     * Upper bound for entering dolls: gapA is drawn so that target + gapA is at most maxValue.
     */
    public int           maxValue;
    /**
     * Index of the current turn in results; nextRound ends the game once it reaches 3.
     */
    public int           turnCount;
    /**
     * Length of the pause between doll steps, in ticks, counted by tickCount in slideDolls.
     */
    public int           stepDelay;
    public int           tickCount;
    /**
     * resetRound draws the starting target in 1..valueRange.
     */
    public int           valueRange;
    /**
     * Number of dolls currently in the room; generateRound changes it each step, and the chosen
     * answer must equal it.
     */
    public int           target;
    /**
     * 0 room slides in, 1 dolls move, 2 room slides back and the player chooses, 3 room slides out
     * and the turn is scored, 4 a 50-tick pause before the next turn.
     */
    public byte           phase;
    /**
     * 0 while the doll groups move, 1 while pausing before the next step.
     */
    public byte           subPhase;           
    /**
     * Dolls walking into the room in the current step, drawn from dolls; it never exceeds 9, the
     * length of the sprite arrays.
     */
    public int           gapA;
    /**
     * Dolls leaving the room in the current step, drawn from dollsRight.
     */
    public int           gapB;
    /**
     * Answer slots, laid out as two rows of slotCount / 2 each.
     */
    public int           slotCount;
    /**
     * Candidate answers sorted ascending by buildAnswers; one of them equals target.
     */
    public int[]         answers;
    public Sprite         room;
    /**
     * Nine sprites each: dolls shows the room's contents and the entering group, dollsRight the
     * leaving group.
     */
    public Sprite[]       dolls;
    public Sprite[]       dollsRight;
    public Image          dollImage;
    /**
     * Index 0 is the base result icon, and 1 and 2 are laid over it for a right or wrong turn.
     */
    public Image[]        answerImages;
    public int           roomWidth;
    public int           boardHeight;
    public int           dollSpacing;
    public int           dollHeight;
    public int           answerWidth;
    public int           answerHeight;
    /**
     * Room offset from its resting spot: offsetY runs from 11 - boardHeight (above the play area)
     * to the centred value, and offsetX runs from 0 to 110.
     */
    public int           offsetY;
    public int           offsetX;
    public int           baseY;
    /**
     * Left x of the entering group; it starts gapA spacings left of x 9 and stops at the room's
     * centre.
     */
    public int           dollX;
    /**
     * Left x of the leaving group; it starts at the room's centre and stops once the whole group
     * is left of x 9.
     */
    public int           dollXRight;
    /**
     * One entry per turn: 0 not played, 1 right, 2 wrong; drawResultIcons and nextRound read it.
     */
    public byte[]        results;
    public int           selectedIndex;
    /**
     * Top of the first slot row, set by buildAnswers; the second row sits 1.5 cell heights lower.
     */
    public int           slotY;
    /**
     * Ticks spent in phase 4; it is reset to 0 once it reaches 50.
     */
    public int           animCounter;
    /**
     * Turns answered right, counted by nextRound once all three turns are done.
     */
    public int           correctCount =   0;
    public Image          carpetImage;
    public Image          wrongImage;
    public Image          rightImage;
    public Image          answersImage;
    public Image         numberImage;
    public Image          dotImage;
    /**
     * Width of one cell in answersImage, which loadLevel treats as a strip of six cells.
     */
    public int           answerCellWidth;
    public int           answerCellHeight;
    public Image         selectorImage;
    
    public CarpetScreen(final GameCanvas canvas) {
        super(canvas);
    }
    
    /**
     * Draws by state: 0 the intro text, 1 the game, 2 the result dialog.
     */
    public final void render(final Graphics graphics) {
        Game.fillScreen(graphics, 0);
        switch (state) {
            case 0: {
                drawScreen(graphics, Game.labels[ResourceIds.idCarpetIntro]);
                break;
            }
            case 1: {
                switch (subState) {
                    case 0: {
                        // Nothing of the game is drawn until loadLevel has created the room and
                        // doll sprites.
                        if (room != null && dolls != null) {
                            switch (phase) {
                                case 0: {
                                    if (animation != null) {
                                        animation.drawFrame(graphics, 
                                        Game.add(0, 0), Game.add(0, 0));
                                    }
                                    drawCarpet(graphics);
                                    // All target dolls sit in the room. Up to five stand in one
                                    // centred row; above five, the first five sit half a doll
                                    // lower and the rest half a doll higher, each row centred. For
                                    // target 3, i is 54, so the dolls start at x 9 + 83 + offsetX
                                    // and step by 18.
                                    for (int i = dollSpacing * target, j = 0; j < target; ++j) {
                                        if (target < 6) {
                                            dolls[j].drawFrame(graphics, Game.add(9 + (220 - i) / 2 + j * dollSpacing + offsetX, 0), baseY);
                                        }
                                        else if (j < 5) {
                                            dolls[j].drawFrame(graphics, Game.add(9 + (220 - dollSpacing * 5) / 2 + j * dollSpacing + offsetX, 0), baseY + dollHeight / 2);
                                        }
                                        else {
                                            dolls[j].drawFrame(graphics, Game.add(9 + (220 - dollSpacing * (target - 5)) / 2 + (j - 5) * dollSpacing + offsetX, 0), baseY - dollHeight / 2);
                                        }
                                    }
                                    // The room is drawn after the dolls, so it is painted over
                                    // them.
                                    room.drawFrame(graphics, Game.add(9 + (220 - roomWidth) / 2 + offsetX, 0), Game.add(11 + offsetY, 0));
                                    if (background != null) {
                                        graphics.drawImage(background, Game.add(0, 0), Game.add(0, 0), 0);
                                    }
                                    drawResultIcons(graphics);
                                    break;
                                }
                                case 1: {
                                    if (animation != null) {
                                        animation.drawFrame(graphics, 
                                        Game.add(0, 0), Game.add(0, 0));
                                    }
                                    drawCarpet(graphics);
                                    // Entering dolls are drawn only while left of the room's
                                    // centre, so each one vanishes as it reaches the middle. Six
                                    // or more use two rows, the second raised a full doll height
                                    // and centred against the first five.
                                    if (gapA < 6) {
                                        for (int j = 0; j < gapA; ++j) {
                                            if (dollX + j * dollSpacing < 9 + (220 - roomWidth) / 2 + roomWidth / 2 + offsetX) {
                                                dolls[j].drawFrame(graphics, Game.add(dollX + j * dollSpacing, 0), baseY - dollHeight / 2);
                                            }
                                        }
                                    }
                                    else {
                                        for (int j = 0; j < gapA; ++j) {
                                            if (dollX + j * dollSpacing < 9 + (220 - roomWidth) / 2 + roomWidth / 2 + offsetX) {
                                                if (j < 5) {
                                                    dolls[j].drawFrame(graphics, Game.add(dollX + j * dollSpacing, 0), baseY - dollHeight + dollHeight / 2);
                                                }
                                                else {
                                                    dolls[j].drawFrame(graphics, Game.add(dollX + (dollSpacing * 5 - dollSpacing * (gapA - 5)) / 2 + (j - 5) * dollSpacing, 0), baseY - dollHeight - dollHeight / 2);
                                                }
                                            }
                                        }
                                    }
                                    // Leaving dolls walk on a lane below the entering ones, also
                                    // in two rows from six dolls up; they are drawn before the
                                    // room, so the room covers them where they overlap it.
                                    if (gapB < 6) {
                                        for (int j = 0; j < gapB; ++j) {
                                            dollsRight[j].drawFrame(graphics, Game.add(dollXRight + j * dollSpacing, 0), baseY + dollHeight / 2);
                                        }
                                    }
                                    else {
                                        for (int j = 0; j < gapB; ++j) {
                                            if (j < 5) {
                                                dollsRight[j].drawFrame(graphics, Game.add(dollXRight + j * dollSpacing, 0), baseY + dollHeight + dollHeight / 2);
                                            }
                                            else {
                                                dollsRight[j].drawFrame(graphics, Game.add(dollXRight + (dollSpacing * 5 - dollSpacing * (gapB - 5)) / 2 + (j - 5) * dollSpacing, 0), baseY + dollHeight - dollHeight / 2);
                                            }
                                        }
                                    }
                                    room.drawFrame(graphics, Game.add(9 + (220 - roomWidth) / 2 + offsetX, 0), Game.add(11 + offsetY, 0));
                                    if (background != null) {
                                        graphics.drawImage(background, Game.add(0, 0), Game.add(0, 0), 0);
                                    }
                                    drawResultIcons(graphics);
                                    break;
                                }
                                case 2:
                                case 3:
                                case 4: {
                                    // In these phases the animation is drawn 10 px higher than in
                                    // phases 0 and 1.
                                    if (animation != null) {
                                        animation.drawFrame(graphics, 
                                        Game.add(0, 0), Game.add(0, 0) - 10);
                                    }
                                    drawCarpet(graphics);
                                    final int i = dollSpacing * target;
                                    // In phase 4 the room is shown without dolls.
                                    if (phase != 4) {
                                        for (int j = 0; j < target; ++j) {
                                            if (target < 6) {
                                                dolls[j].drawFrame(graphics, Game.add(9 + (220 - i) / 2 + j * dollSpacing + offsetX, 0), baseY);
                                            }
                                            else if (j < 5) {
                                                dolls[j].drawFrame(graphics, Game.add(9 + (220 - dollSpacing * 5) / 2 + j * dollSpacing + offsetX, 0), baseY + dollHeight / 2);
                                            }
                                            else {
                                                dolls[j].drawFrame(graphics, Game.add(9 + (220 - dollSpacing * (target - 5)) / 2 + (j - 5) * dollSpacing + offsetX, 0), baseY - dollHeight / 2);
                                            }
                                        }
                                    }
                                    room.drawFrame(graphics, Game.add(9 + (220 - roomWidth) / 2 + offsetX, 0), Game.add(11 + offsetY, 0));
                                    if (background != null) {
                                        graphics.drawImage(background, Game.add(0, 0), Game.add(0, 0), 0);
                                    }
                                    drawResultIcons(graphics);
                                    // The slots and the selector appear only once the room has
                                    // slid fully back to x 0.
                                    if (offsetX == 0) {
                                        drawAnswerSlots(graphics);
                                        drawSelector(graphics);
                                    }
                                    // In phase 4 a large right or wrong image is centred in the
                                    // 220 by 200 area that starts at (9, 11).
                                    if (phase == 4) {
                                        if (answers[selectedIndex] == target) {
                                            if (rightImage != null) {
                                                graphics.drawImage(rightImage, Game.add(9 + (220 - rightImage.getWidth()) / 2, 0), Game.add(11 + (200 - rightImage.getHeight()) / 2, 0), 0);
                                            }
                                        }
                                        else if (wrongImage != null) {
                                            graphics.drawImage(wrongImage, Game.add(9 + (220 - wrongImage.getWidth()) / 2, 0), Game.add(11 + (200 - wrongImage.getHeight()) / 2, 0), 0);
                                        }
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // subState 1 draws the background once and drops back to 0, so later frames
                    // draw the game.
                    case 1: {
                        drawBackground(graphics);
                        subState = 0;
                        break;
                    }
                }
                break;
            }
            case 2: {
                // resultState 0 draws the result icons under a dialog whose text depends on won.
                switch (resultState) {
                    case 0: {
                        drawBackground(graphics);
                        drawResultIcons(graphics);
                        Game.clipScreen(graphics);
                        Game.drawDialog(graphics, 0, 0);
                        if (won) {
                            drawTextPanel(graphics, Game.labels[ResourceIds.idCleared], 40, 107, 160, 106);
                        }
                        else {
                            drawTextPanel(graphics, Game.labels[ResourceIds.idNotCleared], 40, 107, 160, 106);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Advances timers and positions once per tick; in state 1 this happens only while subState is
     * 0.
     */
    public final void update() {
        switch (state) {
            case 0: {
                // Clearing drawPhase 1 back to 0 lets handleInput react to keys on the intro
                // screen again.
                if (drawPhase == 1) {
                    drawPhase = 0;
                    break;
                }
                break;
            }
            case 1: {
                if (subState == 0) {
                    switch (phase) {
                        case 0: {
                            // Slide the room down, then sideways
                            if (offsetY < (200 - boardHeight) / 2) {
                                offsetY += 2;
                            }
                            else if (offsetX < 110) {
                                offsetX += 2;
                            }
                            // Steps of 2 can overshoot when the distance is odd, so both offsets
                            // are clamped before the end check.
                            if (offsetY > (200 - boardHeight) / 2) {
                                offsetY = (200 - boardHeight) / 2;
                            }
                            if (offsetX > 110) {
                                offsetX = 110;
                            }
                            // The dolls start moving only when both the vertical and the
                            // horizontal slide are done.
                            if (offsetY >= (200 - boardHeight) / 2 && offsetX >= 110) {
                                phase = 1;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            slideDolls();
                            break;
                        }
                        case 2: {
                            // The room slides back to x 0 in steps of 2, with the same clamp for
                            // an odd distance; handleInput and render wait for offsetX 0 before
                            // using the slots.
                            if (offsetX > 0) {
                                offsetX -= 2;
                            }
                            if (offsetX < 0) {
                                offsetX = 0;
                                break;
                            }
                            break;
                        }
                        case 3: {
                            // The room slides up to the spot resetRound starts it from; only then
                            // is the turn scored and the next one begun.
                            if (offsetY > 11 - boardHeight) {
                                offsetY -= 2;
                            }
                            else {
                                if (answers[selectedIndex] == target) {
                                    results[turnCount] = 1;
                                }
                                else {
                                    results[turnCount] = 2;
                                }
                                nextRound();
                            }
                            break;
                        }
                        case 4: {
                            // Phase 4 holds for 50 ticks before the next turn starts.
                            if (animCounter < 50) {
                                ++animCounter;
                            }
                            else {
                                animCounter = 0;
                                nextRound();
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
    
    public final void handleInput() {
        switch (state) {
            case 0: {
                // Keys count only while drawPhase is 0: key mask 1048576 starts the game,
                // otherwise advanceText runs.
                if (drawPhase == 0) {
                    if (Input.isPressed(1048576)) {
                        setState((byte)1);
                    }
                    else {
                        advanceText();
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (subState == 0) {
                    switch (phase) {
                        case 2: {
                            // Keys act only while the room is fully back. Masks 8 and 4 step
                            // forward and back through all slots with wrap-around, while masks 1
                            // and 2 jump by half the slot count, which is the other row. With four
                            // slots, mask 1 takes slot 3 to 1 and slot 0 to 2.
                            if (offsetX == 0) {
                                if (Input.isPressed(8)) {
                                    if (selectedIndex < slotCount - 1) {
                                        ++selectedIndex;
                                        break;
                                    }
                                    selectedIndex = 0;
                                    break;
                                }
                                else if (Input.isPressed(4)) {
                                    if (selectedIndex > 0) {
                                        --selectedIndex;
                                        break;
                                    }
                                    selectedIndex = slotCount - 1;
                                    break;
                                }
                                else if (Input.isPressed(1)) {
                                    if (selectedIndex - slotCount / 2 >= 0) {
                                        selectedIndex -= slotCount / 2;
                                        break;
                                    }
                                    selectedIndex += slotCount / 2;
                                    break;
                                }
                                else if (Input.isPressed(2)) {
                                    if (selectedIndex + slotCount / 2 < slotCount) {
                                        selectedIndex += slotCount / 2;
                                        break;
                                    }
                                    selectedIndex -= slotCount / 2;
                                    break;
                                }
                                else if (Input.isPressed(1048576)) {
                                    phase = 3;
                                    if (answers[selectedIndex] == target) {
                                        midlet.game.playSound(6);
                                        break;
                                    }
                                    midlet.game.playSound(7);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                if (Input.isPressed(1048576) && resultState == 0) {
                    // finish runs before any scoring, and saveProgress runs after the base score
                    // but before addBonus, so the level bonus follows the save.
                    finish();
                    if (won) {
                        // The normal win adds 25 and the double bonus adds 200. A bonus is then
                        // added per level for 2 or 3 correct turns.
                        if (!midlet.game.clock.doubleBonus) {
                            midlet.score += 25;
                        }
                        else {
                            midlet.score += 200;
                        }
                        midlet.saveProgress();
                        if (level == 1) {
                            if (correctCount == 2) {
                                midlet.addBonus(600);
                                break;
                            }
                            if (correctCount == 3) {
                                midlet.addBonus(1000);
                                break;
                            }
                            break;
                        }
                        else if (level == 2) {
                            if (correctCount == 2) {
                                midlet.addBonus(1200);
                                break;
                            }
                            if (correctCount == 3) {
                                midlet.addBonus(2000);
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Loads every image and sprite, then measures them. Order matters: boardHeight must be known
     * and setLevel must have set valueRange before resetRound, which places the room at 11 -
     * boardHeight and draws the first target.
     */
    public final void loadLevel(final int level) {
        try {
            background = Image.createImage("/res/sgBack.png");
            dollImage = Image.createImage("/res/cpDoll.png");
            wrongImage = Image.createImage("/res/cpWrong.png");
            rightImage = Image.createImage("/res/cpRight.png");
            dotImage = Image.createImage("/res/cpDot.png");
            numberImage = Image.createImage("/res/num.png");
            selectorImage = Image.createImage("/res/cpSelector.png");
            answersImage = Image.createImage("/res/cpAnswers.png");
            room = new Sprite("/res/cpRoom.dat", "/res/cpRoom.png");
            dolls = new Sprite[9];
            dollsRight = new Sprite[9];
            for (int i = 0; i < dolls.length; ++i) {
                dolls[i] = new Sprite("/res/cpDoll.dat", dollImage);
                // Each sprite gets a random animation: dolls pick from 4..7 and dollsRight from
                // 0..3, and Math.abs keeps a negative remainder from nextInt in range.
                dolls[i].setAnimation(Math.abs(Game.random.nextInt() % 4) + 4);
                dollsRight[i] = new Sprite("/res/cpDoll.dat", dollImage);
                dollsRight[i].setAnimation(Math.abs(Game.random.nextInt() % 4));
            }
            answerImages = new Image[3];
            for (int i = 0; i < 3; ++i) {
                answerImages[i] = Image.createImage("/res/cpAnswers" + i + ".png");
            }
            carpetImage = Image.createImage("/res/carpet.png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        selectorImage.getWidth();
        selectorImage.getHeight();
        roomWidth = Game.getSpriteWidth(room);
        boardHeight = Game.getSpriteHeight(room);
        // Fixed 18 px horizontal step between neighbouring dolls, used by every row and group.
        dollSpacing = 18;
        dollHeight = Game.getSpriteHeight(dolls[0]);
        answerWidth = answerImages[0].getWidth();
        answerHeight = answerImages[0].getHeight();
        // answersImage is split into six equal cells, one per possible slot.
        answerCellWidth = answersImage.getWidth() / 6;
        answerCellHeight = answersImage.getHeight();
        setLevel(level);
        resetRound();
        // baseY centres a doll vertically in the 200-high area starting at y 11.
        baseY = Game.add(11 + (200 - dollHeight) / 2, 0);
        // One result per turn, three turns in all.
        results = new byte[3];
    }
    
    /**
     * Drops the references to every image and sprite, including each doll sprite's image, and then
     * calls Game.collectGarbage.
     */
    public final void unload() {
        background = null;
        room = null;
        dollImage = null;
        rightImage = null;
        wrongImage = null;
        numberImage = null;
        answersImage = null;
        dotImage = null;
        selectorImage = null;
        if (dolls != null) {
            for (int i = 0; i < dolls.length; ++i) {
                dolls[i].sprite.image = null;
                dolls[i] = null;
            }
            dolls = null;
        }
        if (dollsRight != null) {
            for (int i = 0; i < dollsRight.length; ++i) {
                dollsRight[i].sprite.image = null;
                dollsRight[i] = null;
            }
            dollsRight = null;
        }
        if (answerImages != null) {
            for (int i = 0; i < 3; ++i) {
                answerImages[i] = null;
            }
        }
        answerImages = null;
        carpetImage = null;
        Game.collectGarbage();
    }
    
    /**
     * Level 1 starts with 1..4 dolls, stays within 9, uses four slots and five steps; level 2
     * starts with 1..6, stays within 19, uses six slots and eight steps. Any other level leaves
     * these fields as they were. answers is then resized to slotCount.
     */
    private void setLevel(final int level) {
        this.level = level;
        switch (level) {
            case 1: {
                maxRounds = 4;
                maxValue = 9;
                stepDelay = 10;
                valueRange = 4;
                slotCount = 4;
                slideSpeed = 3;
                break;
            }
            case 2: {
                maxRounds = 7;
                maxValue = 19;
                stepDelay = 10;
                valueRange = 6;
                slotCount = 6;
                slideSpeed = 3;
                break;
            }
        }
        answers = new int[slotCount];
    }
    
    /**
     * Prepares a turn: it picks the starting target in 1..valueRange, clears the step count and
     * both phases, and parks the room above the play area at x 0.
     */
    private void resetRound() {
        target = Math.abs(random.nextInt() % valueRange) + 1;
        roundCount = 0;
        phase = 0;
        offsetY = 11 - boardHeight;
        offsetX = 0;
        subPhase = 0;
    }
    
    /**
     * In subPhase 0 both groups move by slideSpeed each tick; in subPhase 1 the code waits
     * stepDelay ticks, then generateRound sets up the next step and moving resumes.
     */
    private void slideDolls() {
        switch (subPhase) {
            case 0: {
                if (dollX < 9 + (220 - roomWidth) / 2 + roomWidth / 2 + offsetX) {
                    dollX += slideSpeed;
                }
                // Clamped so the group lands exactly on the room's centre even when slideSpeed
                // overshoots.
                if (dollX > 9 + (220 - roomWidth) / 2 + roomWidth / 2 + offsetX) {
                    dollX = 9 + (220 - roomWidth) / 2 + roomWidth / 2 + offsetX;
                }
                if (dollXRight > 9 - gapB * dollSpacing) {
                    dollXRight -= slideSpeed;
                }
                // The step ends only when both groups are done: the entering one at the centre and
                // the leaving one fully past x 9.
                if (dollXRight <= 9 - gapB * dollSpacing && dollX >= 9 + (220 - roomWidth) / 2 + roomWidth / 2 + offsetX) {
                    subPhase = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (tickCount < stepDelay) {
                    ++tickCount;
                    break;
                }
                generateRound();
                tickCount = 0;
                subPhase = 0;
                break;
            }
        }
    }
    
    // Picks how many dolls enter (gapA) and leave (gapB) the room this step
    private void generateRound() {
        gapA = 0;
        gapB = 0;
        if (roundCount <= maxRounds) {
            if (target < maxValue) {
                // The target < maxValue guard also prevents a modulus by zero. gapA falls in
                // 0..maxValue - target - 1, and values above 9 are redrawn in 1..9 so they fit the
                // nine sprites; on level 1 with target 3, gapA is in 0..5.
                gapA = Math.abs(random.nextInt() % (maxValue - target));
                if (gapA > 9) {
                    gapA = 9 - Math.abs(random.nextInt() % 9);
                }
            }
            // For targets up to 9, gapB in 0..target - 1 leaves at least one doll in the room;
            // larger targets take 0..8.
            if (target > 0) {
                if (target <= 9) {
                    gapB = Math.abs(random.nextInt() % target);
                }
                else {
                    gapB = Math.abs(random.nextInt() % 9);
                }
            }
            // A step where nobody would move is replaced by a coin toss: either 1..maxValue -
            // target dolls enter, or 1..target leave (1..9 above nine).
            if (gapA == 0 && gapB == 0) {
                if (Math.abs(random.nextInt() % 2) == 0) {
                    if (target < maxValue) {
                        gapA = Math.abs(random.nextInt() % (maxValue - target)) + 1;
                        if (gapA > 9) {
                            gapA = 9 - Math.abs(random.nextInt() % 9);
                        }
                    }
                }
                else if (target > 0) {
                    if (target <= 9) {
                        gapB = Math.abs(random.nextInt() % target) + 1;
                    }
                    else {
                        gapB = Math.abs(random.nextInt() % 9) + 1;
                    }
                }
            }
            // With target 3, gapA 4 and gapB 1, target becomes 6.
            target = target + gapA - gapB;
            ++roundCount;
        }
        else {
            // After the last step the room must hold at most 9 dolls before answers are built.
            // With 9 or fewer, phase 2 starts; otherwise 1..9 more dolls leave, and the check
            // repeats after the next slide and pause.
            if (target <= 9) {
                phase = 2;
                buildAnswers();
            }
            else {
                if (target <= 9) {
                    gapB = Math.abs(random.nextInt() % target) + 1;
                }
                else {
                    gapB = Math.abs(random.nextInt() % 9) + 1;
                }
                target -= gapB;
            }
        }
        // Puts the entering group just left of x 9 and the leaving group at the room's centre,
        // ready for the next slide.
        dollX = 9 - gapA * dollSpacing;
        dollXRight = 9 + (220 - roomWidth) / 2 + roomWidth / 2 + offsetX;
    }
    
    // Fills the answer slots with values around the target, sorted ascending
    private void buildAnswers() {
        // The target goes into a random slot. Lower slots count down from it and higher slots
        // count up; a value of 0 or below is moved above the target, and one above 9 becomes 9 -
        // i. With four slots, target 2 and answerSlot 3, the values are 3, 4, 1, 2.
        final int answerSlot = Math.abs(random.nextInt() % answers.length);
        final int[] values = new int[slotCount];
        values[answerSlot] = target;
        for (int i = answerSlot - 1; i >= 0; --i) {
            values[i] = target - (answerSlot - i);
            if (values[i] <= 0) {
                values[i] = target + (slotCount - answerSlot) + i;
            }
        }
        for (int i = answerSlot + 1; i < slotCount; ++i) {
            values[i] = target + (i - answerSlot);
            if (values[i] > 9) {
                values[i] = target - i + (9 - target);
            }
        }
        // The bubble sort turns that example into 1, 2, 3, 4 and moves the target away from
        // answerSlot, so every later check compares answers[selectedIndex] with target by value.
        for (int i = 0; i < slotCount; ++i) {
            for (int j = 0; j < slotCount - i - 1; ++j) {
                if (values[j] > values[j + 1]) {
                    final int n = values[j + 1];
                    values[j + 1] = values[j];
                    values[j] = n;
                }
            }
        }
        answers = values;
        // Places the first slot row below the play area and starts the selection on slot 0.
        slotY = Game.add(211 + answerHeight * 2, 0);
        selectedIndex = 0;
    }
    
    /**
     * Draws each slot as a cell of answersImage, a dot and the answer number. The first slotCount
     * / 2 slots form the top row and the rest a row 1.5 cell heights below. Each column is 220 /
     * (slotCount / 2) wide (110 for four slots, 73 for six), and startX centres the cell, the dot
     * and one number width within a column.
     */
    private void drawAnswerSlots(final Graphics graphics) {
        if (answersImage != null && dotImage != null) {
            final int width = dotImage.getWidth();
            final int height = dotImage.getHeight();
            int startX = Game.add(9 + (220 / (slotCount / 2) - (answerCellWidth + width + Game.numberWidth(numberImage))) / 2, 0);
            for (int i = 0; i < slotCount; ++i) {
                if (i < slotCount / 2) {
                    // Clipping to one cell and shifting the strip left by i cell widths shows cell
                    // i of answersImage; the clip is reset before the dot and number are drawn.
                    graphics.setClip(startX + i * (220 / (slotCount / 2)), slotY, answerCellWidth, answerCellHeight);
                    graphics.drawImage(answersImage, startX + i * (220 / (slotCount / 2)) - i * answerCellWidth, slotY, 0);
                    Game.clipScreen(graphics);
                    // The dot sits on the cell's bottom edge, and the number is centred on the
                    // cell's height.
                    graphics.drawImage(dotImage, startX + i * (220 / (slotCount / 2)) + answerCellWidth, slotY + answerCellHeight - height, 0);
                    Game.drawNumber(graphics, numberImage, "" + answers[i], startX + i * (220 / (slotCount / 2)) + answerCellWidth + width, slotY + (answerCellHeight - Game.numberHeight(numberImage)) / 2, 0);
                }
                else {
                    startX = Game.add(9 + (220 / (slotCount / 2) - (answerCellWidth + width + Game.numberWidth(numberImage))) / 2, 0);
                    graphics.setClip(startX + (i - slotCount / 2) * (220 / (slotCount / 2)), slotY + answerCellHeight * 3 / 2, answerCellWidth, answerCellHeight);
                    // The shift uses i rather than the column, so second-row slots also show their
                    // own cell, up to cell 5.
                    graphics.drawImage(answersImage, startX + (i - slotCount / 2) * (220 / (slotCount / 2)) - i * answerCellWidth, slotY + answerCellHeight * 3 / 2, 0);
                    Game.clipScreen(graphics);
                    graphics.drawImage(dotImage, startX + (i - slotCount / 2) * (220 / (slotCount / 2)) + answerCellWidth, slotY + answerCellHeight * 3 / 2 + answerCellHeight - height, 0);
                    Game.drawNumber(graphics, numberImage, "" + answers[i], startX + (i - slotCount / 2) * (220 / (slotCount / 2)) + answerCellWidth + width, slotY + answerCellHeight * 3 / 2 + (answerCellHeight - Game.numberHeight(numberImage)) / 2, 0);
                }
            }
        }
    }
    
    /**
     * Draws the selector over the chosen slot, at the same position drawAnswerSlots uses. In
     * phases 3 and 4 the right or wrong image is laid over it, depending on whether the chosen
     * value equals target. The clip is reset first so these images are not cut to a slot's cell.
     */
    private void drawSelector(final Graphics graphics) {
        Game.clipScreen(graphics);
        if (selectorImage != null && dotImage != null) {
            final int width = dotImage.getWidth();
            final int startX = Game.add(9 + (220 / (slotCount / 2) - (answerCellWidth + width + Game.numberWidth(numberImage))) / 2, 0);
            if (selectedIndex < slotCount / 2) {
                graphics.drawImage(selectorImage, startX + selectedIndex * (220 / (slotCount / 2)), slotY, 0);
                if (phase == 3 || phase == 4) {
                    if (answers[selectedIndex] == target) {
                        graphics.drawImage(rightImage, startX + selectedIndex * (220 / (slotCount / 2)), slotY, 0);
                    }
                    else {
                        graphics.drawImage(wrongImage, startX + selectedIndex * (220 / (slotCount / 2)), slotY, 0);
                    }
                }
            }
            else {
                final int rowY = slotY + answerCellHeight * 3 / 2;
                graphics.drawImage(selectorImage, startX + (selectedIndex - slotCount / 2) * (220 / (slotCount / 2)), rowY, 0);
                if (phase == 3 || phase == 4) {
                    if (answers[selectedIndex] == target) {
                        graphics.drawImage(rightImage, startX + (selectedIndex - slotCount / 2) * (220 / (slotCount / 2)), rowY, 0);
                    }
                    else {
                        graphics.drawImage(wrongImage, startX + (selectedIndex - slotCount / 2) * (220 / (slotCount / 2)), rowY, 0);
                    }
                }
            }
        }
    }
    
    /**
     * Draws three base icons in a row below the play area, 1.5 icon widths apart from x 9. A turn
     * with result 1 gets answerImages[1] and one with result 2 gets answerImages[2], each offset
     * into its base icon, while 0 leaves it empty.
     */
    private void drawResultIcons(final Graphics graphics) {
        if (answerImages != null) {
            int iconX = Game.add(9, 0);
            int iconY = Game.add(211 + answerHeight / 2, 0) - 10;
            for (int i = 0; i < 3; ++i) {
                graphics.drawImage(answerImages[0], Game.add(iconX, 0), Game.add(iconY, 0), 0);
                if (results[i] == 1) {
                    graphics.drawImage(answerImages[1], Game.add(iconX + 2, 0), Game.add(iconY + 8, 0), 0);
                }
                else if (results[i] == 2) {
                    graphics.drawImage(answerImages[2], Game.add(iconX + 3, 0), Game.add(iconY + 8, 0), 0);
                }
                iconX += answerWidth * 3 / 2;
            }
        }
    }
    
    /**
     * Ends a turn: resetRound puts the room back above the play area with a new target, then the
     * turn count advances. After the third turn the right answers are counted, and two or more win
     * through showResult(true).
     */
    private void nextRound() {
        resetRound();
        ++turnCount;
        if (turnCount >= 3) {
            for (int i = 0; i < 3; ++i) {
                if (results[i] == 1) {
                    ++correctCount;
                }
            }
            if (correctCount >= 2) {
                showResult(true);
            }
            else {
                showResult(false);
            }
        }
    }
    
    /**
     * Paints a fixed-colour floor from 27 px below the board's top down to its bottom. It then
     * tiles carpetImage across the 220-px width: one copy rests on the board's bottom edge, and a
     * vertically flipped copy goes at the top of the floor through DirectGraphics. The do-while
     * draws at least one pair of tiles.
     */
    private void drawCarpet(final Graphics graphics) {
        graphics.setColor(6357771);
        graphics.fillRect(Game.add(9, 0), Game.add(11 + (200 - boardHeight) / 2 + 27, 0), 240, boardHeight - 27);
        if (carpetImage != null) {
            final int width = carpetImage.getWidth();
            final int height = carpetImage.getHeight();
            int n = 0;
            do {
                graphics.drawImage(carpetImage, Game.add(9 + n, 0), Game.add(11 + (200 - boardHeight) / 2 + boardHeight - height, 0), 0);
                Game.directGraphics.drawImage(carpetImage, Game.add(9 + n, 0), Game.add(11 + (200 - boardHeight) / 2 + 27, 0), 0, DirectGraphics.FLIP_VERTICAL);
                n += width;
            } while (n < 220);
        }
    }
}
