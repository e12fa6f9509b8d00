/*
 * Abstract MIDlet that publishes itself and its canvas through static getters and shows the canvas
 * when constructed. It forwards start, pause and destroy to that canvas, which must also be a
 * Component, and destroy always passes true to shutdown.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppContext extends MIDlet
{
    private static AppContext instance;
    private static GameCanvas2 screen;

    public AppContext(GameCanvas2 canvas)
    {
        instance = this;
        screen = canvas;
        Display.getDisplay(this).setCurrent(screen);
    }

    public static AppContext getInstance()
    {
        return instance;
    }

    public static GameCanvas2 getScreen()
    {
        return screen;
    }

    public void startApp()
    {
        ((Component) screen).startGame();
    }

    public void pauseApp()
    {
        ((Component) screen).pauseGame();
    }

    public void destroyApp(boolean unconditional)
    {
        ((Component) screen).shutdown(true);
    }
}
