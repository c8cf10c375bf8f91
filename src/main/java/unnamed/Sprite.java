package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one animation sequence of a SpriteSheet. Each step is shown for the number of ticks stored
 * beside its part id in frameData.
 */
public final class Sprite {
	public SpriteSheet sprite;
	
	// the maximum bounds of the sprite in all the animation
	public short[] bounds;
	
	// the index of the current animation
	public int animIndex,
	
	// the current step in the animation sequence
	step;
	
	// increasing counters
	public byte tick;
	
	// the id of the part currently being animated
	public int frame,
	
		// loops left before the animation stops, -1 loops forever
		loopsLeft = -1;
	
	// flip flags, 0 is horizontal flip
	public boolean[] flags = new boolean[4];
	
	public boolean finished;
	
	public Sprite(String path, Image image) {
		
		try {
    		sprite = new SpriteSheet();
    		// The lookup is relative to the class path root, so path must start with "/".
    		DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
    		sprite.read(in);
    		in.close();
    		
    // put the image into the sprite
    sprite.image = image;
    		
    // initialize the width and height of the sprite relative to the image
    		sprite.image.getWidth();
    		sprite.image.getHeight();
    		
    // compute the maximum bounds of the sprite for all the frames
    computeBounds();
    		
    // initialize the animation sequence index and active frame id
    		animIndex = -1;
    		// animIndex starts at -1 so setAnimation(0) is not skipped by its same-index check.
    		setAnimation(0);
		} catch(Exception e) {System.out.println(path); e.printStackTrace();}
	} // constructor
	
	public Sprite(String path, String imagePath) {
		try {
    		sprite = new SpriteSheet();
    		DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
    		sprite.read(in);
    		in.close();
    		
    // put the image into the sprite
    sprite.image = Image.createImage(imagePath);
    		
    // initialize the width and height of the sprite relative to the image
    		sprite.image.getWidth();
    		sprite.image.getHeight();
    		
    // compute the maximum bounds of the sprite for all the frames
    computeBounds();
    		
    // initialize the animation sequence index and active frame id
    		animIndex = -1;
    		setAnimation(0);
		} catch(Exception e) {e.printStackTrace();}
	} // constructor
	
	private final void computeBounds() {
		bounds = new short[sprite.frameLengths.length * 3];
		
		int pos,
		
		minX = 0, maxX = 0;
		
		for(int i = 0, offset = 0; i < sprite.frameLengths.length; ++i, offset += 3) {
			for(int j = 0; j < sprite.frameLengths[i]; ++j) {
				// get the frame id relative to the animation sequence and its step
				pos = sprite.getPartId(i, j);
				
				// its offset relative to the part sheet
				int[] posA = sprite.getFrameBounds(pos);
				
				// the first step gives the initial values
				if(j == 0) {
					minX = posA[0];
					maxX = posA[1];
				} else {
					if(minX > posA[0]) minX = posA[0];
					if(maxX < posA[1]) maxX = posA[1];
				} // else
			} // for
			
			bounds[offset+0] = (short) minX;
			bounds[offset+1] = (short) (maxX-minX);
			bounds[offset+2] = (short) (bounds[offset+1]>>1);
		} // for
	} // computeBounds
	
	public final void setAnimation(int index, int hold) {
		// Asking for the running sequence again is ignored, so it can be called every frame
		// without restarting the animation or resetting loopsLeft.
		if(index == animIndex) return;
		
		loopsLeft = hold;
		
		// put the sequence into finished state(false)
		finished = false;
		
		// set the index of the animation sequence
		animIndex = index;
		
		// return the animation sequence step and frame id to its original state
		step = 0;
		tick = 0;
		frame = sprite.getPartId(animIndex, step);
	} // setAnimation
	
	public final void setAnimation(int index) {
		if(index == animIndex) return;
		
		loopsLeft = -1;
		
		// put the sequence into finished state(false)
		finished = false;
		
		animIndex = index;
		
		// return the animation sequence step and frame id to its original state
		step = 0;
		tick = 0;
		frame = sprite.getPartId(animIndex, step);
	} // setAnimation
	
	public final boolean drawFrame(Graphics g, int x, int y) {
		// if lookup failed, bad
		if(frame < 0) return false;
		
		// if animation sequence is finished for non loops
		if(finished) return true;
		
		boolean bFinished = false;
		
		// for a sequence with hold property
		if(step == 0 && tick == 0 && loopsLeft > 0) loopsLeft--;
		
		sprite.drawFrame(g, x, y, flags[0], false, frame);
		
		// compare tick and sequence length, when the tick has reached divisor
		++tick;
		// frameData holds pairs (part id, duration in ticks), so the odd index is this step's
		// duration.
		if(tick < sprite.frameData[animIndex][(step<<1)+1]) return false;
		
		// wrap
		++step;
		// Returns true on every wrap, not only the last. finished is set only when loopsLeft has
		// reached 0, and step is backed up so frame stays a valid id.
		if(step > sprite.frameLengths[animIndex] - 1) {
			bFinished = true;
			
			// handle a sequence with HOld property for non-loops
			if(loopsLeft == 0) {
				finished = true;
				
				--step;
			} else step = 0;
		}
		
		// get the frame id relative to the animation sequence and its step
		frame = sprite.getPartId(animIndex, step);
		
		// empty tick after change frame or animation sequence
		tick = 0;
		
		return bFinished;
	} // drawFrame
	
	/**
	 * Returns the four partOffsets entries of a part, indices part*4 to part*4+3.
	 */
	public final int[] getFrameRect(int part) {
		int[] rect = new int[4];
		
		for(int i = 0; i < rect.length; ++i)
			rect[i] = (sprite.partOffsets[part*4+i]);
		
		return rect;
	} // getFrameRect
} // Sprite
