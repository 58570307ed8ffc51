/*
 * Owns every shared game object, built once in the constructor, and runs a loop thread that
 * updates the duel while the mode is 6, 7 or 10 and then requests a repaint every FRAME_DELAY
 * milliseconds. Key presses and the duel update synchronize on the canvas, so a key is handled
 * between updates, never during one. In mode 8 each key removes the front message and reopens the
 * menu once the queue is empty. Painting clears to black, then draws either the duel or the
 * current message box.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen and loop. Modes 6, 7 and 10 are a duel, which the loop updates by the real
 * elapsed time; mode 8 shows the queued messages one at a time, each dismissed by a key.
 */
public class GameCanvas extends Canvas implements Runnable 
{
    private static final int FRAME_DELAY = 40;
    
    public Screens screens;
    
    private Stage stage;
    private League league;
    private Arena arena;
    private Painter painter;
    private Resources resources;
    private Messages messages;
    private Achievements achievements;
    private Duel duel;
    private int mode;
    private Thread loop;
    
    public GameCanvas(Game midlet) 
    {
        setFullScreenMode(true);
        arena = new Arena();
        stage = new Stage(arena);
        league = new League();
        painter = new Painter();
        resources = new Resources();
        messages = new Messages();
        achievements = new Achievements();
        duel = new Duel(this);
        // Screens is built last because it needs this canvas and the display, and its open method
        // reads the league, resources and duel created above.
        screens = new Screens(this, midlet.getDevice());
    }
    
    public Stage getStage() 
    {
        return stage;
    }
    
    public League getLeague() 
    {
        return league;
    }
    
    public Arena getArena() 
    {
        return arena;
    }
    
    public Painter getPainter() 
    {
        return painter;
    }
    
    public Resources getResources() 
    {
        return resources;
    }
    
    public Messages getMessages() 
    {
        return messages;
    }
    
    public Achievements getAchievements() 
    {
        return achievements;
    }
    
    public Duel getDuel() 
    {
        return duel;
    }
    
    public int getMode() 
    {
        return mode;
    }
    
    public void setMode(int mode) 
    {
        this.mode = mode;
    }
    
    public boolean inDuel() 
    {
        return mode == 6 || mode == 7 || mode == 10;
    }
    
    public void start() 
    {
        if (loop == null) 
        {
            loop = new Thread(this);
            loop.start();
        }
    }
    
    public void stop() 
    {
        // Clearing loop makes run exit at its next loop check; start then creates a new thread
        // because loop is null again.
        loop = null;
    }
    
    public void run() 
    {
        long last = System.currentTimeMillis();
        // A thread left over from before a stop and restart sees loop pointing at the newer thread
        // and exits.
        while (loop == Thread.currentThread()) 
        {
            long now = System.currentTimeMillis();
            // A key waits for the update, so it never sees a round end half done.
            synchronized (this) 
            {
                if (inDuel()) 
                    duel.update(now - last);
            }
            last = now;
            repaint();
            try 
            {
                Thread.sleep(FRAME_DELAY);
            } 
            catch (InterruptedException e) 
            {
                return;
            }
        }
    }
    
    protected synchronized void keyPressed(int keyCode) 
    {
        if (inDuel()) 
        {
            duel.handleKey(keyCode);
        } 
        else if (mode == 8) 
        {
            messages.dismiss();
            // current() is -1 once the last message has been dismissed.
            if (messages.current() < 0) 
                screens.open(3);
        }
    }
    
    protected void paint(Graphics graphics) 
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        int message = messages.current();
        if (inDuel()) 
        {
            duel.render(graphics);
            duel.renderFighters(graphics);
        } 
        else if (mode == 8 && message >= 0) 
        {
            String text = resources.getStrings().get(message);
            painter.drawFrame(graphics, 4, 60, 120, 40, 0);
            // Centres the text on the 128-pixel width: a 60-pixel text starts at x = 34.
            painter.drawText(graphics, (128 - painter.stringWidth(text)) / 2, 80 - painter.stringHeight(text) / 2, text);
        }
    }
}
