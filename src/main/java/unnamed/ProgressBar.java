package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a bar filled in proportion to value/total, either as two plain rectangles (custom) or from
 * five image frames: back cap, back piece, front cap, front piece, cursor.
 */
public final class ProgressBar {
	public Image[] frames = new Image[5];	
	public int barHeight;
	
	public int total, // total a bar can hold
	value;
	
	public ProgressBar(int height) {
		// load the progress bar frames
		try {
			for(int i = 0; i < frames.length; ++i)
				frames[i] = Image.createImage("/res/timer"+i+".png");
		} catch(Exception e) {e.printStackTrace();}
		
		// set the bar height
		barHeight = height;
	} // constructor
	
	public final void setTotal(int max) {
		// set the maximum total that the bar can hold
		total = max;
		
		// initialize the value
		value = total;
	} // setTotal
	
	public final void addValue(int amount) {
		value += amount;
	} // addvalue
	
	/**
	 * Returns true only when value was already zero or below on entry, so the call that takes it
	 * from 1 to 0 still returns false. addValue can push value below zero or above total.
	 */
	public final boolean countDown() {
		// decrease the value and return true
		// only when the bar has been emptied
		
		if(value > 0) value--;
		else return true;
		
		return false;
	} // countdown
	
	public final void draw(Graphics g, int x, int y, int w, int h, boolean custom, boolean cursor) {
		int addx, addy, width;
		addx = 0;
		addy = 0;
		
		// to reset the clipping region
		Game.clipScreen(g);
		
		if(custom) {
			// the background
			g.setColor(0x5448ef);
			g.fillRect(x + addx, y + addy, w-addx, h);
			
			// the main bar
			g.setColor(0xe40c44);
			// Fill width scales with value/total; a total of zero throws ArithmeticException.
			// Example: w=176, value=50, total=100 fills (176-6)*50/100 = 85 px.
			g.fillRect(x + addx + 3, y + 3, ((w-addx)-6) * value / total, h-6);
		} else {
			// save the value of 'x'
			addx = Game.add(x, addx);
			addy = Game.add(y, addy);
			x = addx;
			y = addy;
			
			if(frames != null) {
				final int sideHeight = frames[0].getHeight();
				final int backWidth = frames[1].getWidth(),
				frontWidth = frames[3].getWidth();
				// Number of middle pieces between the two caps, rounded up below. Example: w=176,
				// cap 8 px, piece 10 px gives 160/10 = 16 pieces.
				int iterator = (w - (frames[0].getWidth() << 1)) / frames[1].getWidth(),
				frontIterator = ((w-8) - (frames[2].getWidth()<<1)) / frontWidth;
				
				// round up so the middle pieces cover the whole width
				if((w - (frames[0].getWidth() << 1)) % frames[1].getWidth() != 0) ++iterator;
				if(((w-8) - (frames[2].getWidth()<<1)) % frontWidth != 0) ++frontIterator;
				
				// draw the back of the progress bar
				Game.directGraphics.drawImage(frames[0], x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
				x += frames[0].getWidth();
				width = w - (frames[0].getWidth() << 1);
				
				for(int i = 0; i < iterator; ++i)
    				g.drawImage(frames[1], x + (i * backWidth), y, 0);
				
				g.drawImage(frames[0], x + width, y, 0);
				x = addx;
				// The front bar is inset 4 px on each side. Its fill is clipped to w*value/total,
				// which hides front pieces past the current progress.
				w -= 8;
				
				// draw the bar itself(progress)
				x += 4; // 4 is the x offset of the front bar relative the back bar
				
				// adjust the width relative to the progress
				width = w * value / total;
				
				// resize the clipping region
				g.setClip(x, y, width, sideHeight);
				
				// draw the initial part
				Game.directGraphics.drawImage(frames[2], x, y + 4, /* 4 is the y offset of the front bar relative the back bar */ 0, DirectGraphics.FLIP_HORIZONTAL);
				x += frames[2].getWidth();
				
				// draw the middle part
				for(int i = 0; i < frontIterator; ++i)
    				g.drawImage(frames[3], x + (i*frontWidth), y + 4, 0);
				
				// draw the last part
				x += w - (frames[2].getWidth() << 1);
				g.drawImage(frames[2], x, y + 4, 0);
				
				// draw the cursor here
				if(cursor) {
					// The bar's clip would cut the cursor off, so the clip is reset first.
					Game.clipScreen(g); // have to reset clipping regions
					x = addx;
					
					g.drawImage(frames[4], x + frames[4].getWidth()/3, y - (frames[4].getHeight()*3/4), 0);
				}
			} // if not null
		} // else colored
	} // draw
} // ProgressBar
