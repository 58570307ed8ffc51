import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless host and pauses the MIDlet, which stops the
 * canvas's loop, so that each test passes the time itself. A duel starts as a user starts it.
 */
public class Phone 
{
    private static GameCanvas canvas;
    
    public static GameCanvas start() throws Exception 
    {
        if (canvas == null) 
        {
            Headless.main(new String[]{ "--appclassloader", "system", "Game" });
            Actor.midlet.pauseApp();
            Thread.sleep(200);
            canvas = Actor.midlet.getCanvas();
        }
        return canvas;
    }
    
    // what the phone shows once the display has handled the events before this call
    public static Displayable shown() throws InterruptedException 
    {
        final boolean[] handled = new boolean[1];
        Display display = Display.getDisplay(Actor.midlet);
        display.callSerially(new Runnable() 
        {
            public void run() 
            {
                handled[0] = true;
            }
        });
        while (!handled[0]) 
            Thread.sleep(5);
        return display.getCurrent();
    }
    
    // opens the menu, as the left soft key does, and picks item 0, 1 or 2
    public static Duel duel(int item) throws Exception 
    {
        GameCanvas game = start();
        while (game.getMessages().current() >= 0) 
            game.getMessages().dismiss();
        game.screens.open(3);
        List menu = (List) shown();
        menu.setSelectedIndex(item, true);
        game.screens.commandAction(List.SELECT_COMMAND, menu);
        return game.getDuel();
    }
    
    // the loop's work, in steps of 20 milliseconds
    public static void pass(Duel duel, int milliseconds) 
    {
        for (int time = 0; time < milliseconds; time += 20) 
            duel.update(20);
    }
    
    public static boolean within(int value, int low, int high) 
    {
        return value >= low && value <= high;
    }
}
