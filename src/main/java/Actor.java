import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite on the stage. Its position is kept in thousandths of a pixel; pose 0 faces and walks
 * right, pose 4 left, and a walk moves it at its speed in pixels a second.
 */
public class Actor 
{
    // how long one frame of the walk lasts, in milliseconds
    private static final int FRAME_TIME = 150;
    
    public static Game midlet;
    public static int originX;
    public static int originY;
    
    protected int spriteSet;
    protected int spriteId;
    
    private int x;
    private int y;
    private int pose;
    private int speed;
    private int frame;
    private int frameTimer;
    private boolean walking;
    private boolean boosted;
    private Arena arena;
    private Image image;
    
    public void setArena(Arena arena) 
    {
        this.arena = arena;
    }
    
    public void setPosition(int x, int y) 
    {
        this.x = x * 1000;
        this.y = y * 1000;
    }
    
    public int getX() 
    {
        return x / 1000;
    }
    
    public int getY() 
    {
        return y / 1000;
    }
    
    public void moveBy(int step) 
    {
        // Pose 0 walks right and pose 4 left; the other poses have no sideways direction.
        int direction = pose == 0 ? 1 : pose == 4 ? -1 : 0;
        if (!isValidMove(direction)) 
            return;
        x = Math.max(0, Math.min(arena.getWidth() * 1000, x + direction * step));
    }
    
    public boolean isValidMove(int direction) 
    {
        return true;
    }
    
    public void setPose(int pose) 
    {
        this.pose = pose;
    }
    
    public int getPose() 
    {
        return pose;
    }
    
    public void walk() 
    {
        walking = true;
    }
    
    public void stop() 
    {
        walking = false;
        frame = 0;
    }
    
    public boolean isWalking() 
    {
        return walking;
    }
    
    public void setSpeed(int speed) 
    {
        this.speed = speed;
    }
    
    public int getSpeed() 
    {
        return speed;
    }
    
    public void setFrame(int frame) 
    {
        this.frame = frame;
    }
    
    public void update(long elapsed) 
    {
        // A walk alternates two frames of the pose.
        if (walking) 
        {
            frameTimer += elapsed;
            frame = frameTimer / FRAME_TIME % 2;
        }
    }
    
    public void render(Graphics graphics) 
    {
        // The sheet holds eight frames a sprite set, one for each pose plus the walk frame.
        Painter painter = midlet.getCanvas().getPainter();
        int index = spriteSet * 8 + pose + frame;
        if (image != null) 
        {
            int size = image.getHeight();
            painter.drawImage(graphics, originX + getX() - size / 2, originY + getY() - size / 2, image, index);
        } 
        else 
        {
            int size = painter.imageHeight(spriteId);
            painter.drawImage(graphics, originX + getX() - size / 2, originY + getY() - size / 2, spriteId, index);
        }
    }
    
    public void setImageData(byte[] data) 
    {
        image = data == null ? null : Image.createImage(data, 0, data.length);
    }
    
    public boolean isBoosted() 
    {
        return boosted;
    }
    
    public Game getOwner() 
    {
        return midlet;
    }
}
