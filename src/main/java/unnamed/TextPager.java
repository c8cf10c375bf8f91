/*
 * Wraps text into lines with FontLayout and splits them into pages. It shows one page at a time
 * or, with scrolling set, the whole text shifted up by scrollOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPager
{
  public FontLayout renderer;
  public String text;
  public short[][] lines;
  public int width;
  public int height;
  public int pageCount;
  public int currentPage;
  public int linesPerPage;
  public int scrollOffset;
  public int scrollStep = 1;
  public boolean scrolling = false;
  
  public TextPager(String t, int w, int h, FontLayout r)
  {
	text = t;
	renderer = r;
	width = w;
	height = h;
	lines = renderer.wrap(text, width);
	// height must fit at least one line, or linesPerPage is 0 and the division below fails. Page
	// counts round up: 7 lines at 3 per page give 3 pages.
	linesPerPage = (height / (renderer.fontHeight + renderer.lineSpacing));
	pageCount = (lines.length / linesPerPage);
	if (lines.length % linesPerPage != 0) {
	  pageCount += 1;
	}
  }
  
  public TextPager(String[] ta, int w, int h, FontLayout r) {
	text = "";
	// Each entry, the last one included, is followed by a newline.
	for (int i = 0; i < ta.length; i++)
	  text = text + ta[i] + "\n";
	renderer = r;
	width = w;
	height = h;
	lines = renderer.wrap(text, width);
	linesPerPage = (height / (renderer.fontHeight + renderer.lineSpacing));
	pageCount = (lines.length / linesPerPage);
	if (lines.length % linesPerPage != 0)
	  pageCount += 1;
  }
  
  public final void draw(Graphics g, int x, int y, int color)
  {
	if (scrolling) {
	  g.setClip(x, y, width, height);
	  renderer.drawText(g, text, x, y - scrollOffset, width, 65535, color);
	} else {
	  renderer.drawLines(g, text, x, y, width, height, color, currentPage * linesPerPage, linesPerPage);
	}
  }
  
  /**
   * Returns true only when already on the last page in paged mode; scrolling never reports an end.
   */
  public final boolean nextPage() {
	boolean end = false;
	if (scrolling) {
	  scrollOffset += scrollStep;
	}
	else if (currentPage < pageCount - 1)
	{
	  currentPage += 1;
	} else {
	  end = true;
	}
	
	return end;
  }
  
  public final boolean previousPage() {
	boolean end = false;
	if (scrolling) {
	  scrollOffset -= scrollStep;
	}
	else if (currentPage > 0)
	{
	  currentPage -= 1;
	} else {
	  end = true;
	}
	
	return end;
  }
}
