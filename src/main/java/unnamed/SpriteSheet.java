package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Parsed sprite data: source rectangles in the image, frames built from rectangles with offsets
 * and mirror flags, and sequences of (frame, duration) pairs.
 */
public final class SpriteSheet {

    /**
     *    Current clipping rectangle for drawing.
    **/

    public short clipX = 0, clipY = 0, clipWidth = 4000, clipHeight = 4000;
    public short savedClipX = clipX, savedClipY = clipY;


	/**
	 *    Set the clipping rectangle for drawing.  
	**/

	public final void setClipRect(int x, int y, int w, int h) {
		clipX = (short)x; clipY = (short)y;
		clipWidth = (short)w; clipHeight = (short)h;
	}


    /**
     *    Number of frames.
    **/

    public int frameCount;


    /**
	 *    The part rectangles, 4 entries per rectangle.
    **/
    
    public short[] partRects;


    /**
     *    The frame database.
    **/
    
    public short[][] parts;

	/** 4 entries per part. **/
	public short[] partOffsets;
	public short[] partSizes;

    /**
     *    The frame lengths, from which the number of frames is derived.
    **/

    public short[]   frameLengths;
    
    /**
     * The frame info
     */
    public short[][]   frameData;
    public short[] sequences;

    /**
     *    Image.
    **/

    public Image image;

	/********************************************************************/

    /**
     *    Read the sprite data from a stream.
    **/
    
    public final void 
    read(DataInputStream in) throws Exception
    {    	
		// skip the leading header values
		in.readShort();

    	// Fields are read in file order; the values skipped here still have to be read to keep the
    	// stream aligned.
    	frameCount = in.readShort();

		in.readInt();
		
		in.readUTF();

		int arraySize = in.readShort(); // number of part rectangles

		// Four shorts per rectangle: x, y, width, height in the image.
		partRects = new short[arraySize << 2];

		// four shorts per rectangle
		readShorts(in, partRects, 0, partRects.length);
    
		int partCount = in.readShort();

		parts = new short[partCount][];

		// for each part
		for(int cc = 0; cc < partCount; cc++) {
			arraySize = in.readUnsignedShort(); // number of frames in part

			// Each entry is four shorts: rectangle index, mirror flags, x offset, y offset.
			parts[cc] = new short[arraySize << 2]; // 4 for the mirroring info

			// read the big dude
			readShorts(in, parts[cc], 0, parts[cc].length);

		} // for each part

		partOffsets = new short[(partCount<<2)];
		readShorts(in, partOffsets, 0, partOffsets.length);
		partSizes = new short[(partCount<<2)];
		readShorts(in, partSizes, 0, partSizes.length);

		int sequenceCount = in.readUnsignedShort(); 
		frameLengths = new short[sequenceCount]; 
		frameData = new short[sequenceCount][];
		
		sequences = new short[sequenceCount<<2];
		
		// Read the animation sequences
		for(int c = 0; c < sequenceCount; c++) {
			int len = in.readUnsignedShort(); // number of frames in this sequence.

			frameLengths[c] = (short)len;

			// Two shorts per step: frame id, then duration in ticks.
			frameData[c] = new short[len << 1];

			// read the big dude.
			readShorts(in, frameData[c], 0, frameData[c].length);

		} // for each part
		
		// These bytes are read only to advance the stream to the sequence table.
		readBytes(in, sequenceCount);
		
		readShorts(in, sequences, 0, sequences.length);
    }
    
    public final int getPartId(int seq, int step) {
    	if(seq < 0 || seq >= frameLengths.length)
    		return -1;
    	
    	if(step < 0 || step >= frameLengths[seq])
    		return -1;
    	
    	// Masked to read the stored id as unsigned, 0 to 65535.
    	return frameData[seq][step<<1] & 65535;
    }  
    
     /**
		 *    Return the horizontal extent of a part. \return a two element
		 *    array {minX, maxX}.
		**/
		public final int[] getFrameBounds(int pid)
		{
			int[] out = new int[2];
			
			short[] p = parts[pid];
			
			int minX = 0, maxX = 0, tempX, maxWidth;
			
			for(int c = 0; c < p.length; c += 4) {
				int part = p[c] & 65535;
				
				int pp = part << 2;
				
				maxWidth = partRects[pp+2];
				
				tempX = p[c + 2];
				
				if(c == 0) {
					minX = tempX; maxX = tempX + maxWidth;
				} else {
					if(minX > tempX) minX = tempX;
					if(maxX < (tempX+maxWidth)) maxX = (tempX+maxWidth);
				} // else
			} // for
			
			out[0] = minX;
			out[1] = maxX;
			
			return out;
		}

    /**
     *    Draw the part <i>pid</i> at <i>(x,y)</i>, optionally flipped.
    **/

	public final void drawFrame(Graphics g, int x, int y, boolean flipX, boolean flipY, int pid)
	{
		short[] p = parts[pid];

		int part, mirror;

		int px, py, pw, ph;
		int xx, yy;
		boolean fX, fY;

		savedClipX = clipX;
		savedClipY = clipY;

		// for each frame in the part
		for(int c = 0; c < p.length; c += 4) {
			// get the frame.
			part = p[c] & 65535;
			mirror = p[c+1] & 65535;

			int pp = part << 2;
			px = partRects[pp];
			py = partRects[pp+1];
			pw = partRects[pp+2];
			ph = partRects[pp+3];

			// Bit 1 mirrors horizontally and bit 2 vertically. XOR with the requested flip means
			// flipping a mirrored piece draws it unmirrored.
			fX = (flipX ^ ((mirror & 1) != 0));
			fY = (flipY ^ ((mirror & 2) != 0));

			// A flip negates the offset, then moves the piece back by its width or height so it
			// extends away from the anchor.
			xx = x + (flipX ? -p[c+2] : p[c+2]);
			yy = y + (flipY ? -p[c+3] : p[c+3]);

			// Offset
			xx -= (flipX ? pw : 0);
			yy -= (flipY ? ph : 0);

			drawPart(g, px, py, pw, ph,
			    flipMode(fX, fY), xx, yy);

		}

	}
	
	/**
	 * Codes 0 none, 1 vertical, 2 horizontal, 3 both, matching the switch in drawPart.
	 */
	private static int flipMode(boolean fX, boolean fY)
	{
		if(fX == false && fY == false) return 0;
		
		if(fX == true && fY == false) return 2;
		
		if(fX == false && fY == true) return 1;
		
		return 3;
	}
	
	/**
		 *    Draw a part.
		**/

	private void drawPart(Graphics g, int x, int y, int width, int height, int mirror, int dx, int dy)
	{
		if(g == null) return;

		// The caller's clip is restored after drawing, so a part's clip never carries over to
		// later drawing.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		int cX, cY, cW, cH;

		// Unflipped: clip to the part's destination intersected with the stored clip, then draw
		// the whole image shifted so only the source rectangle shows.
		if(mirror == 0) {
			cX = Math.max(dx, SpriteSheet.this.savedClipX);
			cY = Math.max(dy, SpriteSheet.this.savedClipY);
			cW = Math.min((dx + width), (SpriteSheet.this.savedClipX + SpriteSheet.this.clipWidth)) - cX;
			cH = Math.min((dy + height), (SpriteSheet.this.savedClipY + SpriteSheet.this.clipHeight)) - cY;
		} else {
			cX = SpriteSheet.this.savedClipX;
			cY = SpriteSheet.this.savedClipY;
			cW = SpriteSheet.this.clipWidth;
			cH = SpriteSheet.this.clipHeight;
		}

		// get the instance of the direct graphics.
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		
		int iw = 0, ih = 0;

        // set the clipping region
		if(mirror == 0) g.setClip(cX,cY,cW,cH);
		else {
			g.setClip(dx, dy, width, height);
			g.clipRect(cX, cY, cW, cH);
			
            iw = image.getWidth(); ih = image.getHeight();
		}
        
        switch (mirror) {
            case 0:
                g.drawImage(image, dx - x, dy - y, 0);
                break;
            case 1: 
                dg.drawImage(image, dx - x, dy + y + height - ih, 0, DirectGraphics.FLIP_VERTICAL);
                break;
            case 2: 
                // A flipped image moves the source rectangle to iw-x-width. Example: iw=100, x=10,
                // width=20 draws at dx-70, so flipped columns 70..89 land on dx..dx+19.
                dg.drawImage(image, dx + x + width - iw, dy - y, 0, DirectGraphics.FLIP_HORIZONTAL);
                break;
            case 3:
                dg.drawImage(image, dx + x + width - iw, dy + y + height - ih, 0, DirectGraphics.ROTATE_180);
                break;
        }
        
        // restore clip area
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static byte[] readBytes(DataInputStream in, int n) throws Exception
	{
		byte[] buf = new byte[n];
		in.readFully(buf,0,n);
		return buf;
	}
	
	private static void readShorts(DataInputStream in, short[] out, int offs, int n)
	    throws Exception
	{
		// DataInputStream reads big-endian 16-bit values.
		for(int c = 0; c < n; c++) out[(c + offs)] = in.readShort();
	}
    



}
