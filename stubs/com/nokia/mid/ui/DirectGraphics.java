// Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. Only the
// members this program calls; drawing goes through MIDP 2's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics
{
  public static final int FLIP_HORIZONTAL = 8192;
  public static final int FLIP_VERTICAL = 16384;
  public static final int ROTATE_180 = 180;

  private final Graphics graphics;

  DirectGraphics(Graphics graphics)
  {
	this.graphics = graphics;
  }

  public void drawImage(Image image, int x, int y, int anchor, int manipulation)
  {
	int transform = Sprite.TRANS_NONE;
	// Only exact values map here. Nokia's API also applies combined flags.
	if (manipulation == FLIP_HORIZONTAL) {
	  transform = Sprite.TRANS_MIRROR;
	} else if (manipulation == FLIP_VERTICAL) {
	  transform = Sprite.TRANS_MIRROR_ROT180;
	} else if (manipulation == ROTATE_180) {
	  transform = Sprite.TRANS_ROT180;
	}
	if (anchor == 0) {
	  anchor = Graphics.TOP | Graphics.LEFT;
	}
	graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
  }
}
