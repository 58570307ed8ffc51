/*
 * Draws panels, text and sprite-sheet frames for the other classes. Numbered images are loaded
 * from /id.png on first use and cached by id, so later draws and height queries reuse the same
 * Image. A sheet frame is the square as wide as the image's height, taken at frame times that
 * height from the left edge.
 */
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the shared images, frames and texts. Image n is the file /n.png, a row of square frames as
 * high as the image.
 */
public class Painter 
{
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Hashtable images = new Hashtable();
    
    public void drawFrame(Graphics graphics, int x, int y, int width, int height, int style) 
    {
        // Style 0, the only one, is a dark panel with a light border.
        graphics.setColor(0x202040);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0xC0C0C0);
        // drawRect covers width plus one pixels, so width - 1 keeps the border inside the filled
        // area.
        graphics.drawRect(x, y, width - 1, height - 1);
    }
    
    public void drawImage(Graphics graphics, int x, int y, int image, int frame) 
    {
        drawImage(graphics, x, y, getImage(image), frame);
    }
    
    public void drawImage(Graphics graphics, int x, int y, Image image, int frame) 
    {
        int size = image.getHeight();
        // Example: on a 24-pixel-high sheet, frame 3 is drawn from x 72 to 95.
        graphics.drawRegion(image, frame * size, 0, size, size, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public int imageHeight(int image) 
    {
        return getImage(image).getHeight();
    }
    
    public int stringWidth(String text) 
    {
        return font.stringWidth(text);
    }
    
    public int stringHeight(String text) 
    {
        // Returns the font's line height whatever the text.
        return font.getHeight();
    }
    
    public void drawText(Graphics graphics, int x, int y, String text) 
    {
        graphics.setColor(0xFFFFFF);
        graphics.setFont(font);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    private Image getImage(int id) 
    {
        Image image = (Image) images.get(new Integer(id));
        if (image == null) 
        {
            try 
            {
                image = Image.createImage("/" + id + ".png");
            } 
            catch (IOException e) 
            {
                throw new RuntimeException("image " + id + ": " + e);
            }
            // Only images that load are cached; a failed load throws before this put.
            images.put(new Integer(id), image);
        }
        return image;
    }
}
