/**
 * A fighter's count: in score mode each expiry of its score timer takes one, and the side at 0
 * loses.
 */
public class MessageBox 
{
    private int count;
    
    public MessageBox(int count) 
    {
        this.count = count;
    }
    
    public int getCount() 
    {
        return count;
    }
    
    public void addCount(int delta) 
    {
        count += delta;
    }
}
