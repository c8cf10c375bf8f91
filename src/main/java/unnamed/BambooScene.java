package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mini game: the pet moves across five lanes at the bottom and catches falling bamboos. Each catch
 * moves the timer up or down.
 */
public final class BambooScene extends BaseScene {
	public Image bambooImageA, bambooImageB;
	
	// animation of the pet
	public Sprite petAnim, flashAnim;
	
	// the pet image
	public int petWidth, petHeight;
	
	// dimension of the bamboo image
	public int bambooWidth, bambooHeight;
	
	// width of the lane
	public int laneWidth;
	
	// the bamboos to be catched by the pet
	public Bamboo[] bamboos;
	
	// a delay before the next bamboo will be spawned
	public int spawnInterval, spawnTimer;
	
	// the lane that will spawn the next bamboo
	public int lane;
	
	// the vertical distance in pixels that the bamboo will traverse
	public int speed;
	
	// the number of bamboos currently roaming in the playing field
	 public int bambooCount;
	
	// the probability in percentage that the bamboo being spawned is to be catched or not
	public int catchChance;
	
	// to indicate hits to the pet
	public boolean petHitPending, flashPending;
	
	public BambooScene(GameCanvas canvas) {
		super(canvas);
	} // constructor
	
	public final void update() {
		switch(state) {
    		case 0:
    			if(drawPhase == 1) {
    				drawPhase = 0;
    				
    				return;
    			}
    			
    			break;
    		case 1:
    			switch(subState) {
    				case 0:
    					++spawnTimer;
    					
    		// spawnTimer is reset after each spawn, so a bamboo appears every spawnInterval
    		// updates. Only stages 1 and 2 set spawnInterval, and a value of zero throws here.
    		if((spawnTimer % spawnInterval) == 0) {
    			// spawn a bamboo at a certain random lane based on probability
    			spawnBamboo();
    			spawnTimer = 0;
    		} // timer for spawning
    					
    					// The timer running out loses the round. Filling it (isTimerFull) wins it.
    					if(timer != null && timer.countDown()) {
    						showResult(false);
    					} // timer
    					break;
    			} // state
    			break;
		} // switch(state)
	} // update
	
	public final void render(Graphics g) {
		Game.fillScreen(g, 0x0);
		
		// draw the base panel
		switch(state) {
			case 0:
				switch(drawPhase) {
					case 0: case 1:
					drawBackground(g);
					
					// draw dialog overlay
		Game.drawDialog(g, 0, 0);
					
					// draw a text panel
					drawTextPanel(g, Game.labels[ResourceIds.idBambooIntro], 40, 107, 160, 106);
					break;
				} // switch
				break;
			case 1:
				switch(subState) {
					case 0:
						drawBackground(g);
						
						drawPet(g);
						drawBamboos(g);
						
						// draw the timer
						timer.draw(g, 31, 257, 176, 16, false, true);
						
						break;
					case 1:
						// draw the background
						drawBackground(g);
						
						// draw the pet
						drawPet(g);
						
						subState = 0;
						
						// Halves the timer on entering play. Example: total 100 lowers value by
						// 50.
						tickTimer(2000);
						
			// take half of the total time off the timer
			timer.addValue((-timer.total)>>1);
        } // subState
        break;
      case 2:
        switch(resultState) {
          case 0:
          drawBackground(g);
          drawPet(g);
          
          Game.clipScreen(g);
          
					// draw dialog overlay
		Game.drawDialog(g, 0, 0);
				
				// draw a text panel
            if(won) drawTextPanel(g, Game.labels[ResourceIds.idCleared], 40, 107, 160, 106);
            else drawTextPanel(g, Game.labels[ResourceIds.idNotCleared], 40, 107, 160, 106);
          break;
        } // result state
        break;
    } // switch(state)
	} // render
	
	/**
	 * Drops the image and sprite references so they can be collected once the scene ends.
	 */
	public final void unload() {
		background = null;
		bambooImageA = bambooImageB = null;
		petAnim = flashAnim = null;
		bamboos = null;
	} // unload
	
	public final void handleInput() {
		switch(state) {
			case 0:
				if(drawPhase == 0) {
					// advance text
					if(Input.isPressed(1048576)) setState((byte) 1); // fire
					else advanceText();
				} // if drawPhase
				break;
			case 1:
				switch(subState) {
					case 0:
						// change the lane of the pet
						
						if(Input.isPressed(8)) { // right
							// Lanes 0 to 4 wrap around in both directions.
							if(lane < 4) lane++;
							else lane = 0;
						} // if key pressed: right
						else {
							if(Input.isPressed(4)) { // left
								if(lane > 0) lane--;
								else lane = 4;
							} // if
						} // else
						break;
				} // state
				break;
			case 2: // sub state checking
				if(Input.isPressed(1048576) && resultState == 0) { // fire
					finish();
					
					// if this is an OK result
					if(won) {
						// A win scores 25 points, or 200 while the clock's double bonus is on.
						if(!midlet.game.clock.doubleBonus) midlet.score += 25;
						else midlet.score += 200;
						
						midlet.saveProgress();
						
						// award the bonus page
						if(level == 1) midlet.addBonus(1000);
						else if(level == 2) midlet.addBonus(2000);
					} // if ok
				} // if
				break;
		} // switch(state)
	} // handleInput
	
	public final boolean isTimerFull() {
		// A full timer (value at or above total) is the win condition checked after each catch.
		if(timer.value >= timer.total) return true;
		
		return false;
	} // isTimerFull
	
	public final void loadLevel(int stage) {
		// instantiate the bamboos
		bamboos = new Bamboo[50];

		// center the pet in the middle by default
		lane = 2;
		
		// set the game mode logic
		setStage(stage);
		
		try {
			bambooImageA = Image.createImage("/res/cbBamboo0.png");
			bambooImageB = Image.createImage("/res/cbBamboo1.png");
			
			// load the background image
			background = Image.createImage("/res/sgBack.png");
			
			petAnim = new Sprite("/res/cbPet.dat", "/res/cbPet.png");
			flashAnim = new Sprite("/res/mtFlash.dat", "/res/mtFlash.png");
		} catch(IOException e) {e.printStackTrace();}
		
		bambooWidth = bambooImageA.getWidth();
		bambooHeight = bambooImageA.getHeight();
		
		petWidth = Game.getSpriteWidth(petAnim);
		petHeight = Game.getSpriteHeight(petAnim);
		
		// Five lanes of 44 px after a 9 px left margin span x 9 to 229.
		laneWidth = 44;
		
		// initialize the timer
		startTimer(0);
	} // loadLevel
	
	private void setStage(int stage) {
		this.level = stage;
		
		switch(level) {
			case 1:
				spawnInterval = 10;
				speed = 5;
				catchChance = 40;
				
				break;
			case 2:
				spawnInterval = 7;
				speed = 6;
				catchChance = 50;
				
				break;
		} // switch(level)
	} // setStage
	
	private void drawPet(Graphics g) {
		if(petAnim != null) {
			// While a hit is pending, the first wrap of the trip animation ends it and returns the
			// pet to animation 0. Pet x centres it in its lane: lane 2 with petWidth 30 gives
			// 9+88+7 = 104.
			if(!petHitPending) petAnim.drawFrame(g,
			Game.add(9 + ((laneWidth * lane) + ((laneWidth - petWidth) / 2)), 0),
			Game.add((211 - petHeight), 0));
			else {
				// draw hurt animation only once
				if(petAnim.drawFrame(g, Game.add(9 + ((laneWidth * lane) + ((laneWidth - petWidth) / 2)), 0),
				Game.add((211 - petHeight), 0))) {
					// the hurt animation has been played
					petHitPending = false;
					
					// trigger the normal pet
					petAnim.setAnimation(0);
				} // if finished
			} // else
		} // pet
		
		// draw the flash animation
		if(flashPending && flashAnim != null) {
			if(flashAnim.drawFrame(g, Game.add(9 + ((laneWidth * lane) + ((laneWidth - petWidth) / 2)), 0),
			Game.add((211 - petHeight), 0))) flashPending = false;
		} // flash
	} // drawPet
	
	private void drawBamboos(Graphics g) {
		for(int i = 0; i < bamboos.length; ++i)
			if(bamboos[i]!=null) bamboos[i].draw(g);
	} // drawBamboos
	
	public final void removeBamboo(int index) {
		bamboos[index] = null;
		bambooCount--;
	} // removeBamboo
	
	private void spawnBamboo() {
		// put a fixed limit on the number of maximum roaming bamboos
		if(bambooCount >= bamboos.length) return;
		
		for(int i = 0; i < bamboos.length; ++i) {
			if(bamboos[i] == null) {
				bamboos[i] = new Bamboo(i);
				
				// This local lane shadows the pet's lane field. nextInt()%5 lies in -4..4, so abs
				// gives 0..4. The type test is inclusive: catchChance 40 makes type 1 on 41 of 100
				// outcomes.
				int lane = Math.abs(random.nextInt() % 5),
				
				// determine the type of the bamboo by the probability
				type = (Math.abs(random.nextInt() % 100) <= catchChance ? 1 : 0);
				
				// initialize the bamboo
				bamboos[i].setup(Game.add((9 + ((laneWidth * lane) + ((laneWidth - bambooWidth) / 2))),0),
				Game.add(11,0), (byte) type);
		
				bambooCount++;
				
				return;
			}
		}
	} // spawnBamboo
	
	final class Bamboo {
		public BambooScene owner;
		public int x, y;
		
		public int speed;
		public int index;
		
		// the bamboo type
		public byte kind;
		
		// just for bobbing
		public boolean rising;
		public int bob;
		
		public Bamboo(int index) {
			owner = BambooScene.this;
			this.index = index;
		} // constructor
		
		public final void setup(int startX, int startY, byte type) {
			x = startX;
			y = startY;
			kind = type;
			
			speed = owner.speed;
		} // setup
		
		public final void draw(Graphics g) {
			// Drawing also moves the bamboo, so it falls speed px per render.
			update();
			
			if(owner.bambooImageA != null && owner.bambooImageB != null) {
				switch(kind) {
					case 0:
						g.drawImage(owner.bambooImageA, x + bob, y, 0);
						break;
					case 1:
						g.drawImage(owner.bambooImageB, x + bob, y, 0);
						break;
				} // kind
			} // image
		} // draw
		
		/**
		 * Falls until its bottom reaches y 211, then is clamped there and removed. bob swings
		 * between -5 and 5 px for the sway.
		 */
		private void update() {
			// let the bamboo slide down the play field
			if((y+owner.bambooHeight) < (Game.add(211,0))) y += speed;
			else y = Game.add(211,0) - owner.bambooHeight;
			
			// if bottom has been reached remove the bamboo
			if((y+owner.bambooHeight) >= (Game.add(211,0))) {
				y = Game.add(211-owner.bambooHeight,0);
				
				remove();
			} // remove if there are no contacts
			
			// for a bobbing effect
			if(rising) {
				bob++;
				
				if(bob >= 5) rising = false;
			} else {
				bob--;
				
				if(bob <= -5) rising = true;
			}
			
			// A bamboo removed at the bottom above is gone and can't be caught.
			if(owner.bamboos[index] == this && isInCatchZone()) {
				// always remove the bamboo, whatever its kind
				remove();
				
				// Kind 0 adds 40 to the timer and flashes. Kind 1 takes 40 off, plays the trip
				// animation and adds 3 to the game time.
				switch(kind) {
					case 0:
						// gain time
						owner.timer.addValue(40);
						
						// blinkey for flash
						owner.flashPending = true;
						break;
					case 1:
						// lose time
						owner.timer.addValue(-40);
						
						// execute the trip animation
						owner.petAnim.setAnimation(1);
						
						// a pending hit to stop the repeated sequence of the trip animation
						owner.petHitPending = true;
						
						// add penalty time
						owner.midlet.game.addTime(3);
						break;
				} // switch(kind)
				
				if(owner.isTimerFull()) owner.showResult(true);
			} // check for pet catching the bamboo
		} // update
		
		private boolean isInCatchZone() {
			// Strict overlap of the bamboo box with the pet box in its current lane, so boxes that
			// only touch at an edge do not count.
			if((x+owner.bambooWidth) > (Game.add((9 + ((owner.laneWidth * owner.lane) + ((owner.laneWidth - owner.petWidth) / 2))),0)) &&
			x < (Game.add((9 + ((owner.laneWidth * owner.lane) + ((owner.laneWidth - owner.petWidth) / 2))+owner.petWidth),0)) &&
			(y+owner.bambooHeight) > (Game.add((211-owner.petHeight),0)) && y < (Game.add((211-owner.petHeight+owner.petHeight),0)))
			return true;
			
			return false;
		} // isInCatchZone
		
		private void remove() {
			owner.removeBamboo(index);
		} // remove
	} // Bamboo
} // BambooScene
