import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The ground the duel is fought on: a background of WIDTH pixels whose frames, side by side in
 * /arena.png, follow each other every FRAME_TIME milliseconds.
 */
public class Arena 
{
    private static final int WIDTH = 320;
    private static final int FRAME_TIME = 500;
    
    private Image image;
    private long clock;
    
    public Arena() 
    {
        try 
        {
            image = Image.createImage("/arena.png");
        } 
        catch (IOException e) 
        {
            throw new RuntimeException("arena: " + e);
        }
    }
    
    public int getWidth() 
    {
        return WIDTH;
    }
    
    public void update(long elapsed) 
    {
        clock += elapsed;
    }
    
    public void render(Graphics graphics) 
    {
        int frame = (int) (clock / FRAME_TIME % (image.getWidth() / WIDTH));
        graphics.drawRegion(image, frame * WIDTH, 0, WIDTH, image.getHeight(), Sprite.TRANS_NONE, Actor.originX, Actor.originY, Graphics.TOP | Graphics.LEFT);
    }
}
