/*
 * GameCanvas base that takes the full screen and can repaint synchronously on demand.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class FullScreenCanvas extends GameCanvas
{
	public FullScreenCanvas()
	{
		super(false);

		setFullScreenMode(true);
	}

	public final void repaintNow()
	{
		repaint();
		serviceRepaints();
	}
}
