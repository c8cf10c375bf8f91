/*
 * Holds a 2D vector in FixedMath fixed-point form and changes it in place. scale multiplies both
 * parts by a fixed-point factor. normalize divides by the length and returns that length, or turns
 * a zero vector into (ONE, 0).
 */
package unnamed;

public final class FixedVector
{
  public int x;
  public int y;
  
  public FixedVector()
  {
  }
  
  public FixedVector(int x, int y)
  {
	this.x = x;
	this.y = y;
  }
  
  public final void scale(int value) {
	x = FixedMath.mul(x, value);
	y = FixedMath.mul(y, value);
  }
  
  /**
   * Returns the length, the square root of x*x + y*y.
   */
  private int length() {
	int value = 0;
	int tempX = FixedMath.mul(x, x);
	int tempY = FixedMath.mul(y, y);
	value = tempX + tempY;
	value = FixedMath.sqrt(value);
	return value;
  }
  
  public final int normalize() { 
	int magnitude = length();
	if (magnitude != 0)
	{
	  x = FixedMath.div(x, magnitude);
	  y = FixedMath.div(y, magnitude);
	}
	else
	{
	  x = FixedMath.ONE;
	  y = 0;
	}
	return magnitude;
  }
  
  public final String toString()
  {
	return "[" + FixedMath.format(x) + ", " + FixedMath.format(y) + "]";
  }
}
