// Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. Only the member
// this program calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils
{
  public static DirectGraphics getDirectGraphics(Graphics graphics)
  {
	return new DirectGraphics(graphics);
  }
}
