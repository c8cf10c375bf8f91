/*
 * Shows a startup splash, then a scripted logo animation, before handing control to Game.director.
 * During the first paints ticks counts to 24 and the logo stays up with a two-key prompt; paint on
 * its own never moves ticks past 24, so the animation branch runs only once ticks is 25 or more.
 * Each paint after that advances the static step through script, redrawing the background and
 * three columns of images per row. Once the script has run out and ticks exceeds 150, the images
 * are dropped and the director is started in state 0.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen {
   /**
    * Row of script that drawBackground reads.
    */
   public static int step = -1;
   /**
    * Copied into most script rows at construction; changing it later does not alter the table.
    */
   public static int delay = 40;
   /**
    * paint and drawBackground refer to these by index in imageNames order, such as 6 for the
    * background and 7 for the game logo.
    */
   public Image[] images = new Image[10];
   public static final String[] imageNames = new String[]{"/logo0.png", "/logo1.png", "/logo2.png", "/logo3.png", "/logo4.png", "/logo5.png", "/lbg.png", "/gameLogo.png", "/logo51.png", "/logo52.png"};
   public int ticks;
   /**
    * Horizontal centres of the three columns, measured from the background's left edge.
    */
   public int[] columnX = new int[]{35, 88, 140};
   /**
    * Vertical offsets added to y 100 within the background; script rows take their offsets from
    * this array and from blinkOffsets.
    */
   public int[] riseOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
   public int[] blinkOffsets;
   public int[][] script;

   public LogoScreen() {
      int[] offsets = new int[]{16, 12, 2, -8, -12};
      this.blinkOffsets = new int[]{18, 15, -2, 0};
      // Each row lists three pairs of image index and vertical offset, one per column, then one
      // more value and sometimes an eighth; drawBackground reads only the first six. Index -1
      // leaves a column empty, 3 and 4 draw at the first and third column positions, and 5 selects
      // a blink frame by its offset.
      this.script = new int[][]{{2, this.riseOffsets[6], 0, this.riseOffsets[6], 1, this.riseOffsets[6], 500}, {2, this.riseOffsets[2], 0, this.riseOffsets[2], 1, this.riseOffsets[2], delay}, {2, this.riseOffsets[1], 0, this.riseOffsets[1], 1, this.riseOffsets[1], delay}, {2, this.riseOffsets[0], 0, this.riseOffsets[0], 1, this.riseOffsets[0], delay, 2}, {-1, this.blinkOffsets[0], -1, this.blinkOffsets[0], -1, this.blinkOffsets[0], delay}, {-1, this.blinkOffsets[0], 5, this.blinkOffsets[0], -1, this.blinkOffsets[0], delay}, {-1, this.blinkOffsets[0], 5, this.blinkOffsets[1], -1, this.blinkOffsets[0], delay}, {-1, this.blinkOffsets[0], 5, this.blinkOffsets[2], -1, this.blinkOffsets[0], delay}, {-1, this.blinkOffsets[0], 5, this.blinkOffsets[3], -1, this.blinkOffsets[0], delay}, {-1, this.blinkOffsets[0], 5, this.blinkOffsets[0], -1, this.blinkOffsets[0], delay}, {-1, this.blinkOffsets[0], 5, this.blinkOffsets[1], 5, this.blinkOffsets[0], delay, 1}, {-1, this.blinkOffsets[0], 5, this.blinkOffsets[2], 5, this.blinkOffsets[1], delay}, {5, this.blinkOffsets[0], 5, this.blinkOffsets[3], 5, this.blinkOffsets[2], delay}, {5, this.blinkOffsets[1], 5, this.blinkOffsets[0], 5, this.blinkOffsets[3], delay}, {5, this.blinkOffsets[2], 5, this.blinkOffsets[1], 5, this.blinkOffsets[0], delay}, {5, this.blinkOffsets[3], 5, this.blinkOffsets[2], 5, this.blinkOffsets[1], delay}, {5, this.blinkOffsets[0], 5, this.blinkOffsets[3], 5, this.blinkOffsets[2], delay}, {5, this.blinkOffsets[1], 5, this.blinkOffsets[0], 5, this.blinkOffsets[3], delay}, {5, this.blinkOffsets[2], 2, this.riseOffsets[0], 5, this.blinkOffsets[0], delay}, {5, this.blinkOffsets[3], 2, this.riseOffsets[1], 5, this.blinkOffsets[1], delay}, {5, this.blinkOffsets[0], 2, this.riseOffsets[2], 5, this.blinkOffsets[2], delay}, {5, this.blinkOffsets[1], 2, this.riseOffsets[3], 5, this.blinkOffsets[3], delay}, {5, this.blinkOffsets[2], 2, this.riseOffsets[4], 5, this.blinkOffsets[0], delay}, {5, this.blinkOffsets[3], 2, this.riseOffsets[5], 5, this.blinkOffsets[1], delay}, {3, this.riseOffsets[0], 2, this.riseOffsets[6], 5, this.blinkOffsets[2], delay}, {3, this.riseOffsets[1], 2, this.riseOffsets[6], 5, this.blinkOffsets[3], delay}, {3, this.riseOffsets[2], 2, this.riseOffsets[6], 5, this.blinkOffsets[0], delay}, {3, this.riseOffsets[3], 2, this.riseOffsets[6], 5, this.blinkOffsets[1], delay}, {3, this.riseOffsets[4], 2, this.riseOffsets[6], 5, this.blinkOffsets[2], delay}, {3, this.riseOffsets[5], 2, this.riseOffsets[6], 5, this.blinkOffsets[3], delay}, {4, this.riseOffsets[0], 2, this.riseOffsets[6], 3, this.riseOffsets[6], delay}, {4, this.riseOffsets[1], 2, this.riseOffsets[6], 3, this.riseOffsets[6], delay}, {4, this.riseOffsets[2], 2, this.riseOffsets[6], 3, this.riseOffsets[6], delay}, {4, this.riseOffsets[6], 2, this.riseOffsets[6], 3, this.riseOffsets[6], 1000}, {4, this.riseOffsets[6], 2, this.riseOffsets[6], 3, this.riseOffsets[6], 1000}, {4, this.riseOffsets[6], 2, this.riseOffsets[6], 3, this.riseOffsets[6], 1000}};
      this.loadImages();
      this.ticks = 0;
   }

   /**
    * Builds each path as "/res/logo" plus the name, which already begins with a slash, and loads
    * only entries still null; the first IOException ends the loop, leaving the remaining entries
    * null.
    */
   private void loadImages() {
      try {
         for(int i = 0; i < this.images.length; ++i) {
            if (this.images[i] == null) {
               this.images[i] = Image.createImage("/res/logo" + imageNames[i]);
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void paint(Graphics graphics) {
      if (this.ticks < 25) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         // The game logo is bottom-anchored at y 160, just above the screen's vertical middle,
         // with images[2] hanging 8 pixels below it.
         graphics.drawImage(this.images[7], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
         graphics.drawImage(this.images[2], 120, 160 + 8, Graphics.TOP | Graphics.HCENTER);
         if (this.ticks != 24) {
            ++this.ticks;
            return;
         }

         // the counter stops here and the sound prompt stays on screen
         graphics.setFont(Game.font);
         graphics.setColor(16777215);
         // Places the text two font lines plus 13 pixels above the bottom edge; four one-pixel
         // lines in different colours follow beneath it.
         int y = 320 - 2 * Game.font.getHeight() - 13;
         // Shift binds more loosely than subtraction, so this is (240 - width) / 2, centring the
         // text; drawBackground centres the background the same way.
         graphics.drawString("是否开启声音？", 240 - Game.font.stringWidth("是否开启声音？") >> 1, y, Graphics.TOP | Graphics.LEFT);
         y += Game.font.getHeight() + 5;
         graphics.setColor(12176845);
         graphics.drawLine(0, y, 240, y);
         graphics.setColor(362688);
         graphics.drawLine(0, y + 1, 240, y + 1);
         graphics.setColor(1130591);
         graphics.drawLine(0, y + 2, 240, y + 2);
         graphics.setColor(729651);
         graphics.drawLine(0, y + 3, 240, y + 3);
         drawSoftKeys(graphics, "是", "否");
      } else {
         ++this.ticks;
         ++step;
         // Step starts at -1, so the first paint here draws row 0. Step is static, so it is not
         // reset if a new LogoScreen is created. After the script ends, the screen stays as it is
         // until ticks passes 150.
         if (step < this.script.length) {
            this.drawBackground(graphics);
         } else if (this.ticks > 150) {
            this.images = null;
            Game.director.setState((byte)0);
            Game.director.start();
         }
      }

   }

   /**
    * For each non-null label, draws a square key box with sides of font height plus 6 in its
    * bottom corner: a rounded outer edge, a rounded layer inset 1, a filled square inset 2 and the
    * label inset 3. The clip is widened to the full screen first.
    */
   private static void drawSoftKeys(Graphics graphics, String left, String right) {
      int height = Game.font.getHeight();
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(Game.font);
      if (left != null) {
         graphics.setColor(12176844);
         graphics.fillRoundRect(0, 320 - height - 6, height + 6, height + 6, 2, 2);
         graphics.setColor(942992);
         graphics.fillRoundRect(1, 320 - height - 5, height + 4, height + 4, 1, 1);
         graphics.setColor(1192779);
         graphics.fillRect(2, 320 - height - 4, height + 2, height + 2);
         graphics.setColor(16777215);
         graphics.drawString(left, 3, 320 - height - 3, Graphics.TOP | Graphics.LEFT);
      }

      if (right != null) {
         graphics.setColor(12176844);
         graphics.fillRoundRect(240 - height - 6, 320 - height - 6, height + 6, height + 6, 2, 2);
         graphics.setColor(942992);
         graphics.fillRoundRect(240 - height - 5, 320 - height - 5, height + 4, height + 4, 1, 1);
         graphics.setColor(1192779);
         graphics.fillRect(240 - height - 4, 320 - height - 4, height + 2, height + 2);
         graphics.setColor(16777215);
         graphics.drawString(right, 240 - height - 3, 320 - height - 3, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Clears the screen, draws the background centred, then draws each column of the current row;
    * step must lie within script, which paint checks before calling.
    */
   private void drawBackground(Graphics graphics) {
      int left = 240 - this.images[6].getWidth() >> 1;
      int top = 320 - this.images[6].getHeight() >> 1;
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(this.images[6], left, top, Graphics.TOP | Graphics.LEFT);

      for(int column = 0; column < 3; ++column) {
         if (this.script[step][column * 2] != -1) {
            int x = this.columnX[column];
            // Indices 3 and 4 draw at the first and third column positions, whichever column lists
            // them.
            if (this.script[step][column * 2] == 3) {
               x = this.columnX[0];
            } else if (this.script[step][column * 2] == 4) {
               x = this.columnX[2];
            }

            // Index 5 picks a frame by offset: blinkOffsets[0] draws images[8] at 73,
            // blinkOffsets[1] draws images[5] centred at 100, and blinkOffsets[2] draws images[9]
            // at 72, all measured from the background's top; blinkOffsets[3] matches no branch, so
            // that frame draws nothing. nudge shifts the 8 and 9 frames one pixel left in the
            // second and third columns.
            if (this.script[step][column * 2] == 5) {
               int[] nudge = new int[]{0, -1, -1};
               if (this.script[step][column * 2 + 1] == this.blinkOffsets[0]) {
                  graphics.drawImage(this.images[8], left + x + nudge[column], top + 73, Graphics.TOP | Graphics.HCENTER);
               } else if (this.script[step][column * 2 + 1] == this.blinkOffsets[1]) {
                  graphics.drawImage(this.images[this.script[step][column * 2]], left + x, top + 100, Graphics.VCENTER | Graphics.HCENTER);
               } else if (this.script[step][column * 2 + 1] == this.blinkOffsets[2]) {
                  graphics.drawImage(this.images[9], left + x + nudge[column], top + 72, Graphics.TOP | Graphics.HCENTER);
               }
            } else {
               // Other indices are centred on the column at 100 plus the row's offset; for example
               // riseOffsets[0] puts the image at top + 116.
               graphics.drawImage(this.images[this.script[step][column * 2]], left + x, top + this.script[step][column * 2 + 1] + 100, Graphics.VCENTER | Graphics.HCENTER);
            }
         }
      }

   }
}
