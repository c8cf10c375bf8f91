/*
 * Runs a timed grab game. A hand on a rope swings around (originX, originY); a key press shoots it
 * out, and it pulls back on leaving the field or on grabbing a stone. The stone's score is banked
 * once the rope is fully in. state selects intro (0), play (1) or result (2); in play, handState 0
 * swings and 1 throws, with handPhase 0 extending and 1 retracting. update sets aim as a
 * direction, and render scales it by the rope length before moving the stones. loadLevel must run
 * first.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends BaseScene
{
  public FixedVector aim;
  public int ropeLength;
  /**
   * Moved by 1 per update and kept in 20..160; it is fed to FixedMath.cos and sin.
   */
  public int swingAngle = 20;
  /**
   * Added to ropeLength while the hand is out: up 3 per update going out, down by handSpeed coming
   * back, clamped at 0.
   */
  public int ropeExtension;
  /**
   * Retract step per update: 4, lowered by the grabbed stone's type (type 3 gives 1), and reset to
   * 4 once the stone is banked.
   */
  public int handSpeed;
  public int aimX;
  public int aimY;
  public boolean swingUp;
  public byte handState;
  public byte handPhase;
  
  /**
   * A grabbable item: state 0 lies on the field, 1 rides the hand. index is its slot in stones, so
   * that slot can be cleared when the stone is banked.
   */
  private final class Stone
  {
	public Sprite sprite;
	public int stoneType;
	public int x;
	public int y;
	public int width;
	public int height;
	public byte state;
	public int index;
	public int score;
	
	Stone(int index) {
	  this.index = index;
	}
	
	/**
	 * Type is 0..3 because val % 4 lies in -3..3 before abs. Score rises 25 per type: type 0 gives
	 * 25, type 3 gives 100.
	 */
	public final void spawn() {
	  int val = Game.random.nextInt();
	  stoneType = Math.abs(val % 4);
	  sprite = new Sprite("/res/pmStone" + stoneType + ".dat", GameScene.this.stoneImages[stoneType]);
	  width = Game.getSpriteWidth(sprite);
	  height = Game.getSpriteHeight(sprite);
	  val = GameScene.this.random.nextInt();
	  // y ends in 41..210 (11 + 0..169 + 30), and x below lands in 9..228.
	  y = (11 + Math.abs(val % 170));
	  y += 20 + 10;
	  val = GameScene.this.random.nextInt();
	  x = (9 + Math.abs(val % 220));
	  score = 25 * (stoneType + 1);
	}
	
	public final void draw(Graphics graph) {
	  if (sprite != null) {
		sprite.drawFrame(graph, Game.add(x, 0), Game.add(y, 0));
	  }
	}
	
	public final void update() {
	  if (state == 1) {
		// A held stone takes the hand's top-left, where render draws the hand, so it follows the
		// rope.
		x = (FixedMath.toInt(GameScene.this.aim.x) + GameScene.this.originX - GameScene.this.handWidth / 2);
		y = (FixedMath.toInt(GameScene.this.aim.y) + GameScene.this.originY - GameScene.this.handHeight / 2);
	  } else if ((state == 0) && 
		collides()) {
		// A grab switches the hand to retracting at once and slows it by the stone type.
		state = 1;
		GameScene.this.handPhase = 1;
		GameScene.this.handSpeed -= stoneType;
		GameScene.this.grabbedStone = this;
		GameScene.this.hand.setAnimation(1);
		if ((stoneType == 2) || (stoneType == 3)) {
		  GameScene.this.midlet.game.playSound(4);
		}
	  }
	}
	
	/**
	 * Every edge test is strict, so boxes that only touch don't collide. A hit clears canGrab, so
	 * one throw takes at most one stone until the rope is fully back.
	 */
	private boolean collides()
	{
	  if (state == 0) {
		if (GameScene.this.canGrab) {
		  int handX = FixedMath.toInt(GameScene.this.aim.x) + GameScene.this.originX - GameScene.this.handWidth / 2;
		  int handY = FixedMath.toInt(GameScene.this.aim.y) + GameScene.this.originY - GameScene.this.handHeight / 2;
		  if ((handX + GameScene.this.handWidth > x) && (handX < x + width) && 
			(handY + GameScene.this.handHeight > y) && (handY < y + height)) {
			GameScene.this.canGrab = false;
			return true;
		  }
		}
	  }
	  return false;
	}
  }
  
  /**
   * Rope anchor; originY is set to 11 in the constructor, and the hand centre is the anchor plus
   * the scaled aim.
   */
  public int originX = 120;
  public int originY;
  
  public int handWidth;
  
  public int handHeight;
  public boolean canGrab;
  public Sprite hand;
  public Image handBase;
  public Stone[] stones;
  public Image[] stoneImages;
  public Stone grabbedStone;
  public Image[] pointImages;
  public int score;
  public int targetScore;
  public int timeLimit;
  
  public GameScene(GameCanvas canvas)
  {
	super(canvas);
	
	originY = 11;
	
	ropeLength = 20;
	handSpeed = 4;
  }
  
  /**
   * setStage must come before createStones, which sizes the stone set from targetScore. A caught
   * IOException leaves the images not yet loaded as null, which the draw code checks for.
   */
  public final void loadLevel(int stage)
  {
	setStage(stage);
	stoneImages = new Image[4];
	try {
	  for (int i = 0; i < 4; i++) {
		stoneImages[i] = Image.createImage("/res/pmStone" + i + ".png");
	  }
	  background = Image.createImage("/res/sgBack.png");
	  
	  pointImages = new Image[2];
	  for (int i = 0; i < 2; i++) {
		pointImages[i] = Image.createImage("/res/pmPoints" + i + ".png");
	  }
	  hand = new Sprite("/res/pmHand.dat", "/res/pmHand.png");
	  handBase = Image.createImage("/res/pmHandBase.png");
	} catch (IOException ex) {}
	handWidth = Game.getSpriteWidth(hand);
	handHeight = Game.getSpriteHeight(hand);
	canGrab = true;
	createStones();
	startTimer(0);
  }
  
  public final void unload() {
	if (stoneImages != null) {
	  for (int i = 0; i < 4; i++) {
		stoneImages[i] = null;
	  }
	}
	hand = null;
	background = null;
	handBase = null;
	if (pointImages != null) {
	  for (int i = 0; i < pointImages.length; i++) {
		pointImages[i] = null;
	  }
	}
	pointImages = null;
	Game.collectGarbage();
  }
  
  /**
   * Only stages 1 and 2 set a target and a limit. Any other stage keeps the earlier values: 0 on a
   * fresh scene, where createStones makes no stones.
   */
  private void setStage(int stage) {
	this.level = stage;
	switch (this.level) {
	case 1: 
	  targetScore = 500;
	  timeLimit = 1100;
	  break;
	case 2: 
	  targetScore = 700;
	  timeLimit = 1300;
	}
  }
  
  private void createStones()
  {
	int totalPoints = 0;
	int i = 0;
	Vector temp = new Vector();
	// Stones are added until their scores reach 4/3 of the target. A target of 500 gives 666 by
	// integer division, so the goal can be met with stones to spare.
	while (totalPoints < targetScore * 4 / 3) {
	  Stone stone = new Stone(i);
	  stone.spawn();
	  totalPoints += stone.score;
	  temp.addElement(stone);
	  i++;
	}
	stones = new Stone[temp.size()];
	for (int j = 0; j < stones.length; j++) {
	  stones[j] = ((Stone)temp.elementAt(j));
	}
  }
  
  private void updateStones() {
	for (int i = 0; i < stones.length; i++) {
	  if (stones[i] != null) {
		stones[i].update();
	  }
	}
  }
  
  private void drawStones(Graphics g) {
	for (int i = 0; i < stones.length; i++) {
	  if (stones[i] != null) {
		stones[i].draw(g);
	  }
	}
  }
  
  private boolean isLevelComplete() {
	if (score >= targetScore) {
	  return true;
	}
	return false;
  }
  
  public final void render(Graphics graph)
  {
	Game.fillScreen(graph, 0);
	switch (state) {
	case 0: 
	  switch (drawPhase) {
	  case 0: 
	  case 1: 
		drawBackground(graph);
		Game.drawDialog(graph, 0, 0);
		drawTextPanel(graph, Game.labels[ResourceIds.idStoneIntro], 40, 107, 160, 106);
		break;
	  }
	  
	  break;
	case 2: 
	  switch (resultState) {
	  case 0: 
		if (animation != null) {
		  animation.drawFrame(graph, Game.add(0, 0), Game.add(0, 0));
		}
		graph.setColor(16711680);
		
		Game.clipScreen(graph);
		if (handBase != null) {
		  graph.drawImage(handBase, (240 - handBase.getWidth()) / 2, Game.add(11, 0), 0);
		}
		drawStones(graph);
		if (background != null) {
		  graph.drawImage(background, Game.add(0, 0), Game.add(0, 0), 0);
		}
		Game.drawDialog(graph, 0, 0);
		if (won) {
		  drawTextPanel(graph, Game.labels[ResourceIds.idCleared], 40, 107, 160, 106);
		} else {
		  drawTextPanel(graph, Game.labels[ResourceIds.idNotCleared], 40, 107, 160, 106);
		}
		break;
	  }
	  
	  break;
	case 1: 
	  switch (subState) {
	  case 0: 
		if (animation != null) {
		  animation.drawFrame(graph, Game.add(0, 0), Game.add(0, 0));
		}
		graph.setColor(16711680);
		if (handBase != null) {
		  graph.drawImage(handBase, (240 - handBase.getWidth()) / 2, Game.add(11, 0), 0);
		}
		drawStones(graph);
		if (aim != null) {
		  // The unit aim vector is scaled by the rope length each render; update renormalizes it
		  // afterwards, so the order render then update must hold.
		  aim.scale(FixedMath.toFixed(ropeLength + ropeExtension));
		  int x0 = originX;
		  int y0 = originY;
		  // Rope end: a unit aim scaled by 20 + 30 puts the hand centre 50 units from the anchor.
		  int x1 = Game.add(FixedMath.toInt(aim.x) + x0, 0);
		  int y1 = Game.add(FixedMath.toInt(aim.y) + y0, 0);
		  graph.drawLine(x0, y0, x1, y1);
		  if (hand != null) {
			hand.drawFrame(graph, x1 - handWidth / 2, y1 - handHeight / 2);
		  }
		  
		  // Stones are updated during render, after the hand position is known.
		  updateStones();
		}
		// The background is drawn after the hand and stones, so it covers them wherever it is
		// opaque.
		if (background != null) {
		  graph.drawImage(background, Game.add(0, 0), Game.add(0, 0), 0);
		}
		drawBar(graph, 31, 291, 176);
		timer.draw(graph, 31, 251, 176, 40, false, true);
		
		break;
	  case 1: 
		if (animation != null) {
		  animation.drawFrame(graph, Game.add(0, 0), Game.add(0, 0));
		}
		graph.setColor(16711680);
		if (handBase != null) {
		  graph.drawImage(handBase, (240 - handBase.getWidth()) / 2, Game.add(11, 0), 0);
		}
		drawStones(graph);
		if (aim != null) {
		  aim.scale(FixedMath.toFixed(ropeLength + ropeExtension));
		  int x0 = originX;
		  int y0 = originY;
		  int x1 = Game.add(FixedMath.toInt(aim.x) + x0, 0);
		  int y1 = Game.add(FixedMath.toInt(aim.y) + y0, 0);
		  graph.drawLine(x0, y0, x1, y1);
		  if (hand != null) {
			hand.drawFrame(graph, x1 - handWidth / 2, y1 - handHeight / 2);
		  }
		}
		if (background != null) {
		  graph.drawImage(background, Game.add(0, 0), Game.add(0, 0), 0);
		}
		// This sub-state shows one frame without moving stones, then returns to play and passes
		// timeLimit to tickTimer.
		subState = 0;
		tickTimer(timeLimit);
		break;
	  }
	  
	  break;
	}
  }
  
  public final void update()
  {
	switch (state) {
	case 0: 
	  if (drawPhase == 1) {
		drawPhase = 0;
		return;
	  }
	  break;
	case 1: 
	  if (subState == 0) {
		switch (handState) {
		case 0: 
		  // Reaching 160 or 20 only flips swingUp for that update, so the angle holds for one
		  // update at each end.
		  if (swingUp) {
			if (swingAngle < 160) {
			  swingAngle += 1;
			} else {
			  swingUp = false;
			}
		  } else if (swingAngle > 20) {
			swingAngle -= 1;
		  } else {
			swingUp = true;
		  }
		  aimX = FixedMath.cos(swingAngle);
		  aimY = FixedMath.sin(swingAngle);
		  aim = new FixedVector(aimX, aimY);
		  break;
		case 1: 
		  switch (handPhase) {
		  case 0: 
			ropeExtension += 3;
			// aim still has the length render gave it, so hx and hy are the last drawn hand
			// centre; normalize below turns it back into a direction.
			int hx = originX + FixedMath.toInt(aim.x);
			int hy = originY + FixedMath.toInt(aim.y);
			// the hand turns back once it leaves the play field
			if (hx < 9) {
			  handPhase = 1;
			} else if (hx > 9 + 220) {
			  handPhase = 1;
			} else if (hy > 211) {
			  handPhase = 1;
			}
			aim.normalize();
			break;
		  case 1: 
			// A step can overshoot below 0 (5 - 4 = 1, then 1 - 4 = -3); the clamp below sets 0
			// and ends the throw.
			if (ropeExtension > 0) {
			  ropeExtension -= handSpeed;
			}
			if (ropeExtension <= 0) {
			  ropeExtension = 0;
			  hand.setAnimation(0);
			  handState = 0;
			  canGrab = true;
			  if (grabbedStone != null) {
				score += grabbedStone.score;
				// Capping at targetScore keeps the fill in drawBar within the bar.
				if (score > targetScore) {
				  score = targetScore;
				}
				
				// Clearing the slot makes updateStones and drawStones skip the banked stone.
				stones[grabbedStone.index] = null;
				grabbedStone = null;
				handSpeed = 4;
			  }
			}
			aim.normalize();
			break;
		  }
		  break;
		}
		// The win is tested before the timer, so reaching the target on the last tick still counts
		// as cleared.
		if (isLevelComplete()) {
		  showResult(true);
		} else if (timer.countDown()) {
		  showResult(false);
		}
	  }
	  
	  break;
	}
  }
  
  public final void handleInput()
  {
	switch (state) {
	case 0: 
	  if (drawPhase == 0) {
		// The key tested here starts play; without it, each call advances the intro text.
		if (Input.isPressed(1048576)) {
		  setState((byte) 1);
		} else {
		  advanceText();
		}
	  }
	  break;
	case 1: 
	  // A throw starts only while swinging, so presses during a throw are ignored.
	  if ((subState == 0) && 
		(handState == 0) && 
		Input.isPressed(1048576)) {
		handState = 1;
		handPhase = 0;
	  }
	  break;
	case 2: 
	  if (Input.isPressed(1048576) && 
		resultState == 0) {
		// finish runs first. The base reward is 25, or 200 with the clock's doubleBonus, and is
		// saved before the time bonus is added.
		finish();
		if (won) {
		  if (!midlet.game.clock.doubleBonus) {
			midlet.score += 25;
		  } else {
			midlet.score += 200;
		  }
		  midlet.saveProgress();
		  
		  // Reward is the remaining time in thousandths, at least 50, doubled on level 2; e.g. 550
		  // of 1100 left gives 500.
		  int c = 1000 * timer.value / timer.total;
		  if (c < 50) {
			c = 50;
		  }
		  if (level == 2) {
			c *= 2;
		  }
		  midlet.addBonus(c);
		}
	  }
	  break;
	}
  }
  
  /**
   * Draws a mirrored left cap, enough middle tiles to cover the width (rounded up), and a right
   * cap. The fill is clipped to score / targetScore of the inner width (width - 8); for example,
   * width 176 and 250 of 500 give 84 pixels. The clip stays set on g afterwards.
   */
  private void drawBar(Graphics g, int x, int y, int width) {
	Game.clipScreen(g);
	x = Game.add(x, 0);
	y = Game.add(y, 0);
	int h = timer.frames[0].getHeight();
	int num = (width - timer.frames[0].getWidth() * 2) / timer.frames[1].getWidth();
	if ((width - timer.frames[0].getWidth() * 2) % timer.frames[1].getWidth() != 0)
	  num++;
	Game.directGraphics.drawImage(timer.frames[0], x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
	for (int i = 0; i < num; i++) {
	  g.drawImage(timer.frames[1], x + timer.frames[0].getWidth() + i * timer.frames[1].getWidth(), y, 0);
	}
	g.drawImage(timer.frames[0], x + width - timer.frames[0].getWidth(), y, 0);
	int num2 = (width - 8 - timer.frames[2].getWidth() * 2) / timer.frames[3].getWidth();
	if ((width - 8 - timer.frames[2].getWidth() * 2) % timer.frames[3].getWidth() != 0)
	  num2++;
	g.setClip(x + 4, y, (width - 8) * score / targetScore, h);
	Game.directGraphics.drawImage(pointImages[0], x + 4, y + 4, 0, DirectGraphics.FLIP_HORIZONTAL);
	for (int i = 0; i < num2; i++) {
	  g.drawImage(pointImages[1], x + 4 + pointImages[0].getWidth() + i * pointImages[1].getWidth(), y + 4, 0);
	}
	g.drawImage(pointImages[0], x + 4 + width - 8 - pointImages[0].getWidth(), y + 4, 0);
  }
}
