/*
 * Tracks the displayable's current width and height, refreshed whenever its size changes.
 */
package unnamed;

public abstract class SizedDisplayable extends PlaceholderScreen
{
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();

	public final void sizeChanged( int w, int h )
	{
		this.screenWidth = w;
		this.screenHeight = h;
	}
}
