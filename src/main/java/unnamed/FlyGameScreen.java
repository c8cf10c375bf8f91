/*
 * Runs a side-scrolling flying minigame: during active play a held key lifts the panda, releasing
 * it lets it sink, and wall pillars and obstacle columns scroll past between a top and a bottom
 * wall. The scene moves through state 0 (intro text), state 1 (ready and go messages, then play in
 * phase 2) and state 2 (cleared or not-cleared message), and render, update and handleInput each
 * switch on the same state, subState and phase fields. loadLevel must run before the first render,
 * since it sizes the panda, walls and wallX from the loaded images. Obstacle instances read and
 * write this scene's public fields directly, cutting lives and setting hurt on contact and freeing
 * their own slot through removeObstacle.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlyGameScreen extends BaseScene {
   /**
    * Pillar recycles to count before an obstacle spawns; paintWalls spawns only once pillarCount
    * has reached this value and then resets it, so a value of 4 yields an obstacle on every fifth
    * recycled pillar.
    */
   public int spawnInterval;
   /**
    * Width used for obstacle collision and for the off-screen test; the 22 set in the constructor
    * is replaced by wallWidth in loadLevel.
    */
   public int obstacleWidth;
   /**
    * Fixed pool of obstacle slots where null marks a free slot; spawnObstacle adds nothing when
    * all 15 are taken.
    */
   public Obstacle[] obstacles;
   /**
    * scrollSpeed is the pixels walls and obstacles move left per step, and flySpeed the pixels the
    * panda rises per input call or sinks per update.
    */
   public int scrollSpeed;
   public int flySpeed;
   /**
    * Top-left corner of the panda, used both for drawing and for the rectangle test in Obstacle.
    */
   public int pandaX;
   public int pandaY;
   public Sprite pandaSprite;
   public Sprite flashSprite;
   public Image wallImage;
   public Image lifeImage;
   public int pandaWidth;
   public int pandaHeight;
   public boolean spawnFlip;
   /**
    * Pillars recycled since the last obstacle spawn.
    */
   public int pillarCount;
   /**
    * Set by handleInput when the key is released and read by movePanda in update, so sinking
    * happens in update while rising happens in handleInput.
    */
   public boolean falling;
   /**
    * Set by an Obstacle on contact and cleared by update after 40 calls; while it is set,
    * hitsPanda ignores further contact, so one hit costs one life.
    */
   public boolean hurt;
   public int hurtTicks;
   public int lives;
   public int maxLives;
   /**
    * Sub-step within state 1 subState 0: 0 shows the ready text, 1 the go text, and 2 is active
    * play.
    */
   public byte phase;
   public int ticks;
   public int lifeWidth;
   public int lifeHeight;
   /**
    * Timer length for the level, handed to tickTimer when phase 2 begins.
    */
   public int duration;
   /**
    * Set by Obstacle.hitsPanda and cleared by paintPanda once the flash sprite reports its
    * animation done.
    */
   public boolean flashing;
   /**
    * Left x of each wall pillar, kept in ascending order and spaced wallWidth - 5 apart so
    * neighbours overlap by 5 pixels; paintWalls shifts and recycles them.
    */
   public int[] wallX;
   /**
    * Half the wall image width: the image holds two frames side by side, with the right half drawn
    * for top pieces and the left half for bottom pieces.
    */
   public int wallWidth;
   /**
    * Height of the wall image; the movement checks keep the panda between 11 + wallHeight and 211
    * - wallHeight.
    */
   public int wallHeight;

   /**
    * Only sets up the obstacle pool; images, sizes and level values come later from loadLevel.
    */
   public FlyGameScreen(GameCanvas canvas) {
      super(canvas);
      this.obstacleWidth = 22;
      this.obstacles = new Obstacle[15];
   }

   /**
    * Fills the screen, then draws per state; in play the order is animation, then walls, then
    * obstacles and panda, with the background image drawn over the playfield in phase 2 but under
    * the panda in phases 0 and 1.
    */
   public final void render(Graphics graphics) {
      Game.fillScreen(graphics, 0);
      switch(this.state) {
      case 0:
         switch(this.drawPhase) {
         case 0:
         case 1: {
            this.drawBackground(graphics);
            Game.drawDialog(graphics, 0, 0);
            this.drawTextPanel(graphics, Game.labels[ResourceIds.idFlyIntro], 40, 107, 160, 106);
            return;
         }
         default:
            return;
         }
      case 1:
         switch(this.subState) {
         case 0:
            switch(this.phase) {
            case 0: {
               Game.clipScreen(graphics);
               if (this.animation != null) {
                  this.animation.drawFrame(graphics, Game.add(0, 0), Game.add(0, 0));
               }

               this.paintWalls(graphics);
               if (this.background != null) {
                  graphics.drawImage(this.background, Game.add(0, 0), Game.add(0, 0), 0);
               }

               this.paintPanda(graphics);
               String text = Game.labels[ResourceIds.idFlyReady];
               // The pager is 220 wide and ten lines tall; the y below centres one text line in
               // the 200-pixel band starting at 11.
               TextPager box = new TextPager(text, 220, 10 * Layout.lineHeight, Game.bodyFont);
               box.draw(graphics, 9, 11 + (200 - Layout.lineHeight) / 2, 16711680);
               return;
            }
            case 1: {
               Game.clipScreen(graphics);
               if (this.animation != null) {
                  this.animation.drawFrame(graphics, Game.add(0, 0), Game.add(0, 0));
               }

               this.paintWalls(graphics);
               if (this.background != null) {
                  graphics.drawImage(this.background, Game.add(0, 0), Game.add(0, 0), 0);
               }

               this.paintPanda(graphics);
               String text = Game.labels[ResourceIds.idFlyGo];
               TextPager box = new TextPager(text, 220, 10 * Layout.lineHeight, Game.bodyFont);
               box.draw(graphics, 9, 11 + (200 - Layout.lineHeight) / 2, 16711680);
               return;
            }
            case 2:
               Game.clipScreen(graphics);
               if (this.animation != null) {
                  this.animation.drawFrame(graphics, Game.add(0, 0), Game.add(0, 0));
               }

               this.paintWalls(graphics);
               this.paintObstacles(graphics);
               this.paintPanda(graphics);
               if (this.background != null) {
                  graphics.drawImage(this.background, Game.add(0, 0), Game.add(0, 0), 0);
               }

               // Lives sit one life-icon height below 211 and the timer three heights below, so
               // both lie under the playfield.
               this.paintLives(graphics);
               this.timer.draw(graphics, 31, 211 + this.lifeHeight * 3, 176, 16, false, false);
               return;
            default:
               return;
            }
         case 1:
            Game.clipScreen(graphics);
            if (this.animation != null) {
               this.animation.drawFrame(graphics, Game.add(0, 0), Game.add(0, 0));
            }

            this.paintWalls(graphics);
            if (this.background != null) {
               graphics.drawImage(this.background, Game.add(0, 0), Game.add(0, 0), 0);
            }

            this.paintPanda(graphics);
            // This branch resets subState and phase while painting, so the next frame draws the intro
            // phase.
            this.subState = 0;
            this.phase = 0;
         default:
            return;
         }
      case 2:
         switch(this.resultState) {
         case 0: {
            Game.clipScreen(graphics);
            if (this.animation != null) {
               this.animation.drawFrame(graphics, Game.add(0, 0), Game.add(0, 0));
            }

            this.paintWalls(graphics);
            this.paintPanda(graphics);
            if (this.background != null) {
               graphics.drawImage(this.background, Game.add(0, 0), Game.add(0, 0), 0);
            }

            Game.drawDialog(graphics, 0, 0);
            if (this.won) {
               this.drawTextPanel(graphics, Game.labels[ResourceIds.idCleared], 40, 107, 160, 106);
               return;
            }

            this.drawTextPanel(graphics, Game.labels[ResourceIds.idNotCleared], 40, 107, 160, 106);
         }
         default:
            return;
         }
      default:
      }
   }

   /**
    * Play logic only runs in state 1 subState 0; the other states do nothing here except the
    * drawPhase reset in state 0.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         if (this.drawPhase == 1) {
            this.drawPhase = 0;
            return;
         }
         break;
      case 1:
         if (this.subState == 0) {
            switch(this.phase) {
            case 0:
               // Phase 0 lasts 51 calls: ticks climbs from 0 to 50, and the call that finds 50
               // switches to phase 1; phase 1 likewise lasts 31 calls.
               if (this.ticks < 50) {
                  ++this.ticks;
               } else {
                  this.ticks = 0;
                  this.phase = 1;
               }
               break;
            case 1:
               if (this.ticks < 30) {
                  ++this.ticks;
               } else {
                  this.ticks = 0;
                  this.phase = 2;
                  // The level's duration is passed to tickTimer at the moment play starts.
                  this.tickTimer(this.duration);
               }
               break;
            case 2:
               // Obstacles move and test for contact before the panda sinks, so contact is checked
               // against the panda's position before this call's fall.
               this.updateObstacles();
               this.movePanda();
               if (this.timer.countDown()) {
                  this.showResult(true);
               }

               // The hurt window is 40 update calls, and paintPanda blinks on the parity of
               // hurtTicks during it.
               if (this.hurt) {
                  ++this.hurtTicks;
                  if (this.hurtTicks >= 40) {
                     this.hurtTicks = 0;
                     this.hurt = false;
                  }
               }

               // Death is checked after the timer, so if both happen on the same tick,
               // showResult(false) is called second.
               if (this.lives <= 0) {
                  this.showResult(false);
               }
            }
         }
      default:
      }
   }

   /**
    * Key 1048576 drives all input here: a press starts play or pages the intro text, holding it
    * lifts the panda, and a press on the result screen calls finish and awards score.
    */
   public final void handleInput() {
      switch(this.state) {
      case 0:
         if (this.drawPhase == 0) {
            if (Input.isPressed(1048576)) {
               this.setState((byte)1);
               return;
            }

            this.advanceText();
            return;
         }
         break;
      case 1:
         if (this.subState == 0 && this.phase == 2) {
            // holding the key lifts the panda, releasing it lets it sink
            if (Input.isHeld(1048576)) {
               this.falling = false;
               // The panda rises only if the full step keeps its top at or below 11 + wallHeight,
               // so it can stop up to flySpeed - 1 pixels short of the wall.
               if (this.pandaY - this.flySpeed >= 11 + this.wallHeight) {
                  this.pandaY -= this.flySpeed;
               }
            } else {
               this.falling = true;
            }
         }
         break;
      case 2:
         if (Input.isPressed(1048576) && this.resultState == 0) {
            // finish runs first; a win then adds 200 score with doubleBonus or 25 without and
            // saves progress, and the per-life bonus is added after that save, so for example
            // level 2 won with 2 lives calls addBonus(1200).
            this.finish();
            if (this.won) {
               if (this.midlet.game.clock.doubleBonus) {
                  this.midlet.score += 200;
               } else {
                  this.midlet.score += 25;
               }

               this.midlet.saveProgress();
               // Only levels 1 and 2 earn the life bonus, at 300 and 600 per remaining life.
               if (this.level == 1) {
                  this.midlet.addBonus(this.lives * 300);
                  return;
               }

               if (this.level == 2) {
                  this.midlet.addBonus(this.lives * 600);
               }
            }
         }
      default:
      }
   }

   /**
    * setLevel runs first so lives and speeds are set; every size computed below is read from the
    * loaded images.
    */
   public final void loadLevel(int level) {
      this.setLevel(level);

      try {
         this.pandaSprite = new Sprite("/res/flyPanda.dat", "/res/flyPanda.png");
         this.flashSprite = new Sprite("/res/mtFlash.dat", "/res/mtFlash.png");
         this.background = Image.createImage("/res/sgBack.png");
         this.wallImage = Image.createImage("/res/flyWall.png");
         this.lifeImage = Image.createImage("/res/flyLife.png");
      } catch (IOException e) {
      }

      this.pandaWidth = Game.getSpriteWidth(this.pandaSprite);
      this.pandaHeight = Game.getSpriteHeight(this.pandaSprite);
      // Centres the panda in a 240-wide, 211-high area.
      this.pandaX = (240 - this.pandaWidth) / 2;
      this.pandaY = (211 - this.pandaHeight) / 2;
      this.lifeWidth = this.lifeImage.getWidth();
      this.lifeHeight = this.lifeImage.getHeight();
      this.startTimer(0);
      this.wallHeight = this.wallImage.getHeight();
      this.wallWidth = this.wallImage.getWidth() / 2;
      // Enough pillars to cover the 220-pixel span plus four spare: with wallWidth 25 the step is
      // 20, giving 220 / 20 + 4 = 15 pillars at x 9, 29, ..., 289. wallWidth must exceed 5 for the
      // step to be positive.
      this.wallX = new int[220 / (this.wallWidth - 5) + 4];

      for(int i = 0; i < this.wallX.length; ++i) {
         this.wallX[i] = 9 + i * (this.wallWidth - 5);
      }

      // Obstacles share the pillar width, so their hit box matches the one frame that
      // Obstacle.paint clips to.
      this.obstacleWidth = this.wallWidth;
   }

   /**
    * Drops every image and sprite reference before asking for garbage collection.
    */
   public final void unload() {
      this.pandaSprite = null;
      this.flashSprite = null;
      this.wallImage = null;
      this.background = null;
      this.lifeImage = null;
      Game.collectGarbage();
   }

   /**
    * Level 2 has fewer lives (3 against 5) and a longer timer (1300 against 1000) with the same
    * speeds; any other level leaves these fields as they were.
    */
   private void setLevel(int level) {
      this.level = level;
      if (this.level == 1) {
         this.scrollSpeed = 2;
         this.flySpeed = 6;
         this.spawnInterval = 4;
         this.maxLives = 5;
         this.lives = this.maxLives;
         this.duration = 1000;
      } else if (this.level == 2) {
         this.scrollSpeed = 2;
         this.flySpeed = 6;
         this.spawnInterval = 4;
         this.maxLives = 3;
         this.lives = this.maxLives;
         this.duration = 1300;
      }

   }

   /**
    * Called by an Obstacle with its own slot index, freeing that slot for reuse.
    */
   public final void removeObstacle(int slot) {
      this.obstacles[slot] = null;
   }

   /**
    * Places the new obstacle in the first free slot, 2 pixels right of the given pillar x; if
    * every slot is taken, nothing spawns and the flip is not toggled.
    */
   private void spawnObstacle(int x) {
      for(int i = 0; i < this.obstacles.length; ++i) {
         if (this.obstacles[i] == null) {
            // alternate between top and bottom obstacles
            this.spawnFlip = !this.spawnFlip;
            if (this.spawnFlip) {
               this.obstacles[i] = new Obstacle(this, i, (byte)0, x + 2);
            } else {
               this.obstacles[i] = new Obstacle(this, i, (byte)1, x + 2);
            }
            break;
         }
      }

   }

   private void updateObstacles() {
      for(int i = 0; i < this.obstacles.length; ++i) {
         if (this.obstacles[i] != null) {
            this.obstacles[i].update();
         }
      }

   }

   private void paintObstacles(Graphics graphics) {
      for(int i = 0; i < this.obstacles.length; ++i) {
         if (this.obstacles[i] != null) {
            this.obstacles[i].paint(graphics);
         }
      }

   }

   /**
    * Draws each pillar twice through a clip one frame wide: the top piece at y 11 shows the
    * image's right half by drawing it wallWidth to the left, and the bottom piece sits flush with
    * 211 showing the left half. During play it also moves the walls and recycles at most one
    * pillar per call.
    */
   private void paintWalls(Graphics graphics) {
      if (this.wallImage != null) {
         int i;
         for(i = 0; i < this.wallX.length; ++i) {
            graphics.setClip(Game.add(this.wallX[i], 0), Game.add(11, 0), this.wallWidth, this.wallHeight);
            graphics.drawImage(this.wallImage, Game.add(this.wallX[i] - this.wallWidth, 0), Game.add(11, 0), 0);
            graphics.setClip(Game.add(this.wallX[i], 0), Game.add(211 - this.wallImage.getHeight(), 0), this.wallWidth, this.wallHeight);
            graphics.drawImage(this.wallImage, Game.add(this.wallX[i], 0), Game.add(211 - this.wallImage.getHeight(), 0), 0);
            // Walls only scroll during active play, and the scrolling happens here in render, so
            // wall speed follows the paint rate rather than update.
            if (this.state == 1 && this.subState == 0 && this.phase == 2) {
               this.wallX[i] -= this.scrollSpeed;
            }
         }

         if (this.state == 1 && this.subState == 0 && this.phase == 2) {
            for(i = 0; i < this.wallX.length; ++i) {
               // A pillar is recycled once its x plus twice wallWidth falls below 9, a full extra
               // width past the left edge.
               if (this.wallX[i] + this.wallWidth * 2 < 9) {
                  // drop the pillar that left the screen and append a new one on the right
                  for(int j = i + 1; j < this.wallX.length; ++j) {
                     this.wallX[j - 1] = this.wallX[j];
                  }

                  // The new last pillar goes one step right of the previous last, keeping the
                  // spacing, and the obstacle spawns at that previous last pillar's x.
                  this.wallX[this.wallX.length - 1] = this.wallX[this.wallX.length - 2] + (this.wallWidth - 5);
                  if (this.pillarCount < this.spawnInterval) {
                     ++this.pillarCount;
                  } else {
                     this.spawnObstacle(this.wallX[this.wallX.length - 2]);
                     this.pillarCount = 0;
                  }
                  break;
               }
            }
         }
      }

      // The clip is reset to the full screen so later drawing is not confined to the last pillar.
      Game.clipScreen(graphics);
   }

   private void paintPanda(Graphics graphics) {
      if (this.pandaSprite != null) {
         Game.clipScreen(graphics);
         if (!this.hurt) {
            this.pandaSprite.drawFrame(graphics, Game.add(this.pandaX, 0), Game.add(this.pandaY, 0));
         } else {
            // The flash animation plays once. The flag is cleared when drawFrame returns true.
            if (this.flashing && this.flashSprite.drawFrame(graphics, Game.add(this.pandaX, 0), Game.add(this.pandaY, 0))) {
               this.flashing = false;
            }

            // blink while hurt
            if (this.hurtTicks % 2 == 0) {
               this.pandaSprite.drawFrame(graphics, Game.add(this.pandaX, 0), Game.add(this.pandaY, 0));
            }
         }
      }

   }

   /**
    * Mirrors the rise check: the panda sinks only if its bottom after a full step stays at or
    * above 211 - wallHeight.
    */
   private void movePanda() {
      if (this.falling) {
         if (this.pandaY + this.pandaHeight + this.flySpeed <= 211 - this.wallHeight) {
            this.pandaY += this.flySpeed;
         }
      }

   }

   /**
    * The row is sized for maxLives icons with gaps of a fifth of an icon and right-aligned 11
    * pixels from the edge; icons fill from the left, so lost lives leave space on the right. With
    * lifeWidth 10 and maxLives 5 the row is 50 + 4 * 2 = 58 wide and starts at x 171.
    */
   private void paintLives(Graphics graphics) {
      if (this.lifeImage != null) {
         int rowWidth = this.lifeWidth * this.maxLives + (this.maxLives - 1) * (this.lifeWidth / 5);
         int x = 240 - rowWidth - 11;
         int y = 211 + this.lifeHeight;

         for(int i = 0; i < this.lives; ++i) {
            graphics.drawImage(this.lifeImage, x, y, 0);
            x += this.lifeWidth + this.lifeWidth / 5;
         }
      }
   }
}
