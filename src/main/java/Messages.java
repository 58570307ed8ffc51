import java.util.Vector;

/**
 * The texts waiting to be shown in mode 8, one at a time, first shown first.
 */
public class Messages 
{
    private Vector queue = new Vector();
    
    public void show(int id) 
    {
        queue.addElement(new Integer(id));
    }
    
    // the text id on screen, or -1 when none is left
    public int current() 
    {
        return queue.isEmpty() ? -1 : ((Integer) queue.firstElement()).intValue();
    }
    
    public void dismiss() 
    {
        if (!queue.isEmpty()) 
            queue.removeElementAt(0);
    }
}
