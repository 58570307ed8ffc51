import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game's canvas once and opens the menu; the canvas's loop runs while the
 * MIDlet is active.
 */
public class Game extends MIDlet 
{
    private GameCanvas canvas;
    
    protected void startApp() 
    {
        if (canvas == null) 
        {
            Actor.midlet = this;
            canvas = new GameCanvas(this);
            canvas.screens.open(3);
        }
        canvas.start();
    }
    
    protected void pauseApp() 
    {
        canvas.stop();
    }
    
    protected void destroyApp(boolean unconditional) 
    {
        canvas.stop();
    }
    
    public GameCanvas getCanvas() 
    {
        return canvas;
    }
    
    public Display getDevice() 
    {
        return Display.getDisplay(this);
    }
}
